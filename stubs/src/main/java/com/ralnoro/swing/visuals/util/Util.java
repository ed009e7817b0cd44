// Stand-in for com.ralnoro.swing.visuals.util.Util of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.util;

public class Util {
    public static int getDisplayedMnemonic(String a0) {
        throw new UnsupportedOperationException("getDisplayedMnemonic");
    }

    public static int getDisplayedMnemonicIndex(String a0) {
        throw new UnsupportedOperationException("getDisplayedMnemonicIndex");
    }

    public static String getLabelWithoutMnemonic(String a0) {
        throw new UnsupportedOperationException("getLabelWithoutMnemonic");
    }
}
