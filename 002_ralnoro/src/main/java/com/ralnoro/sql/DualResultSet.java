/*
 * Declares per-column reads by index or label, including a column's missing-value marker.
 */
package com.ralnoro.sql;

import com.ralnoro.MissingValues;

import java.sql.SQLException;

public interface DualResultSet {
    MissingValues getMissingValue(int index) throws SQLException;
    String getString(int index) throws SQLException;
    String getString(String label) throws SQLException;
}
