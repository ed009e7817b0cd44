package com.ralnoro.ep.sascoder.ctm.ui;

import com.ralnoro.ep.sascoder.ctm.meta.CTMRole;

/**
 * A CTMUIElement that is of type RoleItem
 *
 */

public class RoleItem extends CTMUIElement
{



    /**
	 * Create a RoleItem
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 */
	public RoleItem(String optionName)
	{
		super(optionName);
		this.uiName = "RoleItem";
	}
	
	/**
     * Create a RoleItem
     * 
     * @param optionName The name of the option related to this 
     * Element
     */
    public RoleItem(String datasource, String optionName, String type, 
            String label, int maxVars, int minVars, boolean order)
    {
        // Builds the role from these arguments, using optionName as the role's name, so
        // gatherRoles files it under datasource. The one-argument constructor leaves role null, so
        // that item is never gathered.
        this(optionName);
   
        role = new CTMRole(type,maxVars,minVars,order,optionName,label,datasource);
    }
	
	/**
	 * Writes a self-closing element with no trailing newline. Children are not rendered.
	 */
	public String renderUI()
	{
	    StringBuffer text = new StringBuffer();

	    text.append("<RoleItem role=\""+optionName+"\" />");

	    return text.toString();	    
	}

}
