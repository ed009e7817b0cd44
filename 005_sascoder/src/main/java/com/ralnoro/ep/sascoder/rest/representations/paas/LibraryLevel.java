/*
 * Carries two strings, an engine and a physical name, each with a plain getter and setter and no
 * checks.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

public class LibraryLevel {

	String engine;
	String physicalName;
	
	public String getEngine() {
		return engine;
	}
	
	public void setEngine(String engine) {
		this.engine = engine;
	}
	
	public String getPhysicalName() {
		return physicalName;
	}
	
	public void setPhysicalName(String physicalName) {
		this.physicalName = physicalName;
	}
}
