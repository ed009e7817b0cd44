package com.ralnoro.text;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.util.ULocale;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.IsoFields;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the SAS date and datetime formats. A SAS date counts days from 1 January 1960 and a SAS
 * datetime seconds from midnight of that day, both read in the format's time zone on the
 * proleptic Gregorian calendar. The entry's pattern for the width is a SimpleDateFormat pattern in
 * which Q stands for the quarter and the literal xx of the WEEK formats for the week number.
 */
abstract class SASDateTimeFormat extends SASFormat {

	/**
	 * From 1960-01-01 to 1970-01-01 is ten years with three leap years (1960, 1964, 1968): 3650 +
	 * 3 = 3653 days.
	 */
	private static final long DAYS_1960_TO_1970 = 3653;

	private static final long SECONDS_PER_DAY = 86400;

	protected SASFormatInfo info;

	protected SimpleDateFormat formatter;

	protected Date date = new Date();

	protected FieldPosition position = new FieldPosition(0);

	private TimeZone timeZone = timezone;

	/**
	 * @return the entries of the date and datetime formats for the locale
	 */
	static Object[] getSupportedFormats(Locale locale) {
		Object[] dates = DateValue.getDefinedFormats(locale);
		Object[] dateTimes = DateTimeValue.getDefinedFormats(locale);
		Object[] all = new Object[dates.length + dateTimes.length];
		System.arraycopy(dates, 0, all, 0, dates.length);
		System.arraycopy(dateTimes, 0, all, dates.length, dateTimes.length);
		return all;
	}

	public abstract StringBuffer format(double value);

	public abstract StringBuffer format(Date value);

	public abstract double convertFromJavaDate(long javaDate);

	public abstract long convertToJavaDate(double value);

	/**
	 * Formats a SAS value (a Number), a java.util.Date or a missing value.
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		StringBuffer missing = super.format(obj, toAppendTo, pos);
		if (missing != null)
			return missing;
		if (obj instanceof Date)
			return toAppendTo.append(format((Date) obj));
		// Any other type, such as a String, is rejected rather than parsed.
		if (!(obj instanceof Number))
			throw new IllegalArgumentException("Cannot format " + obj + " as a date");
		return toAppendTo.append(format(((Number) obj).doubleValue()));
	}

	/**
	 * Reads text written with the format's pattern, after leading blanks, as a SAS value (Double);
	 * null, with the error index set, when it does not match.
	 */
	public Object parseObject(String str, ParsePosition pos) {
		int start = pos.getIndex();
		// Only blanks are skipped; a leading tab makes the parse fail.
		while (start < str.length() && str.charAt(start) == ' ')
			start++;
		ParsePosition at = new ParsePosition(start);
		// The formatter is non-lenient, so out-of-range fields such as 31 February fail instead of
		// rolling over.
		Date parsed = formatter.parse(str, at);
		if (parsed == null) {
			pos.setErrorIndex(at.getErrorIndex());
			return null;
		}
		// The index moves only past the matched text; anything after it is left for the caller.
		pos.setIndex(at.getIndex());
		return Double.valueOf(convertFromJavaDate(parsed.getTime()));
	}

	protected void init() {
		info = (SASFormatInfo) formatInfo;
		// SimpleDateFormat rejects an unquoted Q, so every Q run must be replaced with quoted text
		// before the pattern is applied.
		formatter = new SimpleDateFormat(info.isPattern() ? quarter(info.getPattern(), 1, info.getFormatLocale()) : "",
				new java.text.DateFormatSymbols(info.getFormatLocale()));
		formatter.setLenient(false);
		// This must run before initCalendar, which builds the calendar from the time zone set
		// here.
		setTimeZone(timezone);
		initCalendar();
	}

	/**
	 * Gives the formatter a proleptic Gregorian calendar in the time zone, with the weeks of the
	 * format locale.
	 */
	protected void initCalendar() {
		GregorianCalendar calendar = new GregorianCalendar(timeZone, info.getFormatLocale());
		// With the change date at the earliest instant, every date is Gregorian, as in the
		// java.time conversions; dates before 1582 are not switched to Julian.
		calendar.setGregorianChange(new Date(Long.MIN_VALUE));
		calendar.setLenient(false);
		// The formatter now takes its time zone from this calendar.
		formatter.setCalendar(calendar);
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
		if (formatter != null)
			formatter.setTimeZone(timeZone);
	}

	protected static double javaDateToSASDate(long javaDate, TimeZone zone) {
		// Takes the local date of the instant in the zone. For example, 1970-01-01 local gives 0 +
		// 3653 = 3653. The result is always a whole number.
		return Instant.ofEpochMilli(javaDate).atZone(zone.toZoneId()).toLocalDate().toEpochDay() + DAYS_1960_TO_1970;
	}

	protected static long SASDateToJavaDate(double sasDate, TimeZone zone) {
		// The floor discards the time of day and rounds negative values downward; e.g. -0.5 gives
		// day -1, 31 December 1959.
		return LocalDate.ofEpochDay((long) Math.floor(sasDate) - DAYS_1960_TO_1970).atStartOfDay(zone.toZoneId())
				.toInstant().toEpochMilli();
	}

	protected static double javaDateToSASDateTime(long javaDate, TimeZone zone) {
		LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(javaDate), zone.toZoneId());
		// The local wall-clock time is read as if it were UTC, so the value counts local seconds.
		// For example, 1960-01-01T00:00 local gives -315619200 + 3653 × 86400 = 0.
		return time.toEpochSecond(ZoneOffset.UTC) + DAYS_1960_TO_1970 * SECONDS_PER_DAY + time.getNano() / 1e9;
	}

	protected static long SASDateTimeToJavaDate(double sasDateTime, TimeZone zone) {
		// Rounds to whole milliseconds. floorDiv and floorMod keep the split right before 1970,
		// e.g. -1500 ms becomes second -2 plus 500 ms.
		long millis = Math.round((sasDateTime - DAYS_1960_TO_1970 * SECONDS_PER_DAY) * 1000);
		return LocalDateTime.ofEpochSecond(Math.floorDiv(millis, 1000), Math.floorMod(millis, 1000) * 1000000,
				ZoneOffset.UTC).atZone(zone.toZoneId()).toInstant().toEpochMilli();
	}

	/**
	 * @return null when the value is within the SAS date or datetime range, else asterisks filling
	 *         the width, as SAS writes a value it cannot format
	 */
	protected StringBuffer checkSASDateLimits(double value) {
		if (isDateInLimits(value))
			return null;
		StringBuffer stars = new StringBuffer();
		// One asterisk per column; a width of 0 gives an empty result.
		for (int i = 0; i < info.getWidth(); i++)
			stars.append('*');
		return stars;
	}

	/**
	 * @return the length of the longest text the pattern gives in the locale over all values of
	 *         the calendar field (e.g. Calendar.MONTH for month names)
	 */
	static int checkWidth(Locale locale, String pattern, int field) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		// A fixed date keeps the result independent of today's date; the year 2000 is a leap year.
		Calendar calendar = new GregorianCalendar(2000, Calendar.JANUARY, 1);
		int width = 0;
		for (int value = calendar.getActualMinimum(field); value <= calendar.getActualMaximum(field); value++) {
			calendar.set(field, value);
			width = Math.max(width, format.format(calendar.getTime()).length());
		}
		return width;
	}

	/**
	 * The text of the date with the formatter's pattern. Month abbreviations of patterns without
	 * blanks (DATE, MONYY, DATETIME...) are written in upper case, as SAS does, and so is all text
	 * when upperCase is true.
	 */
	protected StringBuffer formatValue(long javaDate, boolean upperCase) {
		date.setTime(javaDate);
		StringBuffer text = formatter.format(date, new StringBuffer(), position);
		String pattern = formatter.toPattern();
		// Upper case is applied to the whole text, not just the month. For example, ddMMMyyyy
		// writes 01JAN2000, while a pattern with MMMM or a blank keeps the locale's case.
		if (upperCase || (pattern.contains("MMM") && !pattern.contains("MMMM") && pattern.indexOf(' ') < 0))
			return new StringBuffer(text.toString().toUpperCase(info.getFormatLocale()));
		return text;
	}

	/**
	 * The text with the width's pattern or, when that is longer than the width, the longest text of
	 * the entry's other patterns that fits.
	 */
	protected StringBuffer formatbest(long javaDate) {
		StringBuffer best = formatValue(javaDate, false);
		int width = info.getWidth();
		if (best.length() <= width)
			return best;
		String own = formatter.toPattern();
		for (String pattern : ((SingleEntry) info.getEntry()).getPatterns()) {
			if (pattern == null)
				continue;
			formatter.applyPattern(quarter(pattern, 1, info.getFormatLocale()));
			StringBuffer text = formatValue(javaDate, false);
			// The first fitting text is kept, and a later one replaces it only if it is longer;
			// equal lengths keep the earlier one.
			if (text.length() <= width && (best.length() > width || text.length() > best.length()))
				best = text;
		}
		// The formatter is shared across calls, so the width's own pattern must be restored.
		formatter.applyPattern(own);
		return best;
	}

	/**
	 * The text of the width's pattern with the quarter of the date in place of Q.
	 */
	protected StringBuffer formatValueWithQuarter(long javaDate, boolean upperCase) {
		date.setTime(javaDate);
		Calendar calendar = formatter.getCalendar();
		calendar.setTime(date);
		String own = formatter.toPattern();
		// MONTH is zero-based, so August (7) gives 7 / 3 + 1 = 3.
		formatter.applyPattern(quarter(info.getPattern(), calendar.get(Calendar.MONTH) / 3 + 1, info.getFormatLocale()));
		StringBuffer text = formatValue(javaDate, upperCase);
		// Restores the pattern with the Q placeholders so the next call sees it unchanged.
		formatter.applyPattern(own);
		return text;
	}

	/**
	 * Year and quarter in the order of the locale's date style, which the pattern already has.
	 */
	protected StringBuffer qtr_order(long javaDate, boolean upperCase) {
		return formatValueWithQuarter(javaDate, upperCase);
	}

	/**
	 * Year and week, with the weeks of the format locale (first day, minimal days of week 1).
	 */
	protected StringBuffer formatValueWithWeek(long javaDate) {
		return formatValue(javaDate, false);
	}

	/**
	 * @return the day of the week as a number, 1 for the first day of the week of the format locale
	 */
	protected StringBuffer getDayofWeek(long javaDate) {
		date.setTime(javaDate);
		Calendar calendar = formatter.getCalendar();
		calendar.setTime(date);
		// With Monday (2) as the first day, Sunday (1) gives (1 - 2 + 7) % 7 + 1 = 7 and Monday
		// gives 1.
		return new StringBuffer().append((calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7 + 1);
	}

	/**
	 * Puts the week of the year in place of xx in str: weeks start on Sunday (sundayStart) or
	 * Monday, the first such day starts week 1 and the days before it are week 0. With withDay the
	 * day of the week (01 for the first) follows when the width has room for it.
	 */
	protected void getWeekNumber(long javaDate, boolean sundayStart, StringBuffer str, int width, boolean withDay) {
		LocalDate day = localDate(javaDate);
		// Counts days since the start of the week: with a Sunday start, Sunday is 0 and Saturday
		// is 6; otherwise Monday is 0 and Sunday is 6.
		int weekday = sundayStart ? day.getDayOfWeek().getValue() % 7 : day.getDayOfWeek().getValue() - 1;
		// If 1 January is a Wednesday and weeks start on Monday, 1 January gives (0 + 7 - 2) / 7 =
		// 0, and Monday 6 January gives (5 + 7) / 7 = 1.
		fillWeek(str, (day.getDayOfYear() - 1 + 7 - weekday) / 7, weekday + 1, width, withDay);
	}

	/**
	 * Puts the ISO 8601 week in place of xx in str, and the ISO week year in place of the year when
	 * they differ; with withDay the ISO day of the week follows when the width has room for it.
	 */
	protected void getISOWeekNumber(long javaDate, StringBuffer str, int width, boolean withDay) {
		LocalDate day = localDate(javaDate);
		int weekYear = day.get(IsoFields.WEEK_BASED_YEAR);
		if (weekYear != day.getYear()) {
			String year = String.valueOf(day.getYear());
			// For example, Monday 30 December 2024 is ISO week 1 of 2025, so "2024Wxx" becomes
			// "2025W01". Only the first occurrence of the year is replaced.
			int at = str.indexOf(year);
			if (at >= 0)
				str.replace(at, at + 4, String.valueOf(weekYear));
			else if ((at = str.indexOf(year.substring(2))) >= 0)
				str.replace(at, at + 2, String.valueOf(weekYear).substring(2));
		}
		fillWeek(str, day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), day.getDayOfWeek().getValue(), width, withDay);
	}

	private static void fillWeek(StringBuffer str, int week, int dayNumber, int width, boolean withDay) {
		int at = str.indexOf("xx");
		if (at >= 0)
			str.replace(at, at + 2, week < 10 ? "0" + week : String.valueOf(week));
		// Appended as '0' plus the day number 1 to 7, and only when both characters fit within the
		// width.
		if (withDay && str.length() + 2 <= width)
			str.append('0').append(dayNumber);
	}

	private LocalDate localDate(long javaDate) {
		// Uses the same zone as the conversions, so the week agrees with the SAS date.
		return Instant.ofEpochMilli(javaDate).atZone(timeZone.toZoneId()).toLocalDate();
	}

	protected void insertTrailingZeros(StringBuffer str, int count) {
		for (int i = 0; i < count; i++)
			str.append('0');
	}

	/**
	 * @return the pattern with the quarter as quoted text in place of each run of Q outside quotes:
	 *         Q the number, QQ two digits, QQQ and QQQQ the locale's short and long quarter name
	 */
	static String quarter(String pattern, int quarter, Locale locale) {
		StringBuilder out = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// The quote itself is copied. A doubled quote toggles twice, so quoted state stays
			// correct.
			if (c == '\'')
				quoted = !quoted;
			if (quoted || c != 'Q') {
				out.append(c);
				continue;
			}
			int n = 1;
			// A whole run of Q is consumed as one field.
			while (i + n < pattern.length() && pattern.charAt(i + n) == 'Q')
				n++;
			i += n - 1;
			// QQ puts a 0 before the quarter, e.g. "03". Three Q give the abbreviated name, and
			// four or more give the wide name.
			String text = n == 1 ? String.valueOf(quarter) : n == 2 ? "0" + quarter
					: new DateFormatSymbols(ULocale.forLocale(locale)).getQuarters(DateFormatSymbols.FORMAT,
							n == 3 ? DateFormatSymbols.ABBREVIATED : DateFormatSymbols.WIDE)[quarter - 1];
			// Quotes inside the quarter name are doubled, so a name containing an apostrophe stays
			// literal.
			out.append('\'').append(text.replace("'", "''")).append('\'');
		}
		return out.toString();
	}
}
