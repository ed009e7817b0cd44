// Stand-in for com.ralnoro.swing.visuals.FlatSplitPane of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals;

import javax.swing.JSplitPane;

public class FlatSplitPane {
    public FlatSplitPane(int a0) {
    }

    public JSplitPane getSplitter() {
        throw new UnsupportedOperationException("getSplitter");
    }
}
