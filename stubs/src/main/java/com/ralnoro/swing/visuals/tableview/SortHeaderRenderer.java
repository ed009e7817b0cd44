// Stand-in for com.ralnoro.swing.visuals.tableview.SortHeaderRenderer of the maker's table-view library:
// draws a column header cell (as the row header cells are drawn) and offers the sort arrows.
package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.swing.visuals.BevelArrowIcon;
import javax.swing.Icon;

public class SortHeaderRenderer extends DefaultRowHeaderRenderer {
    private static final long serialVersionUID = 1L;

    private final BevelArrowIcon m_iconAscending = new BevelArrowIcon(BevelArrowIcon.UP, 8);
    private final BevelArrowIcon m_iconDescending = new BevelArrowIcon(BevelArrowIcon.DOWN, 8);

    public SortHeaderRenderer() {
        setHorizontalTextPosition(LEADING);
    }

    public Icon getAscendingIcon() {
        return m_iconAscending;
    }

    public Icon getDescendingIcon() {
        return m_iconDescending;
    }
}
