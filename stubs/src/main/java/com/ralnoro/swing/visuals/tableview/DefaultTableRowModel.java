// Stand-in for com.ralnoro.swing.visuals.tableview.DefaultTableRowModel of the maker's table-view library:
// keeps tableRows, the data model row (Integer) shown at each view row, in step with the data model.
package com.ralnoro.swing.visuals.tableview;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class DefaultTableRowModel implements TableRowModel, TableModelListener, Serializable {
    private static final long serialVersionUID = 1L;

    protected EventListenerList listenerList = new EventListenerList();

    /** Data model row (Integer) per view row; null until the rows are first mapped. */
    protected List tableRows;

    private final TableView m_tbl;

    public DefaultTableRowModel(TableView tbl) {
        m_tbl = tbl;
        tbl.getModel().addTableModelListener(this);
        resetRows();
    }

    public TableView getTable() {
        return m_tbl;
    }

    public int getRowCount() {
        return tableRows == null ? 0 : tableRows.size();
    }

    public int convertRowIndexToModel(int iViewRow) {
        if (iViewRow < 0 || iViewRow >= getRowCount())
            return iViewRow;
        return ((Integer) tableRows.get(iViewRow)).intValue();
    }

    public int convertRowIndexToView(int iModelRow) {
        return iModelRow < 0 || tableRows == null ? iModelRow : tableRows.indexOf(Integer.valueOf(iModelRow));
    }

    public void moveRow(int iFrom, int iTo) {
        tableRows.add(iTo, tableRows.remove(iFrom));
    }

    /** Moves the mapping from one data model to another (the table's model was replaced). */
    void modelReplaced(TableModel mdlOld, TableModel mdlNew) {
        if (mdlOld != null)
            mdlOld.removeTableModelListener(this);
        mdlNew.addTableModelListener(this);
        resetRows();
    }

    public void tableChanged(TableModelEvent e) {
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW || e.getLastRow() == Integer.MAX_VALUE)
            resetRows();
        else if (e.getType() == TableModelEvent.INSERT)
            tableRowsInserted(e);
        else if (e.getType() == TableModelEvent.DELETE)
            tableRowsDeleted(e);
    }

    /** Maps every data model row again, in data model order, as rows inserted into an empty mapping. */
    protected void resetRows() {
        tableRows = null;
        TableModel mdl = m_tbl.getModel();
        tableRowsInserted(new TableModelEvent(mdl, 0, mdl.getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    /** Shows inserted data model rows at their own index and shifts the later ones. */
    protected void tableRowsInserted(TableModelEvent e) {
        if (tableRows == null) {
            tableRows = new Vector();
            for (int i = 0; i < m_tbl.getModel().getRowCount(); i++)
                tableRows.add(Integer.valueOf(i));
            return;
        }
        int iFirst = Math.max(e.getFirstRow(), 0);
        int nRows = e.getLastRow() - iFirst + 1;
        for (int i = 0; i < tableRows.size(); i++) {
            int iRow = ((Integer) tableRows.get(i)).intValue();
            if (iRow >= iFirst)
                tableRows.set(i, Integer.valueOf(iRow + nRows));
        }
        for (int i = iFirst; i < iFirst + nRows; i++)
            tableRows.add(Math.min(i, tableRows.size()), Integer.valueOf(i));
    }

    /** Drops deleted data model rows and shifts the later ones. */
    protected void tableRowsDeleted(TableModelEvent e) {
        if (tableRows == null)
            return;
        int iFirst = e.getFirstRow();
        int iLast = e.getLastRow();
        for (int i = tableRows.size() - 1; i >= 0; i--) {
            int iRow = ((Integer) tableRows.get(i)).intValue();
            if (iRow >= iFirst && iRow <= iLast)
                tableRows.remove(i);
            else if (iRow > iLast)
                tableRows.set(i, Integer.valueOf(iRow - (iLast - iFirst + 1)));
        }
    }
}
