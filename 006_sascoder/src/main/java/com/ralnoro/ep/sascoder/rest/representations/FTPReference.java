/*
 * Describes one entry reached over FTP: its name, type, host, path and login details, whether it
 * is a directory, its modification time and size, any connection errors and child entries. A
 * second constructor fills data set attributes such as volume, record format, block size and
 * organisation, and marks partitioned ones as directories. Two comparators order entries by
 * upper-cased name, one through a locale collator and one by plain code-point order; toString
 * returns the name so lists show entries by it.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class FTPReference {
	private String refName;
	private String refType;
	private String hostName;
	private String refPath;
	private String userName;
	private String userPassword;
	private String userKey;
	private boolean isDirectory;
	/**
	 * Package-private, unlike the other fields, so code in the same package can set them directly.
	 */
	long modifiedDate;	
	String originalModifiedDateString;
	long fileSize;
	/**
	 * Both lists stay null until their setters are called; no constructor creates them.
	 */
	private ArrayList <String> connectionErrors;
	private ArrayList <FTPReference> refChildren;

	/**
	 * Data set attributes; unit and lrecl are filled only through setters, the rest by the data
	 * set constructor.
	 */
	private String volume;
	private String unit;
	private String referred;
	private String ext;
	private String used;
	private String recfm;
	private String lrecl;
	private String blksize;
	private String dsorg;

	/**
	 * Leaves every field null, false or zero for setters or bean mapping to fill.
	 */
	public FTPReference () {
		
	}
	
	/**
	 * Directory form: delegates with isDirectory true, modification time 0, no original date
	 * string and size 0.
	 */
	public FTPReference (String aName, String aType, String aHost, String aPath,
						String aUser, String aPassword, String aUserKey) {
		this(aName, aType, aHost, aPath, aUser, aPassword, aUserKey, 
			 true, 0, null, 0);
	}

	/**
	 * Connection errors and children start null, so callers must null-check getConnectionErrors
	 * and getFTPRefChildren.
	 */
	public FTPReference (String aName, String aType, String aHost, String aPath,
						 String aUser, String aPassword, String aUserKey,
						 boolean isDirectory, long modifiedDate, String originalModifiedDateString, long fileSize) {
		this.refName = aName;
		this.refType = aType;
		this.hostName = aHost;
		this.refPath = aPath;
		this.userName = aUser;
		this.userPassword = aPassword;
		this.userKey = aUserKey;
		this.isDirectory = isDirectory;
		this.modifiedDate = modifiedDate;
		this.originalModifiedDateString = originalModifiedDateString;
		this.fileSize = fileSize;
		this.connectionErrors = null;
		this.refChildren = null;
	}
	
	/**
	 * Data set form: modifiedDate and fileSize keep their default 0, and dsorg must not be null
	 * because equalsIgnoreCase is called on it.
	 */
	public FTPReference (String dsname, String aType, String aHost, String aPath,
						String aUser, String aPassword, String aUserKey, String volume,
						String referred, String ext, String used, String recfm,
						String blksz, String dsorg) {
		this.refType = aType;
		this.hostName = aHost;
		this.refPath = aPath;
		this.userName = aUser;
		this.userPassword = aPassword;
		this.userKey = aUserKey;
		this.refName = dsname;
		this.volume = volume;
		this.referred = referred;
		this.ext = ext;
		this.used = used;
		this.recfm = recfm;
		this.blksize = blksz;
		this.dsorg = dsorg;
		
		// partitioned data sets are treated as directories
		this.isDirectory = false;
		// The match ignores case, so PO or po makes a directory while PS or any other value leaves
		// it false.
		if (dsorg.equalsIgnoreCase("PO")) {
			this.isDirectory = true;
		} 
	}

	public boolean getIsDirectory() {
		return isDirectory;
	}

	public void setIsDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getOriginalModifiedDateString() {
		return originalModifiedDateString;
	}

	public void setOriginalModifiedDateString(String originalModifiedDateString) {
		this.originalModifiedDateString = originalModifiedDateString;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFtpRefName() {
		return refName;
	}
	
	public void setFtpRefName(String aName) {
		this.refName = aName;
	}

	public String getFtpRefType() {
		return refType;
	}
	
	public void setFtpRefType(String aType) {
		this.refType = aType;
	}

	public String getFtpHostName() {
		return hostName;
	}
	
	public void setFtpHostName(String aHost) {
		this.hostName = aHost;
	}

	public String getFtpRefPath() {
		return refPath;
	}
	
	public void setFtpRefPath(String aPath) {
		this.refPath = aPath;
	}

	public String getFtpUserName() {
		return userName;
	}
	
	public void setFtpUserName(String aUser) {
		this.userName = aUser;
	}

	public String getFtpUserPassword() {
		return userPassword;
	}
	
	public void setFtpUserPassword(String aPassword) {
		this.userPassword = aPassword;
	}

	public String getFtpUserKey() {
		return userKey;
	}
	
	public void setFtpUserKey(String aKey) {
		this.userKey = aKey;
	}

	public ArrayList<String> getConnectionErrors() {
		return connectionErrors;
	}

	public void setConnectionErrors(ArrayList<String> connectionErrors) {
		this.connectionErrors = connectionErrors;
	}

	public ArrayList<FTPReference> getFTPRefChildren() {
		return refChildren;
	}

	public void setFTPRefChildren(ArrayList<FTPReference> refChildren) {
		this.refChildren = refChildren;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getReferred() {
		return referred;
	}

	public void setReferred(String referred) {
		this.referred = referred;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getRecfm() {
		return recfm;
	}

	public void setRecfm(String recfm) {
		this.recfm = recfm;
	}

	public String getLrecl() {
		return lrecl;
	}

	public void setLrecl(String lrecl) {
		this.lrecl = lrecl;
	}

	public String getBlksize() {
		return blksize;
	}

	public void setBlksize(String blksize) {
		this.blksize = blksize;
	}

	public String getDsorg() {
		return dsorg;
	}

	public void setDsorg(String dsorg) {
		this.dsorg = dsorg;
	}
	
	/**
	 * Returns the name as is, so it is null for an instance built with the no-arg constructor and
	 * never named.
	 */
	@Override
	public String toString() {
		return this.refName;
	}

	/**
	 * Builds the collator once per call and captures it; both names are upper-cased before
	 * collation, and a null name throws NullPointerException.
	 */
	public static Comparator <FTPReference> getComparator(Locale locale) {
		final SASStringComparator sc = SASCollatorFactory.createCollator(locale);
		return new Comparator<FTPReference>() {
			public int compare(FTPReference fref1, FTPReference fref2) {
				final String name1 = fref1.getFtpRefName().toUpperCase();
				final String name2 = fref2.getFtpRefName().toUpperCase();
				return sc.compare(name1, name2);
			}
		};
	}

	/**
	 * Locale-independent code-point order on upper-cased names: apple and Banana become APPLE and
	 * BANANA, so apple sorts first, whereas raw compareTo would put Banana first.
	 */
	public static Comparator<FTPReference> nameComparator = new Comparator<FTPReference>() {
		public int compare(FTPReference fref1, FTPReference fref2) {
			String name1 = fref1.getFtpRefName().toUpperCase();
			String name2 = fref2.getFtpRefName().toUpperCase();
			return name1.compareTo(name2);
		}
	};
}
