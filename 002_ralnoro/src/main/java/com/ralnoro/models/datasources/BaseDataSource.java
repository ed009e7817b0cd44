package com.ralnoro.models.datasources;

import com.ralnoro.util.Strings;

import java.io.Serializable;

/**
 * The base implementation for a data source.
 */
public class BaseDataSource
		implements DataSourceInterface, Serializable 
{
	/**
	 * Construct a new instance.
	 */
	public BaseDataSource()
	{
		super();
	}
	
	/**
	 * Construct a new instance.
	 *
	 * @param datasourceType  Type of the datasource.
	 * @param datasourceLocation  Name or location of datasource.
	 */

	public BaseDataSource(long datasourceType, 
		String datasourceLocation)
	{
		super();
		this.setDataSourceType(datasourceType);
		this.dataSourceLocation = datasourceLocation;
	}

	/**
	 * Return the type of the datasource. 
	 * @return a <code>long</code> value containing
	 * the type of data source.
	 */
	public long getDataSourceType()
	{
		return this.dataSourceType;
	}

	/**
	 * Sets the type of the data source.
	 */
	public void setDataSourceType(long type)
	{
		// Only the known data source type codes are accepted
		if ((type != -1) && (type != 32) && (type != 16) &&
		    (type != 2) && (type != 8) && (type != 4) &&
		    (type != 1))
		{
			throw new IllegalArgumentException("Invalid data source type");
		}
		this.dataSourceType = type;
	}
	
    /**
     * Return the location or name for the
     * SAS libref.
     * @return A <code>String</code> containing
     * the SAS location or name for the libref.
     */
    public String getDataSourceLocation()
    {
        return this.dataSourceLocation;
    }
    
    /**
     * Sets the location or name for the
     * SAS libref.
     * @param location A <code>String</code> containing
     * the SAS location or name for the libref.
     */
    public void setDataSourceLocation(String location)
    {
        this.dataSourceLocation = location;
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
        // Location compares using the same Strings.equal flags as the other model classes; no
        // hashCode is defined here.
        if (otherItem instanceof DataSourceInterface)
        {
        	DataSourceInterface other = (DataSourceInterface)otherItem;
            if (this.getDataSourceType()!= other.getDataSourceType())
                return false;
            if (!Strings.equal(this.getDataSourceLocation(), other.getDataSourceLocation(), true, false))
                return false;
            return true;
        }
        else
        {
            return false;
        }

    }
    
    /**
     * Return the display name of the specified data source type.
     *
     * @param dataSourceType  Type of the data source. See 
     *							<code>DataSourceInterface</code> for
     *							applicable constants.
     * @return Always <code>null</code>.
     */
    public static String getDataSourceTypeName(int dataSourceType)
    {
        // The argument is not used; the result is null for every type.
        return null;
    }
    
    // Javadoc comment inherited from interface
    public Object clone() throws CloneNotSupportedException
    {
		// super.clone() already copies both fields; the setters re-apply them, and
		// setDataSourceType rechecks the type code.
		BaseDataSource obj = (BaseDataSource)super.clone();
	    //  Finish bean types.
	    obj.setDataSourceLocation(this.getDataSourceLocation());
	    obj.setDataSourceType(this.getDataSourceType());
	
		return obj;
	}
	
    /**
     * Return the location as the string.
     * @return A <code>String</code> representation of the data source
     *         location and type.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.getDataSourceLocation());
        buffer.append(" :: ");
        buffer.append(this.getDataSourceType());
        return buffer.toString();
    }


	/**
	 * SAS libref type
	 */
	private long dataSourceType;
	/**
	 * SAS Library location.
	 */ 
	private String dataSourceLocation;
	
	/**
	 * Explicit serial version to prevent auto generation
	 * when fields change.
	 */
	private static final long serialVersionUID = 543342012665779663L;
}
