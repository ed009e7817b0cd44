package com.ralnoro.text;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateTimePatternGenerator;
import com.ibm.icu.util.ULocale;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The locale tables the NL formats read by key: date and time patterns of a locale (from ICU, in
 * java.text.SimpleDateFormat letters, Q standing for the quarter), under "key.w" the width their
 * text needs, the order of day, month and year ("datestyle"), the date separator ("date_sep") and
 * the currency layout ("p_n").
 */
final class LocaleFormatTable {

	/** Keys of date/date-time styles of ICU: date style, time style (-1 for none). */
	private static final Object[][] STYLES = {
		{ "d_fmt_s", DateFormat.SHORT, -1 }, { "d_fmt_m", DateFormat.MEDIUM, -1 }, { "d_fmt", DateFormat.LONG, -1 },
		{ "d_fmt_l", DateFormat.FULL, -1 }, { "s", DateFormat.SHORT, -1 }, { "d", DateFormat.LONG, -1 },
		{ "d_t_fmt_s", DateFormat.SHORT, DateFormat.MEDIUM }, { "d_t_fmt_m", DateFormat.MEDIUM, DateFormat.MEDIUM },
		{ "d_t_fmt_l", DateFormat.LONG, DateFormat.MEDIUM }, { "d_t", DateFormat.LONG, DateFormat.MEDIUM },
		{ "d_t_s", DateFormat.SHORT, DateFormat.MEDIUM } };

	/** Keys of patterns ICU makes from a skeleton for the locale. */
	private static final String[][] SKELETONS = {
		{ "d_fmt_week", "yMMMMEEEEd" }, { "d_fmt_week_s", "yMMMEd" }, { "d_t_fmt_week", "yMMMMEEEEdjmmss" },
		{ "d_t_fmt_week_s", "yMMMEdjmmss" }, { "d_fmt_yymm", "yMMMM" }, { "d_fmt_yymm_s", "yMM" },
		{ "d_fmt_mmdd_s", "MMdd" }, { "d_fmt_yyqq", "yQQQQ" }, { "d_fmt_yyqq_s", "yQ" }, { "d_md", "MMMMd" },
		{ "d_md_s", "MMdd" }, { "d_y", "y" }, { "d_y_s", "yy" }, { "d_ym", "yMMMM" }, { "d_ym_s", "yMM" },
		{ "d_yq", "yQQQQ" }, { "d_yq_s", "yQQQ" }, { "t", "jmmss" },
		{ "t_z", "jmmssz" }, { "d_t_z", "yMMMMdjmmssz" }, { "d_t_wkz", "yMMMMEEEEdjmmssz" },
		{ "d_t_ap", "yMMMMdhmmssa" }, { "d_t_ap_s", "yMdhmmssa" } };

	/**
	 * One table per locale, built on first use; computeIfAbsent builds each one at most once, even
	 * under concurrent access. values is filled only in the constructor and is only read
	 * afterwards.
	 */
	private static final Map<Locale, LocaleFormatTable> tables = new ConcurrentHashMap<Locale, LocaleFormatTable>();

	private final Map<String, String> values = new HashMap<String, String>();

	static LocaleFormatTable get(Locale locale) {
		return tables.computeIfAbsent(locale, LocaleFormatTable::new);
	}

	/**
	 * @return the value of the key, or null when the table has none
	 */
	String get(String key) {
		return values.get(key);
	}

	private LocaleFormatTable(Locale locale) {
		ULocale ulocale = ULocale.forLocale(locale);
		for (Object[] style : STYLES) {
			// -1 selects a date-only pattern; any other value combines the date and time styles.
			int time = ((Integer) style[2]).intValue();
			DateFormat format = time < 0 ? DateFormat.getDateInstance(((Integer) style[1]).intValue(), ulocale)
					: DateFormat.getDateTimeInstance(((Integer) style[1]).intValue(), time, ulocale);
			put((String) style[0], ((com.ibm.icu.text.SimpleDateFormat) format).toPattern(), locale);
		}
		DateTimePatternGenerator generator = DateTimePatternGenerator.getInstance(ulocale);
		// j in a skeleton asks for the locale's preferred hour cycle, 12 or 24 hours.
		for (String[] skeleton : SKELETONS)
			put(skeleton[0], generator.getBestPattern(skeleton[1]), locale);
		// ICU cannot make week-of-year patterns from a skeleton: the ISO notation is used
		put("d_yw", "YYYY 'W'ww", locale);
		put("d_yw_s", "YY'W'ww", locale);

		// Relies on "s" having been put by the STYLES loop, so the derivations below must stay
		// after it.
		String shortDate = values.get("s");
		StringBuilder style = new StringBuilder();
		String separator = null;
		boolean quoted = false;
		// Example: "M/d/yy" gives datestyle "MDY" and date_sep "/". Quoted text and repeated
		// letters are skipped, and only the first non-letter after a field counts.
		for (char c : shortDate.toCharArray()) {
			if (c == '\'')
				quoted = !quoted;
			else if (!quoted && "yMd".indexOf(c) >= 0 && style.indexOf(String.valueOf(Character.toUpperCase(c))) < 0)
				style.append(Character.toUpperCase(c));
			else if (!quoted && !Character.isLetter(c) && separator == null && style.length() > 0)
				separator = String.valueOf(c);
		}
		values.put("datestyle", style.toString());
		// A pattern without a separator stores "", never null.
		values.put("date_sep", separator == null ? "" : separator);

		DecimalFormat currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
		String currency = currencyFormat.getPositivePrefix() + "#" + currencyFormat.getPositiveSuffix();
		boolean symbolFirst = currency.indexOf('#') > 0;
		boolean space = currency.replace('\u00a0', ' ').indexOf(' ') >= 0;
		values.put("p_n", String.valueOf((symbolFirst ? 5 : 0) + (space ? 10 : 0)));
	}

	/** Keeps the pattern in SimpleDateFormat letters, and under key.w the width of its longest text. */
	private void put(String key, String icuPattern, Locale locale) {
		// Only the converted pattern is stored, so readers never see ICU-only letters.
		String pattern = toJavaPattern(icuPattern);
		values.put(key, pattern);
		int width = 0;
		// Days 22 to 28 of every month cover all weekday and month names. 22:59:59 gives two-digit
		// hour, minute and second.
		Calendar calendar = new GregorianCalendar(2000, Calendar.JANUARY, 22, 22, 59, 59);
		for (int month = 0; month < 12; month++) {
			for (int day = 22; day <= 28; day++) {
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				// SimpleDateFormat has no Q letter, so the pattern first goes through quarter with
				// the month's quarter; month index 4 (May) gives 2.
				String text = new SimpleDateFormat(SASDateTimeFormat.quarter(pattern, month / 3 + 1, locale), locale)
						.format(calendar.getTime());
				// The width counts chars of the longest sample, not display columns.
				width = Math.max(width, text.length());
			}
		}
		values.put(key + ".w", String.valueOf(width));
	}

	/**
	 * ICU pattern letters that java.text.SimpleDateFormat lacks become the nearest it has: stand-alone
	 * month and day (L, c, e) the format ones, day periods (B, b) am/pm, time zone names z, and a
	 * year of 1 or 3 letters yyyy.
	 */
	private static String toJavaPattern(String icu) {
		StringBuilder out = new StringBuilder();
		boolean quoted = false;
		// i advances by whole runs of one letter, so a run such as yyyy is mapped as a unit.
		for (int i = 0; i < icu.length();) {
			char c = icu.charAt(i);
			int n = 1;
			// Inside quotes no runs are gathered, so quoted text is copied one char at a time.
			while (i + n < icu.length() && icu.charAt(i + n) == c && !quoted && Character.isLetter(c))
				n++;
			i += n;
			// A doubled quote '' toggles twice and comes out unchanged as ''.
			if (c == '\'')
				quoted = !quoted;
			if (quoted || !Character.isLetter(c)) {
				out.append(c);
				continue;
			}
			String run = String.valueOf(c).repeat(n);
			// Examples: y and yyy become yyyy, and yy stays yy. u becomes y, because
			// SimpleDateFormat reads u as the day of the week. Numeric c or e runs become that u,
			// and q becomes Q for quarter to handle.
			if (c == 'y' || c == 'u' || c == 'Y')
				run = String.valueOf(c == 'Y' ? 'Y' : 'y').repeat(n == 2 ? 2 : 4);
			else if (c == 'L')
				run = "M".repeat(n);
			else if (c == 'c' || c == 'e')
				run = n >= 3 ? "E".repeat(n) : "u";
			else if (c == 'B' || c == 'b')
				run = "a";
			else if (c == 'q')
				run = "Q".repeat(n);
			else if ("vVOx".indexOf(c) >= 0)
				run = "z";
			out.append(run);
		}
		return out.toString();
	}
}
