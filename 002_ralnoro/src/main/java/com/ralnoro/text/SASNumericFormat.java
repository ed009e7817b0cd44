package com.ralnoro.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * The SAS numeric formats Fw.d, BESTw, COMMAw.d, DOLLARw.d and PERCENTw.d: a number written with d
 * decimals, right-aligned in w columns, in the notation SAS uses whatever the locale (a period
 * for decimals, a comma for thousands). A value that does not fit gets fewer decimals, then E
 * notation, then asterisks.
 */
class SASNumericFormat extends SASFormat {

	/**
	 * US symbols always give a period for decimals and a comma for grouping, whatever the format's
	 * locale.
	 */
	private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

	SASNumericFormat() {
	}

	/**
	 * @return the entries of the numeric formats
	 */
	static Object[] getSupportedFormats(Locale locale) {
		String className = SASNumericFormat.class.getName();
		// BEST has no pattern, so it always goes through best().
		return new Object[] { entry("Fw.d", className, 8, 1, "0"), entry("BESTw", className, 12, 1, null),
				entry("COMMAw.d", className, 6, 2, "#,##0"), entry("DOLLARw.d", className, 6, 2, "$#,##0"),
				entry("PERCENTw.d", className, 6, 4, "0%") };
	}

	private static SingleEntry entry(String format, String className, int defaultWidth, int minWidth, String pattern) {
		SingleEntry entry = new SingleEntry(format, className);
		// The default width up to 32 is the default range, and the minimum width up to one below
		// the default uses the same pattern.
		entry.addPattern(defaultWidth, 32, pattern, true);
		entry.addPattern(minWidth, defaultWidth - 1, pattern);
		entry.setMinWidth(minWidth);
		return entry;
	}

	protected void init() {
	}

	public boolean isNumericFormat() {
		return true;
	}

	public boolean isPercent() {
		return "PERCENT".equals(formatInfo.getBaseFormat());
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		StringBuffer missing = super.format(obj, toAppendTo, pos);
		if (missing != null)
			return missing;
		if (!(obj instanceof Number))
			throw new IllegalArgumentException("Cannot format " + obj + " as a number");
		StringBuffer text = new StringBuffer(format(((Number) obj).doubleValue()));
		insertLeadingBlanks(text);
		return toAppendTo.append(text);
	}

	private String format(double value) {
		SASFormatInfo info = (SASFormatInfo) formatInfo;
		int width = info.getWidth();
		String pattern = info.getPattern();
		if (pattern != null) {
			// Decimals are dropped one at a time until the text fits; e.g. 123.456 in F5.2 gives
			// "123.46" (6 characters), then "123.5".
			for (int d = info.getDValue(); d >= 0; d--) {
				String text = decimalFormat(pattern, d).format(value);
				if (text.length() <= width)
					return text;
			}
		}
		// Reached for BEST, or when even zero decimals do not fit.
		return best(value, width);
	}

	/** The number in the fewest characters that fit the width, as BESTw writes it. */
	private static String best(double value, int width) {
		// Double.toString gives the shortest decimal that reads back as the double, so 0.1 stays
		// 0.1. A value such as 1.0E10 has a negative scale, which the max below raises to 0.
		BigDecimal exact = new BigDecimal(Double.toString(value));
		for (int d = Math.max(exact.scale(), 0); d >= 0; d--) {
			// For example, 3.14159 with width 4 tries 3.14159, 3.1416 and 3.142, then returns
			// "3.14".
			String text = exact.setScale(d, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
			if (text.length() <= width)
				return text;
		}
		for (int d = width; d >= 0; d--) {
			// E notation keeps as many fraction digits as fit.
			String text = new DecimalFormat(d == 0 ? "0E0" : "0." + "#".repeat(d) + "E0", SYMBOLS).format(value);
			if (text.length() <= width)
				return text;
		}
		return "*".repeat(width);
	}

	private DecimalFormat decimalFormat(String pattern, int decimals) {
		// Each 0 of the pattern gets the decimals; e.g. "#,##0" with 2 becomes "#,##0.00". The
		// patterns here hold a single 0.
		String withDecimals = decimals == 0 ? pattern : pattern.replace("0", "0." + "0".repeat(decimals));
		if (isPercent())
			withDecimals = withDecimals + ";(" + withDecimals + ")";
		DecimalFormat format = new DecimalFormat(withDecimals, SYMBOLS);
		// HALF_UP instead of DecimalFormat's default HALF_EVEN, so 0.125 with two decimals gives
		// 0.13.
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format;
	}

	/**
	 * Reads a number written in any of these formats (commas, a dollar sign or a percent sign
	 * allowed) after leading blanks; "." reads as the missing value.
	 */
	public Object parseObject(String str, ParsePosition pos) {
		String text = str.substring(pos.getIndex()).trim();
		if (".".equals(text)) {
			pos.setIndex(str.length());
			return com.ralnoro.MissingValues.Dot;
		}
		boolean percent = text.endsWith("%");
		try {
			// Commas, dollar and percent signs are removed wherever they appear; empty text fails.
			double value = Double.parseDouble(text.replace(",", "").replace("$", "").replace("%", ""));
			pos.setIndex(str.length());
			// A trailing percent sign divides the value by 100, e.g. "5%" gives 0.05.
			return Double.valueOf(percent ? value / 100 : value);
		}
		catch (NumberFormatException e) {
			// On failure the index stays where it was and the error points at it.
			pos.setErrorIndex(pos.getIndex());
			return null;
		}
	}
}
