// Stand-in for com.ralnoro.util.SimpleTemplate of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import java.util.Map;

public class SimpleTemplate {
    public void setValueDictionary(Map a0) {
        throw new UnsupportedOperationException("setValueDictionary");
    }

    public void setTemplate(String a0) {
        throw new UnsupportedOperationException("setTemplate");
    }

    public Object format() {
        throw new UnsupportedOperationException("format");
    }
}
