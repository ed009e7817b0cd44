package com.ralnoro.ep.sascoder.rest.representations.paas;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The metadata of a Cloud table (application/vnd.sas.tableMetadata+json): its name and columns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableMetadata {
	private String name;
	/**
	 * Starts as an empty array, so callers can loop over it when the JSON has no columns.
	 */
	private Column[] columns = new Column[0];

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Column[] getColumns() {
		return columns;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}
}
