package com.ralnoro.text;

import java.util.Locale;

/**
 * The settings of a format instance whose entry picks a pattern by width: the pattern for the
 * width and the decimal width. A width of 0 or less takes the entry's default width.
 */
class SASFormatInfo extends Info {

	private final int dValue;

	private final String pattern;

	private final boolean decimalWidthSupported;

	/**
	 * @throws InvalidFormatException when the entry has no pattern for the width
	 */
	SASFormatInfo(SASFormatEntry entry, String baseFormat, int width, int decimalWidth)
			throws InvalidFormatException {
		// Info stores the width used here, so the pattern lookups below must read this.width, not
		// the width argument.
		super(entry, baseFormat, width > 0 ? width : entry.getDefaultWidth());
		// A negative decimal width, such as -1 for none, is stored as 0.
		this.dValue = Math.max(decimalWidth, 0);
		// Only entries named with w.d pass the decimal width to the pattern lookup.
		if (entry.isDecimalWidthSupported()) {
			this.pattern = entry.getPattern(baseFormat, this.width, dValue);
			this.decimalWidthSupported = entry.isSupportDecimal(baseFormat, this.width, dValue);
		}
		else {
			this.pattern = entry.getPattern(baseFormat, this.width);
			// Without w.d in the name, a decimal width is kept but never reported as supported.
			this.decimalWidthSupported = false;
		}
	}

	public SASFormatEntry getEntry() {
		return (SASFormatEntry) entry;
	}

	/**
	 * @return the pattern for the width; null for a format that formats without one
	 */
	public String getPattern() {
		return pattern;
	}

	public boolean isPattern() {
		return pattern != null;
	}

	public int getDValue() {
		return dValue;
	}

	public boolean isDecimalWidthSupported() {
		return decimalWidthSupported;
	}

	public int getDefaultWidth() {
		return entry.getDefaultWidth();
	}

	/**
	 * @return the locale of the entry's patterns, or the default locale when the entry has none
	 */
	public Locale getFormatLocale() {
		// Same fallback as SASFormatEntry, so the patterns and the formatter use one locale.
		return entry.getFormatLocale() == null ? Locale.getDefault() : entry.getFormatLocale();
	}
}
