/*
 * Multi-entry option that renders the inherited start tag with inputType multientry, adding width
 * and required attributes when they are set.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class MultiEntry extends CTMOption {
	/**
	 * Constructor for MultiEntry.
	 */
	public MultiEntry() {
		super();
		typeName = "multientry";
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
		// The required attribute is written only when true, as required="true".
		if (required)
			text.append("required=\"" + required + "\" ");
		text.append(this.renderEndBlock());
		return text.toString();
	}

}
