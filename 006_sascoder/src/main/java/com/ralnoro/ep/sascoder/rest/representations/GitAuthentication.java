/*
 * Holds one Git authentication profile: names, email, a password kept as a SecureString, SSH key
 * and SSL certificate paths, and the authentication type. Most accessors pass plain strings
 * through unchanged, while the password goes in as a char array and comes out as a String.
 * getAuthenticationType fills in a missing type from whichever credentials are set and keeps it,
 * and update overwrites every field from another profile.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.utilities.SecureString;

public class GitAuthentication
    {
    /** The name of the profile */
    private String _profileName;
    
    /** The user name associated with the profile */
    private String _userName;

    /** The email address associated with the profile */
    private String _email;
    
    /** The password */
    private SecureString password;

    /** Public SSH file location */
    private String _publicSSHFile;
    
    /** Private SSH file location */
    private String _privateSSHFile;
    
    /** SSL Certicate Location */
    private String _sslCertFilePath;
    
    /** Authentication type: https, ssh or krb */
    private String _authenticationType;

    public String getProfileName()
        {
        return _profileName;
        }
    
    public void setProfileName(String name)
        {
        this._profileName = name;
        }
    
    public String getUserName()
        {
        return _userName;
        }
    
    public void setUserName(String userName)
        {
        this._userName = userName;
        }
    
    public String getEmail()
        {
        return _email;
        }
    
    public void setEmail(String email)
        {
        this._email = email;
        }
    
    public String getPassword()
        {
        // Gives null when no password is stored, otherwise the unsealed text.
        return password != null ? password.unsealAsString() : null;
        }
    
    public void setPassword(char[] password)
        {
        // A null argument clears the stored password instead of wrapping it.
        if(null != password)
            this.password = SecureString.createAndZeroInputCharArray(password);
        else
            this.password=null;
        }

    public String getPublicSSHFile()
        {
        return _publicSSHFile;
        }
    
    public void setPublicSSHFile(String sshFile)
        {
        this._publicSSHFile = sshFile;
        }
    
    public String getPrivateSSHFile()
        {
        return _privateSSHFile;
        }
    
    public void setPrivateSSHFile(String sshFile)
        {
        this._privateSSHFile = sshFile;
        }
    
    public String getSslCertPath()
        {
        return _sslCertFilePath;
        }
    
    public void setSslCertPath(String sslCertFilePath)
        {
        this._sslCertFilePath=sslCertFilePath;
        }
    
    public String getAuthenticationType()
        {
        // A null or empty type is deduced once and then stored, so later changes to the key paths
        // or password don't alter it until the type is cleared. Both SSH paths give ssh, else a
        // password gives https, else krb; a profile with only a password yields https even if SSH
        // paths are set afterwards.
        if(_authenticationType==null || _authenticationType.isEmpty())
            {
            // Deduce Authentication type from parameters
            if(_publicSSHFile != null && _privateSSHFile != null)
                _authenticationType="ssh";
            else if(password != null)
                _authenticationType="https";
            else
                _authenticationType="krb";
            }
        return _authenticationType;
        }
    
    public void setAuthenticationType(String authenticationType)
        {
        this._authenticationType = authenticationType;
        }
    
    public void update(GitAuthentication newProfile)
        {
        this._profileName= newProfile._profileName;
        this._userName = newProfile._userName;
        this._email = newProfile._email;
        // The SecureString reference is shared with newProfile, not copied, so both profiles hold
        // the same password object.
        this.password = newProfile.password;
        this._publicSSHFile = newProfile._publicSSHFile;
        this._privateSSHFile = newProfile._privateSSHFile;
        this._sslCertFilePath = newProfile._sslCertFilePath;
        // The type is copied as stored, so an empty one is deduced again on this profile's next
        // getAuthenticationType call.
        this._authenticationType = newProfile._authenticationType;
        }
    }
