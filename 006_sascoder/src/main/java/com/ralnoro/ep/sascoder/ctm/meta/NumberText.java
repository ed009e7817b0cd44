/*
 * Numeric text option that extends ValidationText and renders required, invalidMsg, missingMsg,
 * promptMsg, decimalPlaces, minValue, maxValue and width between the base start and end blocks.
 * The messages are XML-escaped; the bounds and width are written as given. decimalPlaces is always
 * written: it starts as "0,20" and is replaced by an explicit places string or by a range built
 * from the decimal-place ints, each capped at 20.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import org.apache.commons.lang.StringEscapeUtils;

public class NumberText extends ValidationText
{
	private String maxValue;
	private String minValue;
	private String places;
	/**
	 * -1 means unset; leaving both unset keeps the "0,20" default.
	 */
	int minDecimalPlaces = -1;
	int maxDecimalPlaces = -1;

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
	public String getDecimalPlaces()
	{
		return places;
	}
	public void setDecimalPlaces(String places)
	{
		this.places = places;
	}

	public NumberText()
	{
		typeName = "numbertext";
	}

	public String getMaxValue()
	{
		return maxValue;
	}

	public void setMaxValue(String maxValue)
	{
		this.maxValue = maxValue;
	}

	public String getMinValue()
	{
		return minValue;
	}

	public void setMinValue(String minValue)
	{
		this.minValue = minValue;
	}
	public String renderOption()
	{
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		if (required)
		{
			text.append("required=\"" + required + "\" ");
		}
		if (invalidMessage != null)
		{
			text.append("invalidMsg=\"" + StringEscapeUtils.escapeXml(invalidMessage) + "\" ");
		}
		if (missingMessage != null)
		{
			text.append("missingMsg=\""+StringEscapeUtils.escapeXml(missingMessage)+"\" ");
		}
		if (promptMessage != null)
		{
			text.append("promptMsg=\"" + StringEscapeUtils.escapeXml(promptMessage) + "\" ");
		}
		String placeStr = "0,20";
		if (places != null)
		{
			placeStr = places;
		}
		else if (minDecimalPlaces < 0)
		{
			if (maxDecimalPlaces >= 0)
			{
				// e.g. min -1 and max 25 give "0,20" after capping.
				placeStr = "0,"+Math.min(maxDecimalPlaces,20);
			}
		}
		else if (maxDecimalPlaces < 0)
		{
			if (minDecimalPlaces >= 0)
			{
				// e.g. min 3 and max -1 give "3,20".
				placeStr = Math.min(minDecimalPlaces,20) + ",20";
			}
		}
		else if (minDecimalPlaces <= maxDecimalPlaces)
		{
			// e.g. min 2 and max 5 give "2,5"; when min is greater than max no branch matches and
			// "0,20" remains.
			placeStr = Math.min(minDecimalPlaces,20) + "," + Math.min(maxDecimalPlaces,20);
		}
		text.append("decimalPlaces=\"" + placeStr + "\" ");

		if (minValue != null)
		{
			text.append("minValue=\"" + minValue + "\" ");
		}
		if (maxValue != null)
		{
			text.append("maxValue=\"" + maxValue + "\" ");
		}
		if (width != null)
		{
			text.append("width=\"" + width + "\" ");
		}
		text.append(this.renderEndBlock());
		return text.toString();
	}
}
