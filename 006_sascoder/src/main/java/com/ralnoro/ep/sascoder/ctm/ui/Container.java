package com.ralnoro.ep.sascoder.ctm.ui;

import com.ralnoro.ep.sascoder.ctm.meta.CTMOption;

/**
 * A CTMUIElement that is of type Container
 *
 */
public class Container extends CTMUIElement
{
	protected boolean expand;

	/**
	 * Create a Container
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 */
	public Container(String optionName)
	{
		this(optionName,"");
	}
	/**
	 * Create a Container
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 * @param label The label associated with this UIElement
	 */
	public Container(String optionName, String label)
	{
		super(optionName);
		this.uiName = "Container";
		// Every Container gets a plain CTMOption of the same name, so label, width and indent
		// calls have a target. The one-argument constructor passes an empty label.
		option = new CTMOption(optionName,label);
	}
}
