/*
 * Formats SAS datetime values as a year followed by a quarter for the DTYYQC name. The value is
 * converted to a Java time, its month is read in the instance's time zone and turned into a
 * quarter, and that quarter is appended to the year text from formatValue. getDefinedFormats
 * lazily builds a one-entry table naming this class.
 */
package com.ralnoro.text;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * SAS datetime values for quarters.
 */

public class QuarterDateTime extends DateTimeValue {
    private static final long serialVersionUID = 1L; 
	private static String[] fnames = { "DTYYQC" };
	private static int DTYYQC = 0;

	private static Object[] quarterFormats = null;

	private SimpleDateFormat sdfMonth;

	protected QuarterDateTime() {
		sdfMonth = new SimpleDateFormat("MM", Locale.US);
		sdfMonth.setLenient(false);
	}

	
	public StringBuffer format(double dateTimeValue) {
		sdfMonth.setTimeZone(getTimeZone());
		String formatName = info.getBaseFormat();
		long javaDate = 0L;

		if (formatName.equals(fnames[DTYYQC])) {
			javaDate = this.SASDateTimeToJavaDate(dateTimeValue, this.getTimeZone());
		}

		date.setTime(javaDate);
		Integer iMonth = Integer.valueOf(sdfMonth.format(date));
		// Same month-to-quarter mapping as the date variant: month 1 gives 0.33+0.67 = 1.00, so 1;
		// month 6 gives 2.67, so 2.
		int quarter = (int) ((iMonth.doubleValue() / 3.0) + 0.67);
		StringBuffer result = formatValue(javaDate, false);
		// With the yyyy: pattern the result reads like 2021:3 before blank padding.
		result.append(quarter);
		insertLeadingBlanks(result);
		return result;
	}

	static Object[] getDefinedFormats() {

		if (quarterFormats == null) {
			Vector temp = new Vector(20, 5);
			String className = QuarterDateTime.class.getName();
			SASFormatEntry entry;

			entry = new SingleEntry("DTYYQCw", className);
			entry.addPattern(6, 6, "yyyy:", true);
			entry.addPattern(4, 5, "yy:");
			temp.addElement(entry);

			quarterFormats = new Object[temp.size()];
			temp.copyInto(quarterFormats);
		}
		return quarterFormats;
	}
	

}
