/*
 * Read from the service's JSON, with unknown fields skipped; each row is a Row that holds its
 * cells as text.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The contents of a Cloud table (application/vnd.sas.tableContents+json): column names and rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableContents {
	/**
	 * Both Vectors start empty, so a response without columns or rows still gives empty lists
	 * rather than null.
	 */
	private Vector<String> columns = new Vector<String>();
	private Vector<Row> rows = new Vector<Row>();

	public Vector<String> getColumns() {
		return columns;
	}

	public void setColumns(Vector<String> columns) {
		this.columns = columns;
	}

	public Vector<Row> getRows() {
		return rows;
	}

	public void setRows(Vector<Row> rows) {
		this.rows = rows;
	}
}
