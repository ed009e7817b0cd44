// Stand-in for com.ralnoro.swing.visuals.tableview.ColumnHeader of the maker's table-view library: the
// column header of a TableView, with sort arrows and columns held at the left or right (moved there).
package com.ralnoro.swing.visuals.tableview;

import java.awt.Component;
import java.util.List;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ColumnHeader extends JTableHeader implements HoldInterface {
    private static final long serialVersionUID = 1L;

    private final HeldIndices m_held = new HeldIndices();

    public ColumnHeader(TableColumnModel mdlColumns) {
        super(mdlColumns);
    }

    protected TableCellRenderer createDefaultRenderer() {
        return new SortHeaderRenderer();
    }

    /** Sets each column's width to the widest of its header and its cells. */
    public void sizeColumnsToFit() {
        JTable tbl = getTable();
        if (tbl == null)
            return;
        for (int iCol = 0; iCol < tbl.getColumnCount(); iCol++) {
            TableColumn col = getColumnModel().getColumn(iCol);
            TableCellRenderer r = col.getHeaderRenderer() != null ? col.getHeaderRenderer() : getDefaultRenderer();
            int cx = r.getTableCellRendererComponent(tbl, col.getHeaderValue(), false, false, -1, iCol).getPreferredSize().width;
            for (int iRow = 0; iRow < tbl.getRowCount(); iRow++) {
                Component c = tbl.prepareRenderer(tbl.getCellRenderer(iRow, iCol), iRow, iCol);
                cx = Math.max(cx, c.getPreferredSize().width + tbl.getIntercellSpacing().width);
            }
            col.setPreferredWidth(cx);
            col.setWidth(cx);
        }
        resizeAndRepaint();
        tbl.revalidate();
    }

    public List getHeldIndices() {
        return m_held.all();
    }

    public List getHeldIndices(int ePosition) {
        return m_held.get(ePosition, getComponentOrientation());
    }

    public boolean isHeld(int iModelColumn) {
        return m_held.contains(iModelColumn);
    }

    /** Holds a data model column at the LEFT or RIGHT, moving it beside the columns already held there. */
    public void hold(int iModelColumn, int ePosition) {
        int nBefore = m_held.hold(iModelColumn, ePosition);
        int iView = getTable().convertColumnIndexToView(iModelColumn);
        int nColumns = getColumnModel().getColumnCount();
        getColumnModel().moveColumn(iView, ePosition == SwingConstants.RIGHT ? nColumns - 1 - nBefore : nBefore);
    }

    public void release(int iModelColumn) {
        m_held.release(iModelColumn);
    }

    public void releaseAll() {
        m_held.clear();
    }
}
