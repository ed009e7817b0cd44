/*
 * Month picker option that, like DatePicker, builds its own start tag instead of using
 * renderStartBlock, so returnValue is never emitted. The default value is written as a relative
 * DatePeriod's own text, as yyyy-MM for any other Date (in the period's time zone when it has
 * one), or through toString. Indent, width, required and, when relative is true, stpRelative
 * follow before the label and closing tag.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import com.ralnoro.util.DatePeriod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

public class MonthPicker extends CTMOption
{
	private boolean relative = false;

	public MonthPicker()
	{
		typeName = "monthpicker";
	}

	public boolean getRelative()
	{
		return relative;
	}

	public void setRelative(boolean supportRelative)
	{
		this.relative = supportRelative;
	}

	public String renderOption()
	{
		StringBuffer text = new StringBuffer();
		text.append("<Option name=\""+getName()+"\" "+
		"inputType=\""+typeName+"\" ");
		Object defaultValue = this.defaultValue;
		if(defaultValue!=null)
		{			
			String dval;
			if(defaultValue instanceof DatePeriod && ((DatePeriod)defaultValue).isRelativeDate())
				dval = defaultValue.toString();
			else if(defaultValue instanceof Date)
			{
				// Only year and month are kept, so two days of the same month give the same
				// attribute value.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				if(defaultValue instanceof DatePeriod)
				{
					TimeZone timezone = ((DatePeriod) defaultValue)
							.getTimeZone();
					if (timezone != null)
					{
						sdf.setTimeZone(timezone);
					}
				}
				dval = sdf.format((Date)defaultValue);						
			}
			else
				dval = defaultValue.toString();				
			text.append("defaultValue=\""+StringEscapeUtils.escapeXml(dval)+"\" ");
		}
		if(indent!=0)
		{
			text.append("indent=\""+indent+"\" ");
		}
		
		if(width!=null)
		{
			text.append("width=\""+width+"\" ");
		}
		if(required)
		{
			text.append("required=\""+required+"\" ");
		}

		if (relative)
		{
			text.append("stpRelative=\"true\" ");
		}

		text.append(renderEndBlock());
		return text.toString();
	}
}
