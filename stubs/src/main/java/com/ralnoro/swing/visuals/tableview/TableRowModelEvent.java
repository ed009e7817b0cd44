// Stand-in for com.ralnoro.swing.visuals.tableview.TableRowModelEvent of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

public class TableRowModelEvent {
    public TableRowModelEvent(DefaultTableRowModel a0, int a1, int a2) {
    }

    public int getFromIndex() {
        throw new UnsupportedOperationException("getFromIndex");
    }

    public int getToIndex() {
        throw new UnsupportedOperationException("getToIndex");
    }
}
