package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.servlet.util.URLEncoder;
import com.ralnoro.util.SasPasswordString;

/**
 * A class for storing information about a folder shortcut.  
 *
 */
public class FolderShortcut
{
   /**
    * Field defaults are empty strings, but setters accept null, so every getter maps null back to
    * "".
    */
   private String name = "";
   private String dir  = "";
   private String type = "";
   private String host = "";
   private String user = "";
   private String password = "";
   private boolean asciiEbcdicConversion = false;
   /**
    * Set only by setName from the value passed in; a null name leaves the previous flag in place.
    */
   private boolean nameEncoded           = false;
   private boolean passwordEncoded       = false;
   private boolean global                = false;

   // Hard coded value that is encoded and appended to FTP shortcut strings.
   private final String key = "PRIVATE_KEY";

   /** Ftp shortcut type. */
   public final static String FTP_TYPE = "FTP";
   /** Local disk shortcut type. */
   public final static String DISK_TYPE = "DISK";
   
   public FolderShortcut() {}

   /*******************************************************************************
    * The basic constructor for a FolderShortcut record.
    * 
    * @param name  The name of the shortcut.
    * @param dir   The directory of the shortcut.
    * @param type  The type of shortcut [FTP or Disk]
    * @param global True if the FolderShortcut resides in a global bag; False if local. 
    */
   public FolderShortcut(String name, String dir, String type, boolean global)
   {
      setName(name);
      this.dir = dir;
      // A null type throws here; stored upper case so later comparisons match regardless of caller
      // casing.
      this.type = type.toUpperCase();
      this.global = global;
   }
   
   /*******************************************************************************
    * The basic constructor for a FolderShortcut record.
    * 
    * @param name  The name of the shortcut.
    * @param dir   The directory of the shortcut.
    * @param type  The type of shortcut [FTP or Disk]
    * @param global True if the FolderShortcut resides in a global bag; False if local. 
    * @param asciiEbcdicConversion True if there should be ASCII to EBCDIC conversion of text files.
    */
   public FolderShortcut(String name, String dir, String type, boolean global, boolean asciiEbcdicConversion)
   {
      setName(name);
      this.dir = dir;
      this.type = type.toUpperCase();
      this.global = global;
      this.asciiEbcdicConversion = asciiEbcdicConversion;
   }
   
   
   /***********************************************************************************************
    * Compare shortcut for equality.
    * 
    * @param o   the object to compare.
    * @return  true if the objects shortcut matches this instance of shortcut.
    */
   @Override
   public boolean equals(Object o)
   {
      // A non-FolderShortcut argument throws ClassCastException here, outside the try, and null
      // fails at fc.getType() inside it and yields false.
      FolderShortcut fc = (FolderShortcut) o;
      try
      {
        // Only DISK or FTP shortcuts of the same type can be equal; any other type, including
        // empty, is never equal even to itself.
        if (FolderShortcut.DISK_TYPE.equalsIgnoreCase(type) && 
            type.equalsIgnoreCase(fc.getType()))
        {
           // Names are compared decoded and case-insensitively, so an encoded and a plain copy of
           // the same name match. hashCode is not overridden to agree with this.
           if ((!dir.equalsIgnoreCase(fc.getDir())) || (!getNameDecoded().equalsIgnoreCase(fc.getNameDecoded())))
           {
              return false;
           }
        }
        else if (FolderShortcut.FTP_TYPE.equalsIgnoreCase(type) &&
                type.equalsIgnoreCase(fc.getType()))
        {
           // FTP equality adds the host but ignores user, password and the global flag.
           if ((!host.equalsIgnoreCase(fc.getHost())) ||
               (!getNameDecoded().equalsIgnoreCase(fc.getNameDecoded())) ||
               (!dir.equalsIgnoreCase(fc.getDir())))
           {
              return false;
           }
        }
        else
        {
           return false;
        }
     }
     catch(Exception e)
     {
        // Any decoding failure counts as unequal rather than propagating.
        return false;
     }
      
      return true;
   }
   
   /**
    * Get the string version of this class.
    */
   @Override
   public String toString()
   {
      String resultString = "";
      
      // The serialized form always carries the encoded name when encoding succeeds; on failure the
      // raw name is written.
      String name = getName();
      
      try
      {
         // Ensure the name is encoded.  Setting the name will automatically figure 
         // out if it is already encoded or not.
         if(isNameEncoded() != true)
         {
            name = getEncodedName();
         }
      }
      catch(Exception e)
      {
         name = getName();
      }
      if (FolderShortcut.DISK_TYPE.equalsIgnoreCase(type))
      {
         // "~ps~" separates fields. Three separators before the conversion marker leave empty
         // slots in the positions FTP uses for host, user and password.
         resultString = name + "~ps~" + getDir();
         if (asciiEbcdicConversion)
         {
            resultString = resultString + "~ps~~ps~~ps~" + "needsAsciiEbcdicConversion";
         }
         if(global) resultString = resultString + "~ps~{GLOBAL}";
      }
      else if (FolderShortcut.FTP_TYPE.equalsIgnoreCase(type))
      {
         try
         {
            String thePassword = this.password;
            // Ensure the password is encoded.  Setting the password will automatically figure 
            // out if it is already encoded or not.
            if(this.passwordEncoded != true)
            {
               thePassword = getEncodedPassword();
            }

            // The encoded password and key are URL-encoded as well, so characters they contain
            // cannot be confused with the separator.
            thePassword = URLEncoder.encodeURL(thePassword, "UTF-8");
            String theKey    = URLEncoder.encodeURL(this.getEncodedKey(), "UTF-8");
            resultString = name + "~ps~" + type.toUpperCase() + "~ps~" + host + "~ps~" + dir + "~ps~" + user +
                        "~ps~" + thePassword + "~ps~" + theKey;
            if(global) resultString = resultString + "~ps~{GLOBAL}";
         }
         catch(Exception e)
         {
            
         }
      }

      return resultString;
   }
   
   /**
    * Get the name or an empty string if it is null.
    */
   public String getName() { return (name == null) ? "" : name; }
   /**
    * Get the name in it's encoded form.
    * @throws Exception 
    */
   public String getEncodedName() throws Exception 
   { 
	   // Encodes with "sas001" unless the name already looked encoded; the prefix is then forced
	   // to upper case.
	   String returnVal = (name == null) ? "" : (nameEncoded == true) ? name : SasPasswordString.encode("sas001", name);
	   
	   // Use the upper case prefix {SAS001}*** instead of {sas001}***
	   returnVal = (returnVal.startsWith("{sas001}")) ? returnVal.replace("{sas001}", "{SAS001}") : returnVal;
	   
	   return returnVal;
   }
   /**
    * Get the name decoded if it is encoded.
    * @throws Exception if something goes wrong in the decoding process.
    */
   public String getNameDecoded() throws Exception { return (name == null) ? "" : SasPasswordString.decode(name); }
   /**
    * Set the name and determine whether it is encoded.
    */
   public void setName(String name) 
   { 
      this.name = name;
      
      // Check the name just passed in to determine if it is encoded or not.
      if(name != null) nameEncoded = SasPasswordString.isEncoded(name);
   }
   /**
    * Check if the name is encoded or not.
    */
   public boolean isNameEncoded() { return nameEncoded; }
   /**
    * Get the directory or an empty string if it is null.
    */
   public String getDir() { return (dir == null) ? "" : dir; }
   /**
    * Set the directory.
    */
   public void setDir(String dir) { this.dir = dir; }
   /**
    * Check if this is using ASCII/EBCDIC conversion.
    */
   public boolean isAsciiEbcdicConversion() { return asciiEbcdicConversion; }
   /**
    * Set if this should use ASCII/EBCDIC conversion.
    */
   public void setAsciiEbcdicConversion(boolean asciiEbcdicConversion) { this.asciiEbcdicConversion = asciiEbcdicConversion; }
   /**
    * Get the shortcut type or an empty string if it is null.
    */
   public String getType() { return (type == null) ? "" : type; }
   /**
    * Set the type of shortcut.
    */
   public void setType(String type) { this.type = type.toUpperCase(); }
   /**
    * Get the host or an empty string if it is null.
    */
   public String getHost() { return (host == null) ? "" : host; }
   /**
    * Set the host.
    */
   public void setHost(String host) { this.host = host; }
   /**
    * Get the user or an empty string if it is null.
    */
   public String getUser() { return (user == null) ? "" : user; }
   /**
    * Set the user.
    */
   public void setUser(String user) { this.user = user; }
   /**
    * Get the password in it's encoded form.
    * @throws Exception 
    */
   public String getEncodedPassword() throws Exception 
   { 
	   // Passwords use "sas002", unlike names, which use "sas001".
	   String returnVal = (password == null) ? "" : (passwordEncoded == true) ? password : SasPasswordString.encode("sas002", password);
	   
	   // Use the upper case prefix {SAS002}*** instead of {sas002}***
	   returnVal = (returnVal.startsWith("{sas002}")) ? returnVal.replace("{sas002}", "{SAS002}") : returnVal;
	   
	   return returnVal;
   }
   /**
    * Get the password or an empty string if it is null.
    */
   public String getPassword() { return (password == null) ? "" : password; }
   /**
    * Set the password.
    */
   public void setPassword(String password) 
   { 
      this.password = password;
      
      // Check the password just passed in to determine if it is encoded or not.
      if(password != null) passwordEncoded = SasPasswordString.isEncoded(password);
   }
   /**
    * Check if the password is encoded or not.
    */
   public boolean isPasswordEncoded() { return passwordEncoded; }
   /**
    * Get the encoded key
    * @throws Exception  If something bad happens during the encoding process.
    */
   public String getEncodedKey() throws Exception 
   { 
	   // The fixed key is re-encoded on each call and sent as the last FTP field.
	   String returnVal = SasPasswordString.encode("sas002", key);
	   
	   // Use the upper case prefix {SAS002}*** instead of {sas002}***
	   returnVal = (returnVal.startsWith("{sas002}")) ? returnVal.replace("{sas002}", "{SAS002}") : returnVal;
	   
	   return returnVal;
   }
   
   /**
    * Get value of global variable, true if the FolderShortcut is global; False if local.
    * Default is False.
    * @return the global
    */
   public boolean getGlobal() {
      return global;
   }

   /**
    * Set value of global variable, true if the FolderShortcut is global; False if local.
    * Default is False.
    * @param global the global to set
    */
   public void setGlobal(boolean global) {
      this.global = global;
   }
}
