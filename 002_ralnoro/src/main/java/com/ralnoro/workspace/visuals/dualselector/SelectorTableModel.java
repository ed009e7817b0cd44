package com.ralnoro.workspace.visuals.dualselector;

/**
 * A table model that supports additional methods needed for the
 * <code>DualSelector</code> model.
 */

public interface SelectorTableModel {

    /**
     * @param iRow
     * @return the Object that exists in this row
     */
    Object getRow(int iRow);

    /**
     * @param obj
     * @param iRow
     */
    void setRow(Object obj, int iRow);

    /**
     * @param obj
     * @return the row of that object
     */
    int indexOf(Object obj);

    /**
     * @param obj
     */
    void addRow(Object obj);

    /**
     * @param iRow
     */
    void deleteRow(int iRow);

    /**
     * @return int
     */
    int getRowCount();

    /**
     * Removes all rows.
     */
    void clear();

}
