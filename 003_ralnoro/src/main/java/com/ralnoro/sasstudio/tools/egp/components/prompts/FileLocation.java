package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * A file or directory on a server, as given as the default of a file prompt.
 */
public class FileLocation {

	String fileLocation = "";
	String serverName = "";
	/**
	 * Starts false, so a location counts as a file unless it is marked as a directory.
	 */
	boolean directory = false;

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
}
