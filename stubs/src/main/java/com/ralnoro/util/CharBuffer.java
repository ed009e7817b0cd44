// Stand-in for com.ralnoro.util.CharBuffer of the maker's library, with only the members this project calls.
package com.ralnoro.util;

public class CharBuffer {
    public void append(char a0) {
        throw new UnsupportedOperationException("append");
    }

    public void append(String a0) {
        throw new UnsupportedOperationException("append");
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException("isEmpty");
    }

    public int length() {
        throw new UnsupportedOperationException("length");
    }

    public void remove(int a0, int a1) {
        throw new UnsupportedOperationException("remove");
    }
}
