// Stand-in for com.ralnoro.swing.visuals.tableview.TableRowModelEvent of the maker's table-view library:
// a row moved from one view index to another.
package com.ralnoro.swing.visuals.tableview;

import java.util.EventObject;

public class TableRowModelEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final int m_iFrom;
    private final int m_iTo;

    public TableRowModelEvent(TableRowModel source, int iFrom, int iTo) {
        super(source);
        m_iFrom = iFrom;
        m_iTo = iTo;
    }

    public int getFromIndex() {
        return m_iFrom;
    }

    public int getToIndex() {
        return m_iTo;
    }
}
