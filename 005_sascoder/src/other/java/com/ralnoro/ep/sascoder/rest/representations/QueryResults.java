/*
 * Holds a tabular query result as parallel vectors: rows of string cells, plus column names,
 * labels and sizes. The four vectors are set and read independently, so nothing here checks that
 * their lengths agree, and each getter returns null until its setter is called.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Vector;

public class QueryResults {
  
  private Vector<Vector<String>> rows;
  private Vector<String> colNames;
  private Vector<Integer> colSizes;
  private Vector<String> colLabels;

  public Vector<Vector<String>> getRows() {
    return rows;
  }

  public void setRows(Vector<Vector<String>> r) { rows = r; }

  public Vector<String> getColNames() { return colNames; }

  public void setColNames(Vector<String> c) { colNames = c; }

  public Vector<String> getColLabels() { return colLabels; }

  public void setColLabels(Vector<String> c) { colLabels = c; }

  public Vector<Integer> getColSizes() { return colSizes; }

  public void setColSizes(Vector<Integer> n) { colSizes = n; }
}
