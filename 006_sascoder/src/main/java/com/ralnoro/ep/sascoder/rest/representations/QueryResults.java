/*
 * Holds a tabular query result as parallel vectors: rows of string cells, plus per-column names,
 * untrimmed names, labels and sizes. Every field stays null until its setter is called, and each
 * setter stores the vector it is given.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Vector;

public class QueryResults
{

   private Vector<Vector<String>> rows;
   private Vector<String> colNames;
   private Vector<String> untrimmedColNames;
   private Vector<Integer> colSizes;
   private Vector<String> colLabels;
 
   public Vector<Vector<String>> getRows() { return rows; }
   public void setRows(Vector<Vector<String>> r) { rows = r; }
   
   public Vector<String> getColNames() { return colNames; }
   public Vector<String> getUntrimmedColNames() { return untrimmedColNames; }
   public void setColNames(Vector<String> c) { colNames = c; }
   public void setUntrimmedColNames(Vector<String> c) { untrimmedColNames = c; }
   
   public Vector<String> getColLabels() { return colLabels; }
   public void setColLabels(Vector<String> c) { colLabels = c; }
   
   public Vector<Integer> getColSizes() { return colSizes; }
   public void setColSizes(Vector<Integer> n) { colSizes = n; }
}
