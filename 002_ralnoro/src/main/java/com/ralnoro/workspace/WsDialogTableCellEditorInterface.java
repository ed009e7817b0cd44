package com.ralnoro.workspace;

import javax.swing.JTable;

/**
 * This is the WsDialogTableCellEditor dialog interface.
 */
public interface WsDialogTableCellEditorInterface {

    /**
     * Show the editor dialog and return the new value of the cell.
     * @param tbl The original table calling this method
     * @param iRow The row in the table
     * @param iColumn The column in the table
     * @param sValue The current field value
     * @return A <code>String</code> to set the new value or null to leave
     *     it unchanged.
     */
    public String showDialog(JTable tbl, int iRow, int iColumn, String sValue);
}
