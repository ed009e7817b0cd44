package com.ralnoro.text;

import java.util.Locale;

/**
 * A SAS format: a base name with a width and a decimal width, used in a locale.
 */
public interface SASFormatInterface {

	/**
	 * The name without width or decimal width, such as DATE.
	 */
	public String getBaseFormatName();

	public int getWidth();

	/**
	 * @return the decimal width, or -1 when the format has no decimal part
	 */
	public int getDecimalWidth();

	public Locale getLocale();
}
