package com.ralnoro.text;

/**
 * Describes one SAS format name that a format entry stands for.
 */
public interface FormatDescription {

	/**
	 * @return the base format name, without width and decimals (e.g. DATE)
	 */
	public String getBaseFormatName();
}
