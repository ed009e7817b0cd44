/*
 * Defines a text range prompt: optional bounds on the text and on its length, plus a default lower
 * and upper value, all stored without checks.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * Text range prompt. Bounds and defaults are strings, and "" means not given; the lengths use -1
 * as the unset marker.
 */
public class StringRangeDefinition extends PromptDefinition {

	boolean required = false;
	String min = "";
	String max = "";
	/**
	 * Nothing keeps minLength at or below maxLength, or min below max; the values are stored as
	 * given.
	 */
	int minLength = -1;
	int maxLength = -1;
	String defaultMin = "";
	String defaultMax = "";

	public StringRangeDefinition() {
		// The stored definition type "TextRange" differs from the printable "Text range", so code
		// that matches on the type must use the first form.
		super.setDefinitionType("TextRange");
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getDefaultMin() {
		return defaultMin;
	}

	public void setDefaultMin(String defaultMin) {
		this.defaultMin = defaultMin;
	}

	public String getDefaultMax() {
		return defaultMax;
	}

	public void setDefaultMax(String defaultMax) {
		this.defaultMax = defaultMax;
	}

	@Override
	public String getPrintableType() {
		return "Text range";
	}
}
