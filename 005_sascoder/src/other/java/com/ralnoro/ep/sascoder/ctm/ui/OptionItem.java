package com.ralnoro.ep.sascoder.ctm.ui;

import com.ralnoro.ep.sascoder.ctm.CTMFactory;
import com.ralnoro.ep.sascoder.ctm.meta.DatePicker;
import com.ralnoro.ep.sascoder.ctm.meta.InputText;
import com.ralnoro.ep.sascoder.ctm.meta.NumStepper;
import com.ralnoro.ep.sascoder.ctm.meta.NumberText;
import com.ralnoro.ep.sascoder.ctm.meta.Radio;
import com.ralnoro.ep.sascoder.ctm.meta.Slider;
import com.ralnoro.ep.sascoder.ctm.meta.ValidationText;

import java.util.Date;

public class OptionItem extends CTMUIElement {
	/**
	 * This constructor leaves option and uiName null, so the option-based setters either do
	 * nothing or fail.
	 */
	public OptionItem(String optionName) {
		super(optionName);
	}

	/**
	 * Constructor for OptionItem.
	 */
	public OptionItem(String optionName, String label, int optionType) {
		super(optionName);
		// The option type comes from the factory code; the name and label are then set on whatever
		// it returns.
		option = CTMFactory.createCTMOption(optionType);
		option.setName(optionName);
		option.setLabel(label);
		uiName = "OptionItem";
	}

	/**
	 * Constructor for OptionItem. 
	 */
	public OptionItem(String optionName, String label, String returnValue) {
		super(optionName);
		// Uses factory code 2; setReturnValue then throws unless that option's typeName is
		// "string".
		option = CTMFactory.createCTMOption(2);
		option.setName(optionName);
		option.setLabel(label);
		option.setReturnValue(returnValue);
		uiName = "OptionItem";
	}

	/**
	 * Method renderUI. 
	 */
	public String renderUI() {
		// Self-closing with no children, and unlike the base class, optionName is not escaped.
		String text = "<OptionItem option=\"" + optionName + "\" />\n";
		return text;
	}

	/**
	 * Sets the valid TextInput Type.
	 */
	public void setValidTextInput(CTMFactory.ValidTextInput v) {
		// Silently ignored when the option is not a ValidationText, unlike the other setters here,
		// which throw.
		if (option instanceof ValidationText)
			((ValidationText) option).setValidInput(v);
	}

	/**
	 * Sets the min length of a text input field.
	 */
	public void setMinLength(int t) {
		if (option instanceof ValidationText)
			((ValidationText) option).setMinLength(t);
		else
			throw new UnsupportedOperationException(
					"Option type does not support min length");
	}

	/**
	 * Sets the max length of a text input field.
	 */
	public void setMaxLength(int t) {
		// Throws for any other option type; the message says "min length" even though this sets
		// the max.
		if (option instanceof ValidationText)
			((ValidationText) option).setMaxLength(t);
		else
			throw new UnsupportedOperationException(
					"Option type does not support min length");
	}

	/**
	 * Sets the decimal places of a CTM item.
	 * 
	 * @param places
	 */
	public void setDecimalPlaces(String places) {
		if (option instanceof NumStepper)
			((NumStepper) option).setDecimalPlaces(places);
		else if (option instanceof NumberText)
			((NumberText) option).setDecimalPlaces(places);
		else
			throw new UnsupportedOperationException(
					"Option type does not support decimal places");

	}

	/**
	 * Sets the increment of a CTM item.
	 * 
	 * @param places
	 */
	public void setIncrement(String places) {
		// Only NumStepper supports an increment; the exception message mentions decimal places.
		if (option instanceof NumStepper)
			((NumStepper) option).setIncrement(places);
		else
			throw new UnsupportedOperationException(
					"Option type does not support decimal places");

	}

	/**
	 * Sets the max decimal places of a CTM item.
	 * 
	 * @param x
	 */
	public void setMaxDecimalPlaces(int x) {
		if (option instanceof NumStepper)
			((NumStepper) option).setMaxDecimalPlaces(x);
		else if (option instanceof NumberText)
			((NumberText) option).setMaxDecimalPlaces(x);
		else
			throw new UnsupportedOperationException(
					"Option type does not support decimal places");

	}

	/**
	 * Sets the min decimal places of a CTM item.
	 * 
	 * @param x
	 */
	public void setMinDecimalPlaces(int x) {
		if (option instanceof NumStepper)
			((NumStepper) option).setMinDecimalPlaces(x);
		else if (option instanceof NumberText)
			((NumberText) option).setMinDecimalPlaces(x);
		else
			throw new UnsupportedOperationException(
					"Option type does not support decimal places");
	}

	/**
	 * Sets the maxValue for 'number' CTM items.
	 */
	public void setMaxValue(String max) {
		// Tried in order NumStepper, Slider, NumberText; any other type throws with a
		// decimal-places message.
		if (option instanceof NumStepper)
			((NumStepper) option).setMaxValue(max);
		else if (option instanceof Slider)
			((Slider) option).setMaxValue(max);
		else if (option instanceof NumberText)
			((NumberText) option).setMaxValue(max);
		else
			throw new UnsupportedOperationException(
					"Option type does not support decimal places");
	}

	/**
	 * Sets the discrete values on a slider.
	 */
	public void setDiscreteValues(int discreteValues) {
		if (option instanceof Slider)
			((Slider) option).setDiscreteValues(discreteValues);
		else
			throw new UnsupportedOperationException(
					"Option type does not support discrete values");
	}

	/**
	 * Sets whether a slider is rendered with buttons.
	 */
	public void setShowButtons(boolean show) {
		if (option instanceof Slider)
			((Slider) option).setShowButtons(show);
		else
			throw new UnsupportedOperationException(
					"Option type does not support show buttons");
	}

	/**
	 * Sets the minValue for 'number' CTM items.
	 */
	public void setMinValue(String min) {
		// Same type order and message as setMaxValue.
		if (option instanceof NumStepper)
			((NumStepper) option).setMinValue(min);
		else if (option instanceof Slider)
			((Slider) option).setMinValue(min);
		else if (option instanceof NumberText)
			((NumberText) option).setMinValue(min);
		else
			throw new UnsupportedOperationException(
					"Option type does not support decimal places");
	}

	/**
	 * Sets the missing message for InputText types.
	 */
	public void setMissingMessage(String m) {
    if (option instanceof InputText) {
      ((InputText) option).setMissingMessage(m);
    } else {
      throw new UnsupportedOperationException(
          "Option type does not support 'MissingMessage'");
    }
	}

	/**
	 * Sets the prompt message for InputText types.
	 */
	public void setPromptMessage(String m) {
		if (option instanceof InputText)
        ((InputText) option).setPromptMessage(m);
    else
      throw new UnsupportedOperationException(
          "Option type does not support 'PromptMessage'");
		}
  
	/**
	 * Sets the invalid message for ValidationText types.
	 */
  public void setInvalidMessage(String m) {
    if (option instanceof ValidationText) {
      ((ValidationText) option).setInvalidMessage(m);
    } else {
      throw new UnsupportedOperationException(
          "Option type does not support 'InvalidMessage'");
    }
  }


	/**
	 * Sets the RegExp for ValidationText types.
	 */
  public void setRegExp(String regex) {
    if (option instanceof ValidationText) {
      ((ValidationText) option).setRegExp(regex);
    } else {
      throw new UnsupportedOperationException(
          "Option type does not support 'Regexp'");
    }
    
  }

	/**
	 * Sets the variable for Radio types.
	 */
	public void setVariable(String variable) {
    if (option instanceof Radio)
      ((Radio) option).setVariable(variable);
    else
      throw new UnsupportedOperationException(
          "Option type does not support Variable");
	}

  /**
   * Sets the date.
   * 
   * @param d
   *            The date to set
   */
  public void setDate(Date d) {
    // Only DatePicker options hold a date; any other type throws, including for a null option.
    if (option instanceof DatePicker) 
      ((DatePicker) option).setDate(d);
    else
      throw new UnsupportedOperationException(
          "Option type does not support Date");
  }

  public Date getDate() {
    if (option instanceof DatePicker) 
      return ((DatePicker) option).getDate();
    else throw new UnsupportedOperationException(
        "Option type does not support Date");
  }
  
  /**
   * Sets the returnValue.
   * 
   * @param s
   *            The returnValue to set
   */
  public void setReturnValue(String s) {
    // Checks the type case-sensitively, while CTMOption.setReturnValue ignores case; a null option
    // throws NullPointerException.
    if (option.getTypeName().equals("string"))
      option.setReturnValue(s);
    else throw new UnsupportedOperationException(
                    "Option type does not support returnValue");
  }
  
  /**
   * Returns the returnValue.
   * 
   * @return String
   */
  public String getReturnValue() {
    // Reading also throws for non-"string" types instead of returning null.
    if (option.getTypeName().equals("string"))
      return option.getReturnValue();
    else throw new UnsupportedOperationException(
                    "Option type does not support returnValue");
  }
}
