/*
 * Date picker option that builds its own start tag instead of calling renderStartBlock, so
 * returnValue is never written. It formats the default value by type: a relative DatePeriod uses
 * its own text, any other Date becomes yyyy-MM-dd, and anything else uses toString. After indent,
 * width and required, relative mode emits stpRelative and suppresses format; otherwise a non-null
 * format is written escaped.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import com.ralnoro.util.DatePeriod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

public class DatePicker extends CTMOption
{
	private String format;
	private boolean relative = false;
	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}
	public boolean getRelative()
	{
		return relative;
	}
	public void setRelative(boolean supportRelative)
	{
		this.relative = supportRelative;
	}
	public DatePicker()
	{
		typeName = "datepicker";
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
			// The relative test comes first because, as the inner check shows, a DatePeriod can
			// also reach the Date branch, where it would be printed as a fixed day.
			if(defaultValue instanceof DatePeriod && ((DatePeriod)defaultValue).isRelativeDate())
				dval = defaultValue.toString();
			else if(defaultValue instanceof Date)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				if(defaultValue instanceof DatePeriod)
				{
					TimeZone timezone = ((DatePeriod) defaultValue)
							.getTimeZone();
					// Without the period's own zone the formatter uses the JVM default zone, so
					// the same instant could print as a different day.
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

		// relative wins over format: with both set, only stpRelative is written.
		if (relative)
		{
			text.append("stpRelative=\"true\" ");
		}
		else if (format != null)
		{
			text.append("format=\""+StringEscapeUtils.escapeXml(format)+"\" ");
		}

		text.append(renderEndBlock());
		return text.toString();
	}
}
