/*
 * Defines a hyperlink prompt with a required flag, a data source location and a default value, all
 * unset at first.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * Hyperlink prompt.
 */
public class HyperlinkDefinition extends PromptDefinition {

	boolean required = false;
	String dataSourceLocation = "";
	String defaultValue = "";

	/**
	 * The constructor sets the definition type to "Hyperlink", the same text that getPrintableType
	 * returns.
	 */
	public HyperlinkDefinition() {
		super.setDefinitionType("Hyperlink");
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getDataSourceLocation() {
		return dataSourceLocation;
	}

	public void setDataSourceLocation(String dataSourceLocation) {
		this.dataSourceLocation = dataSourceLocation;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String getPrintableType() {
		return "Hyperlink";
	}
}
