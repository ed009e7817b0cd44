/*
 * Holds the settings of one variable role and renders them as a single XML Role element, with the
 * label as the element text.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class CTMRole {
	
	/**
	 * All string fields start as empty strings and the counts start at zero, so renderXML on a
	 * default-constructed role writes empty attributes instead of "null".
	 */
	private String roleType = "";
	private String name = "";
	private int maxVars = 0;
	private int minVars = 0;
	/**
	 * Rendered as the literal "true" or "false".
	 */
	private boolean order = true;
	private String roleLabel = "";
	/**
	 * Exposed only through getDataSource; renderXML does not write it.
	 */
	private String datasource = "";//default to an empty string, not null
	
	public CTMRole() {
	}
	
	public CTMRole(String roleType, int maxVars, int minVars, boolean order, String name, String label, String datasource) {
		this.roleType = roleType;
		this.maxVars = maxVars;
		this.minVars = minVars;
		this.order = order;
		this.name = name;
		this.roleLabel = label;
		this.datasource = datasource;
	}
	
	public String getDataSource() {
		return this.datasource;
	}
	
	public String renderXML() {
		StringBuffer payload = new StringBuffer();

		// Attributes always appear in the same order: type, maxVars, minVars, order, name.
		payload.append("<Role type=\"" + this.roleType + "\" maxVars=\"" + this.maxVars + "\" minVars=\"" + this.minVars + "\" order=\"" + this.order + "\" name=\"" + this.name + "\" >");
		payload.append(this.roleLabel);
		payload.append("</Role>\n");
		
		return payload.toString();
	}
	
	// Getters and Setters

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMaxVars() {
		return maxVars;
	}

	public void setMaxVars(int maxVars) {
		this.maxVars = maxVars;
	}

	public int getMinVars() {
		return minVars;
	}

	public void setMinVars(int minVars) {
		this.minVars = minVars;
	}

	public boolean isOrder() {
		return order;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	public String getRoleLabel() {
		return roleLabel;
	}

	public void setRoleLabel(String roleLabel) {
		this.roleLabel = roleLabel;
	}
	
	
}
