package com.ralnoro.ep.sascoder.rest.representations.paas;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A library of a Cloud session: its libref, whether it is read-only, and its levels (engine and path).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaasLibrary {
	private String refName;
	/**
	 * False when the JSON leaves readOnly out.
	 */
	private boolean readOnly;
	/**
	 * Null when the JSON has no levels, so check it before reading from it.
	 */
	private LibraryLevels levels;

	public String getRefName() {
		return refName;
	}

	public void setRefName(String refName) {
		this.refName = refName;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public LibraryLevels getLevels() {
		return levels;
	}

	public void setLevels(LibraryLevels levels) {
		this.levels = levels;
	}
}
