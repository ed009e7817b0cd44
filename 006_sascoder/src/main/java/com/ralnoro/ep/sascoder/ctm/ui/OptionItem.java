package com.ralnoro.ep.sascoder.ctm.ui;

import com.ralnoro.ep.sascoder.ctm.CTMFactory;
import com.ralnoro.ep.sascoder.ctm.meta.InputText;
import com.ralnoro.ep.sascoder.ctm.meta.NumStepper;
import com.ralnoro.ep.sascoder.ctm.meta.NumberText;
import com.ralnoro.ep.sascoder.ctm.meta.Radio;
import com.ralnoro.ep.sascoder.ctm.meta.Slider;
import com.ralnoro.ep.sascoder.ctm.meta.TextBox;
import com.ralnoro.ep.sascoder.ctm.meta.ValidationText;

/**
 * A CTMUIElement that is of type OptionItem
 *
 */
public class OptionItem extends CTMUIElement
{
	/**
	 * Create a OptionItem
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 */
	public OptionItem(String optionName)
	{
		// Leaves option and uiName null. The type-specific setters below then throw
		// UnsupportedOperationException, and the returnValue and required accessors throw
		// NullPointerException.
		super(optionName);
	}
	
	/**
	 * Create a OptionItem
	 * 
	 * @param optionName The name of the option related to this 
	 * Element
	 * @param label The label associated with the option
	 * @param optionType The type of Option to instantiate and 
	 * assign to this UIElement
	 * 
	 */
	public OptionItem(String optionName, String label, int optionType)
	{
		super(optionName);
		this.option = CTMFactory.createCTMOption(optionType);
		this.option.setName(optionName);
		this.option.setLabel(label);
		this.uiName = "OptionItem";
	}
	
	public OptionItem(String optionName, String label, String returnValue)
    {
        super(optionName);
        // Builds a STRING option whose returnValue is fixed at construction.
        this.option = CTMFactory.createCTMOption(CTMFactory.STRING);
        this.option.setName(optionName);
        this.option.setLabel(label);
        this.option.setReturnValue(returnValue);
        this.uiName = "OptionItem";
    }
	
	/**
	 * Only refers to the option by name. The option itself is emitted by renderOption.
	 */
	public String renderUI()
	{
	    return "<OptionItem option=\""+optionName+"\" />\n";
	}	
	
	/**
	 * Sets the ValidTextInput for a ValidationText option; 
	 * other option types are left unchanged
	 * 
	 * @param v the ValidTextInput
	 */
	public void setValidTextInput(CTMFactory.ValidTextInput v)
	{
		// Other option types are ignored silently here, while the length setters below throw for
		// them.
		if (this.option instanceof ValidationText)
			((ValidationText) option).setValidInput(v);	
	}
	
	/**
	 * Sets the MinLength for an option
	 * 
	 * @param minLength the Min length
	 * @throws UnsupportedOperationException If the option in question does not
	 * support setting the MinLength property 
	 */
	public void setMinLength(int minLength)
	{
		if (this.option instanceof ValidationText)
			((ValidationText) option).setMinLength(minLength);
		else throw new UnsupportedOperationException("Option type does not support min length");
	}
	
	/**
	 * Sets the MaxLength for an option
	 * 
	 * @param maxLength the max length
	 * @throws UnsupportedOperationException If the option in question does not
	 * support setting the MaxLength property 
	 */
	public void setMaxLength(int maxLength)
	{
		if (this.option instanceof ValidationText)
			((ValidationText) this.option).setMaxLength(maxLength);
		else throw new UnsupportedOperationException("Option type does not support min length");
	}
	
	/**
	 * Sets the decimal places for a given option
	 * @param places the decimal places
	 */
	public void setDecimalPlaces(String places)
	{
		// Only NumStepper and NumberText accept decimal places. Any other type throws.
		if (this.option instanceof NumStepper)
			((NumStepper) this.option).setDecimalPlaces(places);
		else if (this.option instanceof NumberText)
			((NumberText) this.option).setDecimalPlaces(places);
		else throw new UnsupportedOperationException("Option type does not support decimal places");
	}
	

	/**
	 * Sets the increment property for a NumStepper.
	 * @param places the increment
	 */
    public void setIncrement(String places)
	{
		if (this.option instanceof NumStepper)
			((NumStepper) this.option).setIncrement(places);
		else throw new UnsupportedOperationException("Option type does not support decimal places");
	}
	

	public void setMaxDecimalPlaces(int x)
	{
		if (this.option instanceof NumStepper)
			((NumStepper) this.option).setMaxDecimalPlaces(x);
		else if (this.option instanceof NumberText)
			((NumberText) this.option).setMaxDecimalPlaces(x);
		else throw new UnsupportedOperationException("Option type does not support decimal places");
	}

	public void setMinDecimalPlaces(int x)
	{
		if (this.option instanceof NumStepper)
			((NumStepper) this.option).setMinDecimalPlaces(x);
		else if (this.option instanceof NumberText)
			((NumberText) this.option).setMinDecimalPlaces(x);
		else throw new UnsupportedOperationException("Option type does not support decimal places");
	}
	
	/**
	 * NumStepper, Slider and NumberText accept a max value, tested in that order.
	 */
	public void setMaxValue(String max)
	{
		if (this.option instanceof NumStepper)
			((NumStepper) this.option).setMaxValue(max);
		else if (this.option instanceof Slider)
			((Slider) this.option).setMaxValue(max);
		else if (this.option instanceof NumberText)
			((NumberText) this.option).setMaxValue(max);
		else throw new UnsupportedOperationException("Option type does not support decimal places");
	}
	
	/**
	 * Set the discrete value property of a slider 
	 */
	public void setDiscreteValues(int discreteValues)
	{
		if (this.option instanceof Slider)
		{
			((Slider) this.option).setDiscreteValues(discreteValues);
			return;
		}
		throw new UnsupportedOperationException("Option type does not support discrete values");
	}
	

	public void setShowButtons(boolean show)
	{
		if (this.option instanceof Slider)
		{
			((Slider) this.option).setShowButtons(show);
			return;
		}
		throw new UnsupportedOperationException("Option type does not support show buttons");
	}


	public void setMinValue(String min)
	{
		if (this.option instanceof NumStepper)
			((NumStepper) this.option).setMinValue(min);
		else if (this.option instanceof Slider)
			((Slider) this.option).setMinValue(min);
		else if (this.option instanceof NumberText)
			((NumberText) this.option).setMinValue(min);
		else throw new UnsupportedOperationException("Option type does not support decimal places");
	}
	
	 /**
	 * Sets the MissingMessage for an InputText option
	 * 
	 * @param message the missing message
	 * @throws UnsupportedOperationException If the option in question does not
	 * support setting the MissingMessage property 
	 */
	public void setMissingMessage(String message)
	{
		// Any InputText accepts this, and that includes ValidationText.
		if (this.option instanceof InputText)
			((InputText) this.option).setMissingMessage(message);
		else throw new UnsupportedOperationException("Option type does not support 'MissingMessage'");
	}
	
	public void setPromptMessage(String message)
	{
		if (this.option instanceof InputText)
			((InputText) this.option).setPromptMessage(message);
		else throw new UnsupportedOperationException("Option type does not support 'PromptMessage'");
	}
	
	public void setInvalidMessage(String message)
	{
		if (this.option instanceof ValidationText)
			((ValidationText) this.option).setInvalidMessage(message);
		else throw new UnsupportedOperationException("Option type does not support 'InvalidMessage'");
	}
	
	public void setRegExp(String regex)
	{
		// A regular expression set here replaces the pattern ValidationText would otherwise build
		// from its lengths and validInput.
		if (this.option instanceof ValidationText)
			((ValidationText) this.option).setRegExp(regex);
		else throw new UnsupportedOperationException("Option type does not support 'Regexp'");
	}

	public void setVariable(String variable)
	{
		if (this.option instanceof Radio)
			((Radio) this.option).setVariable(variable);
		else throw new UnsupportedOperationException("Option type does not support Variable");
	}
	
	public void setReturnValue(String returnValue)
	{
		// The test goes by type name, not by class. It needs a non-null option, or it throws
		// NullPointerException before the check.
		if (this.option.getTypeName().equals("string"))
		{
			this.option.setReturnValue(returnValue);
		}
		else throw new UnsupportedOperationException("Option type does not support returnValue");		
	}
	
	public String getReturnValue()
    {
        
        if (this.option.getTypeName().equals("string"))
        {
            return this.option.getReturnValue();
        }
        else throw new UnsupportedOperationException("Option type does not support returnValue");       
    }
	
	public String getHeight()
    {
        // Only TextBox supports height. Other option types throw.
        if (this.option instanceof TextBox)
        {
            return ((TextBox)option).getHeight();
        }
        else throw new UnsupportedOperationException("Option type does not support height");       
    }

    public void setHeight(String h)
    {
        if (this.option instanceof TextBox)
        {
            ((TextBox)option).setHeight(h);
        }
        else throw new UnsupportedOperationException("Option type does not support height");       
    }
}
