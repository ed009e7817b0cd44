// Stand-in for com.ralnoro.graphics.components.pfd.PFDLink of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

public class PFDLink extends PFDPrimitive {
    public PFDLink(PFDPort a0, PFDPort a1) {
    }

    public Object getToNode() {
        throw new UnsupportedOperationException("getToNode");
    }

    public Object getFromNode() {
        throw new UnsupportedOperationException("getFromNode");
    }

    public void setFromPort(PFDPort a0) {
        throw new UnsupportedOperationException("setFromPort");
    }

    public void setToPort(PFDPort a0) {
        throw new UnsupportedOperationException("setToPort");
    }

    public void setArrowShape(int a0) {
        throw new UnsupportedOperationException("setArrowShape");
    }

    public void setArrowBase(float a0) {
        throw new UnsupportedOperationException("setArrowBase");
    }

    public Object getPen() {
        throw new UnsupportedOperationException("getPen");
    }

    public void setFromElbowLineWidth(float a0) {
        throw new UnsupportedOperationException("setFromElbowLineWidth");
    }

    public void setDraggable(boolean a0) {
        throw new UnsupportedOperationException("setDraggable");
    }

    public void setSelectable(boolean a0) {
        throw new UnsupportedOperationException("setSelectable");
    }
}
