/*
 * Carries one page of tabular results: rows of string cells, column names, sizes and labels, the
 * offset of the first row and the full row count.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Vector;

public class DistinctResults {
	private Vector<Vector<String>> rows;
	private Vector<String> colNames;
	private Vector<Integer> colSizes;
	private Vector<String> colLabels;
	/**
	 * Kept as long, so offsets and totals beyond the int range still fit.
	 */
	private long firstRow;
	private long totalRowCount;
	
	/**
	 * Leaves every vector null and both counts zero until the setters fill them.
	 */
	public DistinctResults() {
		
	}

	public Vector<Vector<String>> getRows() {
		return rows;
	}

	public void setRows(Vector<Vector<String>> r) {
		rows = r;
	}

	public Vector<String> getColNames() {
		return colNames;
	}

	public void setColNames(Vector<String> c) {
		colNames = c;
	}

	public Vector<String> getColLabels() {
		return colLabels;
	}

	public void setColLabels(Vector<String> c) {
		colLabels = c;
	}

	public Vector<Integer> getColSizes() {
		return colSizes;
	}

	public void setColSizes(Vector<Integer> n) {
		colSizes = n;
	}

	public long getFirstRow() {
		return firstRow;
	}

	public void setFirstRow(long firstRow) {
		this.firstRow = firstRow;
	}

	public long getTotalRowCount() {
		return totalRowCount;
	}

	public void setTotalRowCount(long totalRowCount) {
		this.totalRowCount = totalRowCount;
	}
}
