// Stand-in for com.ralnoro.util.Util of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import java.util.Map;
import java.util.Objects;

public class Util {
    /** The character that separates the items of a list written as text. */
    public static char getListDelimiterChar() {
        return ',';
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Map a, Map b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(LocalizableString a, LocalizableString b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Integer a, Integer b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Boolean a, Boolean b) {
        return Objects.equals(a, b);
    }
}
