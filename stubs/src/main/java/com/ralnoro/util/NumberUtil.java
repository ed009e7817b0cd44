// Stand-in for com.ralnoro.util.NumberUtil of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import java.util.Locale;

public class NumberUtil {
    public static double doubleValueOf(String a0) {
        return Double.parseDouble(a0);
    }

    /** The number in the locale's notation; text that is no number throws NumberFormatException. */
    public static double doubleValueOf(String a0, Locale a1) {
        return parse(a0, a1).doubleValue();
    }

    public static float floatValueOf(String a0) {
        return Float.parseFloat(a0);
    }

    /** The number in the locale's notation; text that is no number throws NumberFormatException. */
    public static float floatValueOf(String a0, Locale a1) {
        return parse(a0, a1).floatValue();
    }

    /** The number in the default locale's notation, as {@link #toString(double, Locale)} */
    public static String toString(double d) {
        return toString(d, Locale.getDefault());
    }

    /** The number's shortest decimal text (as Double.toString) in the locale's notation, without grouping */
    public static String toString(double d, Locale locale) {
        return format(Double.isNaN(d) || Double.isInfinite(d) ? (Number) d : new java.math.BigDecimal(Double.toString(d)), locale);
    }

    public static String toString(float f, Locale locale) {
        return format(Float.isNaN(f) || Float.isInfinite(f) ? (Number) f : new java.math.BigDecimal(Float.toString(f)), locale);
    }

    private static String format(Number n, Locale locale) {
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance(locale);
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(340);
        return nf.format(n);
    }

    private static Number parse(String s, Locale locale) {
        java.text.ParsePosition pos = new java.text.ParsePosition(0);
        Number n = java.text.NumberFormat.getInstance(locale).parse(s.trim(), pos);
        if (n == null || pos.getIndex() < s.trim().length())
            throw new NumberFormatException("Not a number: " + s);
        return n;
    }
}
