// Stand-in for com.ralnoro.graphics.components.pfd.PFDPort of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import java.awt.Rectangle;
import java.util.Vector;

public class PFDPort extends PFDPrimitive {
    public void setName(String a0) {
        throw new UnsupportedOperationException("setName");
    }

    public void setFromLinkSpot(int a0) {
        throw new UnsupportedOperationException("setFromLinkSpot");
    }

    public void setToLinkSpot(int a0) {
        throw new UnsupportedOperationException("setToLinkSpot");
    }

    public void setValidFromPort(boolean a0) {
        throw new UnsupportedOperationException("setValidFromPort");
    }

    public void setValidToPort(boolean a0) {
        throw new UnsupportedOperationException("setValidToPort");
    }

    public void setType(int a0) {
        throw new UnsupportedOperationException("setType");
    }

    public void setBBox(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("setBBox");
    }

    public void setFreeSpotBox(boolean a0) {
        throw new UnsupportedOperationException("setFreeSpotBox");
    }

    public void setFreeSpotOffsetX(int a0) {
        throw new UnsupportedOperationException("setFreeSpotOffsetX");
    }

    public void setFreeSpotOffsetY(int a0) {
        throw new UnsupportedOperationException("setFreeSpotOffsetY");
    }

    public void setSnapBox(boolean a0) {
        throw new UnsupportedOperationException("setSnapBox");
    }

    public void setSnapXDistance(int a0) {
        throw new UnsupportedOperationException("setSnapXDistance");
    }

    public void setSnapYDistance(int a0) {
        throw new UnsupportedOperationException("setSnapYDistance");
    }

    public void setCustomPortArea(Rectangle a0) {
        throw new UnsupportedOperationException("setCustomPortArea");
    }

    public Vector getFromLinks() {
        throw new UnsupportedOperationException("getFromLinks");
    }

    public Vector getToLinks() {
        throw new UnsupportedOperationException("getToLinks");
    }

    public void setSelectable(boolean a0) {
        throw new UnsupportedOperationException("setSelectable");
    }
}
