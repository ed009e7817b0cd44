package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.servlet.util.URLEncoder;
import com.ralnoro.util.SasPasswordString;

/**
 * Represents a Folder Shortcut
 */
public class FolderShortcut
{
	private String name = "";
	private String dir = "";
	private String type = "";
	private String host = "";
	private String user = "";
	private String password = "";
	private boolean asciiEbcdicConversion = false;
    private boolean nameEncoded = false;
    private boolean passwordEncoded = false;

    //_global_
	//This is not part of the shortcut, but it is automatically appended in the API  
    //for easier detection from the UI.  It indicates whether the shortcut is 
    //system wide or not.
    private boolean global = false;
    
    //This key is used for password encoding.	
    private final String key = "PRIVATE_KEY";


	public static final String FTP_TYPE = "FTP";
	public static final String DISK_TYPE = "DISK";
	
	/**
	 * Default no arg constructor
	 */
	public FolderShortcut(){}

	/**
	 * Constructor
	 * @param name - String of value to set name to
	 * @param dir - the dir/path of the shortcut
	 * @param type - the type of the shortcut
	 * @param global - whether the shortcut is system wide
	 */
	public FolderShortcut(String name, String dir, String type, boolean global){
		this.setName(name);
		this.dir = dir;
		// type must not be null here; it is upper-cased so the DISK/FTP comparisons match.
		this.type = type.toUpperCase();
		this.global = global;
	}
	public FolderShortcut(String name, String dir, String type, boolean global, boolean asciiEbcdicConversion){
		this.setName(name);
		this.dir = dir;
		this.type = type.toUpperCase();
		this.global = global;
		this.asciiEbcdicConversion = asciiEbcdicConversion;
	}
	
	/**
	 * Equals method for the folder shortcut
	 */
	@Override
	public boolean equals(Object o){
		// A non-FolderShortcut argument makes this cast throw ClassCastException before the try
		// block is entered, and a null argument always gives false. hashCode is not overridden to
		// match.
		FolderShortcut fc = ((FolderShortcut)o);
		//get rid of FTP case sensitivity for equality check
		try
		{
			// Disk shortcuts are equal when type, directory and decoded name all match, ignoring
			// case.
			if (FolderShortcut.DISK_TYPE.equalsIgnoreCase(type) && this.type.equalsIgnoreCase(fc.getType())){
				//Also check description, but if you do this you'll never know if you're making a duplicate.
				//We want an reallly good way of checking if a shortcutis already in the folders array or not
				if (dir.equalsIgnoreCase(fc.getDir()) && getNameDecoded().equalsIgnoreCase(fc.getNameDecoded())) {
					return true;
				} else {
					return false;
				}
			}
			else if (FolderShortcut.FTP_TYPE.equalsIgnoreCase(type) && this.type.equalsIgnoreCase(fc.getType()))
			{			
					// FTP shortcuts also compare the host. User and password are ignored.
					if (host.equalsIgnoreCase(fc.getHost())
							&& getNameDecoded().equalsIgnoreCase(fc.getNameDecoded())
							&& dir.equalsIgnoreCase(fc.getDir())){
						return true;
					}
					else {
						return false;
					}
			}
		}
		catch(Exception e)
		{
			// A failure while decoding either name counts as not equal.
			return false;
		}
		// Shortcuts of any other type are never equal, even to themselves.
		return false;
	}

	/**
	 * toString is needed for writing out to the folder to save shortcut
	 * ~ps~ is used as a separator
	 */
	@Override
	public String toString() {
		// Fields are joined with the "~ps~" separator. Any type other than DISK or FTP gives an
		// empty string.
		String resultString = "";
		String name=getName();
		try{
                        if (!isNameEncoded())
                        {
                            name = getEncodedName();
                        }
		}
		catch(Exception e){
			// When encoding fails, the name is written as it was given.
			name = getName();
		}
		
		if (FolderShortcut.DISK_TYPE.equalsIgnoreCase(type)) {
			// For a disk shortcut, the three extra separators before the conversion flag leave
			// empty field positions that the FTP layout uses.
			resultString = name + "~ps~" + this.getDir();
			
			//_needsAsciiEbcdicConversion
			if (asciiEbcdicConversion)
				resultString += "~ps~~ps~~ps~needsAsciiEbcdicConversion";
			
			//_global_
			if (global)
				resultString += "~ps~{GLOBAL}";
		}
		else if (FolderShortcut.FTP_TYPE.equalsIgnoreCase(type))
		{	
			// Any failure while encoding the password or key leaves the result empty for an FTP
			// shortcut.
			try{
				String thePassword = password;
				if (!passwordEncoded)
				{
					thePassword = getEncodedPassword();
				}
				//
				//Must always be encoded.  This ensures passing whitespace in passwords.
				//
				thePassword=URLEncoder.encodeURL(thePassword, "UTF-8");

				//
				//Be sure to encode the key as well so that the ampersand gets handled correctly.
				//
				String theKey=URLEncoder.encodeURL(getEncodedKey(), "UTF-8");

				resultString = name + "~ps~" + 		
					           this.type.toUpperCase() + "~ps~" + 	
					           this.host               + "~ps~" + 	
					           this.dir                + "~ps~" + 
					           this.user               + "~ps~" + 	
					           thePassword             + "~ps~" + 
					           theKey;	
				
				//_global_
				if (global)
					resultString += "~ps~{GLOBAL}";
			}
			catch(Exception e)
			{}
		}
		
		return resultString;
	}
	
	//method members
	/**
	 * Gets the name of the shortcut
	 */
	public String getName()
	{
		return (name == null) ? "" : name;
	}
	

        /**
         * Gets the encoded name of the shortcut
         */
        public String getEncodedName() throws Exception
        {
                // An already-encoded name is returned unchanged so it is not encoded twice.
                String returnVal = (name == null) ? "" : (nameEncoded ? name : SasPasswordString.encode("sas001", this.name));
                // The encoding tag is upper-cased to {SAS001} in the stored form.
                returnVal = (returnVal.startsWith("{sas001}") ? returnVal.replace("{sas001}", "{SAS001}") : returnVal);
                return returnVal;
        }
        
        /**
         * Gets the decoded name of the shortcut
         */
        public String getNameDecoded() throws Exception
        {
                return (name == null) ? "" : SasPasswordString.decode(name);
        }

	/**
	 * Sets the name of the shortcut
	 * @param name
	 */
	public void setName(String name)
	{
		// nameEncoded keeps its old value when name is null.
		this.name = name;
		if (name != null)
		{
			this.nameEncoded = SasPasswordString.isEncoded(name);
		}
	}

        /**
         * Determines if the shortcut name is encoded
         * @return boolean
         */
        public boolean isNameEncoded()
        {
               return this.nameEncoded; 
        }
	
	/**
	 * Gets the dir/path of the shortcut
	 */
	public String getDir()
	{
		return (dir == null) ? "" : dir;
	}
	
	/**
	 * Sets the dir/path of the shortcut
	 * @param dir
	 */
	public void setDir(String dir)
	{
		this.dir = dir;
	}
	
	/**
	 * Gets the _needsAsciiEbcdicConversion property of the shortcut
	 * @return boolean
	 */
	public boolean isAsciiEbcdicConversion()
	{
		return asciiEbcdicConversion;
	}
	
	/**
	 * Sets the _needsAsciiEbcdicConversion property of the shortcut
	 * @param asciiEbcdicConversion
	 */
	public void setAsciiEbcdicConversion(boolean asciiEbcdicConversion)
	{
		this.asciiEbcdicConversion = asciiEbcdicConversion;
	}
	
	/**
	 * Gets the type for the shortcut
	 */
	public String getType()
	{
		return (type == null) ? "" : type;
	}

	/**
	 * Sets the type for the shortcut
	 * @param type
	 */
	public void setType(String type)
	{
		// Throws NullPointerException for a null type.
		this.type = type.toUpperCase();
	}

	/**
	 * Gets the host of the shortcut
	 */
	public String getHost()
	{
		return (host == null) ? "" : host;
	}
	
	/**
	 * Sets the host of the shortcut
	 * @param host
	 */
	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * Gets the user of the shortcut
	 */
	public String getUser()
	{
		return (user == null) ? "" : user;
	}
	
	/**
	 * Sets the user of the shortcut
	 * @param user
	 */
	public void setUser(String user)
	{
		this.user = user;
	}
	
	/**
	 * Gets the encoded password of the shortcut
	 */
	public String getEncodedPassword() throws Exception
	{
	        // An already-encoded password is passed through unchanged; the tag is upper-cased in
	        // the same way as the name.
	        String returnVal = (password == null) ? "" : (passwordEncoded ? password: SasPasswordString.encode("sas002", this.password));
                returnVal = (returnVal.startsWith("{sas002}") ? returnVal.replace("{sas002}", "{SAS002}") : returnVal);
                return returnVal;
	}
	
	/**
	 * Gets the password of the shortcut
	 */
	public String getPassword()
	{
		return (password == null) ? "" : password;
	}
	
	/**
	 * Sets the password of the shortcut
	 * @param password  the password, encoded or not
	 */
	public void setPassword(String password)
	{
		this.password = password;
		if (password != null)
		{
			// passwordEncoded keeps its old value when password is null.
			this.passwordEncoded = SasPasswordString.isEncoded(password);
		}
	}

        /**
         * Determines if the shortcut password is encoded
         * @return boolean
         */
        public boolean isPasswordEncoded()
        {
               return this.passwordEncoded; 
        }
	
	/**
	 * Gets the encoded key of the shortcut
	 */
	public String getEncodedKey() throws Exception
	{
                String returnVal = SasPasswordString.encode("sas002", this.key);
                returnVal = (returnVal.startsWith("{sas002}") ? returnVal.replace("{sas002}", "{SAS002}") : returnVal);
                return returnVal;
	}

	/**
	 * Gets the boolean representing system wide (global=true) or user specific (global=false)	 
	 */
	public boolean getGlobal()
	{
		return global; 
	}
	
	/**
	 * Sets the boolean representing system wide (global=true) or user specific (global=false)	 
	 */
	public void setGlobal(boolean global)
	{
		this.global = global; 
	}
}
