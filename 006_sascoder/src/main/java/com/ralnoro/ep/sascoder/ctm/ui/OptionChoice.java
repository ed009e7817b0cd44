package com.ralnoro.ep.sascoder.ctm.ui;

import com.ralnoro.ep.sascoder.ctm.CTMFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A CTMUIElement that is of type OptionChoice
 *
 */
public class OptionChoice extends CTMUIElement
{
	protected List<String> values;
	
	/**
	 * Create a OptionChoice
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 */
	public OptionChoice(String optionName)
	{
		super(optionName);
        this.uiName = "OptionChoice";
            
    }
	
    /**
	 * Create a OptionChoice
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 * @param label The label associated with this UIElement
	 */
	public OptionChoice(String optionName, String label)
	{
	    // Any exception from the factory is discarded, and option then stays null. The setName
	    // call below needs a non-null option.
	    this(optionName);
	    
		try{this.option = CTMFactory.createCTMOption(CTMFactory.COMBOBOX);}catch(Exception e){}
		this.option.setName(optionName);
	    this.option.setLabel(label);
	}
		
    /**
	 * Create a OptionChoice
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 * @param label The label associated with this UIElement
	 * @param inputType The type of Option to instantiate
	 */
	public OptionChoice(String optionName, String label, int inputType)
	{
	    this(optionName);
	    
		try{this.option = CTMFactory.createCTMOption(inputType);}catch(Exception e){}
		this.option.setName(optionName);
	    this.option.setLabel(label);	
	}
	
	/**
	 * The list is created on the first add. Duplicates are kept and rendered in the order added.
	 */
	public void addValue(String value)
	{
		if(this.values == null)
		{
			this.values = new ArrayList<String>();
		}
		
		this.values.add(value);
	}
	
	public String renderUI()
	{
	    StringBuffer text = new StringBuffer();

	    text.append("<OptionChoice option=\""+optionName+"\">\n");
	    // Once any value has been added, only the escaped OptionValue entries are written and
	    // children are not rendered at all.
	    if(this.values != null)
	    {
	    Iterator<String> vals = values.iterator();
	    	while(vals.hasNext())
	    	{
	    		String x = vals.next();
	    		text.append("<OptionValue>"+StringEscapeUtils.escapeXml(x)+"</OptionValue>\n");
	    	}
	    }
	    else text.append(renderChildren());
	    text.append("</OptionChoice>\n");

	    return text.toString();	    
	}

	
}
