package com.ralnoro.ep.sascoder.rest.representations.paas;

import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One row of a Cloud table's contents: its cells as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Row {
	/**
	 * Starts empty. A null cells value in the JSON replaces it with null.
	 */
	private Vector<String> cells = new Vector<String>();

	public Vector<String> getCells() {
		return cells;
	}

	public void setCells(Vector<String> cells) {
		this.cells = cells;
	}
}
