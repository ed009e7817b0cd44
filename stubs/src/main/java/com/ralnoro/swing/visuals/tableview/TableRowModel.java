// Stand-in for com.ralnoro.swing.visuals.tableview.TableRowModel of the maker's table-view library:
// the order in which a TableView shows the rows of its data model.
package com.ralnoro.swing.visuals.tableview;

public interface TableRowModel {
    /** Number of rows shown. */
    int getRowCount();

    /** The data model row shown at a view row. */
    int convertRowIndexToModel(int iViewRow);

    /** The view row showing a data model row, or -1 when it is not shown. */
    int convertRowIndexToView(int iModelRow);

    /** Moves the row shown at iFrom to iTo. */
    void moveRow(int iFrom, int iTo);
}
