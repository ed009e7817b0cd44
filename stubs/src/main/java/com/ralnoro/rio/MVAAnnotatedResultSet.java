// Stand-in for the compute server's result set with extended attributes (client library). The stand-in's
// results carry no extended attributes, so none of them is one of these (callers then report the feature as
// not supported).
package com.ralnoro.rio;

import java.sql.SQLException;
import java.util.Map;

public interface MVAAnnotatedResultSet extends AutoCloseable {
	boolean hasResultSetAnnotations() throws SQLException;

	boolean hasResultSetAnnotation(String name) throws SQLException;

	Map<String, Object> getResultSetAnnotations() throws SQLException;

	int getResultSetAnnotationType(String name) throws SQLException;

	void setStringResultSetAnnotation(String name, String value) throws SQLException;

	void setDoubleResultSetAnnotation(String name, double value) throws SQLException;

	void clearResultSetAnnotation(String name) throws SQLException;

	boolean hasColumnAnnotations(int column) throws SQLException;

	boolean hasColumnAnnotation(String column, String name) throws SQLException;

	Map<String, Object> getColumnAnnotations(int column) throws SQLException;

	int getColumnAnnotationType(int column, String name) throws SQLException;

	void setStringColumnAnnotation(String column, String name, String value) throws SQLException;

	void setDoubleColumnAnnotation(String column, String name, double value) throws SQLException;

	void clearColumnAnnotation(String column, String name) throws SQLException;

	@Override
	void close() throws SQLException;
}
