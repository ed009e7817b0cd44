// Stand-in for com.ralnoro.util.ValidateArg of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import java.util.Locale;

public class ValidateArg {
    public static void notNull(LocalizableString a0, String a1) {
        throw new UnsupportedOperationException("notNull");
    }

    public static void notNull(String a0, String a1) {
        throw new UnsupportedOperationException("notNull");
    }

    public static void notNull(Locale a0, String a1) {
        throw new UnsupportedOperationException("notNull");
    }
}
