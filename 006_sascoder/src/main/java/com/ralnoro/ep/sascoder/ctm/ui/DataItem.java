package com.ralnoro.ep.sascoder.ctm.ui;

/**
 * A CTMUIElement that is of type DataItem
 *
 */
public class DataItem extends CTMUIElement
{

	/**
	 * Create a DataItem
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 */
	public DataItem(String optionName)
	{
		super(optionName);
		this.uiName = "DataItem";
	}
	
	/**
	 * Writes a self-closing element with no trailing newline. Children and option are not
	 * rendered.
	 */
	public String renderUI()
	{
	    StringBuffer text = new StringBuffer();

	    text.append("<DataItem data=\""+optionName+"\" />");

	    return text.toString();	    
	}

}
