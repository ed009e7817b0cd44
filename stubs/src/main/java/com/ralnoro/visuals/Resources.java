// Stand-in for com.ralnoro.visuals.Resources of the maker's library, with only the members this project calls.
package com.ralnoro.visuals;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Resources {
    public static Icon getImageIcon(String a0, int a1) {
        throw new UnsupportedOperationException("getImageIcon");
    }

    public static ImageIcon getImageIcon(String a0) {
        throw new UnsupportedOperationException("getImageIcon");
    }
}
