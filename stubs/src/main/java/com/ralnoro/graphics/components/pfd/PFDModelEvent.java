// Stand-in for com.ralnoro.graphics.components.pfd.PFDModelEvent of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

public class PFDModelEvent {
    public int getType() {
        throw new UnsupportedOperationException("getType");
    }
}
