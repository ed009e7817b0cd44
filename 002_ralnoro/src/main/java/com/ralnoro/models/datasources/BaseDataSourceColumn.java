package com.ralnoro.models.datasources;

import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;

import java.io.Serializable;

/**
 * Base implementation of the DataSourceColumnInterface.
 */
public class BaseDataSourceColumn
		implements DataSourceColumnInterface, Comparable, Serializable 
{
	/**
	 * Construct a new instance.
	 */
	public BaseDataSourceColumn()
	{
		super();
	}
	
	/**
	 * Construct a new instance.
	 * @param dataSource
	 *            <code>DataSourceInterface</code> containing
	 *            the column's data source.
	 * @param columnName
	 *            <code>String</code> containing
	 *            the SAS column name or physical column name
	 *            in the case of a pass through.
	 * @param columnLabel
	 *            <code>String</code> representation of the SAS
	 *            column label or the column name in the case
	 *            of a pass through.
	 * @param columnType
	 *            A <code>long</code> value indicating the column type.
	 */
	public BaseDataSourceColumn(
			DataSourceInterface dataSource,
			String columnName,
			String columnLabel,
            long columnType)
	{
		super();
		this.dataSource= dataSource;
		this.columnName = columnName;
		this.columnLabel = columnLabel;
		this.columnType = columnType;
	}

	/**
	 * Return the column name.
	 * @return a <code>String</code> representation
	 * of the SAS column name or physical column name
	 * in the case of a pass through.
	 */
	public String getColumnName()
	{
		return this.columnName;
	}
	
	/**
	 * Sets the column name.
	 * @param name a <code>String</code> representation
	 * of the SAS column name.
	 */
	public void setColumnName(String name)
	{
		this.columnName = name;
	}

	/**
	 * Return the column label.
	 * @return a <code>String</code> representation
	 * of the SAS column label, or the column name when
	 * no label is set.
	 */
	public String getColumnLabel()
	{
		// An empty or null label falls back to the column name, so equals, compareTo and toString
		// see the name when no label is set.
		if (columnLabel == null || columnLabel.length() <= 0)
			return this.getColumnName();
		else
			return this.columnLabel;
	}

	/**
	 * Sets the column label.
	 * @param label a <code>String</code> representation
	 * of the SAS column label.
	 */
	public void setColumnLabel(String label)
	{
		this.columnLabel = label;
	}

	/**
	 * Return the data source for the column.
	 * @return a <code>DataSourceInterface</code> value
	 * containing the column data source.
	 */
	public DataSourceInterface getDataSource()
	{
		return this.dataSource;
	}

	/**
	 * Sets the data source for the the column.
	 * @param dataSource a <code>DataSourceInterface</code> value
	 * containing the column data source.
	 */
	public void setDataSource(DataSourceInterface dataSource)
	{
		this.dataSource = dataSource;
	}

    /**
     * Return the column datatype.
     * @return a <code>long</code> value indicating
     *         the column type.
     */
    public long getColumnType()
    {
        return this.columnType;
    }

    /**
     * Set the column datatype.
     * @see #getColumnType()
     */
    public void setColumnType(long columnType)
    {
        if (this.columnType != columnType)
        {
            this.columnType = columnType;
        }
    }
	
    /**
     * Compare this against otherItem.
     * @param otherItem
     *            an <code>Object</code> item to be compared
     *            to this.
     * @return a <code>boolean</code> value indicating if the
     * items are equal.
     */
    public boolean equals(Object otherItem)
    {
        if (otherItem instanceof DataSourceColumnInterface)
        {
        	DataSourceColumnInterface other = (DataSourceColumnInterface)otherItem;
            if (this.getColumnType()!= other.getColumnType())
                return false;
            // Names and labels are compared with flags false, false, unlike the true, false used
            // for locations and unique names.
            if (!Strings.equal(this.getColumnName(),
            		other.getColumnName(), false, false))
                return false;
            if (!Strings.equal(this.getColumnLabel(),
            		other.getColumnLabel(), false, false))
                return false;
            if (!Util.equal(this.getDataSource(), other.getDataSource()))
                return false;
            return true;
        }
        else
        {
            return false;
        }

    }
    
    // Javadoc comment inherited from Cloneable interface.
    public Object clone() throws CloneNotSupportedException
    {
		BaseDataSourceColumn obj = (BaseDataSourceColumn)super.clone();
	    //  finish bean types.
	    obj.setColumnName(this.getColumnName());
	    // This copies the effective label, so a clone of a column with no label gets the column
	    // name stored as its label.
	    obj.setColumnLabel(this.getColumnLabel());
	    obj.setColumnType(this.getColumnType());
		// The data source is deep copied; a null data source throws NullPointerException here.
		obj.setDataSource((DataSourceInterface)this.getDataSource().clone());
	
		return obj;
	}
	
    /**
     * Return the column details as a string.
     * @return A <code>String</code> representation of the data source,
     *         column name, label and type.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.getDataSource());
        buffer.append(" :: ");
        buffer.append(this.getColumnName());
        buffer.append(" :: ");
        buffer.append(this.getColumnLabel());
        buffer.append(" :: ");
        buffer.append(this.getColumnType());
        return buffer.toString();
    }

	/**
	 * Column's data source
	 */
	private DataSourceInterface dataSource;
	/**
	 * Column Name
	 */
	private String columnName;
	/**
	 * Column Label
	 */
	private String columnLabel;
	/**
	 * Type of column
	 */
    private long columnType;

    /**
     * Return negative number if this DataSourceColumnInterface
     * identifies something that lexicographically precedes
     * the column passed in as argument.
     */
	public int compareTo(DataSourceColumnInterface dsc)
	{
		// Order is by name, then data source location, then label; a null name, data source or
		// location throws NullPointerException.
		String colName = this.getColumnName();
		String colName2 = dsc.getColumnName();
		int compare = colName.compareTo(colName2);
		if (compare == 0)
		{
			String dsName = this.getDataSource().getDataSourceLocation();
			String dsName2 = dsc.getDataSource().getDataSourceLocation();
			compare = dsName.compareTo(dsName2);
		}
		
		if (compare == 0)
		{
			String dsName = this.getColumnLabel();
			String dsName2 = dsc.getColumnLabel();
			compare = dsName.compareTo(dsName2);
		}
		
		return compare;
	}

	// javadoc comment inherited from interface
	public int compareTo(Object obj)
	{
		// A non-column argument throws ClassCastException.
		return this.compareTo((DataSourceColumnInterface)obj);
	}

	/**
	 * Explicit serial version to prevent auto generation
	 * when fields change.
	 */
	private static final long serialVersionUID = -8503803317498150092L;
}
