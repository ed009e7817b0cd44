// Stand-in for com.ralnoro.util.Enum of the maker's library, with only the members this project calls.
package com.ralnoro.util;

public class Enum {
    protected Object next;

    public int getValue() {
        throw new UnsupportedOperationException("getValue");
    }
}
