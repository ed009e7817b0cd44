// Stand-in for com.ralnoro.app.VersionSpec of the maker's library, with only the members this project calls.
package com.ralnoro.app;

public class VersionSpec {
    public boolean includes(Object a0) {
        throw new UnsupportedOperationException("includes");
    }

    public int compareTo(Object a0) {
        throw new UnsupportedOperationException("compareTo");
    }
}
