// Stand-in for com.ralnoro.datatypes.DataTypeInterface of the maker's library, with only the members this project calls.
package com.ralnoro.datatypes;

import java.util.Locale;

public interface DataTypeInterface {
    Object coerceValue(Object a0, Locale a1);

    Object getDisplayString(Object a0, Locale a1);
}
