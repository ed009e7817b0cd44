// Stand-in for com.ralnoro.graphics.components.pfd.PFDDrawablePrimitive of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

public class PFDDrawablePrimitive extends PFDPrimitive {
    public Object getBrush() {
        throw new UnsupportedOperationException("getBrush");
    }

    public Object getPen() {
        throw new UnsupportedOperationException("getPen");
    }
}
