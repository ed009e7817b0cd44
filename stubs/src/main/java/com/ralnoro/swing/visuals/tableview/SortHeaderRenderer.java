// Stand-in for com.ralnoro.swing.visuals.tableview.SortHeaderRenderer of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import javax.swing.Icon;
import javax.swing.JLabel;

public class SortHeaderRenderer extends JLabel {
    protected Object gettingRenderer;

    protected Object unselectedBackground;

    protected Object unselectedForeground;

    public Icon getAscendingIcon() {
        throw new UnsupportedOperationException("getAscendingIcon");
    }

    public Icon getDescendingIcon() {
        throw new UnsupportedOperationException("getDescendingIcon");
    }
}
