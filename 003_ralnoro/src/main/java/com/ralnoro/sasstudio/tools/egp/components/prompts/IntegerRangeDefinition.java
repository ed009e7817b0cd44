/*
 * Describes an integer range prompt that keeps its bounds min and max as strings, while its
 * default bounds are ints paired with specified flags. Unlike DateRangeDefinition, its constructor
 * sets no definition type.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class IntegerRangeDefinition extends PromptDefinition {
	
	boolean required = false;
	/**
	 * An int cannot be empty, so this flag tells whether defaultMin holds a chosen value or only
	 * the initial 0; setDefaultMin does not set it, so the two must be set separately.
	 */
	boolean defaultMinSpecified = false;
	private int defaultMin = 0;
	boolean defaultMaxSpecified = false;
	private int defaultMax = 0;
	private String min = "";
	private String max = "";
	
	public IntegerRangeDefinition() {
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isDefaultMinSpecified() {
		return defaultMinSpecified;
	}

	public void setDefaultMinSpecified(boolean defaultMinSpecified) {
		this.defaultMinSpecified = defaultMinSpecified;
	}

	public int getDefaultMin() {
		return defaultMin;
	}

	public void setDefaultMin(int defaultMin) {
		this.defaultMin = defaultMin;
	}

	public boolean isDefaultMaxSpecified() {
		return defaultMaxSpecified;
	}

	public void setDefaultMaxSpecified(boolean defaultMaxSpecified) {
		this.defaultMaxSpecified = defaultMaxSpecified;
	}

	public int getDefaultMax() {
		return defaultMax;
	}

	public void setDefaultMax(int defaultMax) {
		this.defaultMax = defaultMax;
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
}
