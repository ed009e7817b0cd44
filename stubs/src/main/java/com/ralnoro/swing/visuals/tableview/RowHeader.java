// Stand-in for com.ralnoro.swing.visuals.tableview.RowHeader of the maker's table-view library: the
// numbered header beside a TableView's rows (row header view of its scroll pane). Rows are dragged
// through it and held at the top or bottom (moved there).
package com.ralnoro.swing.visuals.tableview;

import java.awt.Point;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class RowHeader extends JComponent implements HoldInterface {
    private static final long serialVersionUID = 1L;

    /** The view row being dragged, or -1. */
    protected int draggedRow;

    private TableRowModel m_mdlRows;
    private TableView m_tbl;
    private TableCellRenderer m_renderer;
    private final HeldIndices m_held = new HeldIndices();

    public RowHeader() {
        this(null);
    }

    public RowHeader(TableRowModel mdlRows) {
        m_mdlRows = mdlRows;
        draggedRow = -1;
        m_renderer = createDefaultRenderer();
        updateUI();
    }

    public String getUIClassID() {
        if (!UIManager.getDefaults().containsKey("RowHeaderUI"))
            UIManager.put("RowHeaderUI", BasicRowHeaderUI.class.getName());
        return "RowHeaderUI";
    }

    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    protected TableCellRenderer createDefaultRenderer() {
        return new DefaultRowHeaderRenderer();
    }

    public TableCellRenderer getDefaultRenderer() {
        return m_renderer;
    }

    public TableRowModel getRowModel() {
        return m_mdlRows;
    }

    public void setRowModel(TableRowModel mdlRows) {
        m_mdlRows = mdlRows;
        revalidate();
        repaint();
    }

    public TableView getTable() {
        return m_tbl;
    }

    public void setTable(TableView tbl) {
        m_tbl = tbl;
    }

    /** The stand-in's row header never resizes rows, allowed or not. */
    public void setResizingAllowed(boolean b) {
    }

    public int getDraggedRow() {
        return draggedRow;
    }

    public void setDraggedRow(int iRow) {
        draggedRow = iRow;
        repaint();
    }

    /** The view row at a point of this header, or -1. */
    public int rowAtPoint(Point pt) {
        return m_tbl == null ? -1 : m_tbl.rowAtPoint(new Point(0, pt.y));
    }

    public List getHeldIndices() {
        return m_held.all();
    }

    public List getHeldIndices(int ePosition) {
        return m_held.get(ePosition, getComponentOrientation());
    }

    public boolean isHeld(int iModelRow) {
        return m_held.contains(iModelRow);
    }

    /** Holds a data model row at the TOP or BOTTOM, moving it after the rows already held there. */
    public void hold(int iModelRow, int ePosition) {
        int nBefore = m_held.hold(iModelRow, ePosition);
        int iView = m_tbl.convertRowIndexToView(iModelRow);
        m_tbl.moveRow(iView, ePosition == SwingConstants.BOTTOM ? m_tbl.getRowCount() - 1 - nBefore : nBefore);
    }

    public void release(int iModelRow) {
        m_held.release(iModelRow);
    }

    public void releaseAll() {
        m_held.clear();
    }
}
