/*
 * Holds one git authentication profile, meaning its name, user name, email, SSH key file paths and
 * certificate path, with the password kept as a SecureString that is only turned into a String
 * when read.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.utilities.SecureString;

public class GitAuthentication
{

	// properties
	private String _profileName;
	private String _userName;
	private String _email;
	/**
	 * Unlike the other fields this is not a plain String; null means no password is set.
	 */
	private SecureString password;
	private String _publicSSHFile;
	private String _privateSSHFile;
	private String _sslCertFilePath;

	public String getProfileName()
	{
		return _profileName;
	}

	public void setProfileName(String name)
	{
		_profileName = name;
	}

	public String getUserName()
	{
		return _userName;
	}

	public void setUserName(String userName)
	{
		_userName = userName;
	}

	public String getEmail()
	{
		return _email;
	}
	
	public void setEmail(String email)
	{
		_email = email;
	}
	
	public String getPassword()
	{
		// Stays null when no password was set or setPassword was last given null; otherwise each
		// call returns the text from unsealAsString.
		String pass = null;
		if (null != password)
		{
			pass = password.unsealAsString();
		}
		return pass;
	}

	public void setPassword(char[] password)
	{
		if (null != password)
		{
			this.password = SecureString.createAndZeroInputCharArray(password);
		}
		else
		{
			// A null array clears any stored password rather than keeping the previous one.
			this.password = null;
		}
	}
	
	public String getPublicSSHFile()
	{
		return _publicSSHFile;
	}

	public void setPublicSSHFile(String sshFile)
	{
		_publicSSHFile = sshFile;
	}
	
	public String getPrivateSSHFile()
	{
		return _privateSSHFile;
	}

	public void setPrivateSSHFile(String sshFile)
	{
		_privateSSHFile = sshFile;
	}

	public String getSslCertPath()
	{
		return _sslCertFilePath;
	}
	
	public void setSslCertPath(String sslCertFilePath)
	{
		_sslCertFilePath = sslCertFilePath;
	}
	
	public void update(GitAuthentication newProfile)
	{
		// Every field is overwritten, nulls included, so this replaces the profile rather than
		// merging; newProfile must not be null.
		_profileName = newProfile._profileName;
		_userName = newProfile._userName;
		_email = newProfile._email;
		// Copies the reference, so both profiles then share the same SecureString object.
		password = newProfile.password;
		_publicSSHFile = newProfile._publicSSHFile;
		_privateSSHFile = newProfile._privateSSHFile;
		_sslCertFilePath = newProfile._sslCertFilePath;
	}
}
