/*
 * Holds one node of a file and folder tree: name, uri, directory and mainframe dataset flags,
 * size, modified date and an optional child list. Most members are plain accessors. setName
 * decodes names that carry a prefix, and setUri marks partitioned dataset members. toString
 * returns the upper-cased name. Both orderings use that name after putting directories ahead of
 * other nodes: compareTo compares plain Strings, while getComparator compares with a locale
 * collator.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.util.SasPasswordString;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import org.apache.log4j.Logger;

public class TreeObject implements Comparable<TreeObject>
{
	/**
	 * Used only by logDebugMessage.
	 */
	private static final Logger _logger =  Logger.getLogger(TreeObject.class.getName());	
	
	private boolean stub = false;
	public boolean isStub() {return stub;}
	public void setStub(boolean stub) {this.stub=stub;}
	
	private boolean asciiEbcdicConversionRequired = false;
	public boolean isAsciiEbcdicConversionRequired()  { return asciiEbcdicConversionRequired; }
	public void setAsciiEbcdicConversionRequired(boolean asciiEbcdic)  { this.asciiEbcdicConversionRequired = asciiEbcdic; }
	
	private String id = null;
	private String name = null;
	/**
	 * The ordering methods unbox this with compareTo, so it must not be set to null.
	 */
	private Boolean isDirectory = false;
	private String uri = null;
	private String uriParent = null;
	/**
	 * Stays null until setChildren is called; haveChildren is a separate flag and setChildren does
	 * not update it.
	 */
	private ArrayList<TreeObject> children = null;
	private Boolean haveChildren = false;
	private long modifiedDate;
	private String originalModifiedDateString;
	private String size = null;
	private Boolean editable = true;
	private String type = "";
	private String icon = "";
	private Boolean isPartitionedDatasetMember = false;
	private Boolean isPDS = false;
  private Boolean isSequential = false;
  private Boolean isMigrated = false;
  private Boolean isSASBound = false;
	private String migrationLocation = "";
	private String folderShortcutName = "";
	private Boolean isTopLevelNode = false;

  private Boolean global = false;
  private String globalFtpPath = "";
  private String globalFtpHost = "";

	
		public Boolean getIsTopLevelNode() {
		return isTopLevelNode;
	}

	public void setIsTopLevelNode(Boolean isTopLevelNode) {
		this.isTopLevelNode = isTopLevelNode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	
	
	public TreeObject() {	}

	public String getName() {
		return name;
	}

	// names prefixed with {SAS001} are encoded and get decoded here
	public void setName(String name) {
		// A null name throws inside the try and is caught, so the field becomes null; a failed
		// decode also keeps the name exactly as passed in.
		try {if (name.startsWith("{SAS001}")) { name=SasPasswordString.decode(name);}}
		 catch(Exception e) {}
		
		this.name = name;
	}
	@Override
	public String toString() {
		// A null name stays null here, and the orderings rely on this value.
		String upperName = name;
		if (null!=upperName)
			upperName = upperName.toUpperCase();
		
		return upperName;
	}
	
	public Boolean getIsDirectory() {
		return isDirectory;
	}

	public void setIsDirectory(Boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public Boolean getIsPartitionedDatasetMember() {
		return isPartitionedDatasetMember;
	}

	public void setIsPartitionedDatasetMember(Boolean isPartitionedDatasetMember) {
		this.isPartitionedDatasetMember = isPartitionedDatasetMember;
	}

	public Boolean getIsPDS() {
		return isPDS;
	}

	public void setIsPDS(Boolean isPDS) {
		this.isPDS = isPDS;
	}

	public Boolean getIsSequential() {
		return isSequential;
	}

	public void setIsSequential(Boolean isSequentail) {
		this.isSequential = isSequentail;
	}

  public Boolean getIsSASBound() {
    return isSASBound;
  }

  public void setIsSASBound(Boolean isSASBound) {
    this.isSASBound = isSASBound;
  }

  public Boolean getIsMigrated() {
    return isMigrated;
  }

  public void setIsMigrated(Boolean isMigrated) {
    this.isMigrated = isMigrated;
  }

  public String getMigrationLocation() {
		return migrationLocation;
	}

	public void setMigrationLocation(String migrationLocation) {
		this.migrationLocation = migrationLocation;
	}

	public String getUri() {
		return uri;
	}

	// an MVS uri with a member in parentheses marks a partitioned dataset member
	public void setUri(String uri) {
		// The check is case-insensitive only for the leading prefix, and the parentheses can
		// appear in any order, e.g. "mvs:LIB.SRC(MEMB)" sets the flag. The flag is only ever set
		// to true here, so a later uri without parentheses leaves it true.
		if (null != uri
					&& uri.toUpperCase().indexOf("MVS:")==0
					&& uri.indexOf("(")>-1	&& uri.indexOf(")")>-1
					)
					setIsPartitionedDatasetMember(true);
		this.uri = uri;
	}

	public ArrayList<TreeObject> getChildren() {
		return children;
	}
	public void setChildren(ArrayList<TreeObject> children) {
		this.children = children;
	}
	public Boolean getHaveChildren() {
		return haveChildren;
	}

	public void setHaveChildren(Boolean haveChildren) {
		this.haveChildren = haveChildren;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long aModifiedDate) {
		this.modifiedDate = aModifiedDate;
	}
	public String getOriginalModifiedDateString() {
		return originalModifiedDateString;
	}

	public void setOriginalModifiedDateString(String originalModifiedDateString) {
		this.originalModifiedDateString = originalModifiedDateString;
	}
	public String getSize() {
		return size;
	}

	public void setSize(String aSize) {
		this.size = aSize;
	}

	public String getUriParent() {
		return uriParent;
	}

	public void setUriParent(String aUriParent) {
		this.uriParent = aUriParent;
	}
	
	
	
	public String getFolderShortcutName() {
		return folderShortcutName;
	}

	public void setFolderShortcutName(String folderShortcutName) {
		this.folderShortcutName = folderShortcutName;
	}

	/**
	 * Debug logging
	 * @param debugMsg1
	 * @param debugMsg2
	 */

	public static void logDebugMessage(String debugMsg1, String debugMsg2)
	{

		// Add debug logging that prints the message if required
		if (_logger.isDebugEnabled() == false) return;
		// Gives the form "DEBUG GET_OBJECT_FROM_PATH: [a]---[b]". It is built only after the
		// debug-enabled check, so the concatenation costs nothing when debug logging is off.
		String debugMsg = "DEBUG GET_OBJECT_FROM_PATH: [" + debugMsg1 +  "]" + "---" + "[" + debugMsg2 +  "]";

		_logger.debug(debugMsg);
	}

	
	/**
	 * Each call creates a new collator for the locale, and the returned comparator keeps and
	 * reuses it.
	 */
	public static Comparator<TreeObject> getComparator(Locale locale) {

		final SASStringComparator sc = SASCollatorFactory
				.createCollator(locale);
		return new Comparator<TreeObject>() {

			public int compare(TreeObject treeObj1, TreeObject treeObj2) {
				int value = 0;
				// Comparing the second object's flag to the first puts directories, true, first, as in
				// compareTo.
				value = treeObj2.isDirectory.compareTo(treeObj1.isDirectory);
				if (value == 0) {
					String name1 = treeObj1.toString();
					String name2 = treeObj2.toString();
					// Compares the upper-cased names with locale rules, so ties among names that
					// differ only in case are already folded.
					return sc.compare(name1, name2);
				}
				return value;
			}
		};
	}
	

	// directories first, then by upper-cased name
	  public int compareTo(TreeObject o) {
	    int value = 0;
	    TreeObject tr = o;
	    
	    // Operands are reversed just as in getComparator, so a directory sorts before a
	    // non-directory.
	    value = tr.isDirectory.compareTo(isDirectory);
	    if (value==0)
	      return this.toString().compareTo(o.toString());
	    return value;
	  }

    public Boolean getGlobal() {
      return global;
    }

    public void setGlobal(Boolean global) {
      this.global = global;
    }

  public String getGlobalFtpPath() {
    return globalFtpPath;
  }

  public void setGlobalFtpPath(String globalFtpPath) {
    this.globalFtpPath = globalFtpPath;
  }
  public String getGlobalFtpHost() {
    return globalFtpHost;
  }

  public void setGlobalFtpHost(String globalFtpHost) {
    this.globalFtpHost = globalFtpHost;
  }
}
