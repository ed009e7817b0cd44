// Stand-in for com.ralnoro.visuals.util.XMLUtility of the maker's library, with only the members this project calls.
package com.ralnoro.visuals.util;

import java.net.URL;
import java.util.Locale;

public class XMLUtility {
    public static URL urlFromFile(String a0, Locale a1) {
        throw new UnsupportedOperationException("urlFromFile");
    }
}
