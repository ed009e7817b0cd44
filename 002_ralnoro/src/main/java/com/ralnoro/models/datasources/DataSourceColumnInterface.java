/*
 * Declares getters and setters for a column's name, label and long type code, and for the
 * DataSourceInterface it belongs to.
 */
package com.ralnoro.models.datasources;

/**
 * A column of a data source.
 */
public interface DataSourceColumnInterface
{
    public String getColumnName();

    public void setColumnName(String name);

    public String getColumnLabel();

    public void setColumnLabel(String label);

    public DataSourceInterface getDataSource();

    public void setDataSource(DataSourceInterface dataSource);

    public long getColumnType();

    public void setColumnType(long columnType);
}
