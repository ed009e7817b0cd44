package com.ralnoro.models.datasources;

/**
 * A data source: a named source of columns of data.
 */
public interface DataSourceInterface
{
    public long getDataSourceType();

    public void setDataSourceType(long type);

    public String getDataSourceLocation();

    /**
     * A plain string whose form is up to the data source type.
     */
    public void setDataSourceLocation(String location);

    /** A copy of the data source. */
    public Object clone() throws CloneNotSupportedException;
}
