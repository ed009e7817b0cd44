/*
 * Formats SAS date values as calendar quarters. format converts the SAS number to a Java time,
 * reads its month in the instance's time zone, derives the quarter, then picks an output shape
 * from the base format name; formatRomanQuarter builds the Roman-numeral variants.
 * getDefinedFormats lazily builds the static table of entries, each tagged with this class name.
 * The month and year formatters belong to the instance and get their time zone reset on every
 * call.
 */
package com.ralnoro.text;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * SAS date values for quarters.
 */

class QuarterDate extends DateValue {
    private static final long serialVersionUID = 1L; 
	/**
	 * Indexed by the QTRR, YYQR and YYQRN constants; YYQR is compared only as a four-character
	 * prefix, so it also matches YYQRN and any other name starting with it.
	 */
	private static String[] fnames = { "QTRR", "YYQR", "YYQRN" };
	private static int QTRR = 0, YYQR = 1, YYQRN = 2;

	private static Object[] quarterFormats = null;

	private SimpleDateFormat sdfMonth;
	/**
	 * Slot 0 is empty so a quarter number 1–4 maps straight to its numeral.
	 */
	private String[] romanNumerals = { "", "I", "II", "III", "IV" };
	private String longYear = "yyyy";
	private String shortYear = "yy";

	/**
	 * Both Roman branches re-apply a long or short pattern before each use, so whichever pattern
	 * the previous call left behind has no effect.
	 */
	private SimpleDateFormat sdfYear = new SimpleDateFormat(longYear, Locale.US);

	protected QuarterDate() {
		sdfMonth = new SimpleDateFormat("MM", Locale.US);
		sdfMonth.setLenient(false);
	}

	
	public StringBuffer format(double dateValue) {
		// Time zones are set before formatting so the month read below matches the zone
		// SASDateToJavaDate converted into.
		sdfMonth.setTimeZone(getTimeZone());
		sdfYear.setTimeZone(getTimeZone());
		String formatName = info.getBaseFormat();
		long javaDate = 0L;
		javaDate = this.SASDateToJavaDate(dateValue, this.getTimeZone());
		date.setTime(javaDate);
		Integer iMonth = Integer.valueOf(sdfMonth.format(date));
		// Maps months 1–12 to quarters: month 3 gives 1.0+0.67 = 1.67, truncated to 1; month 4
		// gives 1.33+0.67 = 2.00, truncated to 2; month 12 gives 4.
		int quarter = (int) ((iMonth.doubleValue() / 3.0) + 0.67);
		StringBuffer result;
		if (formatName.equals(fnames[QTRR])
				|| formatName.regionMatches(0, fnames[YYQR], 0, 4)) {
			result = formatRomanQuarter(javaDate, quarter, formatName);
		}
		else if (formatName.equals("JDATEQRW") || formatName.equals("JDATEQTR")) {
			result = formatValue(javaDate, false);
			int pos = -1;
			// The Japanese quarter pattern emits a literal Q, which is swapped here for the
			// quarter digit.
			if ((pos = result.indexOf("Q")) >= 0) {
				result.replace(pos, pos + 1, String.valueOf(quarter));
			}

		}
		else if (formatName.equals("JDATESEM") || formatName.equals("JDATESMW")) {
			result = formatValue(javaDate, false);
			// Quarters 1 and 2 get one half-year suffix, quarters 3 and 4 the other.
			if (quarter < 3) {
				result.append("年前期");
			}
			else {
				result.append("年後期");
			}
		}
		else
		{
			result = formatValue(javaDate, false);
			// The quarter digit is appended after whatever the entry's pattern produced, e.g.
			// yyyy'Q' gives 2021Q3.
			result.append(quarter);
		}
		insertLeadingBlanks(result);
		return result;
	}

	private StringBuffer formatRomanQuarter(long javaDate, int quarter,
			String formatName) {
		String romanNumeral;
		switch (quarter) {
		case 1:
			romanNumeral = romanNumerals[1];
			break;
		case 2:
			romanNumeral = romanNumerals[2];
			break;
		case 3:
			romanNumeral = romanNumerals[3];
			break;
		case 4:
			romanNumeral = romanNumerals[4];
			break;
		default:
			romanNumeral = "";
			break;
		}
		TableEntry te = info.getEntry();
		int width = info.getWidth();
		StringBuffer result;
		if (te instanceof MultiEntry) {
			char separator = ((MultiEntry) te).getSeparator();
			// One character is reserved for the separator: width 8 with IV leaves 8-3 = 5, enough
			// for yyyy; width 6 with III leaves 2, so yy is used.
			if (width - (1 + romanNumeral.length()) >= 4)
				sdfYear.applyPattern(longYear);
			else
				sdfYear.applyPattern(shortYear);
			result = new StringBuffer();
			sdfYear.format(date, result, position);
			result.append(separator);
		}
		else if (formatName.equals(fnames[YYQRN])) {
			// There is no separator here, so only the numeral's length is subtracted.
			if (width - romanNumeral.length() >= 4)
				sdfYear.applyPattern(longYear);
			else
				sdfYear.applyPattern(shortYear);
			result = new StringBuffer();
			sdfYear.format(date, result, position);
		}
		else {
			// Names that are neither a separator entry nor YYQRN use the entry's own pattern
			// before the numeral is appended.
			result = formatValue(javaDate, false);
		}
		result.append(romanNumeral);
		return result;
	}

	static Object[] getDefinedFormats() {

		// The table is built on the first call and reused afterwards.
		if (quarterFormats == null) {
			Vector temp = new Vector(20, 5);
			String className = QuarterDate.class.getName();
			SASFormatEntry entry;

			entry = new SingleEntry("QTRw", className);
			entry.addPattern(1, 32, null, true);
			temp.addElement(entry);
			entry = new SingleEntry("QTRRw", className);
			entry.addPattern(3, 32, null, true);
			temp.addElement(entry);
			// The third argument is the separator character that formatRomanQuarter later reads
			// back through getSeparator.
			entry = new MultiEntry("YYQxw", className, 'Q');
			entry.addPattern(6, 32, "yyyy'Q'", true);
			entry.addPattern(4, 5, "yy'Q'");
			temp.addElement(entry);
			entry = new SingleEntry("YYQNw", className);
			entry.addPattern(5, 32, "yyyy", true);
			entry.addPattern(3, 4, "yy");
			temp.addElement(entry);
			entry = new MultiEntry("YYQRxw", className, 'Q');
			entry.addPattern(8, 32, "'Q'", true);
			entry.addPattern(6, 7, " ");
			temp.addElement(entry);
			entry = new SingleEntry("YYQRNw", className);
			entry.addPattern(7, 32, null, true);
			entry.addPattern(5, 6, null);
			temp.addElement(entry);
			
			entry = new SingleEntry("JDATEQRW", className);
			entry.setFormatLocale(Locale.JAPAN);
			entry.addPattern(10, 200, "第'Q'四半期", true);
			temp.addElement(entry);
			
			entry = new SingleEntry("JDATEQTR", className);
			entry.setFormatLocale(Locale.JAPAN);
			entry.addPattern(10, 200, "第'Q'四半期", true);
			temp.addElement(entry);
			
			entry = new SingleEntry("JDATESEM", className);
			entry.setFormatLocale(Locale.JAPAN);
			entry.addPattern(8, 200, "yy", true);
			temp.addElement(entry);
			
			entry = new SingleEntry("JDATESMW", className);
			entry.setFormatLocale(Locale.JAPAN);
			entry.addPattern(8, 200, "yy", true);
			temp.addElement(entry);

			quarterFormats = new Object[temp.size()];
			temp.copyInto(quarterFormats);
		}
		return quarterFormats;
	}
	
}
