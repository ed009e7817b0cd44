/*
 * Carries the settings of one file transfer as plain fields: the file names, a destination given
 * as a type, library or path, the server, and two flags for overwriting and for adding the data to
 * the project. Nothing is validated, so values read back as they were set.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements.egtask;

import java.util.Vector;

/**
 * The files an upload or download task copies and where they go.
 */
public class TransferOperation {

	/**
	 * Starts empty; the parser adds the file names to the live vector.
	 */
	private Vector<String> files = new Vector<String>();
	private String destinationType = "";
	private String targetLibrary = "";
	private String targetPath = "";
	private boolean overwriteExisting = false;
	private boolean addDataToProject = false;
	private String server = "";

	/**
	 * Returns the live vector, not a copy, so changes the caller makes show up here.
	 */
	public Vector<String> getFiles() {
		return files;
	}

	/**
	 * Replaces the reference: a vector fetched earlier from getFiles no longer belongs to this
	 * object afterwards.
	 */
	public void setFiles(Vector<String> files) {
		this.files = files;
	}

	public String getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(String destinationType) {
		this.destinationType = destinationType;
	}

	public String getTargetLibrary() {
		return targetLibrary;
	}

	public void setTargetLibrary(String targetLibrary) {
		this.targetLibrary = targetLibrary;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public boolean isOverwriteExisting() {
		return overwriteExisting;
	}

	public void setOverwriteExisting(boolean overwriteExisting) {
		this.overwriteExisting = overwriteExisting;
	}

	public boolean isAddDataToProject() {
		return addDataToProject;
	}

	public void setAddDataToProject(boolean addDataToProject) {
		this.addDataToProject = addDataToProject;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
