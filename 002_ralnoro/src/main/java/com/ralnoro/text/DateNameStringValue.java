package com.ralnoro.text;

import java.util.Locale;

/**
 * Date formats that write a date's names as a string. The day and month name formats (DOWNAME,
 * MONNAME, the EURDF and NLDATE name formats) are DateValue's own entries, so this class adds none
 * of its own.
 */
class DateNameStringValue extends DateValue {

	protected DateNameStringValue() {
	}

	static Object[] getDefinedFormats(Locale locale) {
		// A new empty array on every call, so changing it affects nothing.
		return new Object[0];
	}
}
