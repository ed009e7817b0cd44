// Stand-in for com.ralnoro.swing.visuals.util.Util of the maker's library: reads the mnemonic
// marked in a label text with '&' (as in "&File"; "&&" is a plain '&').
package com.ralnoro.swing.visuals.util;

public class Util {
    /** Index of the marked character in the text without markers, or -1. */
    public static int getDisplayedMnemonicIndex(String sText) {
        int iOut = 0;
        for (int i = 0; i < sText.length(); i++, iOut++) {
            if (sText.charAt(i) == '&' && i + 1 < sText.length()) {
                if (sText.charAt(i + 1) != '&')
                    return iOut;
                i++;
            }
        }
        return -1;
    }

    /** Key code (upper-case character) of the marked character, or 0 when none is marked. */
    public static int getDisplayedMnemonic(String sText) {
        int i = getDisplayedMnemonicIndex(sText);
        return i < 0 ? 0 : Character.toUpperCase(getLabelWithoutMnemonic(sText).charAt(i));
    }

    /** The text without the marker. */
    public static String getLabelWithoutMnemonic(String sText) {
        StringBuilder sb = new StringBuilder(sText.length());
        for (int i = 0; i < sText.length(); i++) {
            char c = sText.charAt(i);
            if (c == '&' && i + 1 < sText.length())
                c = sText.charAt(++i);
            sb.append(c);
        }
        return sb.toString();
    }
}
