// Stand-in for com.ralnoro.util.ColorNames of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import java.awt.Color;

public class ColorNames {
    public ColorNames(boolean a0) {
    }

    public void setShowSystemColors(boolean a0) {
        throw new UnsupportedOperationException("setShowSystemColors");
    }

    public String getColorName(Color a0) {
        throw new UnsupportedOperationException("getColorName");
    }

    public Color getColor(String a0) {
        throw new UnsupportedOperationException("getColor");
    }
}
