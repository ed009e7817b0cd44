// Stand-in for com.ralnoro.SpecialValues of the maker's library: the special values a prompt may take
// besides its data values (only "all values", the one this project converts).
package com.ralnoro;

import java.util.Locale;

public class SpecialValues {
    public static final SpecialValues ALL = new SpecialValues("_ALL_", "(All values)");

    private final String _macroValue;
    private final String _label;

    private SpecialValues(String macroValue, String label) {
        _macroValue = macroValue;
        _label = label;
    }

    public static String toDisplayString(SpecialValues value, Locale locale) {
        return value._label;
    }

    public String toString() {
        return _macroValue;
    }
}
