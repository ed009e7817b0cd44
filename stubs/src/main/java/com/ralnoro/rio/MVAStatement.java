// Stand-in for the compute server's SQL statement (client library): a JDBC statement on the stand-in's H2
// database that also opens a whole table.
package com.ralnoro.rio;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface MVAStatement extends Statement {
	/** All rows of libref.table; the member type, passwords and options are not used by the stand-in. */
	ResultSet getTable(String libref, String table, String memType, String[] passwords, String options)
			throws SQLException;
}
