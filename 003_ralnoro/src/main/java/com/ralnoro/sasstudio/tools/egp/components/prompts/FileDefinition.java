/*
 * Holds the settings shared by file prompts: whether one is required, the logical server, the
 * selection mode, a default location and the allowed file types, with no logic of its own.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

import java.util.Vector;

/**
 * Base of the input and output file prompts. A file selection mode of "2" selects a directory.
 */
public class FileDefinition extends PromptDefinition {

	boolean required = false;
	String logicalServerName = "";
	/**
	 * The mode is kept as text, so a check for "2" must compare strings.
	 */
	String fileSelectionMode = "";
	/**
	 * Null means no default file.
	 */
	FileLocation defaultValue = null;
	/**
	 * Starts null rather than empty, so callers must check for null before iterating.
	 */
	Vector<String> fileTypes = null;

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getLogicalServerName() {
		return logicalServerName;
	}

	public void setLogicalServerName(String logicalServerName) {
		this.logicalServerName = logicalServerName;
	}

	public String getFileSelectionMode() {
		return fileSelectionMode;
	}

	public void setFileSelectionMode(String fileSelectionMode) {
		this.fileSelectionMode = fileSelectionMode;
	}

	public FileLocation getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(FileLocation defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Vector<String> getFileTypes() {
		return fileTypes;
	}

	public void setFileTypes(Vector<String> fileTypes) {
		this.fileTypes = fileTypes;
	}
}
