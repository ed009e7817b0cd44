/*
 * Renders a multi-line text box option. Newlines in the default value are escaped, and width,
 * required, height and a fixed splitLines attribute are added between the inherited start and end
 * blocks.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import org.apache.commons.lang.StringEscapeUtils;

public class TextBox extends CTMOption {
	
	private String height;
	
	public TextBox() {
		this.typeName = "textbox";
	}
	
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	
	@Override
	protected String renderStartBlock() {
		// safe to use a string buffer within a method
		StringBuffer text = new StringBuffer();
		
		text.append("<Option name=\"" + getName() + "\" inputType=\"" + typeName + "\" ");			
		if(defaultValue != null) {
			// Each newline becomes the two characters backslash and n before XML escaping. For
			// example, "a", newline, "b" is written as a\nb in the attribute.
			text.append("defaultValue=\"" + StringEscapeUtils.escapeXml(defaultValue.toString().replaceAll("\\n", "\\\\n")) + "\" ");
		}
		if(indent != 0) {
			text.append("indent=\"" + indent + "\" ");
		}
		if(returnValue != null) {
			text.append("returnValue=\"" + returnValue + "\" ");
		}
		
		return text.toString();
	}
	
	
	
	@Override
	public String renderOption() {
		// safe to use a string buffer within a method
		StringBuffer text = new StringBuffer();
		
		text.append(renderStartBlock());
		
		if(width != null) {
			text.append("width=\"" + width + "\" ");
		}
		if(required) {
			text.append("required=\"" + required + "\" ");
		}
		if(height != null) {
			text.append("height=\"" + height + "\" ");
		}

		// No trailing space is needed because renderEndBlock begins with the closing '>'.
		text.append("splitLines=\"true\"");
		
		text.append(renderEndBlock());
		
		return text.toString();
	}
}
