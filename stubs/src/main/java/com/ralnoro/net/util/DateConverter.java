// Stand-in for com.ralnoro.net.util.DateConverter of the maker's library, with only the members this project calls.
// The compute server stand-in hands out date-times as milliseconds since 1970-01-01 UTC, so that is the scale read here.
package com.ralnoro.net.util;

import java.util.Calendar;

public class DateConverter {

	/**
	 * Sets the calendar to the date-time the compute server gave.
	 */
	public static void corbaToJava(long dateTime, Calendar calendar) {
		calendar.setTimeInMillis(dateTime);
	}
}
