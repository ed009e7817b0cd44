/*
 * Holds the defaults for a data source column prompt: at most one single default column and a list
 * of default columns, both null until the setters store them, with the getters handing back the
 * same references.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

import java.util.Vector;

public class DataSourceColumnDefaultBlock {
	DataSourceColumn defaultValue = null;	//minOccurs="0" maxOccurs="1" 
	Vector<DataSourceColumn> defaultValues = null;	//minOccurs="0" maxOccurs="unbounded"
	String promptType = "";

	public DataSourceColumn getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(DataSourceColumn defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Vector<DataSourceColumn> getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(Vector<DataSourceColumn> defaultValues) {
		this.defaultValues = defaultValues;
	}
}
