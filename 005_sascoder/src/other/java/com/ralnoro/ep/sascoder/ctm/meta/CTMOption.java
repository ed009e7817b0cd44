package com.ralnoro.ep.sascoder.ctm.meta;

import org.apache.commons.lang.StringEscapeUtils;

public class CTMOption {
	protected String name;
	protected String defaultValue;
	protected int indent = 0;
	protected String label;
	protected String typeName = "string";
	protected boolean required;
	protected String width;
	/**
	 * Package-private, unlike the other fields.
	 */
	String returnValue;

	/**
	 * Constructor for CTMOption. 
	 */
	public CTMOption() {
	}

	/**
	 * Constructor for CTMOption. 
	 */
	public CTMOption(String name) {
		// The label becomes the empty string here, so the element text is empty.
		this(name, "");
	}

	/**
	 * Constructor for CTMOption. 
	 */
	public CTMOption(String name, String label) {
		this.name = name;
		this.label = label;
	}

	/**
	 * Method renderStartBlock. 
	 */
	protected String renderStartBlock() {
		StringBuffer text = new StringBuffer();

		// Opens the Option element but leaves the tag unclosed so a subclass can append its own
		// attributes before renderEndBlock adds ">"; each attribute ends with a space for the next
		// one.
		text.append("<Option name=\"" + getName() + "\" " + "inputType=\""
				+ typeName + "\" ");

		// The default value is XML-escaped, but name, typeName and returnValue are written as
		// given.
		if (defaultValue != null)
			text.append("defaultValue=\""
					+ StringEscapeUtils.escapeXml(defaultValue) + "\" ");
		// Zero means no indent was set, so the attribute is left out; setIndent only accepts 1 to
		// 3.
		if (indent != 0)
			text.append("indent=\"" + indent + "\" ");

    if (returnValue != null) {
      text.append("returnValue=\"" + returnValue + "\" ");
    }
		
		return text.toString();
	}

	/**
	 * Method renderEndBlock. 
	 */
	protected String renderEndBlock() {
		StringBuffer text = new StringBuffer();
		// Closes the start tag and writes the XML-escaped label as element text; a null label
		// renders as empty text.
		String label = getLabel();
		text.append(">" + (label == null ? "" : StringEscapeUtils.escapeXml(label)) + "</Option>\n");
		return text.toString();
	}

	/**
	 * Method renderOption. 
	 */
	public String renderOption() {
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		text.append(this.renderEndBlock());
		return text.toString();
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the defaultValue.
	 * 
	 * @return String
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the defaultValue.
	 * 
	 * @param defaultValue
	 *            The defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Sets indentation level.
	 */
	public void setIndent(int i) throws Exception {
		// Accepts only 1, 2 or 3; any other value throws and keeps the previous indent.
		if (i > 0 && i < 4)
			indent = i;
		else
			throw new Exception(
					"Invalid value - indent must be either 1, 2, or 3");
	}

	/**
	 * Returns the indent.
	 * 
	 * @return int
	 */
	public int getIndent() {
		return indent;
	}

	/**
	 * Returns the width.
	 * 
	 * @return String
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Sets the width.
	 * 
	 * @param width
	 *            The width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Returns the label.
	 * 
	 * @return String
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the label.
	 * 
	 * @param label
	 *            The label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the required.
	 * 
	 * @return boolean
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * Sets the required.
	 * 
	 * @param required
	 *            The required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

  /**
   * Sets the returnValue.
   * 
   * @param s
   *            The returnValue to set
   */
  public void setReturnValue(String s) throws UnsupportedOperationException {
		// returnValue is only accepted while typeName is "string" (any case); subclasses that
		// change typeName in their constructor reject it.
		if (typeName.equalsIgnoreCase("string"))
			this.returnValue = s;
		else
			throw new UnsupportedOperationException("InputType does not support returnValue");
  }
  
	/**
	 * Returns the returnValue.
	 * 
	 * @return String
	 */
	public String getReturnValue() {
		return returnValue;
	}

	/**
	 * Returns the typeName.
	 * 
	 * @return String
	 */
	public String getTypeName() {
		return typeName;
	}

}
