package com.ralnoro.ep.sascoder.ctm.meta;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

public class DatePicker extends CTMOption {

	String format;
	Date date;

	/**
	 * Returns the format.
	 * 
	 * @return String
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Sets the format.
	 * 
	 * @param format
	 *            The format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Constructor for DatePicker.
	 */
	public DatePicker() {
		super();
		typeName = "datepicker";
	}

	/**
	 * Method renderOption. 
	 */
	public String renderOption() {
		StringBuffer text = new StringBuffer();

		// Builds its own start block so the default comes from the date, not defaultValue, and
		// returnValue is never written.
		text.append("<Option name=\"" + getName() + "\" " + "inputType=\""
				+ typeName + "\" ");

		if (date != null) {
			// The date is always written as yyyy-MM-dd in the default time zone, e.g. 2020-03-07.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			text.append("defaultValue=\"" + sdf.format(date) + "\" ");
		}

		if (indent != 0)
			text.append("indent=\"" + indent + "\" ");

		if (width != null)
			text.append("width=\"" + width + "\" ");

		// Written only when true, so the attribute never reads "false".
		if (required)
			text.append("required=\"" + required + "\" ");

		if (format != null)
			text.append("format=\"" + StringEscapeUtils.escapeXml(format) + "\" ");

		text.append(this.renderEndBlock());

		return text.toString();
	}

	/**
	 * Sets the date.
	 * 
	 * @param date
	 *            The date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Returns the date.
	 * 
	 * @return Date
	 */
	public Date getDate() {
		return date;
	}

}
