package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * EGP-specific.
 * <p>
 * A data source reference, described by its tag, type and location.
 */
public class DataSource {
	/**
	 * All three fields start as empty strings rather than null, so callers can compare them
	 * without a null check until a setter stores null.
	 */
	String tag = "";
	String dataSourceType = "";	//@see DataSourceType
	/**
	 * The location is expected to match the token pattern in the comment but is never checked
	 * here; any string, including one with spaces, is stored as given.
	 */
	String dataSourceLocation = "";					//NmTokenType - //[A-Z0-9a-z]{1}[A-Z0-9a-z_/\-]*

    public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	/**
	 └────Returns the dataSourceLocation. 
	 * @return the dataSourceLocation
	 * (type: NmTokenType, possible values: [A-Z0-9a-z]{1}[A-Z0-9a-z_\-\/~]*)
	 */
	public String getDataSourceLocation() {
		return dataSourceLocation;
	}

	/**
	──Sets the dataSourceLocation. 
	 * @param dataSourceLocation set the dataSourceLocation to set
	 * (type: NmTokenType, possible values: [A-Z0-9a-z]{1}[A-Z0-9a-z_\-\/~]*)
	 */
	public void setDataSourceLocation(String dataSourceLocation) {
		this.dataSourceLocation = dataSourceLocation;
	}

	
}
