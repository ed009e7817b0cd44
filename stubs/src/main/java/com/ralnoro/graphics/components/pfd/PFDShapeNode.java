// Stand-in for com.ralnoro.graphics.components.pfd.PFDShapeNode of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import java.awt.Dimension;
import java.awt.Point;

public class PFDShapeNode extends PFDAbstractNode {
    public PFDShapeNode(Point a0, Dimension a1, String a2) {
    }

    public PFDText getLabel() {
        throw new UnsupportedOperationException("getLabel");
    }

    public Object getPort(String a0) {
        throw new UnsupportedOperationException("getPort");
    }

    public PFDDrawablePrimitive getDrawable() {
        throw new UnsupportedOperationException("getDrawable");
    }
}
