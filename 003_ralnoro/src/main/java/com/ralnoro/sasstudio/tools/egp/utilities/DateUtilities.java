/*
 * Turns a prompt's default value token into macro-ready start and end expressions plus a
 * translated label, for date, week, quarter, month, year, time and timestamp prompts. The public
 * entry point copies the value and tag into a DateMacroVariableRepresentations object, hands it to
 * one bounds method chosen by the date type, then asks generateCalendarValueString for a label
 * from the resource bundle. Relative tokens such as "M-1", "D0D-1Y" or "t-5m" become
 * %sysfunc/intnx macro text that is evaluated later, while literal dates and times are formatted
 * here with Calendar and SimpleDateFormat. The bounds methods pass results only through the
 * setters of the object handed to them, and every method is static with no shared mutable state.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.prompts.DefaultValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Every member is static and the only field is the logger.
 */
public class DateUtilities
{

    /**
     * Used only by getYearBounds, to record a debug message when a year offset fails to parse.
     */
    private static final Logger _logger = Logger.getLogger(DateUtilities.class);
    /**
     * populateDateMacroVariableRepresentations - provides the user with a daterange based on
     * provided criterias (month, year, etc.)
     * 
     * @param bundle
     *            - language dependent resources
     * @param locale
     *            - locale for the calendar label
     * @param value
     *            - DefaultValue contains the value and tag (value calendar is being described)
     * @param dateType
     *            - type of date (DATE, WEEK, QUARTER, MONTH, YEAR, TIME, TIMESTAMP)
     * @return DateMacroVariableRepresentations (contains the beginning date, ending date)
     */
    public static DateMacroVariableRepresentations populateDateMacroVariableRepresentations(
            ResourceBundle bundle, Locale locale, DefaultValue value, String dateType)
    {

        // A new result object for each call; the bounds methods below fill its begin, end and rel
        // through setters.
        DateMacroVariableRepresentations dmvr = new DateMacroVariableRepresentations();

        // Set the value and tag name for dmvr.
        dmvr.setValue(value);
        // The tag must be non-null, since equalsIgnoreCase is called on it in the check below.
        String tag = value.getTag();
        dmvr.setTag(tag);

        // Special and missing values have no calendar meaning, so they return with only value and
        // tag set and no begin, end, label or rel. Otherwise one bounds method is picked by
        // dateType, compared without case; an empty dateType is treated like DATE, and an
        // unrecognised type computes no bounds but still gets a label below.
        if (tag.equalsIgnoreCase("SpecialValue") || tag.equalsIgnoreCase("MissingValue"))
            return dmvr;

        // Based on the date type, we will set beginning and ending dates as well.
        // Date, Quarter, Month, Year
        if (dateType.equalsIgnoreCase("DATE") || dateType.length() == 0)
            getDayBounds(dmvr);
        else if (dateType.equalsIgnoreCase("WEEK"))
            getWeekBounds(dmvr);
        else if (dateType.equalsIgnoreCase("QUARTER"))
            getQuarterBounds(dmvr);
        else if (dateType.equalsIgnoreCase("MONTH"))
            getMonthBounds(dmvr);
        else if (dateType.equalsIgnoreCase("YEAR"))
            getYearBounds(dmvr);
        else if (dateType.equalsIgnoreCase("TIME"))
            getTimeBounds(dmvr);
        else if (dateType.equalsIgnoreCase("TIMESTAMP"))
            getTimestampBounds(dmvr);

        // if the value is a calendar value, get the internationalized value
        // string.
        String tvs = generateCalendarValueString(bundle, locale, value, dateType);
        // Order matters here: getTimeBounds and getTimestampBounds have already set rel, and when
        // a translated label exists rel is set again to the raw token. For example "t-5m" under
        // TIME gets the NMinutesAgo.txt text with 5 as its label and "t-5m" as rel.
        if (tvs.length() > 0)
        {
            dmvr.setRel(value.getValue());
            dmvr.setLabel(tvs);
        }
        else
        {
            // No translated label applies, as for a literal date under DATE, so the raw token is
            // shown; rel keeps whatever the bounds method left, which is empty for literal times
            // and timestamps.
            dmvr.setLabel(value.getValue());
        }

        return dmvr;
    }

    /**
     * getYearBounds - sets the year date range for the calendar value being described
     * 
     * @param dmvr
     *            macro variable representation object
     */
    private static void getYearBounds(DateMacroVariableRepresentations dmvr)
    {
        // The token is either a relative form such as "Y-2" or a plain year such as "2015"; a
        // token containing a space is skipped and begin and end are left untouched.
        String yearToken = dmvr.getValue().getValue();

        String start = "";
        String end = "";

        // look for non-calendar values
        boolean nonCalValue = (yearToken.indexOf(" ") > -1) ? true : false;
        if (!nonCalValue)
        {
            // Relative form: "Y-2".split("Y") yields ["", "-2"], so parts[1] is the offset and the
            // expressions become intnx(Year, date(), -2, b) and the same with e, the first and
            // last day of the year two back, as DATE9 text.
            if (yearToken.startsWith("Y"))
            {
                String[] parts = yearToken.split("Y");
                int numYears = 0;
                if (parts.length == 2)
                {
                    try
                    {
                        numYears = new Integer(parts[1]).intValue();
                        start =
                                "%sysfunc(intnx(Year, %sysfunc(date()), " + numYears
                                        + ", b), DATE9.)";
                        end =
                                "%sysfunc(intnx(Year, %sysfunc(date()), " + numYears
                                        + ", e), DATE9.)";
                    }
                    catch (Exception e)
                    {
                        // A non-numeric offset is logged at debug level, and begin and end are
                        // then stored as empty strings.
                        _logger.debug("Unable to.", e);
                    }
                }
            }
            else
            {
                // Absolute year: MDY(1,1,year) anchors January 1 of that year and intnx with
                // offset 0 gives its first and last day; the year text is spliced into the macro
                // as given.
                start =
                        "%sysfunc(intnx(Year, %sysfunc(MDY(1,1," + yearToken + ")), 0, b), DATE9.)";
                end =
                        "%sysfunc(intnx(Year, %sysfunc(MDY(1,1," + yearToken + ")), 0, e), DATE9.)";
            }

            // Reached for every token without a space, so a "Y" token that does not split into
            // exactly two pieces stores empty begin and end.
            dmvr.setBegin(start);
            dmvr.setEnd(end);
        }

    }

    /**
     * getTimeBounds - sets the time range for the calendar value being described
     * 
     * @param dmvr
     *            macro variable representation object
     */
    private static void getTimeBounds(DateMacroVariableRepresentations dmvr)
    {
        // Time tokens are fixed forms such as "t0m", "H0H" or "t0mEH", relative offsets such as
        // "t-5m", "t2H", "m1m" or "H-1H", or a literal clock time such as "14:30:00Z"; only begin
        // and rel are set, never end.
        String timeToken = dmvr.getValue().getValue();

        String timeValue = "";
        // rel starts as the raw token and is cleared only for literal clock times, which have no
        // relative form.
        String rel = timeToken;

        // An empty token sets nothing; substring below requires a token of at least two
        // characters.
        if (timeToken.length() == 0)
            return;

        // Strips the first and last character to get the numeric offset: "t-5m" gives "-5" and
        // "H1H" gives "1".
        String timeVal = timeToken.substring(1, timeToken.length() - 1);
        // For tokens without a number in the middle, such as "t0mEH" or "14:30:00", parsing fails,
        // the exception is swallowed and val stays 0. The fixed tokens tested next come before the
        // generic prefix rules because several of them also start with "t", "m" or "H" and would
        // otherwise be read as offsets.
        int val = 0;
        try
        {
            val = new Integer(timeVal).intValue();
        }
        catch (Exception e)
        {
        }

        // get the appropriate time macro code based on the time token.
        if (timeToken.equalsIgnoreCase("t0m"))
            timeValue = "%sysfunc(time(), time8.0)";
        else if (timeToken.equalsIgnoreCase("H0H") || timeToken.equalsIgnoreCase("t0mBH"))
            timeValue = "%sysfunc(intnx(hour, %sysfunc(time()), 0, b), time8.0)";
        else if (timeToken.equalsIgnoreCase("m0m"))
            timeValue = "%sysfunc(intnx(minute, %sysfunc(time()), 0, b), time8.0)";
        else if (timeToken.equalsIgnoreCase("H-1H") || timeToken.equalsIgnoreCase("t-1HBH"))
            timeValue = "%sysfunc(timepart(%sysfunc(intnx(dthour,%sysfunc(time()), -1))), time8.0)";
        else if (timeToken.equalsIgnoreCase("H1H"))
            timeValue =
                    "%sysfunc(timepart(%sysfunc(intnx(dthour, %sysfunc(time()), 1))), time8.0)";
        else if (timeToken.equalsIgnoreCase("m-1m") || timeToken.equalsIgnoreCase("t-1mBM"))
            timeValue =
                "%sysfunc(timepart(%sysfunc(intnx(dtminute, %sysfunc(time()), -1))), time8.0);";
        else if (timeToken.equalsIgnoreCase("m1m"))
            timeValue =
                    "%sysfunc(timepart(%sysfunc(intnx(dtminute, %sysfunc(time()), 1))), time8.0)";

        else if (timeToken.equalsIgnoreCase("t0mEH"))
        {
            // End of the current hour: the hour interval aligned to its end (e), shown as hh:mm:ss
            // through time8.0.
            timeValue = "%sysfunc(intnx(hour, %sysfunc(time()), 0, e), time8.0)";
        }
        else if (timeToken.equalsIgnoreCase("t-1mEm"))
        {
            // End of the previous minute: the minute interval shifted by -1 and aligned to its
            // end.
            timeValue = "%sysfunc(intnx(minute, %sysfunc(time()), -1, e), time8.0)";
        }

        // relative values in minutes (6m) or hours (6H)
        else if (timeToken.startsWith("t"))
        {
            // Relative minutes: "t-5m" yields intnx(dtsecond, time(), -5*60), the current time
            // moved back 300 seconds; the product is written into the macro text, not computed in
            // Java.
            if (timeToken.endsWith("m"))
            {
                timeValue =
                        "%sysfunc(timepart(%sysfunc(intnx(dtsecond, %sysfunc(time()), " + val
                                + "*60))), time8.0)";
            }
            else if (timeToken.endsWith("H"))
            {
                // Hours scale by 3600 seconds, so "t2H" writes 2*3600, two hours ahead of now.
                timeValue =
                        "%sysfunc(timepart(%sysfunc(intnx(dtsecond, %sysfunc(time()),  " + val
                                + "*3600))), time8.0)";
            }
        }
        else if (timeToken.startsWith("m"))
        {
            // "m" tokens not caught by the fixed checks use the same 60-second scaling, so "m-3m"
            // writes -3*60.
            timeValue =
                    "%sysfunc(timepart(%sysfunc(intnx(dtsecond, %sysfunc(time()), " + val
                            + "*60))), time8.0)";

        }
        else if (timeToken.startsWith("H"))
        {
            // Likewise for "H" tokens: "H2H" writes 2*3600 seconds.
            timeValue =
                    "%sysfunc(timepart(%sysfunc(intnx(dtsecond, %sysfunc(time()),  " + val
                            + "*3600))), time8.0)";
        }
        else
        {
            // Custom Time Values
            Calendar cal = Calendar.getInstance();

            // Literal clock time: a trailing Z is dropped before splitting, so "14:30:00Z" becomes
            // hour 14, minute 30, second 0.
            if (timeToken.endsWith("Z"))
            {
                timeToken = timeToken.substring(0, timeToken.length() - 1);
            }

            String[] parts = timeToken.split(":");
            // Only a value of exactly three pieces overwrites the clock fields; otherwise the
            // Calendar keeps the current moment from getInstance.
            if (parts.length == 3)
            {
                cal.set(Calendar.HOUR_OF_DAY, new Integer(parts[0]).intValue());
                cal.set(Calendar.MINUTE, new Integer(parts[1]).intValue());
                cal.set(Calendar.SECOND, new Integer(parts[2]).intValue());
            }

            // The result is 12-hour text with a marker, e.g. "02:30:00 PM" for the example above,
            // using the default locale because none is passed.
            SimpleDateFormat formatDate = new SimpleDateFormat("hh:mm:ss a");
            timeValue = formatDate.format(cal.getTime());

            // A literal time has no relative code, so rel is cleared; the label step then finds no
            // text and shows the raw token.
            rel = "";
        }

        // begin holds macro text or the formatted literal; a "t" token ending in neither m nor H
        // leaves it empty.
        dmvr.setBegin(timeValue);
        dmvr.setRel(rel);
    }

    /**
     * getTimestampBounds - sets the timestamp range for the calendar value being described
     * 
     * @param dmvr
     *            macro variable representation object
     */
    private static void getTimestampBounds(DateMacroVariableRepresentations dmvr)
    {
        // Same token scheme as getTimeBounds but with "T" prefixes and datetime() in place of
        // time(); only begin and rel are set.
        String timeToken = dmvr.getValue().getValue();

        String rel = timeToken;
        // The fixed tokens checked next come before the generic "T" rules because tokens like
        // "T1HEm" also start with T and end with m; their middle "1HE" would not parse and they
        // would be treated as a zero-minute offset. Most checks ignore case, but "T-1HBm" and
        // "T-1HEm" are compared exactly.
        String timeValue = "";

        // An empty token sets nothing; the substring further down requires at least two
        // characters.
        if (timeToken.length() == 0)
            return;

        // Every fixed form has the same shape: catx with a space joins the date text cut by
        // %substr from the current datetime() in DATETIME20. format with the time-of-day text cut
        // from an intnx-shifted datetime. The date half always comes from the unshifted current
        // datetime.
        if (timeToken.equalsIgnoreCase("T0m"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(datetime(), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("H0H") || timeToken.equalsIgnoreCase("T0mBH"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(hour, %sysfunc(datetime()), 0, b), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("H-1H") || timeToken.equalsIgnoreCase("T-1HBH"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(dthour, %sysfunc(datetime()), -1), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("H1H") || timeToken.equalsIgnoreCase("T1HBH"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(dthour, %sysfunc(datetime()), 1), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("T0mEH"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(hour, %sysfunc(datetime()), 0, e), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("T-1HEH"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(dthour, %sysfunc(datetime()), -1, e), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("T1HEH"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(dthour, %sysfunc(datetime()), 1, e), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("m0m") || timeToken.equalsIgnoreCase("T0mBm"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(minute, %sysfunc(datetime()), 0, b), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("m-1m") || timeToken.equals("T-1HBm"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(minute, %sysfunc(datetime()), -1), DATETIME20.), 11, 8)))";
        else if (timeToken.equals("T-1HEm"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(minute, %sysfunc(datetime()), -1, e), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("m1m") || timeToken.equalsIgnoreCase("T1HBm"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(minute, %sysfunc(datetime()), 1), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("T1HEm"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(minute, %sysfunc(datetime()), 1, e), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("T0mEm"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(minute, %sysfunc(datetime()), 0, e), DATETIME20.), 11, 8)))";
        else if (timeToken.equalsIgnoreCase("T0mBm"))
            timeValue =
                "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(minute, %sysfunc(datetime()), 0, b), DATETIME20.), 11, 8)))";
        else
        {

            // Generic forms: the middle text is the offset, e.g. "T-30m" gives -30; for literal
            // timestamps such as "2024-03-05T14:30:00Z" the parse fails and val stays 0, which
            // that branch does not use.
            String timeVal = timeToken.substring(1, timeToken.length() - 1);
            int val = 0;

            try
            {
                val = new Integer(timeVal).intValue();
            }
            catch (Exception e)
            {
            }

            // Relative timestamps scale minutes by 60 and hours by 3600 seconds, so "T-30m" shifts
            // the time part back 1800 seconds while the date part still comes from the current
            // datetime.
            if (timeToken.startsWith("T"))
            {
                if (timeToken.endsWith("m"))
                    timeValue =
                        "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr(%sysfunc(intnx(dtsecond, %sysfunc(datetime()), "
                                + val + "*60), DATETIME20.), 11, 8)))"; // 6m
                else if (timeToken.endsWith("H"))
                    timeValue =
                        "%sysfunc(catx(%str( ), %substr(%sysfunc(datetime(), DATETIME20.), 1, 9), %substr( %sysfunc(intnx(dtsecond, %sysfunc(datetime()), "
                                + val + "*3600), DATETIME20.), 11, 8)))"; // 6H

                else if (timeToken.endsWith("Y"))
                {
                	// Year offset: characters 1 to 5 of the current datetime text are joined with
                	// no separator to characters 6 to 9 of the dtyear-shifted datetime text, then
                	// a space and characters 11 to 18 of the current datetime text. A "T" token
                	// ending in anything other than m, H or Y leaves begin empty.
                	timeValue = "%sysfunc(catx(%str( ), %sysfunc(catx(%str(), %substr(%sysfunc(datetime(), DATETIME20.), 1, 5), %substr(%sysfunc(intnx(dtyear, %sysfunc(datetime()), "
                			+val+"), DATETIME20.), 6, 4))), %substr(%sysfunc(datetime(), DATETIME20.), 11, 8)))";
                }
            }

            else
            {

                // Literal timestamp "yyyy-MM-ddTHH:mm:ss", optionally ending in Z. The Calendar
                // starts at the current moment, so a date or time that does not split into three
                // pieces keeps the current values.
                Calendar cal = Calendar.getInstance();

                SimpleDateFormat formatDate = new SimpleDateFormat("MMMMM dd, yyyy hh:mm:ss a");

                String datePart = "";
                String timePart = "";
                String value = "";
                // Splitting on "T" separates date and time: "2024-03-05T14:30:00Z" gives
                // "2024-03-05" and "14:30:00Z". Without exactly two pieces begin stays empty.
                String[] parts = timeToken.split("T");

                if (parts.length == 2)
                {
                    datePart = parts[0];
                    String[] dateParts = datePart.split("-");
                    if (dateParts.length == 3)
                    {
                        cal.set(Calendar.DATE, new Integer(dateParts[2]).intValue());
                        // Calendar months are zero based, so "03" becomes 2, March.
                        cal.set(Calendar.MONTH, new Integer(dateParts[1]).intValue() - 1);
                        cal.set(Calendar.YEAR, new Integer(dateParts[0]).intValue());
                    }

                    timePart = parts[1];
                    if (timePart.endsWith("Z"))
                    {
                        // The trailing Z is dropped before the clock is split on colons.
                        timePart = timePart.substring(0, timePart.length() - 1);
                    }

                    String[] timeParts = timePart.split(":");
                    if (timeParts.length == 3)
                    {
                        cal.set(Calendar.HOUR_OF_DAY, new Integer(timeParts[0]).intValue());
                        cal.set(Calendar.MINUTE, new Integer(timeParts[1]).intValue());
                        cal.set(Calendar.SECOND, new Integer(timeParts[2]).intValue());

                    }

                    // Formatted in the default locale, e.g. "March 05, 2024 02:30:00 PM" for the
                    // example above in an English locale.
                    value = formatDate.format(cal.getTime());

                    timeValue = value;
                }

                // Literal timestamps have no relative form, so rel is cleared for them.
                rel = "";

            }
        }

        dmvr.setBegin(timeValue);
        dmvr.setRel(rel);
    }

    /**
     * getDayBounds - sets the date range for the calendar value being described
     * 
     * @param dmvr
     *            macro variable representation object
     */
    private static void getDayBounds(DateMacroVariableRepresentations dmvr)
    {
        // Sets only begin, either macro text for a relative day token or a literal date string;
        // end is never set for days.
        String dayToken = dmvr.getValue().getValue();

        String begin = "";

        // Starts at the current moment, so fields not overwritten below keep today's values.
        Calendar date = Calendar.getInstance();

        int day = 0;
        int year = 0;
        int month = 0;
        int dayIndex = 0;
        int monthIndex = 0;
        int yearIndex = 0;

        String[] parts;
        String yearString;
        String monthString;
        String dayString;
        String dayIndexString;
        String monthIndexString;
        String yearIndexString;

        // Relative tokens start with D: "D-3".split("D") yields ["", "-3"], so parts[1] is the day
        // offset.
        if (dayToken.startsWith("D"))
        {
            parts = dayToken.split("D");
            if (parts.length > 0)
            {
                dayIndexString = parts[1];
                dayIndex = new Integer(dayIndexString).intValue();
                // A third piece means a month or year shift follows the day offset, as in
                // "D0D-1Y", which splits to ["", "0", "-1Y"]; the day offset is then not used in
                // the macro.
                if (parts.length > 2)
                {
                    if (parts[2].endsWith("Y"))
                    {
                        yearIndexString = parts[2].replace("Y", "");
                        // "B" stands for the beginning of the current year
                        if (yearIndexString.equalsIgnoreCase("B"))
                        {
                            // Token "D0DBY": B in place of a number gives the first day of the
                            // current year through alignment b.
                            begin =
                                    "%sysfunc(intnx(Year,%sysfunc(date()),0,b), DATE9.)";
                        }
                        else
                        {
                            yearIndex = new Integer(yearIndexString).intValue();
                            // A year shift with alignment s keeps the same day, so yearIndex -1
                            // gives today's date last year.
                            begin =
                                    "%sysfunc(intnx(Year,%sysfunc(date())," + yearIndex
                                            + ",s), DATE9.)";
                        }
                    }
                    else if (parts[2].endsWith("M"))
                    {
                        // A month shift, e.g. "D0D1M" gives the same day next month through
                        // intnx(Month, date(), 1, s).
                        monthIndexString = parts[2].replace("M", "");
                        monthIndex = new Integer(monthIndexString).intValue();
                        begin =
                                "%sysfunc(intnx(Month,%sysfunc(date())," + monthIndex + ",s), DATE9.)";

                    }
                }
                else
                {
                    // Plain day offset: "D-3" becomes intnx(Day, date(), -3), three days ago.
                    begin =
                            "%sysfunc(intnx(Day,%sysfunc(date())," + dayIndex + "), DATE9.)";
                }
            }
        }
        else
        {
            // Literal dates arrive as "yyyy-MM-dd", possibly followed by "T" and a time, which is
            // discarded here.
            parts = dayToken.split("T");
            if (parts.length > 0)
            {
                String datePart = parts[0];
                String[] dateParts = datePart.split("-");
                if (dateParts.length > 0)
                {
                    // date part is in the form yyyy-MM-dd
                    yearString = dateParts[0];

                    monthString = dateParts[1];

                    dayString = dateParts[2];

                    // The pieces are parsed and placed into the Calendar, with the month moved to
                    // the zero-based index.
                    day = new Integer(dayString).intValue();
                    year = new Integer(yearString).intValue();
                    month = new Integer(monthString).intValue();

                    date.set(Calendar.DATE, day);
                    date.set(Calendar.MONTH, month - 1);
                    date.set(Calendar.YEAR, year);
                }

                // Produces day, abbreviated month and four-digit year with no separators, e.g.
                // "05Mar2024", with month abbreviations from the default locale.
                String pattern = "ddMMMyyyy";
                SimpleDateFormat format = new SimpleDateFormat(pattern);

                begin = format.format(date.getTime());
            }
        }

        dmvr.setBegin(begin);
    }

    /**
     * convertMonth - converts Java string month to index
     * 
     * @param month
     *            English month name
     * @return zero based month index
     */
    private static int convertMonth(String month)
    {
        // Case-insensitive match on full English names only; a short form or unknown text falls
        // through to 0, the same result as January.
        if (month.equalsIgnoreCase("January"))
        {
            return 0;
        }
        if (month.equalsIgnoreCase("February"))
        {
            return 1;
        }
        if (month.equalsIgnoreCase("March"))
        {
            return 2;
        }
        if (month.equalsIgnoreCase("April"))
        {
            return 3;
        }
        if (month.equalsIgnoreCase("May"))
        {
            return 4;
        }
        if (month.equalsIgnoreCase("June"))
        {
            return 5;
        }
        if (month.equalsIgnoreCase("July"))
        {
            return 6;
        }
        if (month.equalsIgnoreCase("August"))
        {
            return 7;
        }
        if (month.equalsIgnoreCase("September"))
        {
            return 8;
        }
        if (month.equalsIgnoreCase("October"))
        {
            return 9;
        }
        if (month.equalsIgnoreCase("November"))
        {
            return 10;
        }
        if (month.equalsIgnoreCase("December"))
        {
            return 11;
        }
        return 0;
    }

    /**
     * getMonthBounds - sets the month date range for the calendar value being described
     * 
     * @param dmvr
     *            macro variable representation object
     */
    private static void getMonthBounds(DateMacroVariableRepresentations dmvr)
    {

        // Two token styles: relative "M<offset>" with an optional year part, or a literal "Month
        // Year" such as "March 2024"; a space is what selects the literal path.
        String monthToken = dmvr.getValue().getValue();

        String start = "";
        String end = "";
        int month = 0;

        String[] parts;
        String monthString;

        // look for non-calendar values
        boolean nonCalValue = (monthToken.indexOf(" ") == -1) ? false : true;
        if (!nonCalValue)
        {
            if (monthToken.startsWith("M"))
            {
                // "M-1" splits to ["", "-1"], so parts[1] is the month offset; an extra piece such
                // as "-1Y" in "M0M-1Y" adds a year shift.
                parts = monthToken.split("M");
                if (parts.length > 1)
                {
                    monthString = parts[1];
                    month = new Integer(monthString).intValue();

                    int yearIndex = 0;
                    if (parts.length > 2)
                    {
                        String yearIndexString = parts[2].replace("Y", "");
                        // With a year shift the month offset is not used: the base date moves by
                        // yearIndex years keeping the same day (s), and intnx on Month with 0
                        // takes that month's first and last day, so "M0M-1Y" gives this month last
                        // year.
                        yearIndex = new Integer(yearIndexString).intValue();
                        start =
                                "%sysfunc(intnx(Month, %sysfunc(intnx(Year, %sysfunc(date()), "
                                        + yearIndex + ", s)), 0, b), DATE9.)";
                        end =
                                "%sysfunc(intnx(Month, %sysfunc(intnx(Year, %sysfunc(date()), "
                                        + yearIndex + ", s)), 0, e), DATE9.)";
                    }
                    else
                    {
                        // Without a year shift, "M-1" gives the first (b) and last (e) day of the
                        // previous month.
                        start =
                                "%sysfunc(intnx(Month, %sysfunc(date()), " + month + ", b), DATE9.)";
                        end =
                                "%sysfunc(intnx(Month, %sysfunc(date()), " + month + ", e), DATE9.)";
                    }

                }
            }
        }
        else
        {
            // Literal "March 2024" splits on the space into the English month name and the year.
            parts = monthToken.split(" ");
            if (parts.length > 1)
            {
                monthString = parts[0];
                // convertMonth already returns the zero-based index; boxing and unboxing it leaves
                // the value unchanged.
                month = new Integer(convertMonth(monthString)).intValue();

                String yearString = parts[1];
                int year = new Integer(yearString).intValue();

                Calendar firstDayOfMonth = Calendar.getInstance();
                firstDayOfMonth.set(year, month, 1);
                // This method is of course assuming Gregorian calendar call
                int lastDay = firstDayOfMonth.getActualMaximum(Calendar.DATE);

                // getActualMaximum on the first of the month gives its length, so "February 2024"
                // ends on day 29 and "March 2024" on day 31.
                Calendar lastDayOfMonth = Calendar.getInstance();
                lastDayOfMonth.set(year, month, lastDay);

                String pattern = "ddMMMyyyy";
                SimpleDateFormat format = new SimpleDateFormat(pattern);

                // Both dates use ddMMMyyyy, so "March 2024" yields "01Mar2024" and "31Mar2024" in
                // an English default locale.
                start = format.format(firstDayOfMonth.getTime());
                end = format.format(lastDayOfMonth.getTime());

            }
        }
        // A relative token that does not split into at least two pieces stores empty strings here.
        dmvr.setBegin(start);
        dmvr.setEnd(end);
    }

    /**
     * getQuarterStartMonth - based on quarter provided, identifies the macro index for the quarter
     * 
     * @param quarter
     *            quarter number (1 to 4)
     * @return first month of the quarter (1 based), 0 for an unknown quarter
     */
    private static int getQuarterStartMonth(int quarter)
    {
        // Maps quarter 1 to 4 to its first month in 1-based numbering (1, 4, 7, 10); quarter 3
        // gives 7, July, and any other number gives 0.
        int beginMonthIndex = 0;
        if (quarter == 1)
        {
            beginMonthIndex = 1;
        }
        else if (quarter == 2)
        {
            beginMonthIndex = 4;
        }
        else if (quarter == 3)
        {
            beginMonthIndex = 7;
        }
        else if (quarter == 4)
        {
            beginMonthIndex = 10;
        }

        return beginMonthIndex;
    }

    /**
     * getQuarterBounds - sets the quarter date range for the calendar value being described
     * 
     * @param dmvr
     *            - DateMacroVariableRepresentations (contains the beginning date, ending date)
     */
    private static void getQuarterBounds(DateMacroVariableRepresentations dmvr)
    {
        int year = 0;
        String[] parts;

        int numQuarters = 0;

        // Relative "Q<offset>" tokens, optionally with a year shift, or literal "Qn, yyyy" text; a
        // space selects the literal path.
        String quarterToken = dmvr.getValue().getValue();

        String start = "";
        String end = "";

        // look for non-calendar values
        boolean nonCalValue = (quarterToken.indexOf(" ") == -1) ? false : true;
        if (!nonCalValue)
        {
            if (quarterToken.startsWith("Q"))
            {
                // "Q-1" splits to ["", "-1"], the previous quarter; "Q0Q-1Y" splits to ["", "0",
                // "-1Y"], adding a year shift.
                parts = quarterToken.split("Q");
                if (parts.length > 1)
                {
                    numQuarters = new Integer(parts[1]).intValue();

                    int yearIndex = 0;
                    if (parts.length > 2)
                    {
                        String yearIndexString = parts[2].replace("Y", "");
                        yearIndex = new Integer(yearIndexString).intValue();
                        // With a year shift the quarter offset is not used: today's date moves by
                        // yearIndex years (same day) and intnx on Quarter with 0 gives the first
                        // and last day of that quarter.
                        start =
                                "%sysfunc(intnx(Quarter, %sysfunc(intnx(Year, %sysfunc(date()), "
                                        + yearIndex + ", s)), 0, b), DATE9.)";
                        end =
                                "%sysfunc(intnx(Quarter, %sysfunc(intnx(Year, %sysfunc(date()), "
                                        + yearIndex + ", s)), 0, e), DATE9.)";
                    }
                    else
                    {
                        // Plain offset: numQuarters quarters from today, aligned to the start (b)
                        // and end (e) of that quarter.
                        start =
                                "%sysfunc(intnx(Quarter, %sysfunc(date()), " + numQuarters
                                        + ", b), DATE9.)";
                        end =
                                "%sysfunc(intnx(Quarter, %sysfunc(date()), " + numQuarters
                                        + ", e), DATE9.)";
                    }
                }
            }
        }
        else
        {

            int quarter = 0;
            // The comma is removed first so "Q3, 2024" becomes "Q3 2024" before splitting on the
            // space.
            quarterToken = quarterToken.replace(",", "");

            parts = quarterToken.split(" ");
            if (parts.length > 1)
            {
                String quarterString = parts[0];
                quarterString = quarterString.replace("Q", "");
                quarter = new Integer(quarterString).intValue();
                // Quarter 3 maps to month 7, so MDY(7,1,2024) anchors July 1, 2024 and intnx on
                // Quarter with 0 gives the first and last day of that quarter.
                int beginMonthIndex = getQuarterStartMonth(quarter);

                year = new Integer(parts[1]).intValue();

                start =
                        "%sysfunc(intnx(Quarter, %sysfunc(MDY(" + beginMonthIndex + ",1," + year
                                + ")), 0, b), DATE9.);";
                end =
                        "%sysfunc(intnx(Quarter, %sysfunc(MDY(" + beginMonthIndex + ",1," + year
                                + ")), 0, e), DATE9.)";
            }
        }

        dmvr.setBegin(start);
        dmvr.setEnd(end);
    }

    /**
     * getWeekBounds - set the week date range for the calendar value being described
     * 
     * @param dmvr
     *            - DateMacroVariableRepresentations (contains the beginning date, ending date)
     */
    private static void getWeekBounds(DateMacroVariableRepresentations dmvr)
    {
        // Relative "W<offset>" tokens with an optional year shift, or literal "Wn, yyyy" text; a
        // space selects the literal path, so the literal form needs a space after the comma.
        String weekToken = dmvr.getValue().getValue();

        String start = "";
        String end = "";

        // look for non-calendar values
        boolean nonCalValue = (weekToken.indexOf(" ") == -1) ? false : true;
        if (!nonCalValue)
        {
            if (weekToken.startsWith("W"))
            {
                int weekIndex = 0;
                int yearIndex = 0;

                // "W-2" splits to ["", "-2"], two weeks back; "W0W1Y" splits to ["", "0", "1Y"],
                // adding a year shift.
                String[] parts = weekToken.split("W");
                if (parts.length > 1)
                {
                    weekIndex = new Integer(parts[1]).intValue();

                    if (parts.length > 2)
                    {
                        String yearIndexString = parts[2].replace("Y", "");
                        yearIndex = new Integer(yearIndexString).intValue();
                        // Week.2 is the week interval shifted to start on Monday, matching the
                        // Monday first day used for literal weeks below. With a year shift the
                        // week offset is not used; the result is the week holding today's date
                        // moved by yearIndex years.
                        start =
                                "%sysfunc(intnx(Week.2, %sysfunc(intnx(Year, %sysfunc(date()), "
                                        + yearIndex + ", s)), 0, b), DATE9.)";
                        end =
                                "%sysfunc(intnx(Week.2, %sysfunc(intnx(Year, %sysfunc(date()), "
                                        + yearIndex + ", s)), 0, e), DATE9.)";
                    }
                    else
                    {

                        // Plain offset: first (b) and last (e) day of the week weekIndex weeks
                        // from the current one.
                        start =
                                "%sysfunc(intnx(Week.2, %sysfunc(date()), " + weekIndex + ", b), DATE9.)";
                        end =
                                "%sysfunc(intnx(Week.2, %sysfunc(date()), " + weekIndex + ", e), DATE9.)";
                    }
                }
            }
        }
        else
        {
            // week number and year separated by a comma
            String[] parts = weekToken.split(",");
            if (parts.length > 1)
            {
                Date firstDay = null;
                Date lastDay = null;

                // Literal "W10, 2024": the W is stripped to get the week number and the year is
                // trimmed of the space after the comma.
                String weekString = parts[0];
                weekString = weekString.replace("W", "");
                int week = new Integer(weekString).intValue();
                String yearString = parts[1].trim();

                int year = new Integer(yearString).intValue();
                Calendar targetDay = Calendar.getInstance();
                // Monday is set as the first day before the fields move, so the week runs Monday
                // to Sunday; which week counts as the first of the year still follows the
                // Calendar's locale rules.
                targetDay.setFirstDayOfWeek(Calendar.MONDAY);
                targetDay.set(Calendar.YEAR, year);
                targetDay.set(Calendar.DAY_OF_WEEK, targetDay.getFirstDayOfWeek());
                // The week field is set to week + 1, so input 10 selects week 11 in the Calendar's
                // numbering, positioned on its Monday.
                targetDay.set(Calendar.WEEK_OF_YEAR, week + 1);

                // The first date is read before add, because add changes the same Calendar; adding
                // six days to that Monday gives the Sunday ending the week.
                firstDay = targetDay.getTime();
                targetDay.add(Calendar.DAY_OF_YEAR, 6);
                lastDay = targetDay.getTime();

                String pattern = "ddMMMyyyy";
                SimpleDateFormat format = new SimpleDateFormat(pattern);

                // Both dates are formatted as ddMMMyyyy with the default locale's month
                // abbreviations.
                start = format.format(firstDay);
                end = format.format(lastDay);
            }
        }

        dmvr.setBegin(start);
        dmvr.setEnd(end);

    }

    /**
     * generateCalendarValueString - computes internationalized calendar values (such as 'next
     * month', 'previous month', etc.
     * 
     * @param bundle
     *            - language dependent resources
     * @param locale
     *            - locale for label
     * @param value
     *            - Default value
     * @param dateType
     *            - type of date (e.g.time, timestamp, etc.
     * @return the internationalized calendar value
     */
    public static String generateCalendarValueString(ResourceBundle bundle, Locale locale,
            DefaultValue value, String dateType)
    {
        // Dispatches on dateType without case: TIME and TIMESTAMP have their own token sets, and
        // every other type, empty included, goes to the day, week, month, quarter and year labels.
        String val = value.getValue();
        if (dateType.equalsIgnoreCase("TIME"))
            return generateTimeValueString(bundle, val);
        else if (dateType.equalsIgnoreCase("TIMESTAMP"))
            return generateTimestampValueString(bundle, val);
        else
            return generateDateValueString(bundle, locale, val, dateType);
    }

    /**
     * generateTimeValueString - get the time label based on the macro time value provided
     * 
     * @param bundle
     *            - locale for translations
     * @param timeToken
     *            - macro code for time
     * @return returns the English/other version the macro time token
     */
    public static String generateTimeValueString(ResourceBundle bundle, String timeToken)
    {

        String timeVal;
        int val;
        // An empty token has no label; returning here also keeps substring below from seeing it.
        if (timeToken.length() == 0)
            return "";

        // The middle characters are the offset, as in getTimeBounds: "t-5m" gives -5, and tokens
        // that fail to parse leave 0.
        timeVal = timeToken.substring(1, timeToken.length() - 1);
        val = 0;
        try
        {
            val = new Integer(timeVal).intValue();
        }
        catch (Exception e)
        {
        }

        // Exact, case-sensitive matches for fixed tokens come first so that tokens such as "t0mEH"
        // are not read by the prefix rules below as zero-hour offsets.
        if (timeToken.equals("t0mBH"))
            return bundle.getString("BeginningOfCurrentHour.txt");
        if (timeToken.equals("t0mEH"))
            return bundle.getString("EndOfCurrentHour.txt");
        if (timeToken.equals("t-1mBH") || timeToken.equals("t-1HBH"))
            return bundle.getString("BeginningOfPrevHour.txt");
        if (timeToken.equals("t1mBH"))
            return bundle.getString("BeginningOfNextHour.txt");
        if (timeToken.equals("t0mBM") || timeToken.equals("t0mBm"))
            return bundle.getString("BeginningOfCurrentMinute.txt");
        if (timeToken.equals("t0mEM") || timeToken.equals("t0mEm"))
            return bundle.getString("EndOfCurrentMinute.txt");
        if (timeToken.equals("t-1mBM") || timeToken.equals("t-1mBm"))
            return bundle.getString("BeginningOfPreviousMinute.txt");
        if (timeToken.equals("t-1mEM") || timeToken.equals("t-1mEm"))
            return bundle.getString("EndOfPreviousMinute.txt");
        if (timeToken.equals("t1mBM") || timeToken.equals("t1mBm"))
            return bundle.getString("BeginningOfNextMinute.txt");

        // Relative minutes: 0 is the current time, -1 and 1 have singular labels, and other values
        // replace ${0} with the magnitude, so "t-5m" gives NMinutesAgo.txt with 5.
        if (timeToken.startsWith("t"))
        {
            if (timeToken.endsWith("m"))
            {
                if (val == 0)
                {
                    return bundle.getString("CurrentTime.txt");
                }
                if (val < 0)
                {
                    if (val == -1)
                        return bundle.getString("OneMinuteAgo.txt");
                    return bundle.getString("NMinutesAgo.txt").replace("${0}", Math.abs(val) + "");
                }
                if (val == 1)
                    return bundle.getString("OneMinuteFromNow.txt");
                return bundle.getString("NMinutesFromNow.txt").replace("${0}", val + "");
            }
            else if (timeToken.endsWith("H"))
            {
                // Relative hours follow the same pattern, e.g. "t3H" gives NHoursFromNow.txt with
                // 3.
                if (val < 0)
                {
                    if (val == -1)
                        return bundle.getString("OneHourAgo.txt");

                    return bundle.getString("NHoursAgo.txt").replace("${0}", Math.abs(val) + "");
                }
                if (val == 1)
                    return bundle.getString("OneHourFromNow.txt");

                return bundle.getString("NHoursFromNow.txt").replace("${0}", val + "");
            }
        }
        else if (timeToken.startsWith("m"))
        {
            // For "m" and "H" tokens only the sign counts: a negative offset is the previous
            // minute or hour and a positive one the next.
            if (val == 0)
            {
                return bundle.getString("CurrentMinute.txt");
            }
            if (val < 0)
            {
                return bundle.getString("PreviousMinute.txt");

            }
            if (val > 0)
            {
                return bundle.getString("NextMinute.txt");
            }
        }
        else if (timeToken.startsWith("H"))
        {
            if (val == 0)
            {
                return bundle.getString("CurrentHour.txt");
            }
            if (val < 0)
            {
                return bundle.getString("PreviousHour.txt");
            }
            if (val > 0)
            {
                return bundle.getString("NextHour.txt");
            }
        }

        // Tokens matching no rule, such as literal times like "14:30:00", get no label, and the
        // caller then shows the raw token.
        return "";

    }

    /**
     * generateTimestampValueString - gets the language dependent string
     * 
     * @param bundle
     *            - language dependent resources
     * @param timeToken
     *            - macro code for the timestamp
     * @return the label, or an empty string if the token is not a relative value
     */
    public static String generateTimestampValueString(ResourceBundle bundle, String timeToken)
    {
        String timeVal;
        int val;
        // An empty token has no label and must not reach the substring further down.
        if (timeToken.length() == 0)
            return "";

        // Fixed tokens are matched exactly and case-sensitively before parsing, because several,
        // like "T1HEm", end in m or H and would otherwise be labelled as relative offsets with val
        // 0.
        if (timeToken.equals("t0mBH") || timeToken.equals("T0mBH"))
            return bundle.getString("BeginningOfCurrentHour.txt");
        if (timeToken.equals("T1HBH"))
            return bundle.getString("BeginningOfNextHour.txt");
        if (timeToken.equals("T1HEH"))
            return bundle.getString("EndOfNextHour.txt");
        if (timeToken.equals("t0mEH") || timeToken.equals("T0mEH"))
            return bundle.getString("EndOfCurrentHour.txt");
        if (timeToken.equals("t-1mBH") || timeToken.equals("T-1HBH"))
            return bundle.getString("BeginningOfPrevHour.txt");
        if (timeToken.equals("T-1HEH"))
            return bundle.getString("EndOfPreviousHour.txt");
        if (timeToken.equals("t1mBH"))
            return bundle.getString("BeginningOfNextHour.txt");

        if (timeToken.equals("t0mBM") || timeToken.equals("T0mBM") || timeToken.equals("T0mBm"))
            return bundle.getString("BeginningOfCurrentMinute.txt");
        if (timeToken.equals("t0mEM") || timeToken.equals("T0mEm"))
            return bundle.getString("EndOfCurrentMinute.txt");
        if (timeToken.equals("t-1mBM"))
            return bundle.getString("BeginningOfPreviousMinute.txt");
        if (timeToken.equals("t-1mEM"))
            return bundle.getString("EndOfPreviousMinute.txt");
        if (timeToken.equals("t1mBM"))
            return bundle.getString("BeginningOfNextMinute.txt");
        if (timeToken.equals("T-1HBm"))
            return bundle.getString("BeginningOfPreviousMinute.txt");
        if (timeToken.equals("T-1HEm"))
            return bundle.getString("EndOfPreviousMinute.txt");
        if (timeToken.equals("T1HBm"))
            return bundle.getString("BeginningOfNextMinute.txt");
        if (timeToken.equals("T1HEm"))
            return bundle.getString("EndOfNextMinute.txt");

        // Offset from the middle characters, e.g. "T-30m" gives -30; literal timestamps fail to
        // parse and keep 0, and they get no label anyway because they start with a digit.
        timeVal = timeToken.substring(1, timeToken.length() - 1);
        val = 0;

        try
        {
            val = new Integer(timeVal).intValue();
        }
        catch (Exception e)
        {
        }

        if (timeToken.startsWith("T"))
        {
            if (timeToken.endsWith("m"))
            {
                // Zero minutes means the current date and time; other minute values mirror the
                // time labels, so "T-30m" gives NMinutesAgo.txt with 30.
                if (val == 0)
                {
                    return bundle.getString("CurrentDateAndTime.txt");
                }
                if (val < 0)
                {
                    if (val == -1)
                        return bundle.getString("OneMinuteAgo.txt");
                    return bundle.getString("NMinutesAgo.txt").replace("${0}", Math.abs(val) + "");
                }
                if (val == 1)
                    return bundle.getString("OneMinuteFromNow.txt");
                return bundle.getString("NMinutesFromNow.txt").replace("${0}", val + "");
            }
            else if (timeToken.endsWith("H"))
            {
                // Hours follow the same pattern, e.g. "T-2H" gives NHoursAgo.txt with 2.
                if (val < 0)
                {
                    if (val == -1)
                        return bundle.getString("OneHourAgo.txt");
                    return bundle.getString("NHoursAgo.txt").replace("${0}", Math.abs(val) + "");
                }
                if (val == 1)
                {
                    return bundle.getString("OneHourFromNow.txt");
                }
                return bundle.getString("NHoursFromNow.txt").replace("${0}", val + "");
            }
            else if (timeToken.endsWith("Y"))
            {
                // Only one year ahead or back has a label; other year offsets fall through to the
                // empty result.
                if (val == 1)
                    return bundle.getString("CurrDateTimeNextYear.txt");
                if (val == -1)
                    return bundle.getString("CurrDateTimePrevYear.txt");
            }
        }
        else if (timeToken.startsWith("m"))
        {
            // As for times, "m" and "H" tokens are labelled only by the sign of their offset.
            if (val == 0)
            {
                return bundle.getString("CurrentMinute.txt");
            }
            if (val < 0)
            {
                return bundle.getString("PreviousMinute.txt");
            }
            if (val > 0)
            {
                return bundle.getString("NextMinute.txt");
            }
        }
        else if (timeToken.startsWith("H"))
        {

            if (val == 0)
            {
                return bundle.getString("CurrentHour.txt");
            }
            if (val < 0)
            {
                return bundle.getString("PreviousHour.txt");
            }
            if (val > 0)
            {
                return bundle.getString("NextHour.txt");
            }
        }

        // Unlabelled tokens, literal timestamps included, return empty so the caller uses the raw
        // value.
        return "";
    }

    /**
     * generateDateValueString - return the language dependent datemacro token
     * 
     * @param bundle
     *            - language dependent resources
     * @param locale
     *            - locale for the formatted date
     * @param val
     *            - date macro token
     * @param dateType
     *            - type of date
     * @return the label, or an empty string if none applies
     */
    public static String generateDateValueString(ResourceBundle bundle, Locale locale, String val,
            String dateType)
    {
        String part;
        String[] valParts;

        // look for non-calendar values
        boolean nonCalValue = (val.indexOf(" ") > 0) ? true : false;
        // Literal text with a space, such as "March 2024" or "Q3, 2024", has no translated label;
        // the check is indexOf > 0, so a space in first position does not count.
        if (nonCalValue)
        {
            return "";
        }
        // The first character selects the unit; val must be non-empty because charAt(0) is read.
        if (val.charAt(0) == 'M')
        {
            // "M3".split("M") gives ["", "3"], a plain offset; "M0M-1Y" gives three pieces, an
            // offset plus a year shift.
            valParts = val.split("M");
            // Format(1) - MX (month offset defined by an integer value)
            if (valParts.length == 2)
            {
                part = valParts[1];
                if (part.equals("0"))
                    return bundle.getString("CurrentMonth.txt");
                if (part.equals("1"))
                    return bundle.getString("NextMonth.txt");
                if (part.equals("-1"))
                    return bundle.getString("PreviousMonth.txt");

                // Offsets other than 0, 1 and -1 substitute the offset text unchanged into
                // NMonthsFromNow.txt, so "M3" gives 3.
                return bundle.getString("NMonthsFromNow.txt").replace("${0}", part);
            }
            // Format(2) - MXMYY (current month with a year offset)
            else if (valParts.length == 3)
            {
                // Only -1Y and 1Y have labels; other three-piece tokens fall past the unit checks
                // to the dateType test at the end.
                part = valParts[2];
                if (part.equalsIgnoreCase("-1Y"))
                    return bundle.getString("CurrMonthLastYear.txt");
                if (part.equalsIgnoreCase("1Y"))
                    return bundle.getString("CurrMonthNextYear.txt");
            }
            else
                return "";
        }
        else if (val.charAt(0) == 'D')
        {

            // "D-7" gives ["", "-7"]; "D0D1M" gives ["", "0", "1M"].
            valParts = val.split("D");
            // Format(1) - DX (day value is defined by positive integer value or
            // negative)
            if (valParts.length == 2)
            {
                part = valParts[1];
                if (part.equals("0"))
                    return bundle.getString("Today.txt");
                if (part.equals("1"))
                    return bundle.getString("Tomorrow.txt");
                if (part.equals("-1"))
                    return bundle.getString("Yesterday.txt");

                // Negative offsets drop the minus sign for the ago label, so "D-7" becomes
                // NDaysAgo.txt with 7, while "D10" gives NDaysFromNow.txt with 10.
                if (part.charAt(0) == '-')
                    return bundle.getString("NDaysAgo.txt").replace("${0}", part.substring(1)); // N
                                                                                                    // days
                                                                                                    // ago
                return bundle.getString("NDaysFromNow.txt").replace("${0}", part); // N
                                                                                          // days
                                                                                          // from
                                                                                          // now
            }
            // Format(2) - current day with a month or year offset, or the
            // beginning of the current year
            else if (valParts.length == 3)
            {
                // The third piece is the shift; "BY" is the beginning-of-year token that
                // getDayBounds also handles.
                part = valParts[2];
                if (part.equalsIgnoreCase("-1Y"))
                    return bundle.getString("CurrDayLastYear.txt"); // current
                                                                          // day
                                                                          // last
                                                                          // year
                if (part.equalsIgnoreCase("1Y"))
                    return bundle.getString("CurrDayNextYear.txt"); // current
                                                                          // day
                                                                          // next
                                                                          // year

                if (part.equalsIgnoreCase("-1M"))
                    return bundle.getString("CurrDayLastMonth.txt"); // current
                                                                           // day
                                                                           // last
                                                                           // month
                if (part.equalsIgnoreCase("1M"))
                    return bundle.getString("CurrDayNextMonth.txt"); // current
                                                                           // day
                                                                           // next
                                                                           // month

                if (part.equalsIgnoreCase("BY"))
                    return bundle.getString("BeginningOfCurrentYear.txt"); // beginning
                                                                                 // of
                                                                                 // current
                                                                                 // year
            }
            else
                return "";

        }
        else if (val.charAt(0) == 'W')
        {
            valParts = val.split("W");
            // Format(1) - WX (week value is defined by positive integer
            // value or negative)
            if (valParts.length == 2)
            {
                part = valParts[1];
                if (part.equals("0"))
                    return bundle.getString("CurrentWeek.txt");
                if (part.equals("1"))
                    return bundle.getString("NextWeek.txt");
                if (part.equals("-1"))
                    return bundle.getString("PreviousWeek.txt");

                // Same sign handling as days: "W-2" gives NWeeksAgo.txt with 2 and "W3" gives
                // NWeeksFromNow.txt with 3.
                if (part.charAt(0) == '-')
                    // N weeks ago
                    return bundle.getString("NWeeksAgo.txt").replace("${0}", part.substring(1));
                // N weeks from now
                return bundle.getString("NWeeksFromNow.txt").replace("${0}", part);
            }
            // Format(2) - current week with a year offset
            else if (valParts.length == 3)
            {
                // Year-shifted weeks: only 1Y and -1Y are labelled, other shifts fall through.
                if (valParts[2].equalsIgnoreCase("1Y"))
                    return bundle.getString("CurrWeekNextYear.txt"); // current
                                                                           // week
                                                                           // next
                                                                           // year
                if (valParts[2].equalsIgnoreCase("-1Y"))
                    return bundle.getString("CurrWeekLastYear.txt");
            }
            else
                return "";

        }
        else if (val.charAt(0) == 'Y')
        {
            // "Y-3" gives ["", "-3"]; only the two-piece form is labelled.
            valParts = val.split("Y");
            // Format(1) - YX (year value is defined by positive integer
            // value or negative)
            if (valParts.length == 2)
            {
                part = valParts[1];

                if (part.equals("0"))
                    return bundle.getString("CurrentYear.txt");
                if (part.equals("1"))
                    return bundle.getString("NextYear.txt");
                if (part.equals("-1"))
                    return bundle.getString("PreviousYear.txt");

                // Negative years drop the sign for NYearsAgo.txt, so "Y-3" gives 3.
                if (part.charAt(0) == '-')
                    // - translated to ago in English, not necessarily in other
                    // languages
                    return bundle.getString("NYearsAgo.txt").replace("${0}", part.substring(1)); // N
                                                                                                    // years
                                                                                                    // ago
                return bundle.getString("NYearsFromNow.txt").replace("${0}", part);
            }
            // Unlike the other units, a year token that is not exactly two pieces returns empty at
            // once.
            return "";
        }

        else if (val.charAt(0) == 'Q')
        {
            // "Q-2" gives NQuartersAgo.txt with 2 and "Q0Q1Y" the current quarter next year.
            valParts = val.split("Q");
            // Format(1) - QX (quarter value is defined by positive integer
            // value or negative)
            if (valParts.length == 2)
            {
                part = valParts[1];
                if (part.equals("0"))
                    return bundle.getString("CurrentQuarter.txt");
                if (part.equals("1"))
                    return bundle.getString("NextQuarter.txt");
                if (part.equals("-1"))
                    return bundle.getString("PreviousQuarter.txt");

                if (part.charAt(0) == '-')
                    return bundle.getString("NQuartersAgo.txt").replace("${0}", part.substring(1));
                return bundle.getString("NQuartersFromNow.txt").replace("${0}", part);
            }
            else if (valParts.length == 3)
            {
                part = valParts[2];

                if (part.equalsIgnoreCase("-1Y"))
                    return bundle.getString("CurrentQuarterLastYear.txt"); // current
                                                                                 // quarter
                                                                                 // last
                                                                                 // year
                if (part.equalsIgnoreCase("1Y"))
                    return bundle.getString("CurrentQuarterNextYear.txt"); // current
                                                                                 // quarter
                                                                                 // next
                                                                                 // year
            }
            else
                return "";
        }

        // if date, then format to a nice date strings
        if (dateType.equalsIgnoreCase(""))
        {
            // Only an empty dateType reaches this formatting, while DATE returns empty below; a
            // literal "2024-03-05T00:00:00Z" splits on T into date and time.
            String[] parts = val.split("T");

            if (parts.length == 2)
            {
                Calendar cal = Calendar.getInstance();
                String timePart;
                String datePart = parts[0];
                String[] dateParts = datePart.split("-");
                // Fields are set only when three pieces are present; otherwise the Calendar keeps
                // the current moment.
                if (dateParts.length == 3)
                {
                    cal.set(Calendar.DATE, new Integer(dateParts[2]).intValue());
                    cal.set(Calendar.MONTH, new Integer(dateParts[1]).intValue() - 1);
                    cal.set(Calendar.YEAR, new Integer(dateParts[0]).intValue());

                }

                timePart = parts[1];
                if (timePart.endsWith("Z"))
                {
                    // The trailing Z is removed before the clock is split; the time fields are set
                    // but appear in neither output pattern.
                    timePart = timePart.substring(0, timePart.length() - 1);
                }

                String[] timeParts = timePart.split(":");
                if (timeParts.length == 3)
                {
                    cal.set(Calendar.HOUR_OF_DAY, new Integer(timeParts[0]).intValue());
                    cal.set(Calendar.MINUTE, new Integer(timeParts[1]).intValue());
                    cal.set(Calendar.SECOND, new Integer(timeParts[2]).intValue());

                }

                String value = "";
                // Chinese locales get year, month and day with the 年, 月 and 日 markers, e.g.
                // "2024年3月5日"; others get the locale's full month name, e.g. "March 05, 2024" in
                // English.
                if (locale.getLanguage().equalsIgnoreCase("zh"))
                {
                    SimpleDateFormat formatDate =
                            new SimpleDateFormat("yyyy'年'M'月'd'日'", locale);
                    value = formatDate.format(cal.getTime());
                }
                else
                {
                    SimpleDateFormat formatDate = new SimpleDateFormat("MMMMM dd, yyyy", locale);
                    value = formatDate.format(cal.getTime());
                }
                return value;
            }
        }
        // Tokens with no matching label, and text that is not a two-piece literal under an empty
        // dateType, return empty.
        return "";
    }

}
