/*
 * List selection option, also the base of ReorderSelect and DualSelector, whose renderOption adds
 * width, required, multiple, height and sourceLink between the base start and end blocks. multiple
 * defaults to true and is always written, while the others appear only when set. The setters for
 * multiple and sourceLink check the runtime subclass and throw UnsupportedOperationException for
 * the variants that don't take them.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class Select extends CTMOption
{
	private boolean multiple = true;
	private String height;
	private String sourceLink;
	public Select()
	{
		typeName = "select";
	}
	public boolean isMultiple()
	{
		return multiple;
	}
	public void setMultiple(boolean multiple)
	{
		// Because of this check a DualSelector always renders multiple="true".
		if(this instanceof DualSelector)
			throw new UnsupportedOperationException("multiselect attribute not supported by DualSelector");
		
		else
			this.multiple = multiple;
	}
	public String getHeight()
	{
		return height;
	}
	public void setHeight(String height)
	{
		this.height = height;
	}
	public String getSourceLink()
	{
		return sourceLink;
	}
	public void setSourceLink(String sourceLink) throws UnsupportedOperationException
	{
		// The check runs at set time, so for these variants the field stays null and no sourceLink
		// attribute is ever rendered.
		if((this instanceof ReorderSelect) || (this instanceof DualSelector))
			throw new UnsupportedOperationException("sourceLink attribute not supported by ReorderSelect/DualSelector");

		else
			this.sourceLink = sourceLink;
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
		text.append("multiple=\""+multiple+"\" ");
		
		if(height!=null)
		{
			text.append("height=\""+height+"\" ");
		}
		
		if(sourceLink!=null)
		{
			text.append("sourceLink=\""+sourceLink+"\" ");
		}	
		
		text.append(this.renderEndBlock());
		return text.toString();
	}
}
