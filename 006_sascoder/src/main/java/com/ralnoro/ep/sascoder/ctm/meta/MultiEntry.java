/*
 * Multi-entry option that adds width, required and reorderable attributes between the base start
 * and end blocks; reorderable is written only when true, so it appears as reorderable="true" or
 * not at all.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class MultiEntry extends CTMOption
{
	private boolean reorderable;
	
	public boolean isReorderable()
	{
		return reorderable;
	}

	public void setReorderable(boolean reorderable)
	{
		this.reorderable = reorderable;
	}

	public MultiEntry()
	{
		typeName = "multientry";
	}
	
	public MultiEntry(boolean isReorderable)
	{
		// Chains to the no-argument constructor so typeName is set before reorderable.
		this();
		this.reorderable = isReorderable;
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
		if(this.isReorderable())
		{
			text.append("reorderable=\""+reorderable+"\" ");
		}

		
		text.append(this.renderEndBlock());
		return text.toString();
	}
}
