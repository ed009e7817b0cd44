package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * A column of a data source, as chosen by a data source column prompt.
 */
public class DataSourceColumn {

	/**
	 * The string fields start as "".
	 */
	String columnLabel = "";
	String columnName = "";
	String columnType = "";
	/**
	 * Null until set.
	 */
	DataSource dataSource = null;

	public String getColumnLabel() {
		return columnLabel;
	}

	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	/**
	 * May return null when no data source was set.
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
