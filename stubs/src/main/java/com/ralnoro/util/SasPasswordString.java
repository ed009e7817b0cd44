// Stand-in for com.ralnoro.util.SasPasswordString of the maker's library: the stand-in's own plain protocol
// encoding of passwords sent between the program's parts, "{" + scheme + "}" followed by the Base64 of the
// UTF-8 text. A string without a scheme prefix is not encoded and decodes to itself.
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

public class SasPasswordString {
    private static final String DEFAULT_SCHEME = "sas001";

    public static String encode(String scheme, String text) throws SasPasswordEncodingException {
        if (text == null || scheme == null || !scheme.matches("(?i)sas00[12]")) {
            throw new SasPasswordEncodingException("Unknown encoding scheme " + scheme);
        }
        return "{" + scheme.toUpperCase(Locale.ROOT) + "}"
                + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(String text) throws SasPasswordEncodingException {
        return encode(DEFAULT_SCHEME, text);
    }

    public static boolean isEncoded(String text) {
        return text != null && text.matches("(?s)\\{SAS00[12]\\}.*");
    }

    public static String decode(String text) throws SasPasswordEncodingException {
        if (!isEncoded(text)) {
            return text;
        }
        try {
            return new String(Base64.getDecoder().decode(text.substring(8)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new SasPasswordEncodingException("Not a valid encoded password");
        }
    }
}
