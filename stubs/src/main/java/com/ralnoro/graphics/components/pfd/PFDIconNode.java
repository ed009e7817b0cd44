// Stand-in for com.ralnoro.graphics.components.pfd.PFDIconNode of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import java.awt.Dimension;
import java.awt.Point;
import javax.swing.ImageIcon;

public class PFDIconNode extends PFDAbstractNode {
    public PFDIconNode(Point a0, Dimension a1, int a2, ImageIcon a3, String a4) {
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
