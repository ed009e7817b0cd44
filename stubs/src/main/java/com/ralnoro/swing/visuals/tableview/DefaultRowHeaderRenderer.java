// Stand-in for com.ralnoro.swing.visuals.tableview.DefaultRowHeaderRenderer of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import javax.swing.JLabel;

public class DefaultRowHeaderRenderer extends JLabel {
    protected Object gettingRenderer;

    protected Object unselectedBackground;

    protected Object unselectedForeground;
}
