package com.ralnoro.workspace.visuals.dualselector;

import com.ralnoro.workspace.WsAbstractTableModel;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Provide a default base implementation of the {@link SelectorTableModel} interface.
 * <p>This class further provides a default implementation for some methods of the
 * <code>SelectorTableModel</code> and declares another non-<code>public</code> method
 * which must be implemented by subclasses</p>
 * @see DefaultSelectorTable DefaultSelectorTable
 * @see SelectorTable SelectorTable
 * @see SelectorTableModel SelectorTableModel
 * @see JTableDualSelector JTableDualSelector
 */

public abstract class DefaultSelectorTableModel extends WsAbstractTableModel implements SelectorTableModel {

    /**
     * Create an instance of DefaultSelectorTableModel.
     */
    public DefaultSelectorTableModel () {
    }

    /**
     * @see com.ralnoro.workspace.visuals.dualselector.SelectorTableModel#setRow(Object, int)
     */
    public void setRow (Object obj, int iRow)
    {
        // A TreePath is reduced to its last component so that createRowValues always receives the
        // node itself, not the path.
        if (obj instanceof TreePath)
            obj = ((TreePath)obj).getLastPathComponent();
        setRowValues (iRow, createRowValues (obj));
    }

    /**
     * @see com.ralnoro.workspace.visuals.dualselector.SelectorTableModel#addRow(Object)
     */
    public void addRow (Object obj)
    {
        if (obj instanceof TreePath)
            obj = ((TreePath)obj).getLastPathComponent();
        // The row is inserted before the current last row rather than appended after it.
        insertRow (getRowCount ()-1, createRowValues (obj));
    }

    /**
     * @see com.ralnoro.workspace.visuals.dualselector.SelectorTableModel#indexOf(Object)
     */
    public int indexOf (Object obj)
    {
        // A null object is never matched; -1 is the same result as for an object not found.
        if (obj == null)
            return -1;
        
        // Linear scan comparing with equals(); with duplicate rows the first matching index is
        // returned.
        for (int iRow = 0; iRow < getRowCount (); iRow++)
        {
            if (obj.equals (getRow (iRow)))
                return iRow;
        }
        
        return -1;
    }

    /**
     * Create the values for a row in the model.
     * <p>When a TreePath is passed to <code>setRow()</code> or <code>addRow()</code>,
     * its last path component is passed to this method.</p>
     * @param obj  the object for the row
     * @return a List of objects for the row
     */
    protected abstract List createRowValues (Object obj);
}
