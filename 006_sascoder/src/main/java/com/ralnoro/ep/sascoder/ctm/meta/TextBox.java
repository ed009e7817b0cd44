/*
 * Builds the XML Option element for a multi-line text box. renderOption takes the open tag and
 * common attributes from renderStartBlock, adds width, required, height and a fixed splitLines,
 * then closes with renderEndBlock.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import org.apache.commons.lang.StringEscapeUtils;

public class TextBox extends CTMOption
{
    private String height;   // Greater than 1 lines text box
	
    public TextBox()
    {
        typeName="textbox";
    }
    
    // height
    public String getHeight()
    {
        return height;
    }
    public void setHeight(String height)
    {
        this.height=height;
    }

 
    /**
     * The tag is left open and each attribute ends with a space, so renderOption can append more
     * attributes.
     */
    protected String renderStartBlock()
    {
        StringBuffer text = new StringBuffer();
        text.append("<Option name=\""+getName()+"\" " +
                "inputType=\""+typeName+"\" ");
        // Newlines in the default become a literal backslash and n before XML escaping, so a
        // two-line value stays on one attribute line.
        if (defaultValue != null)
            text.append("defaultValue=\""+
                    StringEscapeUtils.escapeXml(
                            defaultValue.toString().replaceAll("\\n", "\\\\n")
                            )+"\" ");
        if (indent != 0)
            text.append("indent=\""+indent+"\" ");
        if (returnValue != null)
            text.append("returnValue=\""+returnValue+"\" ");
        return text.toString();
    }
    
    public String renderOption()
    {
        StringBuffer text = new StringBuffer();
        text.append(renderStartBlock());
        if (width != null)
            text.append("width=\""+width+"\" ");
        if (required)
            text.append("required=\""+required+"\" ");
        if (height != null)
            text.append("height=\""+height+"\" ");
        // The last attribute carries no trailing space.
        text.append("splitLines=\"true\"");
        text.append(renderEndBlock());
        return text.toString();
    }
    

}
