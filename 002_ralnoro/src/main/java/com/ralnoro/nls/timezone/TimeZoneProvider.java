package com.ralnoro.nls.timezone;

import com.ibm.icu.util.TimeZone;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This is utility class for quick access to time zone list for 
 * specified date and locale.
 * 
 * <p>Example usage: </p>
 * <pre>
 *     <code>Map<String, TZData> timezones = TimeZoneProvider.getTimeZoneList();</code>
 *     <code>for (TZData timezone : timezones.values()) {</code>
 *     <code>    System.out.println(timezone.toString());</code>
 *     <code>}</code>
 * </pre>
 * <p>This code fragment gets time zones with default locale and current date.
 */
public class TimeZoneProvider {
    /**
     * Returns the current default time zone list for the current default locale
     * sorted by time zone offset. This method is equivalent to the following:
     *
     * <pre>    <code>getTimeZoneList(Locale.getDefault(), new Date());</code></pre>
     * @return the current default time zone list for the current default locale.
     *
     * @see java.util.Locale#getDefault
     * @see java.util.Date
     */
    public static Map<String, TZData> getTimeZoneList() {
        // Each call builds a fresh helper and reloads the bundle, so the list reflects the locale
        // and date at the moment of the call.
        TimeZoneHelper helper = new DateTimeZoneHelper(Locale.getDefault(), new Date());
        return helper.getTimeZoneList();
    }

    /**
     * Returns the time zone list for specified locale. It uses the
     * current date.
     *
     * @param locale the locale for the time zone list
     * @return the time zone list for specified locale.
     */
    public static Map<String, TZData> getTimeZoneList(Locale locale) {
        TimeZoneHelper helper = new DateTimeZoneHelper(locale, new Date());
        return helper.getTimeZoneList();
    }

    /**
     * Returns the time zone list for specified date. It uses current default
     * locale - <code>Locale.getDefault()</code>. 
     *
     * @param date the date for the time zone list
     * @return the time zone list for specified date.
     * @see java.util.Locale#getDefault
     */
    public static Map<String, TZData> getTimeZoneList(Date date) {
        TimeZoneHelper helper = new DateTimeZoneHelper(Locale.getDefault(), date);
        return helper.getTimeZoneList();
    }

    /**
     * Returns the time zone list for specified locale and date.
     * 
     * <p>The time zone IDs are read from the timezoneList resource bundle
     * for the specified locale.</p>
     *
     * <p>The localized time zone data depends
     * on the time zone data from ICU4J instead
     * of Java platform TimeZone.</p>
     *
     * @param locale the locale for the time zone list
     * @param date the date for the time zone list
     * @return specified locale, and date based time zone list.
     * @see com.ibm.icu.util.TimeZone
     */
    public static Map<String, TZData> getTimeZoneList(Locale locale, Date date) {
        // A null date is not rejected here; it fails with a NullPointerException only once the
        // first zone's offset or DST state is looked up.
        TimeZoneHelper helper = new DateTimeZoneHelper(locale, date);
        return helper.getTimeZoneList();
    }

    /**
     * Returns a raw time zone list for the current default locale sorted 
     * by time zone offset. This method uses raw offset of ICU4J time zone.
     *
     * <p>The time zone IDs are read from the timezoneList resource bundle
     * for the current default locale.</p>
     *
     * @return a raw time zone list for the current default locale.
     *
     * @see java.util.Locale#getDefault
     */
    public static Map<String, TZData> getRawTimeZoneList() {
        // Raw lists never apply daylight saving, so a zone's minute offset and names stay the same
        // all year.
        TimeZoneHelper helper = new RawTimeZoneHelper(Locale.getDefault());
        return helper.getTimeZoneList();
    }

    /**
     * Returns the raw time zone list for specified locale. This method uses
     * raw offset of ICU4J time zone.
     *
     * <p>The time zone IDs are read from the timezoneList resource bundle
     * for the specified locale.</p>
     *
     * <p>The localized time zone data depends on the time zone data from 
     * ICU4J instead of Java platform TimeZone.</p>
     *
     * @param locale the locale for the time zone list
     * @return specified locale based time zone list.
     */
    public static Map<String, TZData> getRawTimeZoneList(Locale locale) {
        TimeZoneHelper helper = new RawTimeZoneHelper(locale);
        return helper.getTimeZoneList();
    }

    /**
     * Inner class to support TimeZoneProvider
     * 
     */
    private static abstract class TimeZoneHelper {
        private final Locale locale;
        private final ResourceBundle bundle;
        private final MessageFormat displayFormat;

        protected TimeZoneHelper(Locale locale) {
            this.locale = locale;
            // Throws MissingResourceException when no bundle for the locale or its fallbacks
            // exists; both keys read below must be present as well.
            bundle = ResourceBundle.getBundle("com.ralnoro.nls.timezone.timezoneList", locale);
            String fmt = bundle.getString("timezoneListFormat.fmt");
            displayFormat = new MessageFormat(fmt);
        }

        private Map<String, TZData> getTimeZoneList() {
            String timezoneList = bundle.getString("timezoneList.lcl");
            // IDs are split on commas exactly, so spaces around a comma become part of the ID and
            // can make the lookup miss.
            String[] timezoneIds = timezoneList.split(",");
    
            List<TZData> timezones = new ArrayList<TZData>(timezoneIds.length);
            for (String timezoneId : timezoneIds) {
                TZData data = getTZData(timezoneId);
                if (data != null) {
                    timezones.add(data);
                }
            }
       
            // Collections.sort is stable, so zones with equal offsets keep their order from the
            // bundle. Subtracting is safe because minute offsets are at most a few thousand.
            Collections.sort(timezones, new Comparator<TZData>() {
                public int compare(TZData one, TZData two) {
                    return one.getMinuteOffset() - two.getMinuteOffset();
                }
            }); 

            // LinkedHashMap keeps the sorted order; a duplicate ID keeps the first position but
            // takes the last value put.
            Map<String, TZData> results = new LinkedHashMap<String, TZData>();
            for (TZData zone : timezones) {
                results.put(zone.getID(), zone);
            }

            return results;
        }

        protected abstract int getOffset(TimeZone zone);

        protected abstract boolean isDST(TimeZone zone);

        private TZData getTZData(String timezoneId) {
            // ICU returns its unknown zone rather than null for an unrecognised ID, so such
            // entries are still listed with a zero offset.
            TimeZone zone = TimeZone.getTimeZone(timezoneId);
            if (zone == null) {
                return null;
            }

            String displayName = zone.getDisplayName(isDST(zone), TimeZone.GENERIC_LOCATION, locale);
            String gmtOffset = zone.getDisplayName(isDST(zone), TimeZone.LONG_GMT, locale);
            // The formatted display fills {0} with the GMT offset string and {1} with the location
            // name from the bundle pattern.
            return new TZData(timezoneId, gmtOffset, getMinuteOffset(getOffset(zone)),
                    displayName, displayFormat.format(new Object[] {gmtOffset, displayName}));
        }

        private int getMinuteOffset(int offset) {
            // Integer division truncates; for example 19800000 ms gives 330 minutes, and -12600000
            // ms gives -210.
            return offset / (60 * 1000);
        }
    }

    private static class RawTimeZoneHelper extends TimeZoneHelper {
        RawTimeZoneHelper(Locale locale) {
            super(locale);
        }
       
        protected int getOffset(TimeZone zone) {
            return zone.getRawOffset();
        }
       
        protected boolean isDST(TimeZone zone) {
            return false;
        }
    }

    private static class DateTimeZoneHelper extends TimeZoneHelper {
        private final Date date;

        DateTimeZoneHelper(Locale locale, Date date) {
            super(locale);
            this.date = date;
        }
       
        protected int getOffset(TimeZone zone) {
            // Includes any daylight saving in effect at this instant, so the same zone can sort
            // differently for summer and winter dates.
            return zone.getOffset(date.getTime());
        }
       
        protected boolean isDST(TimeZone zone) {
            return zone.inDaylightTime(date);
        }
    }
}
