/*
 * Model builder option rendered as the base start block, then required, roleClassification,
 * roleContinuous, excludeTools and width attributes, then the label and closing tag. Each is
 * written only when set: required only when true and the string fields only when non-null. The
 * strings go out unescaped, exactly as given. The three string fields have plain getters and
 * setters with no other logic.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class ModelBuilder extends CTMOption
{
	private String roleContinuous;
	private String roleClassification;
	private String excludeTools;
	public ModelBuilder()
	{
		typeName = "modelbuilder";		
	}
	public String renderOption()
	{
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		
		if(required)
		{
			text.append("required=\""+required+"\" ");
		}

		// An empty string still counts as set and yields an attribute with an empty value, e.g.
		// roleClassification="".
		if(roleClassification!=null)
		{
			text.append("roleClassification=\""+roleClassification+"\" ");
		}
		if(roleContinuous!=null)
		{
			text.append("roleContinuous=\""+roleContinuous+"\" ");
		}

		if(excludeTools!=null)
		{
			text.append("excludeTools=\""+excludeTools+"\" ");
		}
		
		if(width!=null)
		{
			text.append("width=\""+width+"\" ");
		}

		text.append(this.renderEndBlock());
		return text.toString();
	}
	/**
	 * @return Returns the roleContinuous.
	 */
	public String getRoleContinuous()
	{
		return roleContinuous;
	}
	/**
	 * @param roleContinuous The roleContinuous to set.
	 */
	public void setRoleContinuous(String roleContinuous)
	{
		this.roleContinuous = roleContinuous;
	}
	/**
	 * @return Returns the roleClassification.
	 */
	public String getRoleClassification()
	{
		return roleClassification;
	}
	/**
	 * @param roleClassification The roleClassification to set.
	 */
	public void setRoleClassification(String roleClassification)
	{
		this.roleClassification = roleClassification;
	}
	/**
	 * @return Returns the excludeTools.
	 */
	public String getExcludeTools()
	{
		return excludeTools;
	}
	/**
	 * @param excludeTools The excludeTools to set.
	 */
	public void setExcludeTools(String excludeTools)
	{
		this.excludeTools = excludeTools;
	}
	

}
