// Stand-in for com.ralnoro.swing.visuals.tableview.RowHeader of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import javax.swing.JComponent;

public class RowHeader extends JComponent {
    protected Object draggedRow;

    public RowHeader(TableRowModel a0) {
    }

    public RowHeader() {
    }

    public TableRowModel getRowModel() {
        throw new UnsupportedOperationException("getRowModel");
    }
}
