// Stand-in for com.ralnoro.swing.visuals.tableview.ColumnHeader of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ColumnHeader extends JTableHeader {
    public ColumnHeader(TableColumnModel a0) {
    }
}
