// Stand-in for com.ralnoro.util.Strings of the maker's library, with only the members this project calls.
package com.ralnoro.util;

public class Strings {
    /** The text in double quotes, inner double quotes doubled. */
    public static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\"\"")) + "\"";
    }

    public static int trimmedLength(String text) {
        return text == null ? 0 : text.trim().length();
    }

    /** Compares a string with another value's text; null and "" may count as equal, case may be ignored. */
    public static boolean equal(String a, Object b, boolean nullEqualsEmpty, boolean ignoreCase) {
        String other = b == null ? null : b.toString();
        if (nullEqualsEmpty) {
            a = a == null ? "" : a;
            other = other == null ? "" : other;
        }
        if (a == null || other == null) {
            return a == other;
        }
        return ignoreCase ? a.equalsIgnoreCase(other) : a.equals(other);
    }
}
