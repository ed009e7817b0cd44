/*
 * Runs a SELECT DISTINCT query over one column of a SAS table through the session's reserved
 * workspace. It stores one page of rows together with the column names, labels, display widths,
 * the number of the first row returned and the total count of distinct values. All work happens in
 * the constructor, which validates the arguments, builds the query from name literals made by
 * quoteName, reads the rows and closes the connection in finally. The getters only return the
 * fields, so they are meaningful only after construction succeeds.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.rio.MVAResultSetMetaData;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class SQLDistinctUtilities
{
	// start row ( if there is more than 1 page)
	private long firstRow;

	// number of rows returned by query
	private long totalRowCount;

	// columns for column header
	private Vector<String> columns;

	// labels for column header
	private Vector<String> colLabels;

	// display width of columns
	private Vector<Integer> colSizes;

	// dataset
	private Vector<Vector<String>> results;

	public SQLDistinctUtilities(String uuid, String libref, String member, String column, String type, int startRow, int numRows) throws Exception
	{		
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		MVAConnection connection = null;
		if(libref == null || "".equals(libref)){
			throw new Exception("Invalid libref.");		 	
		}
		if(member == null || "".equals(member)){
			throw new Exception("Invalid libref.");
		}
		// quoteName produces SAS name literals, so libref work and member my'tab become
		// 'work'n.'my''tab'n.
		String quotedTable = quoteName(libref)+"."+quoteName(member);
		if(column == null || "".equals(column)){
			throw new Exception("Invalid column name.");		 	
		}
		String quotedColumn = quoteName(column);				
				
		// access characters differently depending on the type
		String noop = "";
		boolean isNumeric;
		// type must be "character" or "numeric", ignoring case. A null type throws
		// NullPointerException here.
		if(type.equalsIgnoreCase("character")){
			// Both operators leave the value unchanged but make rawvalue a computed expression,
			// while formattedvalue selects the column itself. For a numeric Age the query reads
			// SELECT DISTINCT 'Age'n +0 AS rawvalue, 'Age'n AS formattedvalue FROM ... ORDER BY
			// 'Age'n.
			noop = " || \"\""; 
			isNumeric = false;
		}
		else if(type.equalsIgnoreCase("numeric")){
			noop = " +0";
			isNumeric = true;
		}
		else{
			throw new Exception("Unsupported type.");					
		}
					
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT DISTINCT "); 
		queryBuilder.append(quotedColumn);    
		queryBuilder.append(noop);
		queryBuilder.append(" AS rawvalue, ");
		queryBuilder.append(quotedColumn);
		queryBuilder.append(" AS formattedvalue FROM ");
		queryBuilder.append(quotedTable);
		// group the column values
		if(isNumeric){
			// numbers sort better than a string of numerals
			queryBuilder.append(" ORDER BY "); 
			queryBuilder.append(quotedColumn);
		}
		else{
			// Character values are ordered by SORTKEY of the column rather than by the column
			// directly.
			queryBuilder.append(" ORDER BY SORTKEY("); 
			queryBuilder.append(quotedColumn);
			queryBuilder.append(")");
		}
		String fullQuery = queryBuilder.toString();

		try
		{				
			Vector<Vector<String>> results = new Vector<Vector<String>>();
			IWorkspace sasWs = session.connectReservedEx();		
			Properties jdbcProps = new Properties();
			jdbcProps.setProperty("applyFormats", "true");
			connection = new MVAConnection(sasWs.DataService(), jdbcProps);

			int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
			int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
			// Any nonzero startRow needs a scrollable result set, because absolute() and last()
			// below are used on it. With startRow 0, the rows are instead counted by reading to
			// the end.
			if (startRow != 0) {
				resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
			}
			Statement st = connection.createStatement(resultSetType, resultSetConcurrency);

				ResultSet rs = st.executeQuery(fullQuery);
				MVAResultSetMetaData meta = (MVAResultSetMetaData) rs.getMetaData();

				// Get the number of columns in the result set.
				int numCols = meta.getColumnCount();

				Vector<String> columnNames = new Vector<String>();
				Vector<String> columnLabels = new Vector<String>();

				String name = "";
				String label = "";

				for (int c = 1; c <= numCols; c++)
				{
					name = meta.getColumnName(c);
					if (name != null)
					{
						name = name.trim();
					}
					columnNames.add(name);
					label = meta.getColumnLabel(c);
					if (label != null)
					{
						label = label.trim();
					}
					columnLabels.add(label);
				}

				columns = columnNames;
				colLabels = columnLabels;

				// retrieve width from getColumnDisplaySize
				Vector<Integer> columnSizes = new Vector<Integer>();
				for (int c = 1; c <= numCols; c++)
				{
					int size = meta.getColumnDisplaySize(c);
					columnSizes.add(size);
				}

				colSizes = columnSizes;

				String value = "";
				Vector<String> row = new Vector<String>();

				int rowCount = 0;
				int remainingRows = -1;
				if (startRow > 1)
				{
					// Positions on the row before the page so that the first next() lands on
					// startRow. With startRow 21 this calls absolute(20), and firstRow becomes 20
					// + 1 = 21. For startRow 0 or 1 the cursor sits before the first row, so
					// firstRow is 1.
					rs.absolute(startRow - 1);
				}
				firstRow = rs.getRow() + 1;
				// A numRows of 0 leaves remainingRows at -1. Decrementing never reaches zero, so
				// every row is read.
				if (numRows != 0)
				{
					remainingRows = numRows;
				}
				// remainingRows is tested before rs.next(), so a full page consumes no extra row.
				// The forward-only count below relies on this, because it continues from the
				// current cursor position.
				while (remainingRows != 0 && rs.next())
				{

					row = new Vector<String>();

					for (int c = 1; c <= numCols; c++)
					{
						value = rs.getString(c);
						// Only numeric queries are trimmed, and then both columns are trimmed.
						// Character values keep their padding.
						if(null != value && isNumeric){
							value = value.trim();
						}
						row.add(value);
					}
					results.add(row);

					rowCount++;
					remainingRows--;
				}

				// The total is the index of the last row, which is the number of distinct values,
				// and stays -1 if there is no row.
				this.totalRowCount = -1;
				// On a forward-only set, the count is the rows read plus the rows left. With
				// numRows 10 and 25 distinct values, 10 are read and 15 are counted, giving 25.
				// Otherwise last() moves to the final row, and it returns false on an empty
				// result, which leaves -1.
				if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
				{ // read the remaining rows to count them
					long count = rowCount;
					while (rs.next())
					{
						count++;
					}
					if (count > 0)
					{
						totalRowCount = count;
					}
				}
				else if (rs.last())
				{ // get index to last
					totalRowCount = rs.getRow();
				}

				rs.close();
				// results is assigned only after every row has been read. The column fields were
				// set earlier, so a failure can leave those set while results stays null.
				this.results = results;
		}
		catch (Exception e)
		{
			// The exception reaches the caller unchanged, after finally has closed the connection.
			throw e;
		}
    finally
    {
			if (connection != null)
      {
				connection.close();
      }
    }
  }

	/**
	 * Wraps the name in single quotes, doubles any embedded single quote and appends n, so a'b
	 * becomes 'a''b'n.
	 */
	private String quoteName(String name){
		return "'"+name.replace("'", "''")+"'n";		
	}
	
	public Vector<Vector<String>> getResults() throws Exception
	{
		return results;
	}

	public Vector<String> getColumns()
	{
		return columns;
	}

	public Vector<String> getColLabels()
	{
		return colLabels;
	}

	public Vector<Integer> getColSizes()
	{
		return colSizes;
	}

	public long getTotalRowCount()
	{
		return totalRowCount;
	}

	public long getFirstRow()
	{
		return firstRow;
	}



}
