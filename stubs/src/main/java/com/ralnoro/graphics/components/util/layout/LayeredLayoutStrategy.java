// Stand-in for com.ralnoro.graphics.components.util.layout.LayeredLayoutStrategy of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.util.layout;

public class LayeredLayoutStrategy {
    public void setReferenceNodeSize(int a0, int a1) {
        throw new UnsupportedOperationException("setReferenceNodeSize");
    }

    public void setBetweenLayerSpace(int a0) {
        throw new UnsupportedOperationException("setBetweenLayerSpace");
    }

    public void setWithinLayerSpace(int a0) {
        throw new UnsupportedOperationException("setWithinLayerSpace");
    }

    public void setNodePositionHonored(boolean a0) {
        throw new UnsupportedOperationException("setNodePositionHonored");
    }

    public void setFlowDirection(String a0) {
        throw new UnsupportedOperationException("setFlowDirection");
    }
}
