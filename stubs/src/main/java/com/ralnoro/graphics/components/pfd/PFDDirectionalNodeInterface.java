// Stand-in for com.ralnoro.graphics.components.pfd.PFDDirectionalNodeInterface of the maker's flow-diagram library:
// a node whose input and output sides follow the flow direction ("Left", "Right", "Up", "Down").
package com.ralnoro.graphics.components.pfd;

public interface PFDDirectionalNodeInterface {
    void setFlowDirection(String sFlowDirection);
}
