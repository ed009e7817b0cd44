package com.ralnoro.ep.sascoder.ctm.ui;

import com.ralnoro.ep.sascoder.ctm.meta.CTMOption;

/**
 * A CTMUIElement that is of type Group
 *
 */
public class Group extends CTMUIElement
{
	private boolean expand;
	
	/**
	 * Create a Group
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 */
	public Group(String optionName)
	{
		this(optionName,"");
	}
	/**
	 * Create a Group
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 * @param label The label associated with this UIElement
	 */
	public Group(String optionName, String label)
	{
		super(optionName);
		this.uiName = "Group";
		this.option = new CTMOption(optionName,label);
	}

	/**
	 * Sets whether the group should be expanded by default
	 * when the tool UI is first displayed
	 * 
	 * @param open true if the group should be expanded when the tool 
	 * UI is displayed
	 * 
	 */
	public void setOpen(boolean open)
	{
		this.expand = open;
	}

	/**
	 * Returns true if the group has been marked to be 
	 * expanded when the tool UI is displayed, false otherwise
	 * or if the property has not been set.
	 * 
	 * @return true if the group is to open when the tool UI 
	 * is displayed.
	 */
	public boolean getOpen()
	{
		return expand;
	}
	
	/**
	 * Returns the XML for this Group
	 */
	public String renderUI()
	{
	    // The open attribute is always written, as "false" unless setOpen(true) was called.
	    // Children go inside the Group element.
	    StringBuffer text = new StringBuffer();

	    text.append("<Group ");
		text.append(" option=\""+optionName+"\"");
	    text.append(" open=\""+expand+"\">\n");
	    text.append(renderChildren());
	    text.append("</Group>\n");

	    return text.toString();
	}
	
	/**
	 * Sets the label associated with the Group
	 */
	@Override
	public void setLabel(String label)
	{
		// Both constructors always create the option, so no null check is needed here.
		this.option.setLabel(label);		
	}
}
