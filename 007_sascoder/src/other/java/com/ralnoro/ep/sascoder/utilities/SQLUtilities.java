/*
 * Runs one SQL query against the SAS workspace of a session looked up by uuid, through an
 * MVAConnection with applyFormats set. All work happens in the constructor: it stores the column
 * names, labels and display sizes, then reads a window of rows as strings. startRow and numRows
 * choose that window. The getters only return what the constructor stored and issue no further
 * queries. The result set, statement and connection are closed in the finally block whether the
 * query succeeds or throws.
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

public class SQLUtilities {
    private Vector<Vector<String>> results;
    private int numRows;
    private Vector<String> columns;
    private Vector<String> untrimmedColumns;
    private Vector<String> colLabels;
    private Vector<Integer> colSizes;

    public SQLUtilities(String uuid, String fullQuery, int startRow, int numRows) throws Exception {

        RestSession session = SessionManager.getSessionManager().getSession(uuid);
        MVAConnection connection = null;
        Statement st = null;
        ResultSet rs = null;
        // When the query text already contains "(firstobs=", no rows are skipped here and reading
        // starts at the first row the query returns.
        boolean needSkip = (fullQuery.indexOf("(firstobs=") == -1);
        try {
            Vector<Vector<String>> results = new Vector<Vector<String>>();

            IWorkspace sasWs = session.connectReservedEx();

            Properties jdbcProps = new Properties();
            jdbcProps.setProperty("applyFormats", "true");
            connection = new MVAConnection(sasWs.DataService(), jdbcProps);
            int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
            int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
            // Any nonzero startRow requests a scrollable result set, because rs.absolute below
            // cannot be used on a forward-only one.
            if (startRow != 0) {
                resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
            }
            st = connection.createStatement(resultSetType, resultSetConcurrency);
            rs = st.executeQuery(fullQuery);
            ResultSetMetaData meta = rs.getMetaData();
            int numCols = meta.getColumnCount();
            Vector<String> columnNames = new Vector<String>();
            Vector<String> untrimmedColumnNames = new Vector<String>();
            Vector<String> columnLabels = new Vector<String>();
            //Allow the array to start 1-n instead of 0-...
            Boolean[] columnTypeChar = new Boolean[numCols + 1];
            String name = "";
            String label = "";
            for (int c = 1; c <= numCols; c++) {
                name = meta.getColumnName(c);
                untrimmedColumnNames.add(name);
                columnNames.add(name);

                label = meta.getColumnLabel(c);
                columnLabels.add(label);

                // Numbers need to be trimmed on return set.
                // JDBC hasn't implemented getString(i) trimmer call so neutralize outside of JDBC exec
                int type = meta.getColumnType(c);
                // Only CHAR, NCHAR, VARCHAR and NVARCHAR count as character columns; every other
                // type has its values trimmed when rows are read.
                Boolean isChar = false;
                if (type == Types.CHAR ||
                        type == Types.NCHAR ||
                        type == Types.NVARCHAR ||
                        type == Types.VARCHAR) {
                    isChar = true;
                }
                columnTypeChar[c] = isChar;
            }
            columns = columnNames;
            untrimmedColumns = untrimmedColumnNames;
            colLabels = columnLabels;

            Vector<Integer> columnSizes = new Vector<Integer>();
            int size;
            for (int c = 1; c <= numCols; c++) {
                size = meta.getColumnDisplaySize(c);
                columnSizes.add(size);
            }
            colSizes = columnSizes;

            String value = "";
            Vector<String> row = new Vector<String>();
            int remainingRows = -1;
            // Positions on the row before startRow, so the first rs.next() lands on it. Example:
            // startRow 11 moves to row 10, and reading begins at row 11. A startRow of 0 or 1
            // reads from the first row.
            if (needSkip && startRow > 1) {
                rs.absolute(startRow - 1);
            }
            // A numRows of 0 leaves remainingRows at -1. Each row then decrements it further below
            // zero, so it never equals 0 and all remaining rows are read. With numRows 5, the loop
            // stops after five rows.
            if (numRows != 0) {
                remainingRows = numRows;
            }
            int rowCount = 0;
            while (rs.next() && remainingRows != 0) {
                row = new Vector<String>();
                for (int c = 1; c <= numCols; c++) {
                    // Skipping the getObject() and getTypeString() calls
                    value = rs.getString(c);
                    // Only non-character values are trimmed; CHAR, NCHAR, VARCHAR and NVARCHAR are kept as returned.
                    if (value != null && columnTypeChar[c] == false) {
                        value = value.trim();
                    }
                    row.add(value);
                }
                results.add(row);
                rowCount++;
                remainingRows--;
            }
            // Holds the number of rows actually read, which is fewer than requested when the
            // result set runs out first.
            this.numRows = rowCount;
            this.results = results;
        } catch (Exception e) {
            throw e;
        } finally {
            // The result set is closed first, then the statement, then the connection.
            if (rs != null) {
                rs.close();
            }
            if (st != null)
                st.close();
            if (connection != null)
                connection.close();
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

    public Vector<String> getUntrimmedColumns() { return untrimmedColumns; }

    public Vector<String> getColLabels() {
        return colLabels;
    }

    public Vector<Integer> getColSizes() { return colSizes; }
}
