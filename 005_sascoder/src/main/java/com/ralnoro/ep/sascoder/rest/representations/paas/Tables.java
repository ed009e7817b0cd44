/*
 * Wraps the list found under the response's "tables" field; other fields are skipped.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The tables of a Cloud library.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tables {
	/**
	 * Null, not empty, when the response has no tables field.
	 */
	private List<Table> tables;

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}
}
