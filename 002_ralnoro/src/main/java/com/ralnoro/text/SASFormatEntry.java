package com.ralnoro.text;

import java.util.Locale;

/**
 * A format table entry that picks its pattern by width. Patterns given by resource name are read
 * from the locale tables of the entry's locale.
 */
abstract class SASFormatEntry extends TableEntry {

	protected SASFormatEntry(String format, String className) {
		super(format, className);
	}

	public abstract void addPattern(int min, int max, String pattern);

	public abstract void addPattern(int min, int max, String pattern, boolean defaultFormat);

	public abstract void addResourceString(int defaultSize, int max, String patternName, boolean defaultFormat);

	public abstract void addResourceString(int min, int max, int defaultSize, String[] resourceName);

	public abstract void addDatetimeResourceString(int defaultSize, int max, String patternName, boolean defaultFormat);

	public abstract void addDatetimeResourceString(String strMin, int max, String patternName, boolean defaultFormat);

	public abstract void addDatetimeResourceString(String minResourcesName, String maxResourcesName,
			String patternName, int w_width, boolean canHaveDecimal);

	public abstract void addDatetimeResourceString(int startPoint, int defaultSize, String[] patternName);

	public abstract void addDatetimeResourceString(int min, int max, int defaultSize, String[] patternName);

	/**
	 * Throws InvalidFormatException when the entry has no pattern for the width.
	 */
	public abstract String getPattern(String fmtName, int width) throws InvalidFormatException;

	public abstract String getPattern(String fmtName, int width, int w_width) throws InvalidFormatException;

	public abstract boolean isSupportDecimal(String fmtName, int width, int w_width) throws InvalidFormatException;

	/**
	 * @return the names this entry stands for
	 */
	abstract FormatDescription[] getFormatDescription();

	/**
	 * @return the locale table value of the key (a pattern, or with ".w" the width it needs), or
	 *         null when the table has no such key
	 */
	public String getString(String key) {
		// The table is looked up on each call, using the entry's locale or else the default
		// locale.
		return LocaleFormatTable.get(locale()).get(key);
	}

	/**
	 * @return the locale table value of a date or time key, as {@link #getString(String)}
	 */
	public String getDatetimeString(String key) {
		// Date and time keys come from the same table as other keys.
		return getString(key);
	}

	private Locale locale() {
		// A null format locale follows the default locale at the time of the call, so changing the
		// default changes later lookups.
		return getFormatLocale() == null ? Locale.getDefault() : getFormatLocale();
	}
}
