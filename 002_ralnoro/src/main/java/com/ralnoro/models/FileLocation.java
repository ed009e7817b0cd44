/*
 * Stores a server name, a path and a directory flag, and converts them to and from a text form
 * joined by " @@ ". toString writes all three fields; parseString accepts that three-part form or
 * a bare path, and the text constructor runs it. equals compares the flag first and then path and
 * server with Strings.equal, while hashCode depends on the flag alone.
 */
package com.ralnoro.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.Strings;

import java.io.Serializable;

/**
 * A structure for storing a file location. The location contains all the information necessary for SAS' Java applications
 * to locate and access the file properly.
 */
@SASScope
public class FileLocation implements FileLocationInterface, Serializable {
	
	static final long serialVersionUID = 782950705915115216L;

	private static final String SEPARATOR = " @@ ";
        private String serverName, fileLocation;
	private boolean isDirectory ;
     
	public FileLocation(String serverName, String fileLocation , boolean isDirectory){
		init(serverName, fileLocation, isDirectory);
	}
	
	public FileLocation(String serverName, String fileLocation){
		this(serverName, fileLocation, false);
	}
	
	public FileLocation(String text){
		parseString(text);
	}

	/**
	 * Leaves both names null and the flag false, which makes the location a file.
	 */
	public FileLocation(){
		
	}
	
        private void init(String serverName, String fileLocation, boolean isDirectory){
        	this.serverName = serverName;
        	this.fileLocation = fileLocation;
        	this.isDirectory = isDirectory;
        }
        
	
	public String getServerName(){
		return serverName;
	}

	public String getFileLocation(){
		return fileLocation;
	}

	public boolean isFile(){
		return !isDirectory;
	}
	
	public boolean isDirectory(){
		return isDirectory;
	}

	public void setServerName(String serverName){
		this.serverName = serverName;
	}

	public void setFileLocation(String fileLocation){
		this.fileLocation = fileLocation;
	}
	
	public void setDirectory(boolean isDirectory ){
		this.isDirectory = isDirectory;
	}
	
	public String toString(){
            StringBuffer text = new StringBuffer();
            text.append(getServerName());
            text.append(SEPARATOR);
            text.append(getFileLocation());
            text.append(SEPARATOR);
            text.append(isDirectory());
            return text.toString();
        }
	
	/**
	 * Example: "srv @@ /data/in @@ true" gives server srv, path /data/in and a directory, while a
	 * single part such as "/data/in" gives a null server and a file. Two parts, or four or more,
	 * throw IllegalStateException, and a null text throws NullPointerException at split.
	 */
	public void parseString(String text){
		String[] parts = text.split(SEPARATOR);
                if (parts.length == 3) {
                    // Boolean.valueOf yields true only for "true" in any letter case, so any other
                    // third part makes the location a file.
                    init(parts[0],parts[1],Boolean.valueOf(parts[2]).booleanValue());
                }
                else if (parts.length == 1) {
                    init(null,parts[0],false);
                }
                else
                    throw new IllegalStateException("Invalid file location : "+text);
       }

	public boolean equals(Object otherItem){
            if(otherItem instanceof FileLocationInterface){
		FileLocationInterface other = (FileLocationInterface) otherItem ;
                if (this.isDirectory() != other.isDirectory())
                    return false;
                if (!Strings.equal(this.getFileLocation(), other.getFileLocation(), true, false))
                    return false;
                if (!Strings.equal(this.getServerName(), other.getServerName(), true, false))
                    return false;
                return true ;
            }
            else
                return false;
        }

	/**
	 * Uses only the directory flag, since the string comparison used by equals may treat
	 * differing texts as equal.
	 */
	public int hashCode(){
            // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
            return isDirectory() ? 1231 : 1237;
        }

}
