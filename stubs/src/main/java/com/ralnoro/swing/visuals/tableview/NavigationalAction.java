// Stand-in for com.ralnoro.swing.visuals.tableview.NavigationalAction of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import javax.swing.AbstractAction;

public abstract class NavigationalAction extends AbstractAction {
    protected Object dx;

    protected Object dy;

    public NavigationalAction(int a0, int a1, boolean a2, boolean a3, boolean a4) {
    }
}
