// Stand-in for com.ralnoro.util.DatePeriod of the maker's library: a date value of a prompt, either a fixed
// date (with the time zone it was given in) or a date relative to today, kept as its expression.
package com.ralnoro.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatePeriod extends Date {
    private static final long serialVersionUID = 1L;
    private final String relativeExpression;
    private final TimeZone timeZone;

    public DatePeriod(Date date, TimeZone timeZone) {
        super(date.getTime());
        this.relativeExpression = null;
        this.timeZone = timeZone;
    }

    public DatePeriod(String relativeExpression, TimeZone timeZone) {
        this.relativeExpression = relativeExpression;
        this.timeZone = timeZone;
    }

    /** True when the period is relative to today rather than a fixed date. */
    public boolean isRelativeDate() {
        return relativeExpression != null;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String toDisplayString(DateFormat format, Locale locale) {
        if (isRelativeDate()) {
            return relativeExpression;
        }
        DateFormat f = (DateFormat) format.clone();
        if (timeZone != null) {
            f.setTimeZone(timeZone);
        }
        return f.format(this);
    }

    @Override
    public String toString() {
        return isRelativeDate() ? relativeExpression : super.toString();
    }
}
