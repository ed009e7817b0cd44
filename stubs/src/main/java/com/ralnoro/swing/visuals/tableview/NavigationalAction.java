// Stand-in for com.ralnoro.swing.visuals.tableview.NavigationalAction of the maker's table-view library:
// moves a TableView's current cell by (dx, dy), wrapping at the ends of rows and of the table; inside a
// selection of several cells it moves the current cell only, otherwise it selects (or extends to) the cell.
package com.ralnoro.swing.visuals.tableview;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

public class NavigationalAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    protected int dx;
    protected int dy;
    protected boolean toggle;
    protected boolean extend;
    protected boolean inSelection;

    public NavigationalAction(int dx, int dy, boolean bToggle, boolean bExtend, boolean bInSelection) {
        this.dx = dx;
        this.dy = dy;
        toggle = bToggle;
        extend = bExtend;
        inSelection = bInSelection;
    }

    public void actionPerformed(ActionEvent e) {
        TableView tbl = (TableView) e.getSource();
        int nRows = tbl.getRowCount();
        int nColumns = tbl.getColumnCount();
        if (nRows == 0 || nColumns == 0)
            return;
        int iRow = Math.max(tbl.getCurrentRow(), 0) + dy;
        int iCol = Math.max(tbl.getCurrentColumn(), 0) + dx;
        if (iCol >= nColumns) {
            iCol = 0;
            iRow++;
        } else if (iCol < 0) {
            iCol = nColumns - 1;
            iRow--;
        }
        iRow = (iRow + nRows) % nRows;
        if (tbl.isEditing() && !tbl.getCellEditor().stopCellEditing())
            return;
        if (inSelection && tbl.getSelectedCellCount() > 1)
            tbl.changeCurrentCell(iRow, iCol);
        else
            tbl.changeSelection(iRow, iCol, false, extend);
    }
}
