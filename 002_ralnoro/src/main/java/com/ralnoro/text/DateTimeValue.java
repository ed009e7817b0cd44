/*
 * Turns numeric datetime values, or a java.util.Date, into text using format settings that map
 * output widths to date patterns, and builds the table of datetime format entries those settings
 * come from. init must run first: it reads formatInfo into info and builds the SimpleDateFormat
 * plus time zone and calendar that the format methods use. format(double) checks limits, rounds,
 * picks a renderer by base format name after converting the value to Java milliseconds, then may
 * splice in fractional digits, truncates and pads. getDefinedFormats builds a fresh entry list for
 * a locale, joins QuarterDateTime's entries after it and caches the result in a static field.
 */
package com.ralnoro.text;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

class DateTimeValue extends SASDateTimeFormat {
	/**
	 * Set only by getDefinedFormats, which replaces it on each call, so it holds whatever array
	 * the latest call built, for whatever locale that call was given; it is shared by every
	 * instance.
	 */
	private static Object[] dateTimeValueFormats;

	/**
	 * No setup happens here; the instance is configured by init, which reads the inherited
	 * formatInfo.
	 */
	protected DateTimeValue() {
	}

	/**
	 * Converts the Date's milliseconds to a numeric datetime in this formatter's time zone and
	 * hands it to format(double), so the same rounding, decimal and padding rules apply; a null
	 * Date throws NullPointerException from getTime.
	 */
	public StringBuffer format(Date value) {
		return this.format(javaDateToSASDateTime(value.getTime(), getTimeZone()));
	}

	public  StringBuffer format(double data) {
		StringBuffer buffer = null;
		// A non-null result from the limit check is returned as it is, skipping the rounding,
		// truncation and padding below.
		if ((buffer = checkSASDateLimits(data)) != null)
			return buffer;
		// Rounds to D places only when the entry supports a decimal width, otherwise with 0
		// places; the rounded value feeds most branches below.
		double rdate = round(data, info.isDecimalWidthSupported() ? info.getDValue() : 0);
		// These nine base formats go to formatbest using the rounded value.
		if (info.baseFormat.equals("NLDATMWN") || info.baseFormat.equals("NLDATMMN") ||
				info.baseFormat.equals("NLDATMAP") || info.baseFormat.equals("NLDATMW") ||
				info.baseFormat.equals("NLDATMYM") || info.baseFormat.equals("NLDATMMD") ||
				info.baseFormat.equals("NLDATML") || info.baseFormat.equals("NLDATMM") || info.baseFormat.equals("NLDATMS")) {
			buffer = formatbest(SASDateTimeToJavaDate(rdate, getTimeZone()));
		} else if (info.baseFormat.equals("NLDATMYQ") || info.baseFormat.equals("NLDATMYQL") || info.baseFormat.equals("NLDATMYQM")) {
			// The quarter, quarter-order and week branches convert the unrounded data, not rdate.
			buffer = formatValueWithQuarter(SASDateTimeToJavaDate(data, getTimeZone()), false);
				} else if (info.baseFormat.equals("NLDATMYQS")) {
					buffer = qtr_order(SASDateTimeToJavaDate(data, getTimeZone()), false);
		} else if (info.baseFormat.equals("NLDATMYW")) 
			buffer = formatValueWithWeek(SASDateTimeToJavaDate(data, getTimeZone()));
		else
			buffer = formatValue(SASDateTimeToJavaDate(rdate, getTimeZone()), false);
		// Fractional digits are only added when the entry supports them and the width leaves room
		// beyond the plain text.
		if (info.isDecimalWidthSupported()) {
			int width = info.getWidth();
				// Non-uniform entries need a width above their default width; uniform entries need
				// a width above the current text length plus D.
				if ((!info.getEntry().isUniform() && width > info.getDefaultWidth()) ||
			(info.getEntry().isUniform() && width > buffer.length() + info.getDValue())) {
				int dvalue = info.getDValue();
				// If text plus a dot plus D digits overflows the width, D shrinks to what fits.
				// Example: width 22, 19-character text, D 5 gives 25 > 22, so D becomes 22 - 20 =
				// 2 and the value is re-rounded to 2 places and re-rendered with formatValue,
				// whichever branch produced the first text. With width 20 the same text leaves D
				// at 0 and no digits are added.
				if (buffer.length() + dvalue + 1 > width) {
					dvalue = width - (buffer.length() + 1);
					rdate = round(data, dvalue);
					buffer = formatValue(SASDateTimeToJavaDate(rdate, getTimeZone()), false);
				}
				if (dvalue > 0) {
					// The fraction is rdate minus its floor, rounded again to D places, e.g. rdate
					// 100.25 with D 2 gives 0.25.
					double fraction = Math.floor(rdate);
					fraction = round(rdate - fraction, dvalue);
					int dotIndex = -1;
					// toPlainString keeps tiny fractions such as 0.0001 out of exponent form, so
					// the text after the dot is always plain digits.
					String decimal = BigDecimal.valueOf(fraction).toPlainString();
					// The plain text of the decimal yields "0.25" style text, so the digits after the
					// dot are taken; without a dot nothing is inserted.
					decimal = (dotIndex = decimal.indexOf('.')) == -1 ? decimal : decimal.substring(dotIndex + 1, decimal.length());
					if (dotIndex != -1) {
						// Extra digits are cut to D; fewer digits are left short here and made up
						// by trailing zeros below, e.g. "5" with D 3 passes 2 to
						// insertTrailingZeros.
						decimal = dvalue < decimal.length() ? decimal.substring(0, dvalue) : decimal;
						// Scans back past any trailing non-digit characters, such as an AM/PM
						// marker, so the decimals land right after the seconds.
						int extraPosition = -1;
						// find the last digit so the decimals go right after it
						for (extraPosition = buffer.length() - 1; extraPosition > -1 && !Character.isDigit(buffer
								.charAt(extraPosition)); extraPosition--);
						// When the text has no digit at all nothing is inserted, though
						// insertTrailingZeros still runs below.
						if (extraPosition > -1) {
							buffer.insert(extraPosition + 1, "." + decimal);
						}
						// The count passed is D minus the digits actually inserted; it is 0 when
						// the fraction had D or more digits.
						insertTrailingZeros(buffer, dvalue - decimal.length());
					}
				}
			}
		}
		// Only NLDATM formats are cut to the width here; other formats keep their full text.
		if(buffer.length()>(info.getWidth()) && info.baseFormat.startsWith("NLDATM")) 
		    buffer.setLength(info.getWidth());
		// The NLDATMYW week format is padded with trailing blanks; every other format gets leading
		// blanks.
		if(info.baseFormat.equals("NLDATMYW"))
			insertTrailingWhitespaces(buffer);
		else
			insertLeadingBlanks(buffer);
		return buffer;
	}

	protected void init() {
		// info is the typed view of formatInfo that format(double) reads, so it must be set before
		// any format call.
		info = ((SASFormatInfo) formatInfo);
		if (info.isPattern()) {
			// DATETIME and the *DFDT formats switch to a four-digit year when at least 2 columns
			// remain after 16 characters and D+1 decimal columns. Example: width 20, D 0 gives 20
			// - 16 - 1 = 3, so ddMMMyyyy is used; width 18, D 0 gives 1, so the entry's own
			// pattern stays. D+1 is subtracted even when D is 0.
			if ((info.getBaseFormat().equals("DATETIME") || info.getBaseFormat().endsWith("DFDT")) &&
				(info.getWidth() - 16 - (info.getDValue() + 1)) >= 2)
				formatter = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", new DateFormatSymbols(info
						.getFormatLocale()));
			else if (info.getBaseFormat().equals("DATEAMPM") &&
						(info.getWidth() - 19 - (info.isDecimalWidthSupported() ? info.getDValue() + 1 : 0)) >= 2)
					formatter = new SimpleDateFormat("ddMMMyyyy:hh:mm:ss a", new DateFormatSymbols(info.getFormatLocale()));
			else if (info.getBaseFormat().startsWith("EUR") && !isEURformatLocale())
					formatter = new SimpleDateFormat(info.getPattern(), new DateFormatSymbols(Locale.US));
			else if (info.getBaseFormat().startsWith("NLDATMYQ"))
				formatter = new SimpleDateFormat();
			else if(info.getBaseFormat().equals("NLDATMYW"))
				formatter = new SimpleDateFormat(info.getPattern(), info.getFormatLocale());
			else
				formatter = new SimpleDateFormat(info.getPattern(), new DateFormatSymbols(info.getFormatLocale()));
		} else {
			// Without a pattern, a short month/day/year hour:minute pattern is used with the names
			// of the locale field.
			formatter = new SimpleDateFormat("M/d/yy h:mm a", new DateFormatSymbols(locale));
		}
		// Non-lenient so out-of-range fields are rejected instead of rolled over when this
		// formatter parses.
		formatter.setLenient(false);
		// The time zone is applied before initCalendar runs.
		setTimeZone(timezone);
		initCalendar();
	}

	/**
	 * @return boolean
	 */
	public boolean isDateTimeFormat() {
		return true;
	}
	/**
	 * Inverse direction of convertToJavaDate; both use the formatter's time zone, so a value
	 * converted one way and back stays in the same zone.
	 */
	public double convertFromJavaDate(long javaDate) {
		return javaDateToSASDateTime(javaDate, getTimeZone());
	}
	public long convertToJavaDate(double sasDateTime) {
		return SASDateTimeToJavaDate(sasDateTime, getTimeZone());
	}
	/**
	 * @return Object[]
	 */
	static Object[] getDefinedFormats(Locale locale) {
		// Starts with room for 5 entries and grows one slot at a time.
		Vector temp = new Vector(5, 1);
		String className = DateTimeValue.class.getName();
		// for nldatetimes formats to build comparison map
		SASFormatEntry entry = new SingleEntry("UNIFORMw", "");
		((SingleEntry) entry).setFormatLocale(locale);
		Map shortUniformEntryMap = (((SingleEntry) entry).genNLdatesEntry(1));
		Map shortDateUniformEntryMap = (((SingleEntry) entry).genNLdatesEntry(0, "d_fmt_m.w"));
		Map shortDateUniformEntryMap1 = (((SingleEntry) entry).genNLdatesEntry(0));
		// DATETIMEw.d
		entry = new SingleEntry("DATETIMEw.d", className);
		// Widths map to patterns: 7-8 date with two-digit year, 9 four-digit year, 10-15 add hours
		// then minutes with the year widening at 12 and 15, and 16-40 the full date and time.
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(Locale.US);
		temp.addElement(entry);

		// DATEAMPM
		entry = new SingleEntry("DATEAMPMw.d", className);
		// From 19 to 40 columns a 12-hour clock with AM/PM is used; widths 10-12 still use 24-hour
		// HH, and 13-18 switch to hh with a marker.
		entry.addPattern(19, 40, "ddMMMyy:hh:mm:ss a", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:hh a");
		entry.addPattern(15, 15, "ddMMMyyyy:hh a");
		entry.addPattern(16, 17, "ddMMMyy:hh:mm a");
		entry.addPattern(18, 18, "ddMMMyyyy:hh:mm a");
		entry.setFormatLocale(Locale.US);
		temp.addElement(entry);

		// TODw.d
		entry = new SingleEntry("TODw.d", className);
		// Widths 2-4 show hours, 5-7 hours and minutes, 8 and 9-20 hours, minutes and seconds.
		entry.addPattern(8, 8, "HH:mm:ss", true);
		entry.addPattern(2, 4, "HH");
		entry.addPattern(5, 7, "HH:mm");
		entry.addPattern(9, 20, "HH:mm:ss");
		entry.setFormatLocale(Locale.US);
		temp.addElement(entry);

		// DTDATEw
		entry = new SingleEntry("DTDATEw", className);
		entry.addPattern(7, 8, "ddMMMyy", true);
		entry.addPattern(5, 6, "ddMMM");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.setFormatLocale(Locale.US);
		temp.addElement(entry);

		// DTMONYYw
		entry = new SingleEntry("DTMONYYw", className);
		entry.addPattern(5, 6, "MMMyy", true);
		entry.addPattern(7, 7, "MMMyyyy");
		entry.setFormatLocale(Locale.US);
		temp.addElement(entry);

		// DTWKDATXw
		entry = new SingleEntry("DTWKDATXw", className);
		// Widths 3-8 give the abbreviated weekday, 9-14 the full weekday, and 15 and up add day,
		// month and year, widening month and weekday names as room grows.
		entry.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		entry.addPattern(3, 8, "EE");
		entry.addPattern(9, 14, "EEEE");
		entry.addPattern(15, 16, "EE, d MMM yy");
		entry.addPattern(17, 22, "EE, d MMM yyyy");
		entry.addPattern(23, 28, "EEEE, d MMM yyyy");
		entry.setFormatLocale(Locale.US);		
		temp.addElement(entry);

		// DTYEARw
		entry = new SingleEntry("DTYEARw", className);
		entry.addPattern(4, 4, "yyyy", true);
		entry.addPattern(2, 3, "yy");
		entry.setFormatLocale(Locale.US);		
		temp.addElement(entry);
		
		/**
		 * nldatetimes
		 */
		// 0 d_t
		entry = new SingleEntry("NLDATMw.d", className);
		entry.setFormatLocale(locale);
		// The NLDATM entries from here on take their text from locale resource strings named by
		// these keys, with the locale given to this method.
		entry.addResourceString(10, 200, 30, new String[] { "d_t", "d_t_s" });
		temp.addElement(entry);

		// 1. d_t_fmt_l
		entry = new SingleEntry("NLDATMLw.d", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);

		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortUniformEntryMap.get(new Integer(1))).patterns, 0, 0);
		entry.addDatetimeResourceString("d_t_fmt_s.w", "d_t_fmt_m.w", "d_t_fmt_s", 3, true);
		entry.addDatetimeResourceString("d_t_fmt_m.w", "d_t_fmt_l.w", "d_t_fmt_m", 2, true);
		entry.addDatetimeResourceString("d_t_fmt_l.w", 200, "d_t_fmt_l", true);
		temp.addElement(entry);
		// 2 d_t_fmt_m
		entry = new SingleEntry("NLDATMMw.d", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);

		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortUniformEntryMap.get(new Integer(1))).patterns, 0, 0);
		entry.addDatetimeResourceString("d_t_fmt_s.w", "d_t_fmt_m.w", "d_t_fmt_s", 3, true);
		entry.addDatetimeResourceString("d_t_fmt_m.w", 200, "d_t_fmt_m", true);
		temp.addElement(entry);
		// 3 d_t_fmt_s
		entry = new SingleEntry("NLDATMSw.d", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		
		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortUniformEntryMap.get(new Integer(1))).patterns, 19, 200);
		temp.addElement(entry);
		// 4 d_t_ap
		entry = new SingleEntry("NLDATMAPw.d", className);
		entry.setFormatLocale(locale);
		entry.addResourceString(16, 200, 32, new String[] { "d_t_ap", "d_t_ap_s" });
		temp.addElement(entry);

		// 5 NLDATMWw.d
		entry = new SingleEntry("NLDATMWw.d", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		// maxDayWidth is the widest full weekday name for the locale; the week resource gives an
		// upper width, less one. A non-numeric resource value makes parseInt throw
		// NumberFormatException.
		int maxDayWidth = checkWidth(locale, "EEEE", 7);
		String max = entry.getDatetimeString("d_fmt_week_s.w");
		int maxWidth = Integer.parseInt(max) - 1;
		// Extra patterns start at 16 and only when the resource width reaches it. Example: widest
		// day 20 and resource "30" give maxWidth 29, so 16-19 use EEE and 20-29 use EEEE; with
		// widest day 9, 16-29 all use EEEE.
		if (maxWidth >= 16) {
			if (maxDayWidth > 16) {
				entry.addPattern(16,maxDayWidth-1, "EEE");
				entry.addPattern(maxDayWidth,maxWidth, "EEEE");
			} else
				entry.addPattern(16,maxWidth, "EEEE");
		}

		entry.addDatetimeResourceString("d_fmt_week_s.w", "d_fmt_week.w", "d_fmt_week_s", -1, false);
		entry.addDatetimeResourceString("d_fmt_week.w", "d_t_fmt_week_s.w", "d_fmt_week", -1, false);
		entry.addDatetimeResourceString("d_t_fmt_week_s.w", "d_t_fmt_week.w", "d_t_fmt_week_s", -1, true);
		entry.addDatetimeResourceString("d_t_fmt_week.w", 200, "d_t_fmt_week", true);
		// The minimum width of 16 matches the lowest width given to the patterns above.
		entry.setMinWidth(16);
		temp.addElement(entry);
		// 6. t
		entry = new SingleEntry("NLDATMTMw.d", className);
		entry.setFormatLocale(locale);
		entry.addResourceString(16, 200, "t", true);
		temp.addElement(entry);
		// 7. d_ym
		entry = new SingleEntry("NLDATMYMw.d", className);
		entry.setFormatLocale(locale);
		entry.addResourceString(6, 200, 16, new String[] { "d_ym", "d_ym_s" });
		temp.addElement(entry);
		// 8. d_fmt_yymm
		entry = new SingleEntry("NLDATMYMLw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortDateUniformEntryMap1.get(new Integer(2))).patterns, 0, 0);
		// Year-month entries copy the patterns under key 2 and set a minimum width of 5; the short
		// one starts its copied range at 7.
		entry.addDatetimeResourceString(200, 16, new String[] { "d_fmt_yymm", "d_fmt_yymm_s" });
		entry.setMinWidth(5);
		temp.addElement(entry);
		// 9. d_fmt_yymm_s
		entry = new SingleEntry("NLDATMYMMw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortDateUniformEntryMap1.get(new Integer(2))).patterns, 0, 0);
		entry.addDatetimeResourceString(5, 200, "d_fmt_yymm_s", true);
		entry.setMinWidth(5);
		temp.addElement(entry);
		// 10. NLDATMYMSw
		entry = new SingleEntry("NLDATMYMSw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortDateUniformEntryMap1.get(new Integer(2))).patterns, 7, 200);
		entry.setMinWidth(5);
		temp.addElement(entry);
		// 11. d_md
		entry = new SingleEntry("NLDATMMDw.d", className);
		entry.setFormatLocale(locale);
		entry.addResourceString(6, 200, 16, new String[] { "d_md", "d_md_s" });
		temp.addElement(entry);
		// d_md / d_fmt_mmdd_s
		entry = new SingleEntry("NLDATMMDLw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortDateUniformEntryMap1.get(new Integer(3))).patterns, 0, 0);
		entry.addDatetimeResourceString(200, 16, new String[] { "d_md", "d_fmt_mmdd_s" });
		entry.setMinWidth(5);
		temp.addElement(entry);
		// 12. d_fmt_mmdd_s.w
		entry = new SingleEntry("NLDATMMDMw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortDateUniformEntryMap1.get(new Integer(3))).patterns, 0, 0);
		entry.addDatetimeResourceString("d_fmt_mmdd_s.w", 200, "d_fmt_mmdd_s", true);
		entry.setMinWidth(5);
		temp.addElement(entry);
		// 13. NLDATMMDSw
		entry = new SingleEntry("NLDATMMDSw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortDateUniformEntryMap1.get(new Integer(3))).patterns, 5, 200);
		entry.setMinWidth(5);
		temp.addElement(entry);
		// 14. NLDATMDTw.d
		entry = new SingleEntry("NLDATMDTw.d", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortDateUniformEntryMap.get(new Integer(1))).patterns, 0, 0);
		entry.addDatetimeResourceString("d_fmt_m.w", "d_fmt_l.w", "d_fmt_m", 2, false);
		entry.addDatetimeResourceString("d_fmt_l.w", 200, "d_fmt_l", true);
		entry.setMinWidth(10);
		temp.addElement(entry);

		// 15. NLDATMMNw
		entry = new SingleEntry("NLDATMMNw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		// Month name widths decide the ranges. Example: abbreviated 3, full 9 gives 4-8 MMM and
		// 9-200 MMMM. Equal widths above 4, say 5 and 5, give 4-4 MM and 5-200 MMMM; equal widths
		// of 4 or less give only MMMM from that width.
		int maxAbMonthWidth = checkWidth(locale, "MMM", 2);
		int maxMonthWidth = checkWidth(locale, "MMMM", 2);
		if (maxAbMonthWidth == maxMonthWidth) {
			if (maxAbMonthWidth > 4)
				entry.addPattern(4, maxMonthWidth - 1, "MM");
		} else {
			if (maxAbMonthWidth > 4) {
				entry.addPattern(4, maxAbMonthWidth - 1, "MM");
				entry.addPattern(maxAbMonthWidth, maxMonthWidth - 1, "MMM");
			} else if (maxAbMonthWidth == 4) {
				entry.addPattern(maxAbMonthWidth, maxMonthWidth - 1, "MMM");
			} else if (4 < maxMonthWidth)
				entry.addPattern(4, maxMonthWidth - 1, "MMM");
			else
				maxMonthWidth = 4;// this means,the format's bestw's minw is 4
		}
		// Full month names fill every width from maxMonthWidth to 200.
		entry.addPattern(maxMonthWidth, 200, "MMMM");
		temp.addElement(entry);

		// 16. NLDATMWNw
		entry = new SingleEntry("NLDATMWNw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		// Same scheme as the month entry, with E and EEE for the shorter ranges and EEEE from the
		// widest full weekday name to 200; maxDayWidth is recomputed here, replacing the value
		// used by the week entry.
		int maxAbDayWidth = checkWidth(locale, "EEE", 7);
		maxDayWidth= checkWidth(locale, "EEEE", 7);
		if (maxAbDayWidth == maxDayWidth) {
			if (maxAbDayWidth > 4)
				entry.addPattern(4, maxDayWidth - 1, "E");
		} else {
			if (maxAbDayWidth > 4) {
				entry.addPattern(4, maxAbDayWidth - 1, "E");
				entry.addPattern(maxAbDayWidth, maxDayWidth - 1, "EEE");
			} else if (maxAbDayWidth == 4) {
				entry.addPattern(maxAbDayWidth, maxDayWidth - 1, "EEE");
			} else if (4 < maxDayWidth)
				entry.addPattern(4, maxDayWidth - 1, "EEE");
			else
				maxDayWidth = 4;// based on the format's bestw, at minimal 4
		}
		entry.addPattern(maxDayWidth, 200, "EEEE");
		temp.addElement(entry);

		// d_y
		entry = new SingleEntry("NLDATMYRw", className);
		entry.setFormatLocale(locale);
		entry.addResourceString(2, 200, 16, new String[] { "d_y", "d_y_s" });
		temp.addElement(entry);
		// d_yq
		entry = new SingleEntry("NLDATMYQw", className);
		entry.setFormatLocale(locale);
		entry.addResourceString(4, 200, 16, new String[] { "d_yq", "d_yq_s" });
		temp.addElement(entry);

		// d_fmt_yyqq
		entry = new SingleEntry("NLDATMYQLw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		entry.addDatetimeResourceString(4, 200, 16, new String[] { "d_fmt_yyqq", "d_fmt_yyqq_s" });

		temp.addElement(entry);

		// 17. d_fmt_yyqq_s
		entry = new SingleEntry("NLDATMYQMw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		entry.addDatetimeResourceString(4, 200, "d_fmt_yyqq_s", true);
		temp.addElement(entry);
		// Short year-quarter entry copies the key 4 patterns for widths 6 to 200.
		entry = new SingleEntry("NLDATMYQSw", className);
		entry.setFormatLocale(locale);
		entry.setUniform(true);
		((SingleEntry) entry).addAllPaterns(((SingleEntry) shortDateUniformEntryMap1.get(new Integer(4))).patterns, 6, 200);
		temp.addElement(entry);

		// 18 d_yw
		entry = new SingleEntry("NLDATMYWw", className);
		entry.setFormatLocale(locale);
		entry.addResourceString(5, 200, 16, new String[] { "d_yw", "d_yw_s" });
		temp.addElement(entry);
		
		// AFRDFDTw.d
		entry = new SingleEntry("AFRDFDTw.d", className);
		// Each language-specific DFDT entry repeats the DATETIME width table and differs only in
		// the fixed locale it sets.
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(AFRIKAANS);
		temp.addElement(entry);
		
		// CATDFDTw.d
		entry = new SingleEntry("CATDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(CATALAN);
		temp.addElement(entry);

		// CRODFDTw.d
		entry = new SingleEntry("CRODFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(CROATIAN);
		temp.addElement(entry);
		
		// CSYDFDTw.d
		entry = new SingleEntry("CSYDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(CZECH);
		temp.addElement(entry);
		
		// DANDFDTw.d
		entry = new SingleEntry("DANDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(DANISH);
		temp.addElement(entry);

		// DESDFDTw.d
		entry = new SingleEntry("DESDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(GERMAN_SWITZERLAND);
		temp.addElement(entry);

		// DEUDFDTw.d
		entry = new SingleEntry("DEUDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(Locale.GERMAN);
		temp.addElement(entry);
		
		// ENGDFDTw.d
		entry = new SingleEntry("ENGDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(Locale.ENGLISH);
		temp.addElement(entry);


		// ESPDFDTw.d
		entry = new SingleEntry("ESPDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(SPANISH);
		temp.addElement(entry);
		
		// EURDFDTw.d
		entry = new SingleEntry("EURDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		// EURDFDT sets no locale, so it keeps whatever locale SingleEntry starts with; init gives
		// EUR formats US names when the format locale fails isEURformatLocale.
		temp.addElement(entry);

		// FINDFDTw.d
		entry = new SingleEntry("FINDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(FINNISH);
		temp.addElement(entry);

		// FRADFDTw.d
		entry = new SingleEntry("FRADFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(Locale.FRENCH);
		temp.addElement(entry);

		// FRSDFDTw.d
		entry = new SingleEntry("FRSDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(FRENCH_SWITZERLAND);
		temp.addElement(entry);

		// HUNDFDTw.d
		entry = new SingleEntry("HUNDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(HUNGARIAN);
		temp.addElement(entry);

		// ITADFDTw.d
		entry = new SingleEntry("ITADFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(Locale.ITALIAN);
		temp.addElement(entry);
		
		// MACDFDTw.d
		entry = new SingleEntry("MACDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(MACEDONIAN);
		temp.addElement(entry);

		// NLDDFDTw.d
		entry = new SingleEntry("NLDDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(DUTCH);
		temp.addElement(entry);

		// NORDFDTw.d
		entry = new SingleEntry("NORDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(NORWEGIAN);
		temp.addElement(entry);
		
		// POLDFDTw.d
		entry = new SingleEntry("POLDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(POLISH);
		temp.addElement(entry);
		
		// PTGDFDTw.d
		entry = new SingleEntry("PTGDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(PORTUGUESE);
		temp.addElement(entry);

		// RUSDFDTw.d
		entry = new SingleEntry("RUSDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(RUSSIAN);
		temp.addElement(entry);

		// SLODFDTw.d
		entry = new SingleEntry("SLODFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(SLOVENIAN);
		temp.addElement(entry);

		// SVEDFDTw.d
		entry = new SingleEntry("SVEDFDTw.d", className);
		entry.addPattern(16, 40, "ddMMMyy:HH:mm:ss", true);
		entry.addPattern(7, 8, "ddMMMyy");
		entry.addPattern(9, 9, "ddMMMyyyy");
		entry.addPattern(10, 11, "ddMMMyy:HH");
		entry.addPattern(12, 12, "ddMMMyyyy:HH");
		entry.addPattern(13, 14, "ddMMMyy:HH:mm");
		entry.addPattern(15, 15, "ddMMMyyyy:HH:mm");
		entry.setFormatLocale(SWEDISH);
		temp.addElement(entry);
		
		// NLDATMZw
		entry = new SingleEntry("NLDATMZw", className);
		entry.setFormatLocale(locale);
		// The three time zone entries need at least 16 columns and read one resource string each.
		entry.addResourceString(16, 200, 40, new String[] {"d_t_z"});
		temp.addElement(entry);
		
		// NLDATMTZw
		entry = new SingleEntry("NLDATMTZw", className);
		entry.setFormatLocale(locale);
		entry.addResourceString(16, 200, 32, new String[] {"t_z"});
		temp.addElement(entry);
		
		// NLDATMWZw
		entry = new SingleEntry("NLDATMWZw", className);
		entry.setFormatLocale(locale);
		entry.addResourceString(16, 200, 40, new String[] {"d_t_wkz"});
		temp.addElement(entry);
		
		// QuarterDateTime's formats follow this class's own entries in the combined array.
		Object[] q = QuarterDateTime.getDefinedFormats();
		dateTimeValueFormats = new Object[temp.size() + q.length];
		// copyInto fills the first temp.size() slots and arraycopy places the quarter formats
		// right after them, so the array has no gaps.
		temp.copyInto(dateTimeValueFormats);
		System.arraycopy(q,0,dateTimeValueFormats,temp.size(),q.length);
		
		return dateTimeValueFormats;
	}
}
