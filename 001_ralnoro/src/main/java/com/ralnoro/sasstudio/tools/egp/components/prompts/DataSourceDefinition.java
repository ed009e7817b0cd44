package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class DataSourceDefinition extends PromptDefinition {
	
	/**
	 └────Value is true or false. If true, it indicates that the user 
	 must specify a data source for this prompt.
	 * (type: boolean, possible values: [true,false])
	 */
	private boolean required = false;
	
	/**
	 * Null means no default data source was given.
	 */
	private DataSource defaultValue = null;

	public DataSourceDefinition() {
		// Marks the definition type as "DataSource" for code that dispatches on it.
		super.setDefinitionType("DataSource");
	}
	
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public String getPrintableType() {
		return "Data Source";
	}

	public DataSource getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(DataSource defaultValue) {
		this.defaultValue = defaultValue;
	}
}
