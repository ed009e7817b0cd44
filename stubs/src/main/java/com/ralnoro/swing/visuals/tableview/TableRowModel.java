// Stand-in for com.ralnoro.swing.visuals.tableview.TableRowModel of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

public class TableRowModel {
    public int getRowCount() {
        throw new UnsupportedOperationException("getRowCount");
    }
}
