/*
 * Radio option that adds an unescaped variable attribute between the base start and end blocks
 * when variable is non-null; its renderOption writes neither width nor required even when they are
 * set.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class Radio extends CTMOption
{
	private String variable;
	public Radio()
	{
		typeName = "radio";
	}
	public String renderOption()
	{
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		
		if(variable!=null)
		{
			text.append("variable=\""+variable+"\" ");
		}
		
		text.append(this.renderEndBlock());	
		return text.toString();
	}

	/**
	 * @return Returns the variable.
	 */
	public String getVariable()
	{
		return variable;
	}
	/**
	 * @param variable The variable to set.
	 */
	public void setVariable(String variable)
	{
		this.variable = variable;
	}

}
