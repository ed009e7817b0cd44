/*
 * Wraps a list of library entries in a single field with a getter and setter.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

import java.util.List;

public class PaasLibraries {

	private List<PaasLibrary> libraries;

	public List<PaasLibrary> getLibraries() {
			return libraries;
	}

	public void setLibraries(List<PaasLibrary> libraries) {
			this.libraries = libraries;
	}
}
