/*
 * Builds one XML Option element that describes an input control. renderOption joins
 * renderStartBlock, which opens the tag and writes name, inputType and the optional defaultValue,
 * indent and returnValue attributes, with renderEndBlock, which closes the tag and writes the
 * label as element text. Subclasses set typeName in their constructors and override renderOption
 * to put their own attributes between the two blocks, so any extra attribute must come after the
 * start block and before the end block. Most fields are protected so subclasses read them directly
 * while rendering.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import org.apache.commons.lang.StringEscapeUtils;

public class CTMOption
{
	protected String name;
	protected Object defaultValue;
	protected int indent = 0;
	protected String label;
	/**
	 * typeName is written as the inputType attribute, and setReturnValue accepts a value only
	 * while it equals "string" ignoring case, so every subclass that changes it in its constructor
	 * rejects a returnValue.
	 */
	protected String typeName = "string";
	protected boolean required;
	protected String width;
	/**
	 * Set only through setReturnValue, so a non-null value means the option kept the string input
	 * type.
	 */
	String returnValue;
	public CTMOption()
	{		
	}
	public CTMOption(String name)
	{
		this(name, "");
	}
	public CTMOption(String name, String label)
	{
		this.name = name;
		this.label= label;
	}
	protected String renderStartBlock()
	{
		StringBuffer text = new StringBuffer();
		text.append("<Option name=\""+getName()+"\" "+
		"inputType=\""+typeName+"\" ");
		if(defaultValue!=null)
		{
			// Any Object is accepted and its toString() is XML-escaped, e.g. a value a<b is
			// written as a&lt;b.
			text.append("defaultValue=\""+StringEscapeUtils.escapeXml(defaultValue.toString())+"\" ");
		}
		// 0 is the unset state; setIndent admits only 1 to 3, so no indent attribute is written
		// for 0.
		if(indent!=0)
		{
			text.append("indent=\""+indent+"\" ");
		}
		if(returnValue!=null)
		{
			text.append("returnValue=\""+returnValue+"\" ");
		}
		// The tag is left open with a trailing space so callers can append further attributes
		// before renderEndBlock.
		return text.toString();
	}
	protected String renderEndBlock()
	{	StringBuffer text = new StringBuffer();		
		// Closes the start tag and writes the XML-escaped label as element text, so attributes
		// cannot be appended after this.
		text.append(">"+StringEscapeUtils.escapeXml(getLabel())+"</Option>\n");
		return text.toString();
	}
	public String renderOption()
	{
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		text.append(this.renderEndBlock());		
		return text.toString();
	}
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}



	public Object getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	/**
	 * @param value indent level, must be 1, 2 or 3
	 */
	public void setIndent(int value) throws Exception
	{	
		// Only 1, 2 or 3 pass; 0 or 4, for example, throws and leaves the previous indent
		// unchanged.
		if(value>0 && value<4)
		{
			indent = value;
		}
		else
		{
			throw new Exception("Invalid value - indent must be either 1, 2, or 3");
		}
	}
	public int getIndent()
	{
		return indent;
	}
	/**
	 * @return Returns the width.
	 */
	public String getWidth()
	{
		return width;
	}
	/**
	 * @param width The width to set.
	 */
	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}
	/**
	 * @return Returns the required.
	 */
	public boolean isRequired()
	{
		return required;
	}
	/**
	 * @param required The required to set.
	 */
	public void setRequired(boolean required)
	{
		this.required = required;
	}		
	public void setReturnValue(String value) throws UnsupportedOperationException
	{
		// The check reads typeName at call time, so calling this on a subclass instance always
		// throws, because each subclass has replaced "string".
		if(typeName.equalsIgnoreCase("string"))
			this.returnValue = value;
		else
			throw new UnsupportedOperationException("InputType does not support returnValue");
	}	
	public String getReturnValue()
	{
		return returnValue;
	}
	public String getTypeName()
	{
		return typeName;
	}
}
