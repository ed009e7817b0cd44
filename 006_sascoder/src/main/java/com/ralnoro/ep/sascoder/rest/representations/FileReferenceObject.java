/*
 * A file reference node for a tree: besides name, path, access method, type and links it holds a
 * URI, server name, FTP command string and a list of child nodes. Nodes build the tree through
 * addChild or by replacing the whole list, and the two static comparators sort siblings by
 * upper-cased name.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileReferenceObject {
	/**
	 * uri, serverName and ftpSASCommand default to empty strings, while name, path, access method,
	 * type and links start null.
	 */
	private String uri = "";
	private String name;
	private String path;
	private String accessMethod;
	private String type;
	private List<Link> links;
	/**
	 * Starts as an empty list so addChild works on a new node; setChildren(null) would make the
	 * next addChild throw NullPointerException.
	 */
	private ArrayList<FileReferenceObject> children = new ArrayList<FileReferenceObject>();
	private String serverName = "";
	private String ftpSASCommand = "";

	public FileReferenceObject () {
		
	}
	
	/**
	 * Leaves uri empty and type and links null; serverName and ftpSASCommand take the given values
	 * even when null.
	 */
	public FileReferenceObject (String aName, String aPath, String aAccessMethod, String serverName, String ftpSASCommand) {
		this.name = aName;
		this.path = aPath;
		this.accessMethod = aAccessMethod;
		this.serverName = serverName;
		this.ftpSASCommand = ftpSASCommand;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String id) {
		this.uri = id;
	}

	public String getName() {
		return name;
	}
	
	public String toString() {
		return this.name;
	}

	public void setName(String aName) {
		this.name = aName;
	}

	public String getPath() {
		return path;
	}
	
	public void setPath(String aPath) {
		this.path = aPath;
	}

	public String getAccessMethod() {
		return accessMethod;
	}
	
	public void setAccessMethod(String aAccessMethod) {
		this.accessMethod = aAccessMethod;
	}

	public ArrayList<FileReferenceObject> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<FileReferenceObject> children) {
		this.children = children;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getFtpSASCommand() {
		return ftpSASCommand;
	}

	public void setFtpSASCommand(String ftpSASCommand) {
		this.ftpSASCommand = ftpSASCommand;
	}

	/**
	 * Same collation as FileReference.getComparator: locale collator over upper-cased names, raw
	 * Comparator return type.
	 */
	public static Comparator getComparator(Locale locale) {
		final SASStringComparator sc = SASCollatorFactory.createCollator(locale);
		return new Comparator<FileReferenceObject>() {
			public int compare(FileReferenceObject fref1, FileReferenceObject fref2) {
				final String name1 = fref1.getName().toUpperCase();
				final String name2 = fref2.getName().toUpperCase();
				return sc.compare(name1, name2);
			}
		};
	}

	public static Comparator<FileReferenceObject> nameComparator = new Comparator<FileReferenceObject>() {
		public int compare(FileReferenceObject fref1, FileReferenceObject fref2) {
			String name1 = fref1.getName().toUpperCase();
			String name2 = fref2.getName().toUpperCase();
			return name1.compareTo(name2);
		}
	};

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	/**
	 * Appends without checking for duplicates or nulls, keeping insertion order until a caller
	 * sorts the list.
	 */
	public void addChild(FileReferenceObject child) {
		this.children.add(child);
	}
}
