// Stand-in for com.ralnoro.meta.SASOMI.ISecurity_1_1Helper of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI;

public class ISecurity_1_1Helper {
    public static ISecurity_1_1 narrow(IOMI a0) {
        throw new UnsupportedOperationException("narrow");
    }
}
