package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.rio.MVAConnection;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs one query in the constructor and keeps the column metadata and rows for the getters.
 */
public class QueriesUtilities {

	private Vector<Vector<String>> results;
	private int numRows;
	private Vector<String> columns;
	private Vector<String> colLabels;
	private Vector<Integer> colSizes;
	
	/**
	 * startRow is 1-based, and 0 or 1 both begin at the first row. numRows 0 means all rows. Only
	 * the table name is passed through getSafeString: where is appended unchanged after a space,
	 * so it must carry its own keyword or be empty.
	 */
	public QueriesUtilities(String uuid, String table, int startRow, int numRows, String where) throws Exception {
		
		Vector<String> row;
		Vector<Vector<String>> results = new Vector<>();
		
		// make the table name safe for use in the query
		table = Util.getSafeString(table);
		
		// create sql query to get data for table, followed by the given where clause
		String query = "select * from " + table + " "+ where;
		
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		MVAConnection connection = null;
		// create connection to sas workspace using jdbc driver
		try {
			IWorkspace sasWs = session.connectReservedEx();
	        Properties jdbcProps = new Properties();
	        jdbcProps.setProperty("applyFormats", "true");
			connection = new MVAConnection(sasWs.DataService(), jdbcProps);
			
			int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
			int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
			// absolute() needs a scrollable result set, so forward-only is kept only when startRow
			// is 0.
			if (startRow != 0) {
				resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
			}
			// execute the query
			Statement st = connection.createStatement(resultSetType, resultSetConcurrency);
			ResultSet rs = st.executeQuery(query);

			// get column info from resultset
			ResultSetMetaData meta = rs.getMetaData();
			int numCols = meta.getColumnCount();
			
			// get column names
			Vector<String> columnNames = new Vector<>();
			Vector<String> columnLabels = new Vector<>();
			
			String name = "";
			String label = "";
			for (int c = 1; c <= numCols; c++) {
				name = meta.getColumnName(c);
				if (name != null) {
					name = name.trim();
				}
				columnNames.add(name);
				label = meta.getColumnLabel(c);
				if (label != null) {
					label = label.trim();
				}
				columnLabels.add(label);
			}
			columns = columnNames;
			colLabels = columnLabels;
			
			// get column display sizes
			Vector<Integer> columnSizes = new Vector<>();
			for (int c = 1; c <= numCols; c++) {
				int size = meta.getColumnDisplaySize(c);
				columnSizes.add(size);
			}
			colSizes = columnSizes;

			// get data from resultset
			String value = "";
			row = new Vector<>();
			int remainingRows = -1; // if numRows==0, get all rows
			// position before the requested start row, row numbers start with 1
			if (startRow > 1) {
				// This puts the cursor on the row before the start, so the first next() reads it.
				// For example, startRow 11 calls absolute(10) and then reads row 11.
				rs.absolute(startRow - 1);
			}
			if (numRows != 0) {
				remainingRows = numRows;
			}
			
			// Since we don't know the actual number of rows, we now set this
			// to be the actual numrows we return 
			int rowCount = 0;
			
			// The initial -1 never reaches 0, so all rows are read. For example, numRows 5 stops
			// after five rows, although next() is called once more before the check.
			while (rs.next() && remainingRows != 0) {
				row = new Vector<>();
				for (int c = 1; c <= numCols; c++) {
					value = rs.getString(c);
					if (value != null) {
						value = value.trim();
					}
					row.add(value);
				}
				results.add(row);
				remainingRows--;
				rowCount++;
			}

			// close resultset
			rs.close();
			// The requested count is replaced by the number of rows actually read, which is fewer
			// if the table ends first.
			this.numRows = rowCount;
			this.results = results;
		} catch (Exception e) {
			throw e;
		} finally {
			// close connection
			if (connection != null) {
				// The connection is closed whether or not the query succeeded.
				connection.close();
			}
		}
	}

	/**
	 * @return the results
	 * @throws Exception 
	 */
	public Vector<Vector<String>> getResults() throws Exception {
		return results;
	}

	/**
	 * Rowcount is the # of rows returned
	 * 
	 * @return the numRows
	 */
	public int getRowcount() {
		return numRows;
	}

	/**
	 * @return the columns
	 */
	public Vector<String> getColumns() {
		return columns;
	}

	/**
	 * @return the columnLabels
	 */
	public Vector<String> getColLabels() {
		return colLabels;
	}

	/**
	 * Col sizes are the display sizes of the columns
	 * 
	 * @return the colSizes
	 */
	public Vector<Integer> getColSizes() {
		return colSizes;
	}

}
