package com.ralnoro.sasstudio.tools.egp.components;

/**
 * Describes an output data set or file a task is expected to write: a library member on a server,
 * or a file path; pathType tells which.
 */
public class DataDescriptor {

	/**
	 * All fields start as "", not null.
	 */
	private String label = "";
	private String serverName = "";
	private String member = "";
	private String libraryName = "";
	/**
	 * Only the fields that pathType selects need to be filled; the others may stay "".
	 */
	private String pathType = "";
	private String filePath = "";

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getMember() {
		return member;
	}
	public void setMember(String member) {
		this.member = member;
	}
	public String getLibraryName() {
		return libraryName;
	}
	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}
	public String getPathType() {
		return pathType;
	}
	public void setPathType(String pathType) {
		this.pathType = pathType;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
