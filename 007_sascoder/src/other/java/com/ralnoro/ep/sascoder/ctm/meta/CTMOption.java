/*
 * Builds one XML Option element from a set of option properties. renderOption joins
 * renderStartBlock, which opens the tag and writes its attributes but leaves the tag unclosed,
 * with renderEndBlock, which adds the closing '>', the label text and the end tag. Subclasses set
 * typeName in their constructors and put extra attributes between the two parts.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import org.apache.commons.lang.StringEscapeUtils;

public class CTMOption {
	
	
	
	protected String name;
	protected Object defaultValue;
	/**
	 * Zero means no indent attribute is written; setIndent only ever stores 1 to 3.
	 */
	protected int indent = 0;
	protected String label;
	/**
	 * Written as the inputType attribute. setReturnValue accepts a value only while this is
	 * "string", ignoring case.
	 */
	protected String typeName = "string";
	protected boolean required;
	protected String width;
	
	public CTMOption() {
	}
	
	public CTMOption(String name) {
		// The label defaults to an empty string here, so the element text is empty rather than
		// "null".
		this(name, "");
	}
	
	public CTMOption(String name, String label) {
		this.name = name;
		this.label = label;
	}

	/**
	 * Package-private, so other types in this package can read it directly. When it is non-null it
	 * is written as an attribute.
	 */
	String returnValue;
	
	protected String renderStartBlock() {
		// safe to use a string buffer within a method
		StringBuffer text = new StringBuffer();
		
		// The trailing space lets each later attribute be appended without checking for a
		// separator.
		text.append("<Option name=\"" + getName() + "\" inputType=\"" + typeName + "\" ");			
		if(defaultValue != null) {
			text.append("defaultValue=\"" + StringEscapeUtils.escapeXml(defaultValue.toString()) + "\" ");
		}
		if(indent != 0) {
			text.append("indent=\"" + indent + "\" ");
		}
		if(returnValue != null) {
			text.append("returnValue=\"" + returnValue + "\" ");
		}
		
		return text.toString();
	}
	
	protected String renderEndBlock() {
		// safe to use a string buffer within a method
		StringBuffer text = new StringBuffer();
		
		// Supplies the '>' that closes the start tag, then the label as element text, which is
		// XML-escaped. A null label renders as "null".
		text.append(">" + StringEscapeUtils.escapeXml(getLabel()) + "</Option>\n");
		
		return text.toString();
	}
	
	/**
	 * The base rendering writes name, inputType, defaultValue, indent and returnValue. Width and
	 * required are stored here but are only written by subclasses that render them.
	 */
	public String renderOption() {
		// safe to use a string buffer within a method
		StringBuffer text = new StringBuffer();
		
		text.append(renderStartBlock());
		text.append(renderEndBlock());
		
		return text.toString();
	}
	
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Object getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * For example, 2 is stored, while 0 or 4 throws and leaves the previous indent unchanged.
	 */
	public void setIndent(int i) throws Exception {
		if (i>0 && i<4)
			indent = i;
		else
			throw new Exception("Invalid value - indent must be either 1, 2, or 3");
	}
	
	public int getIndent() {
		return indent;
	}							
	
	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * DatePicker, MonthPicker and TextBox replace typeName in their constructors, so on those
	 * objects this throws.
	 */
	public void setReturnValue(String s) throws UnsupportedOperationException {
		if(typeName.equalsIgnoreCase("string")) {
			returnValue = s;
		}
		else {
			throw(new UnsupportedOperationException("InputType does not support returnValue"));
		}
	}
	
	public String getReturnValue() {
		return returnValue;
	}
	
	public String getTypeName() {
		return typeName;
	}
}
