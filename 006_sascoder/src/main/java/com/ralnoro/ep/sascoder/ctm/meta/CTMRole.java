package com.ralnoro.ep.sascoder.ctm.meta;

/**
 * Renders one <Role> element; fields default to empty strings and zero counts, so renderXML never
 * writes "null" for an unset no-arg instance.
 */
public class CTMRole
{
	private String roleType = "";
	private String name = "";
	private int maxVars = 0;
	private int minVars = 0;
	private boolean order = true;
	private String roleLabel = "";
	private String datasource = "";
	
	public CTMRole(){}
	
	/**
	 * Argument order is max before min, and name comes before label; datasource is stored but
	 * renderXML does not write it.
	 */
	public CTMRole(String roleType, int maxVars, int minVars, boolean order, String name, String label, String datasource)
	{
		this.roleType = roleType;
		this.maxVars = maxVars;
		this.minVars = minVars;
		this.order = order;
		this.name = name;
		this.roleLabel = label;
		this.datasource = datasource;
	}
	
	public String getDataSource()
	{
		return datasource;
	}
	
	public String renderXML()
	{
		StringBuffer payload = new StringBuffer();
		// No value is XML-escaped, so quotes or angle brackets in the name or type end up in the
		// XML as they stand.
		payload.append("<Role type=\""+roleType+"\" maxVars=\""+maxVars+"\" "+
		"minVars=\""+minVars+"\" order=\""+order+"\" name=\""+name+"\" >");
		// The label becomes element text, not an attribute.
		payload.append(roleLabel);
		payload.append("</Role>\n");
		return payload.toString();
	}
	/**
	 * @return Returns the roleType.
	 */
	public String getRoleType() {
		return roleType;
	}
	/**
	 * @param roleType The roleType to set.
	 */
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	

	/**
	 * @return Returns the maxVars.
	 */
	public int getMaxVars() {
		return maxVars;
	}

	/**
	 * @param maxVars The maxVars to set.
	 */
	public void setMaxVars(int maxVars) {
		this.maxVars = maxVars;
	}

	/**
	 * @return Returns the minVars.
	 */
	public int getMinVars() {
		return minVars;
	}

	/**
	 * @param minVars The minVars to set.
	 */
	public void setMinVars(int minVars) {
		this.minVars = minVars;
	}

	/**
	 * @return Returns the order.
	 */
	public boolean isOrder() {
		return order;
	}
	/**
	 * @param order The order to set.
	 */
	public void setOrder(boolean order) {
		this.order = order;
	}

	
	/**
	 * @return Returns the roleLabel.
	 */
	public String getRoleLabel() {
		return roleLabel;
	}
	/**
	 * @param roleLabel The roleLabel to set.
	 */
	public void setRoleLabel(String roleLabel) {
		this.roleLabel = roleLabel;
	}

}
