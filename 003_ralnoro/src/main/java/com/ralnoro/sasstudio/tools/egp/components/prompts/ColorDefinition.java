/*
 * Defines a color prompt that is optional by default and has an empty default value; its
 * definition type and its printable type are both "Color".
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * Color prompt.
 */
public class ColorDefinition extends PromptDefinition {

	boolean required = false;
	String defaultValue = "";

	public ColorDefinition() {
		super.setDefinitionType("Color");
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String getPrintableType() {
		return "Color";
	}
}
