package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * One value of a static value list, with its position in the list and the label shown for it.
 */
public class Value {

	/**
	 * The index is kept as text, so sorting by it as a string puts "10" before "2".
	 */
	String index = "";
	String value = "";
	String label = "";

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
