// Stand-in for com.ralnoro.graphics.components.pfd.PFDCompoundRectangle of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import java.awt.Rectangle;

public class PFDCompoundRectangle extends PFDPrimitive {
    public PFDCompoundRectangle(Rectangle a0) {
    }

    public void setArcWidth(int a0) {
        throw new UnsupportedOperationException("setArcWidth");
    }

    public void setArcHeight(int a0) {
        throw new UnsupportedOperationException("setArcHeight");
    }

    public void setTopHeight(int a0) {
        throw new UnsupportedOperationException("setTopHeight");
    }

    public Object getBrush() {
        throw new UnsupportedOperationException("getBrush");
    }

    public Object getPen() {
        throw new UnsupportedOperationException("getPen");
    }

    public Object getTopBrush() {
        throw new UnsupportedOperationException("getTopBrush");
    }

    public Object getTopPen() {
        throw new UnsupportedOperationException("getTopPen");
    }

    public Rectangle getBBox() {
        throw new UnsupportedOperationException("getBBox");
    }

    public void setForcedBBox(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("setForcedBBox");
    }
}
