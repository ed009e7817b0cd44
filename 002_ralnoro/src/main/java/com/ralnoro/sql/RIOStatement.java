package com.ralnoro.sql;

import com.ralnoro.codepolicy.SASScope;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Opens and deletes tables by name. Every method takes a sas9CompatibilityMode string as its last
 * argument.
 */
@SASScope
public interface RIOStatement {
    /**
     * Short form that takes the table name only, with no column list, where clause or nodes.
     */
    ResultSet getRioTable(String table, String sas9CompatibilityMode) throws SQLException;

    /**
     * @param table - a possibly qualified table name
     * @param columns - a String array with column names to be returned.
     * @param where - a where clause
     * @param sas9CompatibilityMode -
     *            "SAS9Compatibility"=callableStatement.shouldTranslateMissingValueCharacters()
     * @return the table that matches the query.
     * @throws java.sql.SQLException
     */
    ResultSet getRioTable(String table, String columns, String where, String[] nodes, String sas9CompatibilityMode) throws SQLException;
    /**
     * Like getRioTable with columns and nodes but no where clause; the result is assumed to be
     * read through DualResultSet.
     */
    ResultSet getDualRioTable(String table, String columns, String[] nodes, String sas9CompatibilityMode) throws SQLException;

    /**
     * Deletes the table without passing a password or options.
     */
    void deleteRioTable(String table, String sas9CompatibilityMode) throws SQLException;

    /**
     * @param tableName - a possibly qualified table name
     * @param password - the password to use to open the table to be deleted
     * @param sas9CompatibilityMode - "SAS9Compatibility"=true to enable SAS9 compatibility mode
     * @throws java.sql.SQLException
     */
    void deleteRioTable(String tableName, String password, String options, String sas9CompatibilityMode) throws SQLException;
}
