// Stand-in for com.ralnoro.graphics.components.pfd.PFDDirectionalNodeInterface of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

public interface PFDDirectionalNodeInterface {
    void setFlowDirection(Object a0);
}
