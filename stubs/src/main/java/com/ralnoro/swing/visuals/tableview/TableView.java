// Stand-in for com.ralnoro.swing.visuals.tableview.TableView of the maker's table-view library: a JTable
// whose rows are shown in the order of a TableRowModel, with a numbered RowHeader, an OriginComponent in
// the corner, hidden columns, popup menu requests from all its parts, and a cell selection in which cell
// (row, column) is index row * columnCount + column of the selection model.
package com.ralnoro.swing.visuals.tableview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TableView extends JTable {
    private static final long serialVersionUID = 1L;

    // Fields are set in initializeLocalVars, which JTable's constructor calls: no initializers here.
    private TableRowModel m_mdlRows;
    private RowHeader m_hdrRow;
    private JComponent m_cmpOrigin;
    private List m_lHiddenColumns;
    private boolean m_bRowHeaderVisible;
    private boolean m_bRowsReorderable;
    private boolean m_bPopupMenuEnabled;
    private boolean m_bCellSelection;
    private Integer m_eColumnAutoResizeMode;
    private int m_iAnchorRow, m_iAnchorColumn, m_iLeadRow, m_iLeadColumn;

    public TableView(TableModel mdl) {
        super(mdl);
    }

    protected void initializeLocalVars() {
        super.initializeLocalVars();
        if (m_eColumnAutoResizeMode != null)
            setAutoResizeMode(m_eColumnAutoResizeMode.intValue());
        m_lHiddenColumns = new ArrayList();
        m_bRowHeaderVisible = true;
        m_bRowsReorderable = true;
        m_bPopupMenuEnabled = true;
        m_iAnchorRow = m_iAnchorColumn = m_iLeadRow = m_iLeadColumn = -1;
        m_mdlRows = createDefaultRowModel();
        m_hdrRow = createDefaultRowHeader();
        m_hdrRow.setTable(this);
        m_cmpOrigin = createDefaultOriginComponent();
        MouseAdapter lsnrPopup = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        };
        addMouseListener(lsnrPopup);
        m_hdrRow.addMouseListener(lsnrPopup);
        m_cmpOrigin.addMouseListener(lsnrPopup);
        if (getTableHeader() != null)
            getTableHeader().addMouseListener(lsnrPopup);
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger() || !isPopupMenuEnabled())
            return;
        Object src = e.getSource();
        Point pt = SwingUtilities.convertPoint((Component) src, e.getPoint(), this);
        int iRow = -1, iCol = -1;
        if (src == this || src == m_hdrRow)
            iRow = rowAtPoint(pt) == -1 ? getRowCount() : rowAtPoint(pt);
        if (src == this || src == getTableHeader())
            iCol = columnAtPoint(pt) == -1 ? getColumnCount() : columnAtPoint(pt);
        showPopup(iRow, iCol, pt);
    }

    /** Asked to show a popup menu; row -1 is the column header, column -1 the row header, both the origin. */
    protected void showPopup(int iRow, int iCol, Point pt) {
    }

    protected TableRowModel createDefaultRowModel() {
        return new DefaultTableRowModel(this);
    }

    protected RowHeader createDefaultRowHeader() {
        return new RowHeader(getRowModel());
    }

    protected JComponent createDefaultOriginComponent() {
        return new OriginComponent();
    }

    protected JTableHeader createDefaultTableHeader() {
        return new ColumnHeader(getColumnModel());
    }

    public TableRowModel getRowModel() {
        return m_mdlRows;
    }

    public RowHeader getRowHeader() {
        return m_hdrRow;
    }

    public ColumnHeader getColumnHeader() {
        return getTableHeader() instanceof ColumnHeader ? (ColumnHeader) getTableHeader() : null;
    }

    public Component getOriginComponent() {
        return m_cmpOrigin;
    }

    public void setModel(TableModel mdl) {
        TableModel mdlOld = getModel();
        super.setModel(mdl);
        if (m_mdlRows instanceof DefaultTableRowModel) {
            ((DefaultTableRowModel) m_mdlRows).modelReplaced(mdlOld, mdl);
            resizeAndRepaint();
        }
    }

    public int getRowCount() {
        return m_mdlRows == null ? super.getRowCount() : m_mdlRows.getRowCount();
    }

    public int convertRowIndexToModel(int iViewRow) {
        return m_mdlRows == null ? iViewRow : m_mdlRows.convertRowIndexToModel(iViewRow);
    }

    public int convertRowIndexToView(int iModelRow) {
        return m_mdlRows == null ? iModelRow : m_mdlRows.convertRowIndexToView(iModelRow);
    }

    /** Moves the row shown at view row iFrom to view row iTo. */
    public void moveRow(int iFrom, int iTo) {
        m_mdlRows.moveRow(iFrom, iTo);
        if (m_iLeadRow == iFrom)
            m_iLeadRow = m_iAnchorRow = iTo;
        repaint();
        m_hdrRow.repaint();
    }

    public void tableChanged(TableModelEvent e) {
        if (m_bCellSelection && e.getFirstRow() >= 0 && e.getLastRow() != Integer.MAX_VALUE && e.getType() != TableModelEvent.UPDATE) {
            // Cells are indexed row * columns + column: shift them as JTable shifts selected rows.
            int n = getColumnCount();
            int iFirst = e.getFirstRow() * n;
            int nCells = (e.getLastRow() - e.getFirstRow() + 1) * n;
            if (nCells > 0) {
                if (e.getType() == TableModelEvent.INSERT)
                    selectionModel.insertIndexInterval(iFirst, nCells, true);
                else
                    selectionModel.removeIndexInterval(iFirst, iFirst + nCells - 1);
            }
            resizeAndRepaint();
        } else {
            super.tableChanged(e);
            // JTable repaints the changed rows by their data model index, which need not be their view row.
            repaint();
        }
        if (m_hdrRow != null) {
            m_hdrRow.revalidate();
            m_hdrRow.repaint();
        }
    }

    public JScrollPane getScrollPane() {
        Container p = getParent();
        if (p instanceof JViewport && p.getParent() instanceof JScrollPane && ((JViewport) p).getView() == this)
            return (JScrollPane) p.getParent();
        return null;
    }

    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        JScrollPane scr = getScrollPane();
        if (scr != null && m_bRowHeaderVisible) {
            scr.setRowHeaderView(m_hdrRow);
            scr.setCorner(JScrollPane.UPPER_LEADING_CORNER, m_cmpOrigin);
        }
    }

    protected void unconfigureEnclosingScrollPane() {
        super.unconfigureEnclosingScrollPane();
        JScrollPane scr = getScrollPane();
        if (scr != null) {
            if (scr.getRowHeader() != null && scr.getRowHeader().getView() == m_hdrRow)
                scr.setRowHeader(null);
            if (scr.getCorner(JScrollPane.UPPER_LEADING_CORNER) == m_cmpOrigin)
                scr.setCorner(JScrollPane.UPPER_LEADING_CORNER, null);
        }
    }

    public void setRowHeaderVisible(boolean bVisible) {
        m_bRowHeaderVisible = bVisible;
        if (getScrollPane() != null) {
            unconfigureEnclosingScrollPane();
            configureEnclosingScrollPane();
        }
    }

    public void setRowsReorderable(boolean bReorderable) {
        m_bRowsReorderable = bReorderable;
    }

    public boolean isRowsReorderable() {
        return m_bRowsReorderable;
    }

    public void setPopupMenuEnabled(boolean bEnabled) {
        m_bPopupMenuEnabled = bEnabled;
    }

    public boolean isPopupMenuEnabled() {
        return m_bPopupMenuEnabled;
    }

    /** Sets the auto resize mode, kept over the JTable default set while the table is built. */
    public void setColumnAutoResizeMode(int eMode) {
        m_eColumnAutoResizeMode = Integer.valueOf(eMode);
        setAutoResizeMode(eMode);
    }

    public int getCellAreaWidth() {
        return getColumnModel().getTotalColumnWidth();
    }

    public int getCellAreaHeight() {
        Rectangle r = getCellRect(getRowCount() - 1, 0, true);
        return r.y + r.height;
    }

    public Rectangle getCellAreaRect() {
        return new Rectangle(0, 0, getCellAreaWidth(), getCellAreaHeight());
    }

    /** The hidden columns (TableColumn); changes to the list are changes of the table. */
    public List getHiddenColumns() {
        return m_lHiddenColumns;
    }

    /** Hides the column of a data model index (kept in the hidden columns). */
    public void hideColumn(int iModelColumn) {
        int iView = convertColumnIndexToView(iModelColumn);
        if (iView == -1)
            throw new IllegalArgumentException("Column not shown (" + iModelColumn + ")");
        TableColumn col = getColumnModel().getColumn(iView);
        removeColumn(col);
        m_lHiddenColumns.add(col);
    }

    // Cell selection /////////////////////////////////////////////////////////

    public void setCellSelectionEnabled(boolean bEnabled) {
        super.setCellSelectionEnabled(bEnabled);
        m_bCellSelection = bEnabled;
    }

    public boolean getCellSelectionEnabled() {
        return m_bCellSelection;
    }

    public boolean isCellSelected(int iRow, int iCol) {
        if (!m_bCellSelection)
            return super.isCellSelected(iRow, iCol);
        return iRow >= 0 && iCol >= 0 && iCol < getColumnCount() && selectionModel.isSelectedIndex(iRow * getColumnCount() + iCol);
    }

    public boolean isRowSelected(int iRow) {
        return !m_bCellSelection && super.isRowSelected(iRow);
    }

    public int getSelectedRowCount() {
        return m_bCellSelection ? 0 : super.getSelectedRowCount();
    }

    public int[] getSelectedRows() {
        return m_bCellSelection ? new int[0] : super.getSelectedRows();
    }

    public int getSelectedCellCount() {
        if (!m_bCellSelection) {
            if (getRowSelectionAllowed())
                return super.getSelectedRowCount() * getColumnCount();
            return getColumnSelectionAllowed() ? getSelectedColumnCount() * getRowCount() : 0;
        }
        int n = 0;
        int iMax = selectionModel.getMaxSelectionIndex();
        for (int i = selectionModel.getMinSelectionIndex(); i >= 0 && i <= iMax; i++)
            if (selectionModel.isSelectedIndex(i))
                n++;
        return n;
    }

    public void changeSelection(int iRow, int iCol, boolean bToggle, boolean bExtend) {
        if (!m_bCellSelection) {
            super.changeSelection(iRow, iCol, bToggle, bExtend);
        } else {
            int n = getColumnCount();
            if (iRow < 0 || iCol < 0 || iRow >= getRowCount() || iCol >= n)
                return;
            if (bExtend && m_iAnchorRow >= 0 && m_iAnchorColumn >= 0) {
                if (!bToggle)
                    selectionModel.clearSelection();
                selectCells(selectionModel, m_iAnchorRow, m_iAnchorColumn, iRow, iCol, true);
            } else {
                int i = iRow * n + iCol;
                if (!bToggle)
                    selectionModel.setSelectionInterval(i, i);
                else if (selectionModel.isSelectedIndex(i))
                    selectionModel.removeSelectionInterval(i, i);
                else
                    selectionModel.addSelectionInterval(i, i);
                m_iAnchorRow = iRow;
                m_iAnchorColumn = iCol;
            }
            if (getAutoscrolls())
                scrollRectToVisible(getCellRect(iRow, iCol, false));
        }
        if (!bExtend) {
            m_iAnchorRow = iRow;
            m_iAnchorColumn = iCol;
        }
        m_iLeadRow = iRow;
        m_iLeadColumn = iCol;
    }

    private void selectCells(ListSelectionModel mdl, int iRow0, int iCol0, int iRow1, int iCol1, boolean bSelect) {
        int n = getColumnCount();
        int c0 = Math.max(Math.min(iCol0, iCol1), 0), c1 = Math.min(Math.max(iCol0, iCol1), n - 1);
        for (int iRow = Math.max(Math.min(iRow0, iRow1), 0); iRow <= Math.max(iRow0, iRow1) && c0 <= c1; iRow++) {
            if (bSelect)
                mdl.addSelectionInterval(iRow * n + c0, iRow * n + c1);
            else
                mdl.removeSelectionInterval(iRow * n + c0, iRow * n + c1);
        }
    }

    /** Selects the block of cells from (iRow0, iCol0) to (iRow1, iCol1) only. */
    public void setCellSelectionInterval(int iRow0, int iCol0, int iRow1, int iCol1) {
        if (m_bCellSelection) {
            selectionModel.clearSelection();
            selectCells(selectionModel, iRow0, iCol0, iRow1, iCol1, true);
        } else {
            setRowSelectionInterval(iRow0, iRow1);
            setColumnSelectionInterval(iCol0, iCol1);
        }
        m_iAnchorRow = iRow0;
        m_iAnchorColumn = iCol0;
        m_iLeadRow = iRow1;
        m_iLeadColumn = iCol1;
    }

    public void removeCellSelectionInterval(int iRow0, int iCol0, int iRow1, int iCol1) {
        if (m_bCellSelection) {
            selectCells(selectionModel, iRow0, iCol0, iRow1, iCol1, false);
        } else {
            if (getRowSelectionAllowed())
                removeRowSelectionInterval(iRow0, iRow1);
            if (getColumnSelectionAllowed())
                removeColumnSelectionInterval(iCol0, iCol1);
        }
    }

    public void selectAll() {
        if (!m_bCellSelection) {
            super.selectAll();
        } else if (getRowCount() > 0 && getColumnCount() > 0) {
            if (isEditing())
                removeEditor();
            selectionModel.setSelectionInterval(0, getRowCount() * getColumnCount() - 1);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        if (!m_bCellSelection) {
            super.valueChanged(e);
        } else {
            repaint();
        }
        if (m_hdrRow != null)
            m_hdrRow.repaint();
    }

    public int getCurrentRow() {
        return m_iLeadRow;
    }

    public int getCurrentColumn() {
        return m_iLeadColumn;
    }

    /** Makes a cell the current cell without changing the selection; column -1 keeps the current column. */
    public void changeCurrentCell(int iRow, int iCol) {
        m_iLeadRow = m_iAnchorRow = iRow;
        if (iCol != -1)
            m_iLeadColumn = m_iAnchorColumn = iCol;
        if (getAutoscrolls() && iRow >= 0)
            scrollRectToVisible(getCellRect(iRow, Math.max(m_iLeadColumn, 0), false));
        repaint();
    }
}
