// Stand-in for com.ralnoro.graphics.components.pfd.PFDSelectionList of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

public class PFDSelectionList {
    public int getNumPrimitives() {
        throw new UnsupportedOperationException("getNumPrimitives");
    }

    public PFDPrimitive getPrimitive(int a0) {
        throw new UnsupportedOperationException("getPrimitive");
    }

    public PFDPrimitive getLastPrimitive() {
        throw new UnsupportedOperationException("getLastPrimitive");
    }
}
