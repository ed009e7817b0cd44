package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * One default value of a prompt: the tag it was given under (for example "String",
 * "SpecialValue" or "MissingValue") and its value text.
 */
public class DefaultValue {

	/**
	 * Both start as ""; the tag tells how the value text is to be read.
	 */
	String tag = "";
	String value = "";

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
