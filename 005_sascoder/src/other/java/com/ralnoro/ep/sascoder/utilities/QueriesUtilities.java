/*
 * Runs a select over a table through a JDBC connection built on the session's workspace and keeps
 * the outcome in fields read through getters. All work happens in the constructor: it reads column
 * names, labels and display sizes from the result metadata, then copies a window of rows as
 * trimmed strings. The connection is closed whether the query succeeds or fails.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.rio.MVAConnection;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class QueriesUtilities {
	
	private	Vector<Vector<String>> results;
	private int numRows;
	private	Vector<String> columns;
	private	Vector<String> colLabels;
	private	Vector<Integer> colSizes;
	
	public QueriesUtilities(String uuid, String table, int startRow, int numRows, String where) throws Exception {
		Vector<Vector<String>> results = new  Vector<Vector<String>>();
		// The caller's where text is appended as given, so it must carry its own keyword, such as
		// "where x > 1"; an empty string selects every row.
		String query = "select * from " + table + " " + where;
		//perform the query and retrieve the data
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
		Properties jdbcProps  = new Properties();
		jdbcProps.setProperty("applyFormats", "true");
		MVAConnection connection = new MVAConnection(sasWs.DataService(), jdbcProps);

		try {
			
			int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
			int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
			// absolute() needs a scrollable result set, so any non-zero startRow requests one;
			// startRow 1 becomes scrollable but never calls absolute.
			if (startRow != 0) {
				resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
			}
			Statement st = connection.createStatement(resultSetType, resultSetConcurrency);
			ResultSet rs = st.executeQuery(query);
			ResultSetMetaData meta = rs.getMetaData();
			int numCols = meta.getColumnCount();
			
			// get column names and labels
			Vector<String> columnNames = new Vector<String>();
			Vector<String> columnLabels = new Vector<String>();
			String name = "";
			String label = "";
			for (int c = 1; c <= numCols; c++) {

				name = meta.getColumnName(c);
				if (name != null)
					name = name.trim();
				columnNames.add(name);
				
				label = meta.getColumnLabel(c);
				if (label != null)
					label = label.trim();
				columnLabels.add(label);
			}
			columns = columnNames;
			colLabels = columnLabels;

			// get display size (in chars) for use in 'auto width' output
			Vector<Integer> columnSizes = new Vector<Integer>();
			for (int c = 1; c <= numCols; c++) {
				int size = meta.getColumnDisplaySize(c);
				columnSizes.add(size);
			}
			colSizes = columnSizes;

			// for each row in the table...
			String value = "";
			Vector<String> row = new Vector<String>();
			int remainingRows = -1;

			// With startRow 5, absolute(4) places the cursor on row 4 so the first next() reads
			// row 5.
			if (startRow > 1) rs.absolute(startRow-1);  // position so that next() lands on startRow
			// With numRows 0, or any negative value, remainingRows starts below zero, never
			// reaches 0, and every row is read; numRows 3 stops after three rows.
			if (numRows != 0) remainingRows = numRows;  // zero means read all rows
			int rowCount = 0;
			while (rs.next() && remainingRows != 0) {
				row = new Vector<String>();
				for (int c = 1; c <= numCols; c++) {
					value = rs.getString(c);
					if (value != null)
						value = value.trim();
					row.add(value);
				}
				results.add(row);
				rowCount++;
				remainingRows--;
			}
			rs.close();
			// Stores the count of rows actually read, which can be lower than the numRows
			// requested.
			this.numRows = rowCount;
			this.results = results;

		} catch (Exception e) {
			// The exception is rethrown unchanged after the finally block closes the connection.
			throw e;
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	public Vector<Vector<String>> getResults() throws Exception {
		return results;
	}
	
	public int getRowcount() { 
		return numRows;
	}

	public Vector<String> getColumns() { 
		return columns;
	}
	
	public Vector<String> getColLabels() { 
		return colLabels;
	}
	
	public Vector<Integer> getColSizes() { 
		return colSizes;
	}

}
