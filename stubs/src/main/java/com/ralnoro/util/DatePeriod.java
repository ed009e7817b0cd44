// Stand-in for com.ralnoro.util.DatePeriod of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import java.text.DateFormat;
import java.util.Locale;

public class DatePeriod {
    private boolean relativeDate;
    private java.util.TimeZone timeZone;

    /** True when the period is relative to today rather than a fixed date. */
    public boolean isRelativeDate() {
        return relativeDate;
    }

    public java.util.TimeZone getTimeZone() {
        return timeZone;
    }

    public Object toDisplayString(DateFormat a0, Locale a1) {
        throw new UnsupportedOperationException("toDisplayString");
    }
}
