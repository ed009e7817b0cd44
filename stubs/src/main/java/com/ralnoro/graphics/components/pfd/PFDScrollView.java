// Stand-in for com.ralnoro.graphics.components.pfd.PFDScrollView of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import javax.swing.JScrollPane;

public class PFDScrollView extends JScrollPane {
    public PFDScrollView(PFDView a0) {
    }
}
