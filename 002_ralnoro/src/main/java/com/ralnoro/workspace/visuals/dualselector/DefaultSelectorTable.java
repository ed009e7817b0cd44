package com.ralnoro.workspace.visuals.dualselector;

import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsTable;

/**
 * Provide a default implementation of the {@link SelectorTable} interface for {@link JTableDualSelector JTableDualSelector}.
 * @see JTableDualSelector JTableDualSelector
 * @see SelectorTable SelectorTable
 * @see SelectorTableModel SelectorTableModel
 * @see DefaultSelectorTableModel DefaultSelectorTableModel
 */

public class DefaultSelectorTable extends WsTable implements SelectorTable {

	// serialVersionUID prevents warning at compile time
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for DefaultSelectorTable.
     * @param mdl  the model
     */
    public DefaultSelectorTable (WsAbstractTableModel mdl) 
    {
        // The four switches below keep the view row order equal to the model row order, so row
        // indices passed through SelectorTable can be used directly against the model.
        super (mdl);
        setRowHeaderVisible (false);
        setSortingEnabled (false);
        setRowHoldingEnabled (false);
        setRowsReorderable (false);
    }

    /**
     * @see com.ralnoro.workspace.visuals.dualselector.SelectorTable#getSelectedRows()
     */
    public int[] getSelectedRows ()
    {
        // Selection is derived from selected cells, so a row counts as selected when any of its
        // cells is selected.
        return getSelectedRowsFromSelectedCells ();
    }

    /**
     * @see com.ralnoro.workspace.visuals.dualselector.SelectorTable#isRowSelected(int)
     */
    public boolean isRowSelected (int iRow)
    {
        return isCellSelectedInRow (iRow);
    }

    /**
     * @see com.ralnoro.workspace.visuals.dualselector.SelectorTable#setSelectedRows(int[])
     */
    public void setSelectedRows (int[] iaRows)
    {
        selectRows (iaRows);
    }

    /**
     * @see com.ralnoro.workspace.visuals.dualselector.SelectorTable#setSelectedRow(int)
     */
    public void setSelectedRow (int iRow)
    {
        selectRow (iRow);
    }

}
