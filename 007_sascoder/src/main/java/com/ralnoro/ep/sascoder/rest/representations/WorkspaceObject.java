/*
 * Holds one workspace listing entry as plain fields behind getters and setters, with no checks and
 * no derived values.
 */
package com.ralnoro.ep.sascoder.rest.representations;

/**
 * A file or folder of a workspace: name, path, date modified (milliseconds, GMT) and its link.
 */
public class WorkspaceObject {
	private String name;
	private String path;
	private long modifiedDate;
	private boolean isDirectory;
	private Link link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Named getIsDirectory rather than isDirectory, so bean-property readers see this property as
	 * isDirectory.
	 */
	public boolean getIsDirectory() {
		return isDirectory;
	}

	public void setIsDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}
}
