/*
 * Formats day-level SAS date values into fixed-width text and builds the static table of date
 * format entries, which pairs each format name with width ranges, date patterns and a locale. A
 * call to format(double) runs a range check, picks a text builder by the base format name, fits
 * the result to the width (by truncating, mapping months 10 to 12 to a letter, or filling in a
 * week number) and then pads it. The instance methods read state inherited from SASDateTimeFormat
 * (info, formatter, date and the time zone), so that state has to be in place before format runs.
 * getDefinedFormats is static and needs no instance. It fills a Vector in a fixed order, appends
 * the QuarterDate and DateNameStringValue entries, stores the combined array in a static field and
 * returns it.
 */
package com.ralnoro.text;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/** 
 * This class defines how to format sas date formats.
 * @see com.ralnoro.text.SASDateTimeFormat
 *  
 */

class DateValue extends SASDateTimeFormat {

	/**
	 * Takes no arguments. Everything format needs, such as the base format name and width in info,
	 * reaches an instance through inherited state that format reads on each call.
	 */
	protected DateValue() {
	}

	/**
	 * Base format names that format compares with info.getBaseFormat(). The int constants below
	 * are positions in this array, so moving an element changes which name a branch in format
	 * matches.
	 */
	private static String[] fnames = { "WEEKDAY", "MONNAME", "DOWNAME", "MONTH",
			"NLDATEMN", "NLDATEWN", "WEEKU", "WEEKV", "WEEKW", "YYWEEKU", "YYWEEKV",
			"YYWEEKW" };

	/**
	 * Array positions into fnames; for example fnames[WEEKU] is "WEEKU" and fnames[YYWEEKW] is
	 * "YYWEEKW". They are static but not final, so assigning one would change which format name
	 * the matching branch in format reacts to.
	 */
	private static int WEEKDAY = 0, MONNAME = 1, DOWNAME = 2, MONTH = 3, WEEKU = 6,
			WEEKV = 7, WEEKW = 8, YYWEEKU = 9, YYWEEKV = 10, YYWEEKW = 11;

	/**
	 * Refers to the array most recently built by getDefinedFormats. Each call builds a new array
	 * and points this field at it; the class itself reads it only to return it.
	 */
	private static Object[] dateValueFormats;

	/**
	 * Converts the Date's epoch milliseconds to a SAS date with the instance time zone and then
	 * follows the same path as format(double), so both overloads give the same text for the same
	 * day. A null date fails at getTime.
	 */
	public StringBuffer format(Date date) {
		// The same zone is used here and in the conversion back to Java time inside
		// format(double), so the round trip does not shift the day.
		return format(javaDateToSASDate(date.getTime(), getTimeZone()));
	}

	/**
	 * Builds the text for one SAS date. Each builder gets a Java millisecond value from
	 * SASDateToJavaDate with getTimeZone(), and its result passes through the width step and the
	 * padding step below. The returned buffer is a new object on each call, built by whichever
	 * branch matched.
	 */
	public StringBuffer format(double sasDate) {
		// checkSASDateLimits returns a buffer only for values that need special output. That
		// buffer is returned directly, skipping every branch and also the final padding, so what
		// it contains is exactly what the caller gets.
		StringBuffer str = checkSASDateLimits(sasDate);
		if (null != str) {
			return str;
		}
		// shortcut for WEEKDAY
		String fmtName = info.getBaseFormat();

		// WEEKDAY prints the Calendar DAY_OF_WEEK number, which runs from 1 for Sunday to 7 for
		// Saturday; a Monday prints 2. The branch lies outside the width block below, so the digit
		// is never truncated or replaced, only padded at the end.
		if (fmtName.equals(fnames[WEEKDAY])) // WEEKDAY
		{
			str = new StringBuffer(32);
			// The inherited date object is updated in place rather than a new one being created,
			// and the formatter's Calendar is then loaded from it. The day of week is therefore
			// computed in the Calendar's own zone from a millisecond value produced with
			// getTimeZone().
			date.setTime(SASDateToJavaDate(sasDate, getTimeZone()));
			Calendar cal = formatter.getCalendar();
			cal.setTime(date);
			// Appending an int writes its decimal digits, so the buffer holds a single character
			// from 1 to 7.
			str.append(cal.get(Calendar.DAY_OF_WEEK));
		} else if (fmtName.equals("NLDATEYQ") || fmtName.equals("NLDATEYQL")
				|| fmtName.equals("NLDATEYQM")) // method made to handle uniform
												// printing of these formats.
		{
			// The three year-quarter NL formats share formatValueWithQuarter with the flag false.
			// Like WEEKDAY, they bypass the width block, so a result longer than the width is not
			// shortened here.
			str =
					formatValueWithQuarter(SASDateToJavaDate(sasDate, getTimeZone()),
							false);
		} else if (info.baseFormat.equals("NLDATEYW")) {
			str =
					formatValueWithWeek(SASDateToJavaDate(sasDate, getTimeZone()));
		} else {
			// Every name in this list is built by formatbest. NLDATEYQS, names ending in DFDN and
			// all remaining names fall through to the branches below. Every result produced inside
			// this else block then goes through the same width check.
			if (fmtName.equals("NLDATEMN") || fmtName.equals("NLDATEWN")
					|| fmtName.equals("NLDATEW") || fmtName.equals("NLDATE")
					|| fmtName.equals("NLDATEYM") || fmtName.equals("NLDATEMD")
					|| fmtName.equals("NLDATEL") || fmtName.equals("NLDATEM")
					|| fmtName.equals("NLDATEYML") || fmtName.equals("NLDATEYMM")
					|| fmtName.equals("NLDATEYML") || fmtName.equals("NLDATEYMM")
					|| fmtName.equals("NLDATEMDL") || fmtName.equals("NLDATEMDM")
					|| fmtName.equals("NLDATES") || fmtName.equals("NLDATEYMS")
					|| fmtName.equals("NLDATEMDS")) {
				// All names routed here begin with NLDAT, so if formatbest returns text longer
				// than the width, the truncation rule below cuts it to the width.
				str =
						formatbest(SASDateToJavaDate(sasDate, getTimeZone()));
			} else if (fmtName.equals("NLDATEYQS")) {
				// NLDATEYQS goes to qtr_order rather than formatValueWithQuarter, but it passes
				// the same false flag as the year-quarter branch above.
				str = qtr_order(SASDateToJavaDate(sasDate, getTimeZone()), false);
			} else if (fmtName.endsWith("DFDN")) {
				// The entries registered below with names ending in DFDNw carry a null pattern.
				// This branch builds their text through getDayofWeek and needs no pattern.
				str =
						getDayofWeek(SASDateToJavaDate(sasDate, getTimeZone()));
			} else {
				// get the formatted string
				str =
						formatValue(
								SASDateToJavaDate(sasDate, getTimeZone()),
								false);
			}

			// The width test runs after the text is built. A pattern registered for a width can
			// therefore still produce longer text. For example, MONNAMEw maps widths 1 to 8 to the
			// full name "MMMM", so at width 3 the name "September" arrives here with nine
			// characters.
			if (str.length() > info.getWidth()) {
				// check to see whether to truncate if needed for specific formats
				if ((fmtName.equals(fnames[MONNAME])) || (fmtName.startsWith("NLDAT"))
						|| (fmtName.equals(fnames[DOWNAME]))
						|| (fmtName.endsWith("DFDN")) || (fmtName.endsWith("DFMN"))
						|| (fmtName.endsWith("DFDWN"))) {
					// Keeps only the first info.getWidth() characters. At width 3, "September"
					// becomes "Sep". DOWNAMEw, MONNAMEw and the ...DFDWN and ...DFMN entries rely
					// on this step, because their narrow width ranges reuse the full-name pattern.
					str.setLength(info.getWidth()); // truncate to fit
				}
				// months 10-12 do not fit into one column: show them as A, B, C
				else if (fmtName.equals(fnames[MONTH])) {
					// Names not in the truncation list keep their over-long text, except MONTH.
					// With the width-1 pattern "M", only months 10 to 12 give two characters.
					// charAt(1) reads the second digit, so "10" gives '0', "11" gives '1' and "12"
					// gives '2'.
					char mnum = str.charAt(1);
					// The buffer is cleared before the switch, so afterwards it holds only the
					// chosen letter, or nothing in the default case.
					str.setLength(0);
					switch (mnum) {
						case '0' :
							// '0' comes from month 10.
							str.append('A');
							break;
						case '1' :
							// '1' comes from month 11.
							str.append('B');
							break;
						case '2' :
							// '2' comes from month 12.
							str.append('C');
							break;
						default :
							// Any other second character leaves the buffer empty. The empty buffer
							// still goes through insertLeadingBlanks at the end.
							str.setLength(0);
					}
				}
			} else{
				// WEEK[U|V|W]x. and YYWEEK[U|V|W]x. fill in the week number
				if (fmtName.equals(fnames[WEEKU])
						|| fmtName.equals(fnames[WEEKV])
						|| fmtName.equals(fnames[WEEKW])
						|| fmtName.equals(fnames[YYWEEKU])
						|| fmtName.equals(fnames[YYWEEKV])
						|| fmtName.equals(fnames[YYWEEKW])) {
					// Week filling happens only when the pattern text already fits the width. Each
					// helper gets the same buffer, which still holds the literal "Wxx" text from
					// the WEEK and YYWEEK patterns, together with the width. WEEKU passes true as
					// the start-day flag, which the existing comments tie to Sunday, and true as
					// the last flag. All three WEEK names pass true as the last flag and all three
					// YYWEEK names pass false.
					if (fmtName.equals(fnames[WEEKU])) {
						// WEEKU --> Weeks(starting on Sunday) --> "WEEKU5."
						getWeekNumber(
								SASDateToJavaDate(sasDate, getTimeZone()),
								true,
								str,
								info.getWidth(),
								true);
					}

					// The V variants go to getISOWeekNumber, which takes no start-day flag. The
					// only difference between the WEEKV and YYWEEKV calls is the last flag.
					if (fmtName.equals(fnames[WEEKV])) {
						// WEEKV --> week in ISO format --> "WEEKV5."
						getISOWeekNumber(
								SASDateToJavaDate(sasDate, getTimeZone()),
								str,
								info.getWidth(),
								true);
					}

					// WEEKW differs from WEEKU only in the start-day flag: false here, described
					// in the comment as weeks starting on Monday.
					if (fmtName.equals(fnames[WEEKW])) {
						// WEEKW --> Weeks(starting on Monday) --> "WEEKW5."
						getWeekNumber(
								SASDateToJavaDate(sasDate, getTimeZone()),
								false,
								str,
								info.getWidth(),
								true);
					}

					// YYWEEKU uses the same start-day flag as WEEKU but false as the last flag.
					// Its entry also registers different patterns, such as "yyyy'Wxx'" instead of
					// "yyyy-'Wxx'-".
					if (fmtName.equals(fnames[YYWEEKU])) {
						// The buffer is edited in place, so nothing is assigned back to str.
						getWeekNumber(
								SASDateToJavaDate(sasDate, getTimeZone()),
								true,
								str,
								info.getWidth(),
								false);
					}

					// YYWEEKV uses the ISO week helper with false as the last flag, in contrast to
					// true for WEEKV.
					if (fmtName.equals(fnames[YYWEEKV])) {
						getISOWeekNumber(
								SASDateToJavaDate(sasDate, getTimeZone()),
								str,
								info.getWidth(),
								false);
					}

					// YYWEEKW passes false for both the start-day flag and the last flag.
					if (fmtName.equals(fnames[YYWEEKW])) {
						getWeekNumber(
								SASDateToJavaDate(sasDate, getTimeZone()),
								false,
								str,
								info.getWidth(),
								false);
					}
				}
			}
		}
		// Padding applies to every path that reaches this point, including WEEKDAY, the quarter
		// formats and an emptied MONTH buffer. Only the early return from checkSASDateLimits skips
		// it. The name is compared with the value read at the start of the method.
		if (fmtName.equals("NLDATEYW"))
			insertTrailingWhitespaces(str);
		else
			insertLeadingBlanks(str);
		// Returns the buffer created by the chosen builder, after the width step and the padding
		// step have edited it in place.
		return str;
	}

	/**
	 * Marks this formatter as a date format; the answer is the same for every instance and format
	 * name.
	 */
	public boolean isDateFormat() {
		return true;
	}

	/**
	 * Converts Java epoch milliseconds to a SAS date in the instance time zone, the same
	 * conversion format(Date) performs before formatting.
	 */
	public double convertFromJavaDate(long javaDate) {
		return javaDateToSASDate(javaDate, getTimeZone());
	}

	/**
	 * Converts in the other direction with SASDateToJavaDate and getTimeZone(), the same call
	 * format(double) makes before each builder, so both directions use one zone.
	 */
	public long convertToJavaDate(double sasDateTime) {
		return SASDateToJavaDate(sasDateTime, getTimeZone());
	}

	// Builds the date format entries for the given locale.
	static Object[] getDefinedFormats(Locale iniLocale) {

		// Initial capacity 200, growing by 5 elements at a time. Entries are appended in the order
		// written below, and the returned array keeps that order, ahead of the QuarterDate and
		// DateNameStringValue entries.
		Vector temp = new Vector(200, 5);
		// Each entry gets this class's fully qualified name as its second constructor argument.
		String className = DateValue.class.getName();
		// Filled by genNLdatesEntry and read below only through the Integer keys 1 to 4. Key 1
		// feeds NLDATEL, NLDATEM and NLDATES; key 2 feeds the YM group; key 3 the MD group; key 4
		// NLDATEYQS. A missing key would make the cast-and-get chains below fail with a
		// NullPointerException.
		Map shortUniformEntryMap;
		SingleEntry singleEntry =
				new SingleEntry("UNIFORMw", ""); //for initialization only
		//   generate default formats for UNIFORMw
		singleEntry.setFormatLocale(iniLocale);
		// The helper's locale is set before genNLdatesEntry runs, so the generated entries are
		// built for iniLocale. The helper entry itself is never added to temp.
		shortUniformEntryMap =
				singleEntry.genNLdatesEntry(0);

		// item is reused for every format. Each block must call temp.addElement(item) before item
		// is reassigned, or that entry never reaches the table.
		SASFormatEntry item;

		// ----- dateandtime formats ---------------

		//--------DATEw-----------
		item = new SingleEntry("DATEw", className);
		// Each addPattern call takes a minimum width, a maximum width and a pattern written in
		// SimpleDateFormat-style letters (dd day, MMM short month name, yy or yyyy year). In each
		// entry, one call passes an extra true argument. For DATEw, widths 7 and 8 give "ddMMMyy"
		// and widths 9 and 10 give "ddMMMyyyy".
		item.addPattern(7, 8, "ddMMMyy", true);
		// Widths 5 and 6 drop the year. Width 11 adds hyphens between day, month and four-digit
		// year.
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 10, "ddMMMyyyy");
		item.addPattern(11, 11, "dd-MMM-yyyy");
		// Month abbreviations for DATEw use Locale.US whatever iniLocale is. Entries that never
		// call setFormatLocale, such as DAYw, get no locale here.
		item.setFormatLocale(Locale.US);
		temp.addElement(item);

		item = new SingleEntry("DAYw", className);
		// A single pattern "d" covers widths 2 to 32, so the day of month prints without a leading
		// zero.
		item.addPattern(2, 32, "d", true);
		temp.addElement(item);

		//--------DDMMYYXw-----------
		item = new MultiEntry("DDMMYYxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		temp.addElement(item);

		item = new SingleEntry("DDMMYYNw", className);
		// The N variant registers only unseparated patterns; width 8 is the one width that gets a
		// four-digit year.
		item.addPattern(8, 8, "ddMMyyyy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 5, "ddMM");
		item.addPattern(6, 7, "ddMMyy");
		temp.addElement(item);
		//----------DOWNAMEw
		item = new SingleEntry("DOWNAMEw", className);
		// Widths 1 to 8 also use the full weekday name "EEEE". Because DOWNAME is in the
		// truncation list in format, that text is then cut to the width.
		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(Locale.US);
		temp.addElement(item);
		//--------JULDAYw-----------
		item = new SingleEntry("JULDAYw", className);
		// "D" is the day of the year, and one pattern covers widths 3 to 32.
		item.addPattern(3, 32, "D", true);
		temp.addElement(item);
		//-----------JULIANw------------
		item = new SingleEntry("JULIANw", className);
		// JULIANw uses a two-digit year for widths 5 and 6 and a four-digit year at width 7. The
		// "DDD" part is always three digits wide.
		item.addPattern(5, 6, "yyDDD", true);
		item.addPattern(7, 7, "yyyyDDD");
		temp.addElement(item);
		//---------JULDATEw--------------
		item = new SingleEntry("JULDATEw", className);
		// JULDATEw registers the same two patterns as JULIANw but with the ranges swapped. The
		// four-digit year form covers widths 7 to 32 and carries the true flag.
		item.addPattern(7, 32, "yyyyDDD", true);
		item.addPattern(5, 6, "yyDDD");
		temp.addElement(item);
		//---------MMDDYYxw-------------
		item = new MultiEntry("MMDDYYxw", className, '/');
		// Same layout as DDMMYYxw, with the month first and the day second.
		item.addPattern(8, 9, "MM/dd/yy", true);
		item.addPattern(2, 3, "MM");
		item.addPattern(4, 4, "MMdd");
		item.addPattern(5, 5, "MM/dd");
		item.addPattern(6, 7, "MMddyy");
		item.addPattern(10, 10, "MM/dd/yyyy");
		temp.addElement(item);

		//---------MMDDYYNw-------------
		item = new SingleEntry("MMDDYYNw", className);
		// The N variant of MMDDYY, with unseparated patterns only.
		item.addPattern(8, 8, "MMddyyyy", true);
		item.addPattern(2, 3, "MM");
		item.addPattern(4, 5, "MMdd");
		item.addPattern(6, 7, "MMddyy");
		temp.addElement(item);
		//---------MMYYxw-------------
		item = new MultiEntry("MMYYxw", className, 'M');
		// The character passed here is 'M', the same as the quoted literal between month and year.
		// SimpleDateFormat prints quoted text as written, so "MM'M'yyyy" gives two month digits,
		// the letter M and four year digits.
		item.addPattern(7, 32, "MM'M'yyyy", true);
		item.addPattern(5, 6, "MM'M'yy");
		temp.addElement(item);
		//---------MMYYNw.-------------
		item = new SingleEntry("MMYYNw", className);
		// No separator. Widths 6 to 32 give the four-digit year and widths 4 to 5 the two-digit
		// year.
		item.addPattern(6, 32, "MMyyyy", true);
		item.addPattern(4, 5, "MMyy");
		temp.addElement(item);

		//----------MONNAMEw
		item = new SingleEntry("MONNAMEw", className);
		// Like DOWNAMEw, widths 1 to 8 reuse the full month name and rely on the truncation in
		// format. Locale.US fixes the language of the names.
		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(Locale.US);
		temp.addElement(item);
		//--------MONTHw-----------
		item = new SingleEntry("MONTHw", className);
		// Width 1 has its own call with the same "M" pattern. That is the case where months 10 to
		// 12 overflow and format turns them into A, B or C.
		item.addPattern(2, 32, "M", true);
		item.addPattern(1, 1, "M");
		temp.addElement(item);
		//-----------MONYYw------------
		item = new SingleEntry("MONYYw", className);
		// Short month name plus year, using Locale.US names.
		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(Locale.US);
		temp.addElement(item);

		//---------WEEKDATEw-----------------
		item = new SingleEntry("WEEKDATEw", className);
		// Wider widths give fuller text. Widths 3–8 show the short weekday only and 9–14 the full
		// weekday. Widths 15–16, 17–22 and 23–28 add the date with short or full names. Widths
		// 29–37 give the complete form, which is the call with the true flag.
		item.addPattern(29, 37, "EEEE, MMMM d, yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, MMM d, yy");
		item.addPattern(17, 22, "EE, MMM d, yyyy");
		item.addPattern(23, 28, "EEEE, MMM d, yyyy");
		item.setFormatLocale(Locale.US);
		temp.addElement(item);
		//---------WEEKDATXw-----------------
		item = new SingleEntry("WEEKDATXw", className);
		// Same width bands as WEEKDATEw, but with the day written before the month.
		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(Locale.US);
		temp.addElement(item);
		//--------WEEKDAYw-----------
		item = new SingleEntry("WEEKDAYw", className);
		// WEEKDAYw has a null pattern. format builds WEEKDAY output as a Calendar number and never
		// uses a pattern for it.
		item.addPattern(1, 32, null, true);
		temp.addElement(item);
		//--------WORDDATEw-----------
		item = new SingleEntry("WORDDATEw", className);
		// Widths 3–8 show only the short month and 9–11 only the full month. The day and year
		// appear from width 12, and the full month name with the full date from width 18.
		item.addPattern(18, 32, "MMMM d, yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "MMM d, yyyy");
		item.setFormatLocale(Locale.US);
		temp.addElement(item);
		//--------WORDDATXw-----------
		item = new SingleEntry("WORDDATXw", className);
		// Same width bands as WORDDATEw, with the day before the month.
		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(Locale.US);
		temp.addElement(item);

		//-----------YEARw------------
		item = new SingleEntry("YEARw", className);
		// Four-digit year for widths 4 to 32, two-digit year for widths 2 and 3.
		item.addPattern(4, 32, "yyyy", true);
		item.addPattern(2, 3, "yy");
		temp.addElement(item);
		//--------YYMMxw-----------
		item = new MultiEntry("YYMMxw", className, 'M');
		// Same quoted 'M' literal and separator character as MMYYxw, but with the year first.
		item.addPattern(7, 32, "yyyy'M'MM", true);
		item.addPattern(5, 6, "yy'M'MM");
		temp.addElement(item);
		//--------YYMMNw-----------
		item = new SingleEntry("YYMMNw", className);
		// YYMMNw concatenates year and month digits: six characters from width 6, four below that.
		item.addPattern(6, 32, "yyyyMM", true);
		item.addPattern(4, 5, "yyMM");
		temp.addElement(item);
		//------------YYMMDDxw------------
		item = new MultiEntry("YYMMDDxw", className, '-');
		// The separator is '-'. Width 10 gives "yyyy-MM-dd", and widths 2 to 7 drop fields or the
		// separator.
		item.addPattern(8, 9, "yy-MM-dd", true);
		item.addPattern(2, 3, "yy");
		item.addPattern(4, 4, "yyMM");
		item.addPattern(5, 5, "yy-MM");
		item.addPattern(6, 7, "yyMMdd");
		item.addPattern(10, 10, "yyyy-MM-dd");
		temp.addElement(item);
		//------------YYMMDDNw------------
		item = new SingleEntry("YYMMDDNw", className);
		// Width 8 is the only four-digit-year form in the N variant.
		item.addPattern(8, 8, "yyyyMMdd", true);
		item.addPattern(2, 3, "yy");
		item.addPattern(4, 5, "yyMM");
		item.addPattern(6, 7, "yyMMdd");
		temp.addElement(item);
		//--------YYMONw-----------
		item = new SingleEntry("YYMONw", className);
		// Year followed by the short month name, using US names.
		item.addPattern(7, 32, "yyyyMMM", true);
		item.addPattern(5, 6, "yyMMM");
		item.setFormatLocale(Locale.US);
		temp.addElement(item);

		//-----------------AFRDFDE.--------------
		item = new SingleEntry("AFRDFDEw", className);
		// The ...DFDE entries use DATEw's widths 5 to 9 with a language-specific locale, so the
		// month abbreviation follows that language. No pattern is registered for widths 10 and 11.
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		// AFRIKAANS and the other uppercase locale names are constants that this class does not
		// declare. Locale.GERMAN, ENGLISH, FRENCH and ITALIAN are the standard java.util.Locale
		// constants.
		item.setFormatLocale(AFRIKAANS);
		temp.addElement(item);

		//-----------------CATDFDE.--------------
		item = new SingleEntry("CATDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(CATALAN);
		temp.addElement(item);

		//-----------------CRODFDE.--------------
		item = new SingleEntry("CRODFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(CROATIAN);
		temp.addElement(item);

		//-----------------CSYDFDE.--------------
		item = new SingleEntry("CSYDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(CZECH);
		temp.addElement(item);

		//-----------------DANDFDE.--------------
		item = new SingleEntry("DANDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(DANISH);
		temp.addElement(item);

		//-----------------DESDFDE.--------------
		item = new SingleEntry("DESDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(GERMAN_SWITZERLAND);
		temp.addElement(item);

		//-----------------DEUDFDE.--------------
		item = new SingleEntry("DEUDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		// The German entry uses the standard Locale.GERMAN constant, while the Swiss German entry
		// above uses GERMAN_SWITZERLAND.
		item.setFormatLocale(Locale.GERMAN);
		temp.addElement(item);

		//-----------------ENGDFDE.--------------
		item = new SingleEntry("ENGDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(Locale.ENGLISH);
		temp.addElement(item);

		//-----------------ESPDFDE.--------------
		item = new SingleEntry("ESPDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(SPANISH);
		temp.addElement(item);

		//-----------------EURDFDE.--------------
		item = new SingleEntry("EURDFDEw", className);
		// EURDFDEw registers the same patterns but makes no setFormatLocale call.
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		temp.addElement(item);

		//-----------------FINDFDE.--------------
		item = new SingleEntry("FINDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(FINNISH);
		temp.addElement(item);

		//-----------------FRADFDE.--------------
		item = new SingleEntry("FRADFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(Locale.FRENCH);
		temp.addElement(item);

		//-----------------FRSDFDE.--------------
		item = new SingleEntry("FRSDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(FRENCH_SWITZERLAND);
		temp.addElement(item);

		//-----------------HUNDFDE.--------------
		item = new SingleEntry("HUNDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(HUNGARIAN);
		temp.addElement(item);

		//-----------------ITADFDE.--------------
		item = new SingleEntry("ITADFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(Locale.ITALIAN);
		temp.addElement(item);

		//-----------------MACDFDE.--------------
		item = new SingleEntry("MACDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(MACEDONIAN);
		temp.addElement(item);

		//-----------------NLDDFDE.--------------
		item = new SingleEntry("NLDDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(DUTCH);
		temp.addElement(item);

		//-----------------NORDFDE.--------------
		item = new SingleEntry("NORDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(NORWEGIAN);
		temp.addElement(item);

		//-----------------POLDFDE.--------------
		item = new SingleEntry("POLDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(POLISH);
		temp.addElement(item);

		//-----------------PTGDFDE.--------------
		item = new SingleEntry("PTGDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(PORTUGUESE);
		temp.addElement(item);

		//-----------------RUSDFDE.--------------
		item = new SingleEntry("RUSDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(RUSSIAN);
		temp.addElement(item);

		//-----------------SLODFDE.--------------
		item = new SingleEntry("SLODFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(SLOVENIAN);
		temp.addElement(item);

		//-----------------SVEDFDE.--------------
		item = new SingleEntry("SVEDFDEw", className);
		item.addPattern(7, 8, "ddMMMyy", true);
		item.addPattern(5, 6, "ddMMM");
		item.addPattern(9, 9, "ddMMMyyyy");
		item.setFormatLocale(SWEDISH);
		temp.addElement(item);

		//-----------------AFRDFDD.--------------
		item = new MultiEntry("AFRDFDDxw", className, '/');
		// The ...DFDD entries copy DDMMYYxw's widths, patterns and '/' character, adding a
		// language-specific locale. Apart from the locale they are identical to one another.
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(AFRIKAANS);
		temp.addElement(item);

		//-----------------CATDFDD.--------------
		item = new MultiEntry("CATDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(CATALAN);
		temp.addElement(item);

		//-----------------CRODFDD.--------------
		item = new MultiEntry("CRODFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(CROATIAN);
		temp.addElement(item);

		//-----------------CSYDFDD.--------------
		item = new MultiEntry("CSYDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(CZECH);
		temp.addElement(item);

		//-----------------DANDFDD.--------------
		item = new MultiEntry("DANDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(DANISH);
		temp.addElement(item);

		//-----------------DESDFDD.--------------
		item = new MultiEntry("DESDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(GERMAN_SWITZERLAND);
		temp.addElement(item);

		//-----------------DEUDFDD.--------------
		item = new MultiEntry("DEUDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(Locale.GERMAN);
		temp.addElement(item);

		//-----------------ENGDFDD.--------------
		item = new MultiEntry("ENGDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(Locale.ENGLISH);
		temp.addElement(item);

		//-----------------ESPDFDD.--------------
		item = new MultiEntry("ESPDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(SPANISH);
		temp.addElement(item);

		//-----------------EURDFDD.--------------
		item = new MultiEntry("EURDFDDxw", className, '.');
		// EURDFDDxw is the one ...DFDD entry that uses '.', both as the MultiEntry character and
		// inside its patterns. It sets no locale.
		item.addPattern(8, 9, "dd.MM.yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd.MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd.MM.yyyy");
		temp.addElement(item);

		//-----------------FINDFDD.--------------
		item = new MultiEntry("FINDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(FINNISH);
		temp.addElement(item);

		//-----------------FRADFDD.--------------
		item = new MultiEntry("FRADFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(Locale.FRENCH);
		temp.addElement(item);

		//-----------------FRSDFDD.--------------
		item = new MultiEntry("FRSDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(FRENCH_SWITZERLAND);
		temp.addElement(item);

		//-----------------HUNDFDD.--------------
		item = new MultiEntry("HUNDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(HUNGARIAN);
		temp.addElement(item);

		//-----------------ITADFDD.--------------
		item = new MultiEntry("ITADFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(Locale.ITALIAN);
		temp.addElement(item);

		//-----------------MACDFDD.--------------
		item = new MultiEntry("MACDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(MACEDONIAN);
		temp.addElement(item);

		//-----------------NLDDFDD.--------------
		item = new MultiEntry("NLDDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(DUTCH);
		temp.addElement(item);

		//-----------------NORDFDD.--------------
		item = new MultiEntry("NORDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(NORWEGIAN);
		temp.addElement(item);

		//-----------------POLDFDD.--------------
		item = new MultiEntry("POLDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(POLISH);
		temp.addElement(item);

		//-----------------PTGDFDD.--------------
		item = new MultiEntry("PTGDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(PORTUGUESE);
		temp.addElement(item);

		//-----------------RUSDFDD.--------------
		item = new MultiEntry("RUSDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(RUSSIAN);
		temp.addElement(item);

		//-----------------SLODFDD.--------------
		item = new MultiEntry("SLODFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(SLOVENIAN);
		temp.addElement(item);

		//-----------------SVEDFDD.--------------
		item = new MultiEntry("SVEDFDDxw", className, '/');
		item.addPattern(8, 9, "dd/MM/yy", true);
		item.addPattern(2, 3, "dd");
		item.addPattern(4, 4, "ddMM");
		item.addPattern(5, 5, "dd/MM");
		item.addPattern(6, 7, "ddMMyy");
		item.addPattern(10, 10, "dd/MM/yyyy");
		item.setFormatLocale(SWEDISH);
		temp.addElement(item);

		//-----------------AFRDFDWN-----------------
		item = new SingleEntry("AFRDFDWNw", className);

		// The ...DFDWN entries copy DOWNAMEw's two ranges and use the locale of the language.
		// Names ending in DFDWN are in format's truncation list, so at widths 1 to 8 the full
		// weekday name is cut to the width.
		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(AFRIKAANS);
		temp.addElement(item);

		//-----------------CATDFDWN-----------------
		item = new SingleEntry("CATDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(CATALAN);
		temp.addElement(item);

		//-----------------CRODFDWN-----------------
		item = new SingleEntry("CRODFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(CROATIAN);
		temp.addElement(item);

		//-----------------CSYDFDWN-----------------
		item = new SingleEntry("CSYDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(CZECH);
		temp.addElement(item);

		//-----------------DANDFDWN-----------------
		item = new SingleEntry("DANDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(DANISH);
		temp.addElement(item);

		//-----------------DESDFDWN-----------------
		item = new SingleEntry("DESDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(GERMAN_SWITZERLAND);
		temp.addElement(item);

		//-----------------DEUDFDWN-----------------
		item = new SingleEntry("DEUDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(Locale.GERMAN);
		temp.addElement(item);

		//-----------------ENGDFDWN-----------------
		item = new SingleEntry("ENGDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(Locale.ENGLISH);
		temp.addElement(item);

		//-----------------ESPDFDWN-----------------
		item = new SingleEntry("ESPDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(SPANISH);
		temp.addElement(item);

		//-----------------EURDFDWN-----------------
		item = new SingleEntry("EURDFDWNw", className);

		// EURDFDWNw has the same ranges and no setFormatLocale call.
		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		temp.addElement(item);

		//-----------------FINDFDWN-----------------
		item = new SingleEntry("FINDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(FINNISH);
		temp.addElement(item);

		//-----------------FRADFDWN-----------------
		item = new SingleEntry("FRADFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(Locale.FRENCH);
		temp.addElement(item);

		//-----------------FRSDFDWN-----------------
		item = new SingleEntry("FRSDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(FRENCH_SWITZERLAND);
		temp.addElement(item);

		//-----------------HUNDFDWN-----------------
		item = new SingleEntry("HUNDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(HUNGARIAN);
		temp.addElement(item);

		//-----------------ITADFDWN-----------------
		item = new SingleEntry("ITADFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(Locale.ITALIAN);
		temp.addElement(item);

		//-----------------MACDFDWN-----------------
		item = new SingleEntry("MACDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(MACEDONIAN);
		temp.addElement(item);

		//-----------------NLDDFDWN-----------------
		item = new SingleEntry("NLDDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(DUTCH);
		temp.addElement(item);

		//-----------------NORDFDWN-----------------
		item = new SingleEntry("NORDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(NORWEGIAN);
		temp.addElement(item);

		//-----------------POLDFDWN-----------------
		item = new SingleEntry("POLDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(POLISH);
		temp.addElement(item);

		//-----------------PTGDFDWN-----------------
		item = new SingleEntry("PTGDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(PORTUGUESE);
		temp.addElement(item);

		//-----------------RUSDFDWN-----------------
		item = new SingleEntry("RUSDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(RUSSIAN);
		temp.addElement(item);

		//-----------------SLODFDWN-----------------
		item = new SingleEntry("SLODFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(SLOVENIAN);
		temp.addElement(item);

		//-----------------SVEDFDWN-----------------
		item = new SingleEntry("SVEDFDWNw", className);

		item.addPattern(9, 32, "EEEE", true);
		item.addPattern(1, 8, "EEEE");
		item.setFormatLocale(SWEDISH);
		temp.addElement(item);

		//-----------------AFRDFDN.------------------
		item = new SingleEntry("AFRDFDNw", className);

		// The ...DFDN entries register one null pattern for widths 1 to 32 and set no locale.
		// format sends every name ending in DFDN to getDayofWeek, and that text is then cut to the
		// width when it is too long.
		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------CATDFDN.------------------
		item = new SingleEntry("CATDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------CRODFDN.------------------
		item = new SingleEntry("CRODFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------CSYDFDN.------------------
		item = new SingleEntry("CSYDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------DANDFDN.------------------
		item = new SingleEntry("DANDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------DESDFDN.------------------
		item = new SingleEntry("DESDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------DEUDFDN.------------------
		item = new SingleEntry("DEUDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------ENGDFDN.------------------
		item = new SingleEntry("ENGDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------ESPDFDN.------------------
		item = new SingleEntry("ESPDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------EURDFDN.------------------
		item = new SingleEntry("EURDFDNw", className);

		// Same null-pattern entry as the other DFDN blocks.
		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------FINDFDN.------------------
		item = new SingleEntry("FINDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------FRADFDN.------------------
		item = new SingleEntry("FRADFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------FRSDFDN.------------------
		item = new SingleEntry("FRSDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------HUNDFDN.------------------
		item = new SingleEntry("HUNDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------ITADFDN.------------------
		item = new SingleEntry("ITADFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------MACDFDN.------------------
		item = new SingleEntry("MACDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------NLDDFDN.------------------
		item = new SingleEntry("NLDDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------NORDFDN.------------------
		item = new SingleEntry("NORDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------POLDFDN.------------------
		item = new SingleEntry("POLDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------PTGDFDN.------------------
		item = new SingleEntry("PTGDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------RUSDFDN.------------------
		item = new SingleEntry("RUSDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------SLODFDN.------------------
		item = new SingleEntry("SLODFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------SVEDFDN.------------------
		item = new SingleEntry("SVEDFDNw", className);

		item.addPattern(1, 32, null, true);
		temp.addElement(item);

		//-----------------AFRDFMN-----------------
		item = new SingleEntry("AFRDFMNw", className);

		// The ...DFMN entries copy MONNAMEw's ranges with a language-specific locale. Names ending
		// in DFMN are truncated to the width in format.
		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(AFRIKAANS);
		temp.addElement(item);

		//-----------------CATDFMN-----------------
		item = new SingleEntry("CATDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(CATALAN);
		temp.addElement(item);

		//-----------------CRODFMN-----------------
		item = new SingleEntry("CRODFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(CROATIAN);
		temp.addElement(item);

		//-----------------CSYDFMN-----------------
		item = new SingleEntry("CSYDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(CZECH);
		temp.addElement(item);

		//-----------------DANDFMN-----------------
		item = new SingleEntry("DANDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(DANISH);
		temp.addElement(item);

		//-----------------DESDFMN-----------------
		item = new SingleEntry("DESDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(GERMAN_SWITZERLAND);
		temp.addElement(item);

		//-----------------DEUDFMN-----------------
		item = new SingleEntry("DEUDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(Locale.GERMAN);
		temp.addElement(item);

		//-----------------ENGDFMN-----------------
		item = new SingleEntry("ENGDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(Locale.ENGLISH);
		temp.addElement(item);

		//-----------------ESPDFMN-----------------
		item = new SingleEntry("ESPDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(SPANISH);
		temp.addElement(item);

		//-----------------EURDFMN-----------------
		item = new SingleEntry("EURDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		// EURDFMNw takes the caller's iniLocale. The other EUR... entries in this method make no
		// setFormatLocale call.
		item.setFormatLocale(iniLocale);
		temp.addElement(item);

		//-----------------FINDFMN-----------------
		item = new SingleEntry("FINDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(FINNISH);
		temp.addElement(item);

		//-----------------FRADFMN-----------------
		item = new SingleEntry("FRADFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(Locale.FRENCH);
		temp.addElement(item);

		//-----------------FRSDFMN-----------------
		item = new SingleEntry("FRSDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(FRENCH_SWITZERLAND);
		temp.addElement(item);

		//-----------------HUNDFMN-----------------
		item = new SingleEntry("HUNDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(HUNGARIAN);
		temp.addElement(item);

		//-----------------ITADFMN-----------------
		item = new SingleEntry("ITADFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(Locale.ITALIAN);
		temp.addElement(item);

		//-----------------MACDFMN-----------------
		item = new SingleEntry("MACDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(MACEDONIAN);
		temp.addElement(item);

		//-----------------NLDDFMN-----------------
		item = new SingleEntry("NLDDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(DUTCH);
		temp.addElement(item);

		//-----------------NORDFMN-----------------
		item = new SingleEntry("NORDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(NORWEGIAN);
		temp.addElement(item);

		//-----------------POLDFMN-----------------
		item = new SingleEntry("POLDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(POLISH);
		temp.addElement(item);

		//-----------------PTGDFMN-----------------
		item = new SingleEntry("PTGDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(PORTUGUESE);
		temp.addElement(item);

		//-----------------RUSDFMN-----------------
		item = new SingleEntry("RUSDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(RUSSIAN);
		temp.addElement(item);

		//-----------------SLODFMN-----------------
		item = new SingleEntry("SLODFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(SLOVENIAN);
		temp.addElement(item);

		//-----------------SVEDFMN-----------------
		item = new SingleEntry("SVEDFMNw", className);

		item.addPattern(9, 32, "MMMM", true);
		item.addPattern(1, 8, "MMMM");
		item.setFormatLocale(SWEDISH);
		temp.addElement(item);

		//-----------------AFRDFMY-----------------
		item = new SingleEntry("AFRDFMYw", className);

		// The ...DFMY entries copy MONYYw's patterns, short month name plus year, with the locale
		// of each language.
		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(AFRIKAANS);
		temp.addElement(item);

		//-----------------CATDFMY-----------------
		item = new SingleEntry("CATDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(CATALAN);
		temp.addElement(item);

		//-----------------CRODFMY-----------------
		item = new SingleEntry("CRODFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(CROATIAN);
		temp.addElement(item);

		//-----------------CSYDFMY-----------------
		item = new SingleEntry("CSYDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(CZECH);
		temp.addElement(item);

		//-----------------DANDFMY-----------------
		item = new SingleEntry("DANDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(DANISH);
		temp.addElement(item);

		//-----------------DESDFMY-----------------
		item = new SingleEntry("DESDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(GERMAN_SWITZERLAND);
		temp.addElement(item);

		//-----------------DEUDFMY-----------------
		item = new SingleEntry("DEUDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(Locale.GERMAN);
		temp.addElement(item);

		//-----------------ENGDFMY-----------------
		item = new SingleEntry("ENGDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(Locale.ENGLISH);
		temp.addElement(item);

		//-----------------ESPDFMY-----------------
		item = new SingleEntry("ESPDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(SPANISH);
		temp.addElement(item);

		//-----------------EURDFMY-----------------
		item = new SingleEntry("EURDFMYw", className);

		// EURDFMYw has the same two patterns and no locale call.
		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		temp.addElement(item);

		//-----------------FINDFMY-----------------
		item = new SingleEntry("FINDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(FINNISH);
		temp.addElement(item);

		//-----------------FRADFMY-----------------
		item = new SingleEntry("FRADFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(Locale.FRENCH);
		temp.addElement(item);

		//-----------------FRSDFMY-----------------
		item = new SingleEntry("FRSDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(FRENCH_SWITZERLAND);
		temp.addElement(item);

		//-----------------HUNDFMY-----------------
		item = new SingleEntry("HUNDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(HUNGARIAN);
		temp.addElement(item);

		//-----------------ITADFMY-----------------
		item = new SingleEntry("ITADFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(Locale.ITALIAN);
		temp.addElement(item);

		//-----------------MACDFMY-----------------
		item = new SingleEntry("MACDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(MACEDONIAN);
		temp.addElement(item);

		//-----------------NLDDFMY-----------------
		item = new SingleEntry("NLDDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(DUTCH);
		temp.addElement(item);

		//-----------------NORDFMY-----------------
		item = new SingleEntry("NORDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(NORWEGIAN);
		temp.addElement(item);

		//-----------------POLDFMY-----------------
		item = new SingleEntry("POLDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(POLISH);
		temp.addElement(item);

		//-----------------PTGDFMY-----------------
		item = new SingleEntry("PTGDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(PORTUGUESE);
		temp.addElement(item);

		//-----------------RUSDFMY-----------------
		item = new SingleEntry("RUSDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(RUSSIAN);
		temp.addElement(item);

		//-----------------SLODFMY-----------------
		item = new SingleEntry("SLODFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(SLOVENIAN);
		temp.addElement(item);

		//-----------------SVEDFMY-----------------
		item = new SingleEntry("SVEDFMYw", className);

		item.addPattern(5, 6, "MMMyy", true);
		item.addPattern(7, 7, "MMMyyyy");
		item.setFormatLocale(SWEDISH);

		temp.addElement(item);
		//-----------------AFRDFWDX-----------------
		item = new SingleEntry("AFRDFWDXw", className);

		// The ...DFWDX entries copy WORDDATXw's four width bands, with the day before the month
		// and names in the locale of each language.
		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(AFRIKAANS);
		temp.addElement(item);

		//-----------------CATDFWDX-----------------
		item = new SingleEntry("CATDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(CATALAN);
		temp.addElement(item);

		//-----------------CRODFWDX-----------------
		item = new SingleEntry("CRODFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(CROATIAN);
		temp.addElement(item);

		//-----------------CSYDFWDX-----------------
		item = new SingleEntry("CSYDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(CZECH);
		temp.addElement(item);

		//-----------------DANDFWDX-----------------
		item = new SingleEntry("DANDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(DANISH);
		temp.addElement(item);

		//-----------------DESDFWDX-----------------
		item = new SingleEntry("DESDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(GERMAN_SWITZERLAND);
		temp.addElement(item);

		//-----------------DEUDFWDX-----------------
		item = new SingleEntry("DEUDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(Locale.GERMAN);
		temp.addElement(item);

		//-----------------ENGDFWDX-----------------
		item = new SingleEntry("ENGDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(Locale.ENGLISH);
		temp.addElement(item);

		//-----------------ESPDFWDX-----------------
		item = new SingleEntry("ESPDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(SPANISH);
		temp.addElement(item);

		//-----------------EURDFWDX-----------------
		item = new SingleEntry("EURDFWDXw", className);

		// EURDFWDXw, same bands, no locale call.
		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		temp.addElement(item);

		//-----------------FINDFWDX-----------------
		item = new SingleEntry("FINDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(FINNISH);
		temp.addElement(item);

		//-----------------FRADFWDX-----------------
		item = new SingleEntry("FRADFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(Locale.FRENCH);
		temp.addElement(item);

		//-----------------FRSDFWDX-----------------
		item = new SingleEntry("FRSDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(FRENCH_SWITZERLAND);
		temp.addElement(item);

		//-----------------HUNDFWDX-----------------
		item = new SingleEntry("HUNDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(HUNGARIAN);
		temp.addElement(item);

		//-----------------ITADFWDX-----------------
		item = new SingleEntry("ITADFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(Locale.ITALIAN);
		temp.addElement(item);

		//-----------------MACDFWDX-----------------
		item = new SingleEntry("MACDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(MACEDONIAN);
		temp.addElement(item);

		//-----------------NLDDFWDX-----------------
		item = new SingleEntry("NLDDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(DUTCH);
		temp.addElement(item);

		//-----------------NORDFWDX-----------------
		item = new SingleEntry("NORDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(NORWEGIAN);
		temp.addElement(item);

		//-----------------POLDFWDX-----------------
		item = new SingleEntry("POLDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(POLISH);
		temp.addElement(item);

		//-----------------PTGDFWDX-----------------
		item = new SingleEntry("PTGDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(PORTUGUESE);
		temp.addElement(item);

		//-----------------RUSDFWDX-----------------
		item = new SingleEntry("RUSDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(RUSSIAN);
		temp.addElement(item);

		//-----------------SLODFWDX-----------------
		item = new SingleEntry("SLODFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(SLOVENIAN);
		temp.addElement(item);

		//-----------------SVEDFWDX-----------------
		item = new SingleEntry("SVEDFWDXw", className);

		item.addPattern(18, 32, "d MMMM yyyy", true);
		item.addPattern(3, 8, "MMM");
		item.addPattern(9, 11, "MMMM");
		item.addPattern(12, 17, "d MMM yyyy");
		item.setFormatLocale(SWEDISH);
		temp.addElement(item);
		//-----------------AFRDFWKX----------------
		item = new SingleEntry("AFRDFWKXw", className);

		// The ...DFWKX entries copy WEEKDATXw's six width bands with the weekday and month names
		// in each language.
		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(AFRIKAANS);
		temp.addElement(item);

		//-----------------CATDFWKX----------------
		item = new SingleEntry("CATDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(CATALAN);
		temp.addElement(item);

		//-----------------CRODFWKX----------------
		item = new SingleEntry("CRODFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(CROATIAN);
		temp.addElement(item);

		//-----------------CSYDFWKX----------------
		item = new SingleEntry("CSYDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(CZECH);
		temp.addElement(item);

		//-----------------DANDFWKX----------------
		item = new SingleEntry("DANDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(DANISH);
		temp.addElement(item);

		//-----------------DESDFWKX----------------
		item = new SingleEntry("DESDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(GERMAN_SWITZERLAND);
		temp.addElement(item);

		//-----------------DEUDFWKX----------------
		item = new SingleEntry("DEUDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(Locale.GERMAN);
		temp.addElement(item);

		//-----------------ENGDFWKX----------------
		item = new SingleEntry("ENGDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(Locale.ENGLISH);
		temp.addElement(item);

		//-----------------ESPDFWKX----------------
		item = new SingleEntry("ESPDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(SPANISH);
		temp.addElement(item);

		//-----------------EURDFWKX----------------
		item = new SingleEntry("EURDFWKXw", className);

		// EURDFWKXw, same bands, no locale call.
		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		temp.addElement(item);

		//-----------------FINDFWKX----------------
		item = new SingleEntry("FINDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(FINNISH);
		temp.addElement(item);

		//-----------------FRADFWKX----------------
		item = new SingleEntry("FRADFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(Locale.FRENCH);
		temp.addElement(item);

		//-----------------FRSDFWKX----------------
		item = new SingleEntry("FRSDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(FRENCH_SWITZERLAND);
		temp.addElement(item);

		//-----------------HUNDFWKX----------------
		item = new SingleEntry("HUNDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(HUNGARIAN);
		temp.addElement(item);

		//-----------------ITADFWKX----------------
		item = new SingleEntry("ITADFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(Locale.ITALIAN);
		temp.addElement(item);

		//-----------------MACDFWKX----------------
		item = new SingleEntry("MACDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(MACEDONIAN);
		temp.addElement(item);

		//-----------------NLDDFWKX----------------
		item = new SingleEntry("NLDDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(DUTCH);
		temp.addElement(item);

		//-----------------NORDFWKX----------------
		item = new SingleEntry("NORDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(NORWEGIAN);
		temp.addElement(item);

		//-----------------POLDFWKX----------------
		item = new SingleEntry("POLDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(POLISH);
		temp.addElement(item);

		//-----------------PTGDFWKX----------------
		item = new SingleEntry("PTGDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(PORTUGUESE);
		temp.addElement(item);

		//-----------------RUSDFWKX----------------
		item = new SingleEntry("RUSDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(RUSSIAN);
		temp.addElement(item);

		//-----------------SLODFWKX----------------
		item = new SingleEntry("SLODFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(SLOVENIAN);
		temp.addElement(item);

		//-----------------SVEDFWKX----------------
		item = new SingleEntry("SVEDFWKXw", className);

		item.addPattern(29, 37, "EEEE, d MMMM yyyy", true);
		item.addPattern(3, 8, "EE");
		item.addPattern(9, 14, "EEEE");
		item.addPattern(15, 16, "EE, d MMM yy");
		item.addPattern(17, 22, "EE, d MMM yyyy");
		item.addPattern(23, 28, "EEEE, d MMM yyyy");
		item.setFormatLocale(SWEDISH);
		temp.addElement(item);

		//		-----------------NLDATEMNw----------------
		item = new SingleEntry("NLDATEMNw", className);

		// The NLDATEMNw width bands are computed from iniLocale's month names rather than being
		// fixed numbers, so they differ by locale.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		// w: widest abbreviated month name, k: widest full month name
		int w = checkWidth(iniLocale, "MMM", 2);
		// k is measured like w but with the full-name pattern. Both values drive the band choice
		// below, and k also becomes the lower bound of the final full-name band.
		int k = checkWidth(iniLocale, "MMMM", 2);
		/* Widths below the widest full name use the numeric month or the
		   abbreviated name; from the widest full name up to 200 the full
		   name is used. */
		if (w == k) {
			// With equal widths, the numeric month "MM" covers widths 4 to k-1. Example: w = k = 6
			// gives "MM" for 4–5 and "MMMM" for 6–200. If w = k is 4 or less, no band is added
			// below k.
			if (w > 4) // short name and full name have the same width
				item.addPattern(
						4,
						k - 1,
						"MM");
		} else {
			// When w is greater than 4, there are three bands. Example: w = 5, k = 8 gives "MM" at
			// 4, "MMM" at 5–7 and "MMMM" at 8–200.
			if (w > 4) {
				// numeric and short name
				item.addPattern(
						4,
						w - 1,
						"MM");
				// The abbreviated band begins exactly at w, the first width where every short name
				// fits.
				item.addPattern(
						w,
						k - 1,
						"MMM");
			} else if (w == 4) { // short name and full name
				// When w is 4, the numeric band is empty, so the short names start at width 4.
				item.addPattern(
						w,
						k - 1,
						"MMM");
			} else if (4 < k) {
				// When w is less than 4 and k is greater than 4, the short names already fit at 4.
				// Example: w = 3, k = 9 gives "MMM" for 4–8 and "MMMM" for 9–200. If k is also 4
				// or less, the else branch sets k to 4.
				item.addPattern(
						4,
						k - 1,
						"MMM");
			} else
				k = 4;
		}
		// The full-name band always ends at 200. Its start is the measured k, or 4 when the last
		// else branch applied. When w = k and both are below 4, it can start below 4.
		item.addPattern(
				k,
				200,
				"MMMM");
		// Added after its bands are set, like every other entry.
		temp.addElement(item);

		//		-----------------NLDATEWNw----------------
		item = new SingleEntry("NLDATEWNw", className);

		// NLDATEWNw repeats NLDATEMNw's band logic for day names, with "E", "EEE" and "EEEE" in
		// place of the month patterns.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		// w: widest abbreviated day name, k: widest full day name
		w = checkWidth(iniLocale, "EEE", 7);
		// Reuses w and k from the month block. Both are measured again here with the weekday
		// patterns before any band is added.
		k = checkWidth(iniLocale, "EEEE", 7);
		if (w == k) {
			// Equal widths above 4: "E" covers 4 to k-1, and the full name covers k upward.
			if (w > 4) // short name and full name have the same width
				item.addPattern(
						4,
						k - 1,
						"E");
		} else {
			if (w > 4) {
				// Example: w = 6, k = 9 gives "E" at 4–5, "EEE" at 6–8 and "EEEE" at 9–200.
				item.addPattern(
						4,
						w - 1,
						"E");
				item.addPattern(
						w,
						k - 1,
						"EEE");
			} else if (w == 4) { // short name and full name
				// w = 4: the short day name starts at width 4.
				item.addPattern(
						w,
						k - 1,
						"EEE");
			} else if (4 < k) {
				// w below 4 but k above 4: the short name covers 4 to k-1.
				item.addPattern(
						4,
						k - 1,
						"EEE");
			} else
				k = 4;
		}
		// As for months, the full-name band ends at 200 and starts at k, or at 4 after the last
		// else branch.
		item.addPattern(
				k,
				200,
				"EEEE");
		temp.addElement(item);

		//		-----------------NLDATEWw----------------
		item = new SingleEntry("NLDATEWw", className);

		// NLDATEWw also uses iniLocale and measures the widest full weekday name again into k.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		k = checkWidth(iniLocale, "EEEE", 7);
		// The number stored under "d_fmt_week_s.w" sets the upper end of the fixed bands.
		// Integer.parseInt throws NumberFormatException if that string is not a decimal integer,
		// which stops the whole table build. If the string is "30", s becomes 29.
		String wsz = item.getDatetimeString("d_fmt_week_s.w");
		int s = Integer.parseInt(wsz) - 1;
		// Example with s = 29: k = 12 gives "EEE" for 10–11 and "EEEE" for 12–29, while k = 9
		// gives "EEEE" for 10–29. Either way the fixed bands start at width 10.
		if (k > 10) {
			item.addPattern(
					10,
					k - 1,
					"EEE");
			item.addPattern(
					k,
					s,
					"EEEE");
		} else
			item.addPattern(
					10,
					s,
					"EEEE");
		// The first key passed here is the same "d_fmt_week_s.w" whose value minus one ended the
		// fixed bands. The next call goes on to 200 from "d_fmt_week.w".
		item.addDatetimeResourceString(
				"d_fmt_week_s.w",
				"d_fmt_week.w",
				"d_fmt_week_s",
				-1,
				false);
		item.addDatetimeResourceString(
				"d_fmt_week.w",
				200,
				"d_fmt_week",
				true);
		// 10 matches the lowest width used by any NLDATEWw band above.
		item.setMinWidth(10);
		temp.addElement(item);

		//		-----------------NLDATEw----------------
		item = new SingleEntry("NLDATEw", className);

		item.setFormatLocale(iniLocale);
		// NLDATEw has no fixed patterns. It is defined only through resource keys "d" and "s",
		// with the numbers 10, 200 and 20.
		item.addResourceString(
				10,
				200,
				20,
				new String[]{"d", "s"});
		temp.addElement(item);

		//		-----------------NLDATELw----------------
		item = new SingleEntry("NLDATELw", className);

		// NLDATELw first copies the patterns of map entry 1, passing 0 and 0. It then adds three
		// resource-driven bands: short, medium and full. Each band is bounded by the ".w" keys of
		// its own level and the next one, and the last runs to 200.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(1))).patterns,
				0,
				0);
		item.addDatetimeResourceString(
				"d_fmt_s.w",
				"d_fmt_m.w",
				"d_fmt_s",
				3,
				false);
		item.addDatetimeResourceString(
				"d_fmt_m.w",
				"d_fmt.w",
				"d_fmt_m",
				2,
				false);
		item.addDatetimeResourceString(
				"d_fmt.w",
				200,
				"d_fmt",
				true);
		temp.addElement(item);

		//		-----------------NLDATEMw----------------
		item = new SingleEntry("NLDATEMw", className);
		// NLDATEMw has the same start as NLDATELw but stops at the medium resource band, which
		// runs to 200.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(1))).patterns,
				0,
				0);
		item.addDatetimeResourceString(
				"d_fmt_s.w",
				"d_fmt_m.w",
				"d_fmt_s",
				3,
				false);
		item.addDatetimeResourceString(
				"d_fmt_m.w",
				200,
				"d_fmt_m",
				true);
		temp.addElement(item);

		//		-----------------NLDATESw----------------
		item = new SingleEntry("NLDATESw", className);

		// NLDATESw copies entry 1's patterns with the bounds 10 and 200 and adds no resource
		// strings.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(1))).patterns,
				10,
				200);
		temp.addElement(item);

		//		-----------------NLDATEYMw----------------
		item = new SingleEntry("NLDATEYMw", className);

		// Year-month text comes only from resource keys "d_ym" and "d_ym_s", for widths 6 to 200.
		item.setFormatLocale(iniLocale);
		item.addResourceString(
				6,
				200,
				16,
				new String[]{"d_ym", "d_ym_s"});
		temp.addElement(item);

		//		-----------------NLDATEYMLw----------------
		item = new SingleEntry("NLDATEYMLw", className);

		// NLDATEYMLw copies map entry 2's patterns, adds the resource pair "d_fmt_yymm" and
		// "d_fmt_yymm_s", and sets a minimum width of 5.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(2))).patterns,
				0,
				0);

		item.addDatetimeResourceString(
				200,
				16,
				new String[]{"d_fmt_yymm", "d_fmt_yymm_s"});
		item.setMinWidth(5);
		temp.addElement(item);

		//		-----------------NLDATEYMMw----------------
		item = new SingleEntry("NLDATEYMMw", className);

		// NLDATEYMMw uses map entry 2 plus the single key "d_fmt_yymm_s", with its width band
		// keyed by "d_fmt_yymm_s.w".
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(2))).patterns,
				0,
				0);
		item.addDatetimeResourceString(
				"d_fmt_yymm_s.w",
				200,
				"d_fmt_yymm_s",
				true);
		item.setMinWidth(5);
		temp.addElement(item);

		//		-----------------NLDATEYMSw----------------
		item = new SingleEntry("NLDATEYMSw", className);

		// NLDATEYMSw copies entry 2's patterns with the bounds 7 and 200 and has no resource
		// strings.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(2))).patterns,
				7,
				200);
		item.setMinWidth(5);
		temp.addElement(item);

		//		-----------------NLDATEMDw----------------
		item = new SingleEntry("NLDATEMDw", className);

		// Month-day text comes only from resource keys "d_md" and "d_md_s", for widths 6 to 200.
		item.setFormatLocale(iniLocale);
		item.addResourceString(
				6,
				200,
				16,
				new String[]{"d_md", "d_md_s"});
		temp.addElement(item);

		//		-----------------NLDATEMDLw----------------
		item = new SingleEntry("NLDATEMDLw", className);

		// NLDATEMDLw builds on map entry 3. Its resource pair is "d_md" with "d_fmt_mmdd_s".
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(3))).patterns,
				0,
				0);
		item.addDatetimeResourceString(
				200,
				16,
				new String[]{"d_md", "d_fmt_mmdd_s"});
		item.setMinWidth(5);
		temp.addElement(item);

		//		-----------------NLDATEMDMw----------------
		item = new SingleEntry("NLDATEMDMw", className);

		// NLDATEMDMw uses entry 3 plus "d_fmt_mmdd_s", with the fixed bounds 5 and 200.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(3))).patterns,
				0,
				0);
		item.addDatetimeResourceString(
				5,
				200,
				"d_fmt_mmdd_s",
				true);
		item.setMinWidth(5);
		temp.addElement(item);

		//		-----------------NLDATEMDSw----------------
		item = new SingleEntry("NLDATEMDSw", className);

		// NLDATEMDSw copies entry 3's patterns with the bounds 5 and 200, and its minimum width is
		// also 5.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(3))).patterns,
				5,
				200);
		item.setMinWidth(5);
		temp.addElement(item);

		//		-----------------NLDATEYRw----------------
		item = new SingleEntry("NLDATEYRw", className);

		// Year-only text from keys "d_y" and "d_y_s", starting at width 2.
		item.setFormatLocale(iniLocale);
		item.addResourceString(
				2,
				200,
				16,
				new String[]{"d_y", "d_y_s"});
		temp.addElement(item);

		//		-----------------NLDATEYQw----------------
		item = new SingleEntry("NLDATEYQw", className);

		// NLDATEYQw is resource-driven for widths 4 to 200. format builds its text with
		// formatValueWithQuarter rather than a pattern lookup.
		item.setFormatLocale(iniLocale);
		item.addResourceString(
				4,
				200,
				16,
				new String[]{"d_yq", "d_yq_s"});
		temp.addElement(item);

		//		-----------------NLDATEYQLw----------------
		item = new SingleEntry("NLDATEYQLw", className);

		// NLDATEYQLw is defined only by the resource pair "d_fmt_yyqq" and "d_fmt_yyqq_s".
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		item.addDatetimeResourceString(
				4,
				200,
				16,
				new String[]{"d_fmt_yyqq", "d_fmt_yyqq_s"});
		temp.addElement(item);

		//		-----------------NLDATEYQMw----------------
		item = new SingleEntry("NLDATEYQMw", className);

		// NLDATEYQMw uses the single key "d_fmt_yyqq_s" for widths 4 to 200.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		item.addDatetimeResourceString(
				4,
				200,
				"d_fmt_yyqq_s",
				true);
		temp.addElement(item);

		//		-----------------NLDATEYQSw----------------
		item = new SingleEntry("NLDATEYQSw", className);

		// NLDATEYQSw copies map entry 4's patterns from width 6. format sends this name to
		// qtr_order.
		item.setFormatLocale(iniLocale);
		item.setUniform(true);
		((SingleEntry) item).addAllPaterns(
				((SingleEntry) shortUniformEntryMap.get(new Integer(4))).patterns,
				6,
				200);
		temp.addElement(item);

		//		-----------------NLDATEYWw----------------
		item = new SingleEntry("NLDATEYWw", className);

		// NLDATEYWw is resource-driven from width 5. It is the one format that format pads with
		// trailing whitespace.
		item.setFormatLocale(iniLocale);
		item.addResourceString(
				5,
				200,
				16,
				new String[]{"d_yw", "d_yw_s"});
		temp.addElement(item);

		//		-----------------WEEKUw----------------
		item = new SingleEntry("WEEKUw", className);

		// The quoted 'Wxx' is printed as literal text, and format then hands the buffer to the
		// week helpers. Widths 11–200 frame the week with hyphens, widths 5–8 use the two-digit
		// year and widths 9–10 the four-digit year. Widths 5–6 and 7–8 register the same pattern.
		item.addPattern(11, 200, "yyyy-'Wxx'-", true);
		item.addPattern(3, 4, "'Wxx'");
		item.addPattern(5, 6, "yy'Wxx'");
		item.addPattern(7, 8, "yy'Wxx'");
		item.addPattern(9, 10, "yyyy'Wxx'");
		temp.addElement(item);

		//		-----------------WEEKVw----------------
		item = new SingleEntry("WEEKVw", className);

		// WEEKVw registers exactly the same patterns as WEEKUw; only the helper chosen in format
		// differs.
		item.addPattern(11, 200, "yyyy-'Wxx'-", true);
		item.addPattern(3, 4, "'Wxx'");
		item.addPattern(5, 6, "yy'Wxx'");
		item.addPattern(7, 8, "yy'Wxx'");
		item.addPattern(9, 10, "yyyy'Wxx'");
		temp.addElement(item);

		//		-----------------WEEKWw---------------
		item = new SingleEntry("WEEKWw", className);

		// WEEKWw also repeats WEEKUw's patterns; format tells the two apart by the start-day flag
		// it passes.
		item.addPattern(11, 200, "yyyy-'Wxx'-", true);
		item.addPattern(3, 4, "'Wxx'");
		item.addPattern(5, 6, "yy'Wxx'");
		item.addPattern(7, 8, "yy'Wxx'");
		item.addPattern(9, 10, "yyyy'Wxx'");
		temp.addElement(item);

		//		-----------------JDATEMDw-----------------
		item = new SingleEntry("JDATEMDw", className);
		// None of the calls in the two J entries passes the extra true argument. Both fix the
		// locale to Locale.JAPAN and use widths 6 to 20.
		item.addPattern(6, 20, "M\u6708dd\u65e5"); // Japanese date format
		item.setFormatLocale(java.util.Locale.JAPAN);
		temp.addElement(item);

		//		-----------------JDATEMONw-----------------
		item = new SingleEntry("JDATEMONw", className);
		// Month-only counterpart of JDATEMDw, registered for widths 3 to 10.
		item.addPattern(3, 10, "M\u6708"); // Japanese date format
		item.setFormatLocale(java.util.Locale.JAPAN);
		temp.addElement(item);

		//		-----------------YYWEEKUw----------------
		item = new SingleEntry("YYWEEKUw", className);

		// YYWEEK patterns have no hyphens. Width 2 gives only the 'xx' text, widths 3–4 add the W,
		// and wider widths prefix a two- or four-digit year.
		item.addPattern(7, 200, "yyyy'Wxx'", true);
		item.addPattern(2, 2, "'xx'");
		item.addPattern(3, 4, "'Wxx'");
		item.addPattern(5, 6, "yy'Wxx'");
		temp.addElement(item);

		//		-----------------YYWEEKVw----------------
		item = new SingleEntry("YYWEEKVw", className);

		// Same patterns as YYWEEKUw.
		item.addPattern(7, 200, "yyyy'Wxx'", true);
		item.addPattern(2, 2, "'xx'");
		item.addPattern(3, 4, "'Wxx'");
		item.addPattern(5, 6, "yy'Wxx'");
		temp.addElement(item);

		//		-----------------YYWEEKWw----------------
		item = new SingleEntry("YYWEEKWw", className);

		// Same patterns as YYWEEKUw; the YYWEEK names differ only in the helper call made in
		// format.
		item.addPattern(7, 200, "yyyy'Wxx'", true);
		item.addPattern(2, 2, "'xx'");
		item.addPattern(3, 4, "'Wxx'");
		item.addPattern(5, 6, "yy'Wxx'");
		temp.addElement(item);

		// --------------------- QuarterDate.-----------------------------
		Object[] qit = QuarterDate.getDefinedFormats();
		// QuarterDate's list is fetched without a locale, while DateNameStringValue receives
		// iniLocale.
		Object[] sit = DateNameStringValue.getDefinedFormats(iniLocale);
		// The array is sized exactly for the three parts, so the copies below fill every slot with
		// no gaps.
		dateValueFormats = new Object[temp.size() + qit.length + sit.length];
		// Vector.copyInto places this class's entries from index 0 onward, in the order they were
		// added.
		temp.copyInto(dateValueFormats);
		// Quarter entries start right after the last entry of this class, at index temp.size().
		System.arraycopy(qit, 0, dateValueFormats, temp.size(), qit.length);
		// Name-string entries go last, after both earlier blocks.
		System.arraycopy(
				sit,
				0,
				dateValueFormats,
				temp.size() + qit.length,
				sit.length);

		// Returns the array now held by dateValueFormats. A later call builds a new array and
		// repoints the field without altering the one already returned.
		return dateValueFormats;
	}
}
