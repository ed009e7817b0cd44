// Stand-in for com.ralnoro.nls.encoding.Encoding of the maker's library, with only the members this project calls.
package com.ralnoro.nls.encoding;

public class Encoding {
    public static boolean isValidSASEncoding(String a0) {
        throw new UnsupportedOperationException("isValidSASEncoding");
    }

    public static Object getJavaEncoding(String a0) {
        throw new UnsupportedOperationException("getJavaEncoding");
    }
}
