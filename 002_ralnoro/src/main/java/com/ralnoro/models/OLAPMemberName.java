package com.ralnoro.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.util.LocalizableString;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValidateArg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * <code>OLAPMemberName</code> provides OLAP member name details.
 * The name can be a unique name and an OLAP member name label
 * in one or more locales.
 * 
 */
@SASScope
public class OLAPMemberName implements OLAPMemberNameInterface, Serializable
{
	/**
	 * Construct an <code>OLAPMemberName</code> instance 
	 */
	public OLAPMemberName()
	{
		// The label map must exist before any setter runs, since setLabel(String, Locale) writes
		// into it rather than replacing it.
		init();
	}
	
	/**
	 * Construct an <code>OLAPMemberName</code> instance.
	 * 
	 * @param dataSource  The related data source.
	 * @param uniqueName  The unique name in the cube.
	 * @param label  Label in the specified locale.
	 * @param locale  Locale of the label.
	 */
	public OLAPMemberName(DataSourceInterface dataSource, String uniqueName, String label, Locale locale)
	{
		init();
		
		setDataSource(dataSource);
		setUniqueName(uniqueName);
		setLabel(label, locale);
	}
	
	private void init()
	{
		label = new LocalizableString();
	}
	
	/**
	 * Return the associated data source for the member name details.
	 * 
	 * @return Returns a <code>DataSourceInterface</code> instance.
	 */
	public DataSourceInterface getDataSource()
	{
		return dataSource;
	}
	
	/**
	 * Set the associated data source for the member name details.
	 * 
	 * @param source  The new data source.
	 */
	public void setDataSource(DataSourceInterface source)
	{
		dataSource = source;
	}
	
	/**
	 * Return the unique name of this OLAP member (i.e. [Time].[By Year].[1994]).
	 *
	 * @return A string containing the unique name.
	 */
	public String getUniqueName()
	{
		return uniqueName;
	}

	/**
	 * Sets the unique name of this OLAP member (i.e. [Time].[By Year].[1994]).
	 * 
	 * @param name  Name of the unique member.
	 */
	public void setUniqueName(String name)
	{
		uniqueName = name;
	}

	/**
	 * Get this member's label.
	 * 
	 * @param locale  Locale of the label returned.
	 * @return Returns member's label.
	 */
	public String getLabel(Locale locale)
	{
		return label.getText(locale);
	}
	
	/**
	 * Return the OLAP member's labels. A member can have labels
	 * in more than one locale.
	 * 
	 * @return A <code>LocalizableString</code> instance.
	 */
	public LocalizableString getLabel()
	{
		try
		{
			// A copy is returned so callers cannot change this member's labels; equals and
			// hashCode compare these copies.
			return (LocalizableString) label.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Set the label for this OLAP member.
	 * 
	 * @param label  A <code>LocalizableString</code> instance.
	 */
	public void setLabel(LocalizableString label)
	{
		ValidateArg.notNull(label, "label");
		this.label = label;
	}
	
	/**
	 * Set the label for this OLAP member.
	 * 
	 * @param label  Text of the label.
	 * @param locale  Locale of the label.
	 */
	public void setLabel(String label, Locale locale)
	{
		ValidateArg.notNull(locale, "locale");
		this.label.setText(label, locale);
	}
	
	/**
	 * Are this and otherItem represent the same data?
	 * 
	 * @param otherItem the object to test.
	 */
	public boolean equals(Object otherItem)
	{
		if (otherItem instanceof OLAPMemberNameInterface)
		{
			OLAPMemberNameInterface memberName = (OLAPMemberNameInterface)otherItem;
			if (!Util.equal(this.getDataSource(), memberName.getDataSource()))
				return false;
			// Unique names are compared through Strings.equal with flags true, false; hashCode
			// uses the plain String hash, so names that match here but differ in case or content
			// could hash differently.
			if (!Strings.equal(this.getUniqueName(), memberName.getUniqueName(), true, false))
				return false;
			// Labels are compared as whole LocalizableString values, so two members with the same
			// unique name but different label locales are not equal.
			if (!Util.equal(this.getLabel(), memberName.getLabel()))
				return false;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String toString()
	{
		return this.getUniqueName();
	}
	
	public int hashCode()
	{
		int hash = 0;
		
		// Each call clones the label, so hashing allocates two copies; the sum of the three parts
		// is order independent.
		if (this.getLabel() != null)
			hash += this.getLabel().hashCode();
		if (this.getUniqueName() != null)
			hash += this.getUniqueName().hashCode();
		if (this.getDataSource() != null)
			hash += this.getDataSource().hashCode();
		
		return hash;
	}
	
	/**
	 * The label field is transient, so it is written by hand after the default fields.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(this.dataSource);
		out.writeObject(this.uniqueName);
		// Write the label of the first locale only
		String text = null;
		Locale locale = null;
		
		// Only the first locale and its text survive serialization; labels in other locales are
		// dropped, and an empty label writes two nulls.
		List<Locale> list = label.getLocales();
		if (!list.isEmpty())
		{
			locale = list.get(0);
			text = label.getText(locale);
		}
		
		out.writeObject(locale);
		out.writeObject(text);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Deserialization bypasses the constructor, so the label map is recreated here before it
		// is filled.
		init();
		// The read order must match writeObject exactly: default fields, data source, unique name,
		// locale, text.
		in.defaultReadObject();
		
		dataSource = (DataSourceInterface) in.readObject();
		uniqueName = (String) in.readObject();
		
		// Read Label
		Locale locale = (Locale) in.readObject();
		String text = (String) in.readObject();
		
		// A label is restored only when both locale and text were written; otherwise the member
		// comes back with no labels.
		if ((null != locale) && (null != text))
		{
			this.label.setText(text, locale);
		}
	}
	
	private DataSourceInterface dataSource;
	private String uniqueName;
	transient private LocalizableString label;
	
	static final private long serialVersionUID = 1809189366350498490L;
}
