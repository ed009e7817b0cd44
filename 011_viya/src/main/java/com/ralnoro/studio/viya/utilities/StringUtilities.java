package com.ralnoro.studio.viya.utilities;

/**
 * String utilities.
 *
 */
public class StringUtilities
{
	/**
	 * Checks if a String value is either null or empty.
	 * @param val Value to check.
	 * @return True if the string is either null or empty, false if not.
	 */
	public static boolean isNullOrEmpty(String val)
	{
		// Whitespace only strings count as non-empty; no trimming is done here.
		return ((null == val) || (0 == val.length()));
	}
}
