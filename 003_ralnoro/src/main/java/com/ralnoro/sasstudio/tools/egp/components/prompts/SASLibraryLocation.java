package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * A library, given by its libref and its location.
 */
public class SASLibraryLocation {

	/**
	 * Both start as "" and are set separately.
	 */
	String libref = "";
	String location = "";

	public String getLibref() {
		return libref;
	}

	public void setLibref(String libref) {
		this.libref = libref;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
