// Stand-in for com.ralnoro.swing.visuals.tableview.DefaultTableRowModel of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

public class DefaultTableRowModel {
    protected Object listenerList;

    protected Object tableRows;

    public DefaultTableRowModel(TableView a0) {
    }

    public Object getTable() {
        throw new UnsupportedOperationException("getTable");
    }
}
