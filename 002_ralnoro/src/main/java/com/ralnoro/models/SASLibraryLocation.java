package com.ralnoro.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.Strings;

import java.io.Serializable;
import java.util.Objects;

/**
 * The basic implementation of the <code>SASLibraryLocationInterface</code>. 
 * Holds the location of the library and its <code>libref</code>.
 */
@SASScope
public class SASLibraryLocation implements SASLibraryLocationInterface, Serializable
{
	/**
	 * Construct a new instance.
	 */
	public SASLibraryLocation()
	{
		super();
	}
	
	/**
	 * Construct a new instance.
	 * @param location   <code>String</code> containing
	 *                   the location of the library.
	 * @param libref     <code>String</code> containing
	 *                   the library reference.
	 */
	public SASLibraryLocation(String location, String libref)
	{
		super();
		this.location = location;
		this.libref = libref;
	}
	
	/**
	 * Return the location of a library.
	 * @return a <code>String</code> containing the
	 * SAS library location.
	 */
	public String getSASLibraryLocation()
	{
		return this.location;
	}
	
	/**
	 * Set the location of a library.
	 * @param location
	 *            a <code>String</code> containing the
	 *            SAS library location.
	 */
	public void setSASLibraryLocation(String location)
	{
		this.location = location;
	}
	
	/**
	 * Return a library reference.
	 * @return a <code>String</code> containing the
	 * SAS library reference.
	 */
	public String getLibref()
	{
		return this.libref;
	}
	
	/**
	 * Set the library reference.
	 * @param libref
	 *            a <code>String</code> containing the
	 *            SAS library reference.
	 */
	public void setLibref(String libref)
	{
		this.libref = libref;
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
		// Any implementation of the interface can be equal to this class, not only
		// SASLibraryLocation.
		if (otherItem instanceof SASLibraryLocationInterface)
		{
			SASLibraryLocationInterface other = (SASLibraryLocationInterface) otherItem;
			// Libref and location use the same Strings.equal flags; hashCode follows them.
			if (!Strings.equal(this.getLibref(), other.getLibref(), true, false))
				return false;
			if (!Strings.equal(this.getSASLibraryLocation(), other.getSASLibraryLocation(), true, false))
				return false;
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * Return a hash code that agrees with equals: a null part hashes as an empty one.
	 * @return an <code>int</code> hash code.
	 */
	public int hashCode()
	{
		return 31 * Objects.toString(this.getLibref(), "").hashCode()
			+ Objects.toString(this.getSASLibraryLocation(), "").hashCode();
	}
	
	/**
	 * Return the location as the string.
	 * @return A <code>String</code> representation of the library location
	 *         details.
	 */
	public String toString()
	{
		// Null parts print as "null", giving for example "null :: WORK".
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getSASLibraryLocation());
		buffer.append(" :: ");
		buffer.append(this.getLibref());
		return buffer.toString();
	}
	
	/**
	 * SAS library location
	 */
	private String location;
	/**
	 * SAS library reference
	 */
	private String libref;
	
	/**
	 * Explicit serial version to prevent auto generation
	 * when fields change.
	 */
	private static final long serialVersionUID = 7131483680003991705L;
}
