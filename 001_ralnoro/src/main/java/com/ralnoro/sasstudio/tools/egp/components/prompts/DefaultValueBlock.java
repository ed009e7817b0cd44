/*
 * Stores a prompt's default value or values and turns them into strings. A special value becomes
 * _ALL_VALUES_, and a missing value becomes a dot or a blank depending on the promptType set
 * through setPromptType. Any other tag yields the stored value as is.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

import java.util.Vector;

public class DefaultValueBlock {
	DefaultValue defaultValue = null;	//minOccurs="0" maxOccurs="1" 
	Vector<DefaultValue> defaultValues = null;	//minOccurs="0" maxOccurs="unbounded"
	String promptType = "";

	public String getPromptType() {
		return promptType;
	}

	public void setPromptType(String promptType) {
		this.promptType = promptType;
	}

	public DefaultValue getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(DefaultValue defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Vector<DefaultValue> getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(Vector<DefaultValue> defaultValues) {
		this.defaultValues = defaultValues;
	}
	
	/**
	 * Expects defaultValue to be set before this is called.
	 */
	public String getConvertedDefaultValue() {
		return convertValue(this.defaultValue);
	}

	/**
	 * Expects defaultValues to be set; elements are converted in order, so the result matches the
	 * list's size and order.
	 */
	public Vector<String> getConvertedDefaultValues() {
		Vector<String> convertedValues = new Vector<String>();
		String convertedVal = "";
		for( int i = 0; i < this.defaultValues.size(); i++) {
			convertedVal = convertValue(this.defaultValues.get(i));
			convertedValues.add(convertedVal);
		}
		return convertedValues;
	}

	/**
	 * Tags and prompt types are compared ignoring case; for example, tag "missingvalue" with
	 * promptType "integer" returns ".".
	 */
	private String convertValue(DefaultValue v) {
		String tag = v.getTag();
		
		if (tag.equalsIgnoreCase("SpecialValue")) {
			return "_ALL_VALUES_";
			
		} else if (tag.equalsIgnoreCase("MissingValue")) {
			// numeric prompts use "." for a missing value, others a blank
			if (promptType.equalsIgnoreCase("Double") || promptType.equalsIgnoreCase("Integer")) {
				return ".";
			} else {
				return " ";
			}
			
		} else {
			return v.getValue();
		}		
	}
}
