// Stand-in for com.ralnoro.graphics.components.pfd.PFDAbstractNode of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import java.awt.Graphics2D;
import java.awt.Point;

public class PFDAbstractNode extends PFDPrimitive {
    protected Object bbox;

    protected Object bboxDirty;

    protected Object collapsable;

    protected Object collapsed;

    protected Object resizable;

    public Object getOutputPort() {
        throw new UnsupportedOperationException("getOutputPort");
    }

    public Object getInputPort() {
        throw new UnsupportedOperationException("getInputPort");
    }

    public void calculateBBox() {
        throw new UnsupportedOperationException("calculateBBox");
    }

    public Point getSpotLocation(int a0, Object a1) {
        throw new UnsupportedOperationException("getSpotLocation");
    }

    public boolean isRenderNeeded(PFDView a0) {
        throw new UnsupportedOperationException("isRenderNeeded");
    }

    public void render(Graphics2D a0, PFDView a1) {
        throw new UnsupportedOperationException("render");
    }
}
