package com.ralnoro.sasstudio.tools.egp.components.prompts;

import java.util.Vector;

/**
 * The fixed list of values a prompt offers.
 */
public class StaticValueProvider {

	String dataType = "";
	boolean valueDisplayed = false;
	/**
	 * Starts empty; the parser adds to the live vector.
	 */
	Vector<Value> values = new Vector<Value>();

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean isValueDisplayed() {
		return valueDisplayed;
	}

	public void setValueDisplayed(boolean valueDisplayed) {
		this.valueDisplayed = valueDisplayed;
	}

	/**
	 * Returns the held vector, not a copy, so adding through it changes this provider.
	 */
	public Vector<Value> getValues() {
		return values;
	}

	public void setValues(Vector<Value> values) {
		this.values = values;
	}
}
