/*
 * Numeric stepper option that renders width, required, a decimalPlaces range, increment, maxValue
 * and minValue between the base start and end blocks. An explicit decimalPlaces string wins;
 * otherwise the range is built from minDecimalPlaces and maxDecimalPlaces, where a negative value
 * marks a missing bound.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class NumStepper extends CTMOption
{
	private String decimalPlaces;
	private String increment;
	private String maxValue;
	private String minValue;
	/**
	 * These ints default to 0, not -1 as in NumberText, so an untouched stepper renders
	 * decimalPlaces="0,0" through the last branch.
	 */
	int minDecimalPlaces;
	int maxDecimalPlaces;
	
	public NumStepper()
	{
		typeName="numstepper";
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
		//decimal places
		String placeStr = null;
		if (decimalPlaces != null)
		{
			// Used verbatim and not checked against the int bounds.
			placeStr = decimalPlaces;
		}
		else if (minDecimalPlaces >= 0 && maxDecimalPlaces < 0)
		{
			// Only a lower bound, so the upper defaults to 20, e.g. min 2 and max -1 give "2,20".
			placeStr = "" + minDecimalPlaces + "," + "20";
		}
		else if (minDecimalPlaces < 0 && maxDecimalPlaces >= 0)
		{
			// Only an upper bound, so the lower defaults to 0, e.g. min -1 and max 4 give "0,4".
			placeStr = "0" + "," + maxDecimalPlaces;
		}
		else if (minDecimalPlaces > -1 && maxDecimalPlaces > -1)
		{
			placeStr = "" + minDecimalPlaces + "," + maxDecimalPlaces;
		}
		// This attribute is emitted on every render, unlike the optional attributes around it.
		text.append("decimalPlaces=\"" + placeStr + "\" ");

		if (increment != null)
		{
			text.append("increment=\"" + increment + "\" ");
		}
		if (maxValue != null)
		{
			text.append("maxValue=\"" + maxValue + "\" ");
		}
		if (minValue != null)
		{
			text.append("minValue=\"" + minValue + "\" ");
		}
		
		text.append(this.renderEndBlock());
		return text.toString();
	}			
	/**
	 * @return Returns the decimalPlaces.
	 */
	public String getDecimalPlaces()
	{
		return decimalPlaces;
	}
	/**
	 * @param decimalPlaces The decimalPlaces to set.
	 */
	public void setDecimalPlaces(String decimalPlaces)
	{
		this.decimalPlaces = decimalPlaces;
	}
	public int getMinDecimalPlaces()
	{
		return minDecimalPlaces;
	}
	public void setMinDecimalPlaces(int minDecimalPlaces)
	{
		this.minDecimalPlaces = minDecimalPlaces;
	}
	public int getMaxDecimalPlaces()
	{
		return maxDecimalPlaces;
	}
	public void setMaxDecimalPlaces(int maxDecimalPlaces)
	{
		this.maxDecimalPlaces = maxDecimalPlaces;
	}


	/**
	 * @return Returns the increment.
	 */
	public String getIncrement()
	{
		return increment;
	}
	/**
	 * @param increment The increment to set.
	 */
	public void setIncrement(String increment)
	{
		this.increment = increment;
	}
	/**
	 * @return Returns the maxValue.
	 */
	public String getMaxValue()
	{
		return maxValue;
	}
	/**
	 * @param maxValue The maxValue to set.
	 */
	public void setMaxValue(String maxValue)
	{
		this.maxValue = maxValue;
	}
	/**
	 * @return Returns the minValue.
	 */
	public String getMinValue()
	{
		return minValue;
	}
	/**
	 * @param minValue The minValue to set.
	 */
	public void setMinValue(String minValue)
	{
		this.minValue = minValue;
	}
	

}
