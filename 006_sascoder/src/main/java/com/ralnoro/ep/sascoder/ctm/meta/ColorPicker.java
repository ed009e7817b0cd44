/*
 * Color option rendered like the base option, plus a required attribute placed between the start
 * and end blocks only when required is true.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class ColorPicker extends CTMOption
{
	public ColorPicker()
	{
		typeName = "color";
	}
	public String renderOption()
	{
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		if(required)
		{
			text.append("required=\""+required+"\" ");
		}
		text.append(this.renderEndBlock());
		return text.toString();
	}
}
