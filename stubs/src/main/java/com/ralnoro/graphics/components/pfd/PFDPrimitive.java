// Stand-in for com.ralnoro.graphics.components.pfd.PFDPrimitive of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import java.awt.Point;

public class PFDPrimitive {
    public Point getLocation() {
        throw new UnsupportedOperationException("getLocation");
    }
}
