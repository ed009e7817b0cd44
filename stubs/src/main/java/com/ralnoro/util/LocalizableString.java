// Stand-in for com.ralnoro.util.LocalizableString of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import java.util.List;
import java.util.Locale;

public class LocalizableString implements Cloneable {
    public void setText(String a0, Locale a1) {
        throw new UnsupportedOperationException("setText");
    }

    public String getText(Locale a0) {
        throw new UnsupportedOperationException("getText");
    }

    public List<Locale> getLocales() {
        throw new UnsupportedOperationException("getLocales");
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
