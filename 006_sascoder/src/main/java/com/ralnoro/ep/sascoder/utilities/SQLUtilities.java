/*
 * Executes a caller-supplied query on the session's reserved workspace through an MVAConnection.
 * It keeps one page of rows as strings, the column names both trimmed and as reported, the labels,
 * the display widths and the count of rows actually read. All work happens in the constructor, and
 * finally closes the result set, the statement and the connection in that order. The getters
 * return these fields and are meaningful only after construction succeeds.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.rio.MVAConnection;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

public class SQLUtilities
{
  // rowcount of retrieved rows in JDBC resultset
  private int numRows;
  
  // columns for column header 
  private Vector<String> columns;

	// columns for column header unchanged
  private Vector<String> untrimmedColumns;
        
  // labels for column header
  private Vector<String> colLabels;

  // display width of columns
  private Vector<Integer> colSizes;
  
  // dataset
  private Vector<Vector<String>> results;

  
  public SQLUtilities(String uuid, String fullQuery, int startRow, int numRows) throws Exception
  {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		MVAConnection connection = null;
    Statement st = null;
    ResultSet rs = null;

    // rows are skipped here only when the query does not already apply firstobs
      boolean needSkip = fullQuery.indexOf("(firstobs=") == -1;  
    
 		try
		{		
			Vector<Vector<String>> results = new Vector<Vector<String>>();
			IWorkspace sasWs = session.connectReservedEx();		
			Properties jdbcProps = new Properties();
			jdbcProps.setProperty("applyFormats", "true");
			connection = new MVAConnection(sasWs.DataService(), jdbcProps);

			int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
			int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
			// A scrollable result set is needed for the absolute() call below, which a
			// forward-only set does not allow.
			if (startRow != 0)
			{
				resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
			}
			st = connection.createStatement(resultSetType, resultSetConcurrency);

			rs = st.executeQuery(fullQuery);
        
	    ResultSetMetaData meta = rs.getMetaData();

	    // Get the number of columns in the result set.
	    int numCols = meta.getColumnCount();
	    
	    Vector<String> columnNames = new Vector<String>();
	    Vector<String> untrimmedColumnNames = new Vector<String>();
	    Vector<String> columnLabels = new Vector<String>();
	    
	    // The array is sized numCols+1 so that indexes match JDBC's 1-based column numbers,
	    // leaving slot 0 unused.
	    Boolean columnTypeChar[] = new Boolean[numCols+1];
	    
	    String name = "";
	    String label = "";
	    
	    for (int c = 1; c <= numCols; c++)
	    {
	    	name = meta.getColumnName(c);
	    	// The name is added before trimming, so untrimmedColumns keeps the exact text the
	    	// metadata reported.
	    	untrimmedColumnNames.add(name);
	      if(name != null){
	      	name = name.trim();
	      }
	      columnNames.add(name);
        
	      label = meta.getColumnLabel(c);
	      if(label!=null){
	      	label = label.trim();	              
	      }          
	      columnLabels.add(label);

	      // get type for each column here
	      int type = meta.getColumnType(c);
	      Boolean isChar = false;
	      // Only CHAR, NCHAR, VARCHAR and NVARCHAR count as character columns. Every other type
	      // has its values trimmed below.
	      if(
	      		type == Types.CHAR || 
	      		type == Types.NCHAR || 
	      		type == Types.VARCHAR || 
	      		type == Types.NVARCHAR){
	      	isChar = true;
	      }      
	      columnTypeChar[c] = isChar;

	    }
	    
	    columns = columnNames;
			untrimmedColumns = untrimmedColumnNames;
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
	    // Skipping happens only when the query text lacks "(firstobs=", since such a query is
	    // taken to start at the wanted row already. With startRow 21 and no firstobs, absolute(20)
	    // makes the first next() read row 21.
	    if (needSkip && startRow > 1) {
	     	rs.absolute(startRow-1);
	    }
	    
	    
      // A numRows of 0 leaves remainingRows at -1, which never reaches zero, so all rows are read.
      if (numRows != 0) {
        remainingRows = numRows;
      }
            
      // rs.next() runs before the count test, so the cursor advances once more after a full page.
      // Nothing is read afterwards, so the results are unaffected.
      while (rs.next() && remainingRows != 0)
      {

      	row = new Vector<String>();
	      
	      for (int c = 1; c <= numCols; c++)
	      {
	        value = rs.getString(c);
	        // Non-character values are trimmed, while character values keep their padding.
	        if(null != value && !columnTypeChar[c]){
	        	value = value.trim();
	        }
	        row.add(value);	        
	      }
	      
	      results.add(row);
	      
	      rowCount++;
	      remainingRows--;
      }
	   		        
	    // The constructor parameter numRows shadows the field, so this.numRows is required. It
	    // records the rows actually read, which is fewer than requested when data runs out.
	    this.numRows = rowCount;
	   	this.results = results;
      
    }
    catch (Exception e)
    {
    	throw e;
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
      }
      if (st != null)
      {
        st.close();
      }
      if (connection != null)
      {
        connection.close();
      }
    }
  }
    
  public Vector<Vector<String>> getResults() throws Exception
  {
    return results;
  }

  public int getRowcount()
  {
    return numRows;
  }

  public Vector<String> getColumns()
  {
    return columns;
  }

  public Vector<String> getUntrimmedColumns()
  {
    return untrimmedColumns;
  }

  public Vector<String> getColLabels()
  {
    return colLabels;
  }

  public Vector<Integer> getColSizes()
  {
    return colSizes;
  }

}
