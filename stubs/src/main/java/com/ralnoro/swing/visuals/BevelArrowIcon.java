// Stand-in for com.ralnoro.swing.visuals.BevelArrowIcon of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals;

public class BevelArrowIcon {
    public int getOriginalSize() {
        throw new UnsupportedOperationException("getOriginalSize");
    }

    public void setSize(int a0) {
        throw new UnsupportedOperationException("setSize");
    }
}
