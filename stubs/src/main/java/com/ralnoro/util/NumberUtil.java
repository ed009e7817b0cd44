// Stand-in for com.ralnoro.util.NumberUtil of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import java.util.Locale;

public class NumberUtil {
    public static Object doubleValueOf(String a0) {
        throw new UnsupportedOperationException("doubleValueOf");
    }

    public static Object doubleValueOf(String a0, Locale a1) {
        throw new UnsupportedOperationException("doubleValueOf");
    }

    public static Object floatValueOf(String a0) {
        throw new UnsupportedOperationException("floatValueOf");
    }

    public static Object floatValueOf(String a0, Locale a1) {
        throw new UnsupportedOperationException("floatValueOf");
    }
}
