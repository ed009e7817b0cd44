// Stand-in for com.ralnoro.nls.encoding.Encoding of the maker's library, with only the members this project calls.
package com.ralnoro.nls.encoding;

public class Encoding {
    public static boolean isValidSASEncoding(String a0) {
        throw new UnsupportedOperationException("isValidSASEncoding");
    }

    /** The Java charset name for a SAS encoding name, or null when Java has none. */
    public static String getJavaEncoding(String a0) {
        String name = a0 == null ? "" : a0.trim().toLowerCase();
        switch (name) {
            case "wlatin1": return "windows-1252";
            case "wlatin2": return "windows-1250";
            case "latin1": return "ISO-8859-1";
            case "latin2": return "ISO-8859-2";
            case "shift-jis": return "Shift_JIS";
            default:
                return java.nio.charset.Charset.isSupported(name) ? java.nio.charset.Charset.forName(name).name() : null;
        }
    }
}
