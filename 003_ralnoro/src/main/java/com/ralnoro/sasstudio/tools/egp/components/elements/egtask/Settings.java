/*
 * Holds a flat set of task settings as mutable bean properties. String fields start empty and
 * boolean flags start false, so a fresh instance returns no null unless a setter was given null.
 * No getter or setter checks or changes its value, and no field depends on another, so setters can
 * run in any order.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements.egtask;

public class Settings {
	
	private String ctmGuid = "";
	private String inputData = "";
	private String ctmParmsList = "";
	private String ctmSsdCode = "";
	
	private String version = "";

	private String source = "";
	private String destination = "";
	/**
	 * All three flags start false, so a caller that never sets them gets the off state.
	 */
	private boolean resolveMacro = false;
	private boolean overwrite = false;
	private boolean fixCRLF = false;

	/**
	 * Direction is free text; this class checks it against no set of allowed values.
	 */
	private String direction = "";
	
	public Settings() {
		
	}

	public String getCtmGuid() {
		return ctmGuid;
	}

	public void setCtmGuid(String ctmGuid) {
		this.ctmGuid = ctmGuid;
	}

	public String getInputData() {
		return inputData;
	}

	public void setInputData(String inputData) {
		this.inputData = inputData;
	}

	public String getCtmParmsList() {
		return ctmParmsList;
	}

	public void setCtmParmsList(String ctmParmsList) {
		this.ctmParmsList = ctmParmsList;
	}

	public String getCtmSsdCode() {
		return ctmSsdCode;
	}

	public void setCtmSsdCode(String ctmSsdCode) {
		this.ctmSsdCode = ctmSsdCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public boolean isResolveMacro() {
		return resolveMacro;
	}

	public void setResolveMacro(boolean resolveMacro) {
		this.resolveMacro = resolveMacro;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public boolean isFixCRLF() {
		return fixCRLF;
	}

	public void setFixCRLF(boolean fixCRLF) {
		this.fixCRLF = fixCRLF;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
}
