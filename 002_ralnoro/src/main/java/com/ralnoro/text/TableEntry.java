package com.ralnoro.text;

import java.util.Locale;

/**
 * An entry of the format table: the format name it stands for, the class that formats with it,
 * the widths it accepts and the locale of its patterns.
 */
abstract class TableEntry implements FormatDescription {

	/** The base name, e.g. DATE for "DATEw" or DATETIME for "DATETIMEw.d". */
	protected String baseFormat;

	private final String className;

	private final boolean decimalWidthSupported;

	/**
	 * Minimum starts above maximum, so an entry has no valid widths until both are set.
	 */
	private int minWidth = Integer.MAX_VALUE;

	private int maxWidth = 0;

	private Locale formatLocale;

	private boolean uniform;

	/**
	 * @param format the format as SAS documents it: the name followed by "w" or "w.d"
	 * @param className the SASFormat class that formats with this entry
	 */
	protected TableEntry(String format, String className) {
		// Only a name ending in "w.d" supports a decimal width.
		this.decimalWidthSupported = format.endsWith("w.d");
		// "DATETIMEw.d" gives DATETIME, "DATEw" gives DATE and "$w" gives "$". Any name ending in
		// w loses that w.
		this.baseFormat = decimalWidthSupported ? format.substring(0, format.length() - 3)
				: format.endsWith("w") ? format.substring(0, format.length() - 1) : format;
		this.className = className;
	}

	public String getBaseFormatName() {
		return baseFormat;
	}

	public String getClassName() {
		return className;
	}

	public boolean isDecimalWidthSupported() {
		return decimalWidthSupported;
	}

	public abstract int getDefaultWidth();

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * @return the locale of the entry's patterns, or null for the format's own locale
	 */
	public Locale getFormatLocale() {
		return formatLocale;
	}

	public void setFormatLocale(Locale formatLocale) {
		this.formatLocale = formatLocale;
	}

	/**
	 * @return true when the entry's patterns come from the locale (NL formats), so the text length
	 *         follows the locale rather than the default width
	 */
	public boolean isUniform() {
		return uniform;
	}

	public void setUniform(boolean uniform) {
		this.uniform = uniform;
	}
}
