/*
 * Renders a date-picker option. It overrides renderOption with its own start tag so it can format
 * the default value as a day. It also adds width, required, and either a relative flag or a
 * display format before the shared closing block.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import com.ralnoro.util.DatePeriod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

public class DatePicker extends CTMOption {

	private String format;
	/**
	 * When true, rendering writes stpRelative and leaves out any format attribute.
	 */
	private boolean relative = false;
	
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	
	public boolean getRelative() {
		return relative;
	} 
	
	public void setRelative(boolean supportRelative) {
		this.relative = supportRelative;
	}
	
	public DatePicker() {
		this.typeName = "datepicker";
	}
	
	@Override
	public String renderOption() {
		// safe to use a string buffer within a method
		StringBuffer text = new StringBuffer();
		
		// The tag is built here rather than through renderStartBlock, so a returnValue set on this
		// object is not written.
		text.append("<Option name=\"" + getName() + "\" inputType=\"" + typeName + "\" ");
		String formattedValue;
		if(defaultValue != null) {
			// A DatePeriod marked as relative is written through toString instead of being
			// formatted as a calendar day.
			if (defaultValue instanceof DatePeriod && ((DatePeriod) defaultValue).isRelativeDate()) {
				formattedValue = defaultValue.toString();
			}
			else if(defaultValue instanceof Date) {
				// Absolute dates become year-month-day. Without a DatePeriod time zone the
				// formatter uses the JVM default zone, so the same instant can render as different
				// days on hosts with different settings.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				if(defaultValue instanceof DatePeriod) {
					TimeZone timezone = ((DatePeriod) defaultValue).getTimeZone();
					if(timezone != null) {
						sdf.setTimeZone(timezone);
					}
				}
				formattedValue = sdf.format(((Date) defaultValue));
			}
			else {
				// Any other object, such as a preformatted string, is written through toString.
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
		// relative takes precedence over format: when both are set, only stpRelative is written.
		if(relative) {
			text.append("stpRelative=\"true\" ");
		}
		else if(format != null) {
			text.append("format=\"" + StringEscapeUtils.escapeXml(format) + "\" ");
		}

		text.append(renderEndBlock());
		
		return text.toString();
	}
	
}
