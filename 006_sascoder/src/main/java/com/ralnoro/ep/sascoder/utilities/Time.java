/*
 * Provides duration constants expressed in seconds, with ms holding the number of milliseconds in
 * a second, plus two conversions from seconds. Month counts 30 days (30 × 86400) and Year counts
 * 365 days.
 */
package com.ralnoro.ep.sascoder.utilities;

public class Time
{

	public static final int Milliseconds = 1000;
	public static final int ms = 1000;
	public static final int Second = 1;
	public static final int Seconds = 1;
	public static final int s = 1;
	public static final int Minute = 60;
	public static final int Minutes = 60;
	public static final int m = 60;
	public static final int Hour = 3600;
	public static final int Hours = 3600;
	public static final int h = 3600;
	public static final int Day = 86400;
	public static final int Days = 86400;
	public static final int d = 86400;
	public static final int Week = 604800;
	public static final int Month = 2592000;
	public static final int Year = 31536000;

	private Time()
	{

	}
	/**
	 * Converts seconds to milliseconds, so ToMS(5) is 5000.
	 */
	public static long ToMS(long val)
	{
		return val * ms;
	}

	/**
	 * Integer division truncates, so ToMin(119) is 1.
	 */
	public static int ToMin(int val)
	{
		return val / Minute;
	}
}
