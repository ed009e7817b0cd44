package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * Describes one FTP connection entry or file, with optional child entries for directory listings.
 */
public class FTPReference {

  private String refName;
  private String refType;
  private String refPath;
  private String hostName;
  private String userName;
  private String userPassword;
  private String userKey; 
  private boolean isDirectory;
  /**
   * These three fields are package-private, unlike the rest, so code in this package can set them
   * directly.
   */
  long modifiedDate;
  String originalModifiedDateString;
  long fileSize;
  
  private ArrayList<String> connectionErrors;
  private ArrayList<FTPReference> refChildren;
  
  public FTPReference() {
  }
  
  public FTPReference(String aName, String aType, String aHost, String aPath, String aUser, String aPassword, String aUserKey) {
		// This short form always describes a directory, with zero modified date, no original date
		// string and zero size.
		this(aName, aType, aHost, aPath, aUser, aPassword, aUserKey, true, 0, null, 0);
	}
  
  public FTPReference(String aName, String aType, String aHost, String aPath, String aUser, String aPassword, String aUserKey, boolean isDirectory, long modifiedDate, String originalModifiedDateString, long fileSize) {
	  refName = aName;
	  refType = aType;
	  hostName = aHost;
	  refPath = aPath;
	  userName = aUser;
	  userPassword = aPassword;
	  userKey = aUserKey;
	  this.isDirectory = isDirectory;
	  this.modifiedDate = modifiedDate;
	  this.originalModifiedDateString = originalModifiedDateString;
	  this.fileSize = fileSize;
	  // Errors and children start as null, not as empty lists, so callers must check for null
	  // before iterating.
	  connectionErrors = null;
	  refChildren = null;
  }

  /**
   * 
   * @return Whether or not the file is a directory
   */
  public boolean getIsDirectory() { return isDirectory; }

  /**
   * 
   * @param isDirectory Whether or not the file is a directory
   */
  public void setIsDirectory(boolean isDirectory) { this.isDirectory = isDirectory; }

  /**
   * 
   * @return The modified date of file in milliseconds
   */
  public long getModifiedDate() { return modifiedDate; }

  /**
   * 
   * @param modifiedDate The modified date of file in milliseconds
   */
  public void setModifiedDate(long modifiedDate) { this.modifiedDate = modifiedDate; }

  /**
   * 
   * @return The modified date of file's original string rep
   */
  public String getOriginalModifiedDateString() { return originalModifiedDateString; }

  /**
   * 
   * @param originalModifiedDateString The modified date of file's original string rep
   */
  public void setOriginalModifiedDateString(String originalModifiedDateString) { this.originalModifiedDateString = originalModifiedDateString; }

  /**
   * 
   * @return The size of the file
   */
  public long getFileSize() { return fileSize; }

  /**
   * 
   * @param fileSize The size of the file
   */
  public void setFileSize(long fileSize) { this.fileSize = fileSize; }
  
  /**
   * 
   * @return Name of FTP connection reference
   */
  public String getFtpRefName() { return refName; }
  
  /**
   * 
   * @param aName Name of FTP connection reference
   */
  public void setFtpRefName(String aName) { refName = aName; }
  
  /**
   * 
   * @return FTP Connection type
   */
  public String getFtpRefType() { return refType; }
  
  /**
   * 
   * @param aType Sets the FTP Connection Type
   */
  public void setFtpRefType(String aType) { refType = aType; }
  
  /**
   * 
   * @return FTP Connection host name
   */
  public String getFtpHostName() { return hostName; }
  
  /**
   * 
   * @param aHost Sets the FTP connection host name
   */
  public void setFtpHostName(String aHost) { hostName = aHost; }
  
  /**
   * 
   * @return Path of FTP reference
   */
  public String getFtpRefPath() { return refPath; }
  
  /**
   * 
   * @param aPath Sets the path of FTP reference
   */
  public void setFtpRefPath(String aPath) { refPath = aPath; }
  
  /**
   * 
   * @return User name of connection
   */
  public String getFtpUserName() { return userName; }
  
  /**
   * 
   * @param aUser Sets the user name of FTP connection
   */
  public void setFtpUserName(String aUser) { userName = aUser; }
  
  /**
   * 
   * @return The user password to login to FTP server
   */
  public String getFtpUserPassword() { return userPassword; }
  
  /**
   * 
   * @param aPassword The password to login to FTP server
   */
  public void setFtpUserPassword(String aPassword) { userPassword = aPassword; }
  
  /**
   * 
   * @return The key to access files from FTP server
   */
  public String getFtpUserKey() { return userKey; }
  
  /**
   * 
   * @param aKey The key to access files from FTP server
   */
  public void setFtpUserKey(String aKey) { userKey = aKey; }
  
  /**
   * 
   * @return The connection errors found for denied access with FTP server
   */
  public ArrayList<String> getConnectionErrors() { return connectionErrors; }
  
  /**
   * 
   * @param connectionErrors The list of errors from FTP
   */
  public void setConnectionErrors(ArrayList<String> connectionErrors) { this.connectionErrors = connectionErrors; }
  
  /**
   * 
   * @return An array list of the child FTP reference of this FTP reference 
   */
  public ArrayList<FTPReference> getFTPRefChildren() { return refChildren; }
  
  /**
   * 
   * @param refChildren Sets the ftp references children
   */
  public void setFTPRefChildren(ArrayList<FTPReference> refChildren) { this.refChildren = refChildren; }
  
  /**
   * 
   * @return Returns a string representation of the object
   */
  public String toString() {
    return refName;
  }
  
  /**
	 *  Comparator on the upper-cased names using the user selected locale collator
	 * @param locale  user selected locales for collator
	 * @return comparator
	 */
	
	public static Comparator<FTPReference> getComparator(Locale locale)
	{
		
			// The collator is created once per call and shared by every comparison the returned
			// comparator makes.
			final SASStringComparator sc = SASCollatorFactory.createCollator(locale);
			Comparator<FTPReference> comp = new Comparator<FTPReference>() {
				public int compare(FTPReference fref1, FTPReference fref2) {
					// Names are upper-cased before collating so that case does not decide the
					// order. A null name throws a NullPointerException.
					String name1 = fref1.getFtpRefName().toUpperCase();
					String name2 = fref2.getFtpRefName().toUpperCase();
					return sc.compare(name1, name2);
				}
			};
			return comp;
	}
	/**
	 * Comparator that sorts FTP references by name.
	 */

	public static Comparator<FTPReference> nameComparator = new Comparator<FTPReference>() {

		public int compare(FTPReference fref1, FTPReference fref2) {

			String name1 = fref1.getFtpRefName().toUpperCase();
			String name2 = fref2.getFtpRefName().toUpperCase();

			//ascending order
			return name1.compareTo(name2);
		}

	};
}
