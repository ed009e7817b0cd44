// Stand-in for com.ralnoro.graphics.components.pfd.PFDScrollView of the maker's flow-diagram library: a scroll pane
// around a view.
package com.ralnoro.graphics.components.pfd;

import javax.swing.JScrollPane;

public class PFDScrollView extends JScrollPane {
    private static final long serialVersionUID = 1L;

    public PFDScrollView(PFDView view) {
        super(view);
    }
}
