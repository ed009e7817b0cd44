/*
 * Renders a month-picker option the same way DatePicker renders a day. The differences are that an
 * absolute default date is formatted to year and month only, and there is no display format
 * attribute.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import com.ralnoro.util.DatePeriod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

public class MonthPicker extends CTMOption {
	
	/**
	 * When true, rendering adds stpRelative="true".
	 */
	private boolean relative = false; 
	
	public MonthPicker () {
		this.typeName = "monthpicker";
	}
	
	public boolean getRelative() {
		return relative;
	} 
	
	public void setRelative(boolean supportRelative) {
		this.relative = supportRelative;
	}
	
	@Override
	public String renderOption() {
		// safe to use a string buffer within a method
		StringBuffer text = new StringBuffer();
		
		// Built directly instead of through renderStartBlock, so a returnValue set on this object
		// is not written.
		text.append("<Option name=\"" + getName() + "\" inputType=\"" + typeName + "\" ");
		String formattedValue;
		if(defaultValue != null) {
			// A relative DatePeriod keeps its own text instead of a year-month rendering.
			if (defaultValue instanceof DatePeriod && ((DatePeriod) defaultValue).isRelativeDate()) {
				formattedValue = defaultValue.toString();
			}
			else if(defaultValue instanceof Date) {
				// Day and time are dropped, so any two dates in the same month render identically.
				// A DatePeriod's time zone, when set, decides which month an instant falls in.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				if(defaultValue instanceof DatePeriod) {
					TimeZone timezone = ((DatePeriod) defaultValue).getTimeZone();
					if(timezone != null) {
						sdf.setTimeZone(timezone);
					}
				}
				formattedValue = sdf.format(((Date) defaultValue));
			}
			else {
				formattedValue = defaultValue.toString();
			}
			text.append("defaultValue=\"" + StringEscapeUtils.escapeXml(formattedValue) + "\" ");
		}
		if(indent != 0) {
			text.append("indent=\"" + indent + "\" ");
		}
		if(width != null) {
			text.append("width=\"" + width + "\" ");
		}
		if(required) {
			text.append("required=\"" + required + "\" ");
		}
		if(relative) {
			text.append("stpRelative=\"true\" ");
		}

		text.append(renderEndBlock());
		
		return text.toString();
	}
}
