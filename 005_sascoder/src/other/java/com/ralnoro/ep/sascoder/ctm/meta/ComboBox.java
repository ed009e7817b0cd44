/*
 * Combo box option: the inherited start tag with inputType combobox, plus an optional width
 * attribute.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class ComboBox extends CTMOption {

	/**
	 * Constructor for ComboBox.
	 */
	public ComboBox() {
		super();
		typeName = "combobox";
	}

	/**
	 * Method renderOption. 
	 */
	public String renderOption() {
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		// control-specific code goes here
		if (width != null)
			text.append("width=\"" + width + "\" ");
		// Must come after width, since this call writes the closing > and the label.
		text.append(this.renderEndBlock());
		return text.toString();
	}

}
