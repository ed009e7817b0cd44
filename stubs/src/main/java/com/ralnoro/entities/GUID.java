// Stand-in for com.ralnoro.entities.GUID of the maker's library, with only the members this project calls.
package com.ralnoro.entities;

public class GUID {
    public static String newGUID() {
        throw new UnsupportedOperationException("newGUID");
    }
}
