// Stand-in for com.ralnoro.graphics.components.pfd.PFDModel of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

public class PFDModel {
    public int getNumPrimitives() {
        throw new UnsupportedOperationException("getNumPrimitives");
    }

    public PFDPrimitive getPrimitive(int a0) {
        throw new UnsupportedOperationException("getPrimitive");
    }

    public void removePrimitive(int a0) {
        throw new UnsupportedOperationException("removePrimitive");
    }

    public Object getFlowDirection() {
        throw new UnsupportedOperationException("getFlowDirection");
    }

    public void removePrimitive(PFDAbstractNode a0) {
        throw new UnsupportedOperationException("removePrimitive");
    }

    public void removePrimitive(PFDLink a0) {
        throw new UnsupportedOperationException("removePrimitive");
    }
}
