/*
 * Combo box option whose renderOption adds width, required and editable attributes between the
 * base start and end blocks, each only when set, so false flags and a null width produce no
 * attribute.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class ComboBox extends CTMOption
{
	private boolean editable;
	
	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public ComboBox()
	{
		typeName = "combobox";
	}
	public String renderOption()
	{
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		if(width!=null)
		{
			text.append("width=\""+width+"\" ");
		}
		if(required)
		{
			text.append("required=\""+required+"\" ");
		}
		if(this.isEditable())
		{
			text.append("editable=\""+editable+"\" ");
		}

		
		text.append(this.renderEndBlock());
		return text.toString();
	}	
}
