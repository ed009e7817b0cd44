package com.ralnoro.workspace.visuals.dualselector;

/**
 * A table that supports additional methods needed for the <code>DualSelector</code> model.
 */

public interface SelectorTable {

    /**
     * @param   iRow
     * @return boolean Is the row selected?
     */
    boolean isRowSelected (int iRow);
    
    /**
     * @param   iRow
     */
    void setSelectedRow (int iRow);
    
    /**
     * @param   iaRows
     */
    void setSelectedRows (int[] iaRows);
    
    /**
     * @return int[]
     */
    int[] getSelectedRows ();
    
}
