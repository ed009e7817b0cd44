package com.ralnoro.workspace;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JList;
import javax.swing.event.CellEditorListener;

/**
 * WsListCellEditor must be implemented in order to add a cell editor to a <code>WsList</code>.
 * <p>
 * To implement an editable list, WsList uses a default that implements this interface.
 * 
 * @see WsDefaultCellEditor
 */
public interface WsListCellEditor {
    /**
	 * Return the value contained in the editor instance of the cell editor.
	 *
	 * @return Object The value in the editor
	 */
	Object getCellEditorValue();

    /**
	 * Check whether the <code>EventObject</code> is suitable to be passed to
	 * <code>WsList.editCellAt</code> or <code>getCellEditorComponent</code>.
	 *
	 * @param ev EventObject The event that is be checked
	 * @return boolean True if cell is editable
	 */
	boolean isCellEditable(EventObject ev);

    /**
	 * Tell the editor to stop editing and accept its partial edited value as
	 * the value of the editor.
	 *
	 * @return boolean False if editing not stopped
	 */
	boolean stopCellEditing();

    /**
	 * Tell the editor to stop editing and ignore any partial edited value as
	 * the value of the editor.
	 */
    void cancelCellEditing();

	/**
	 * Add a cell editor listener for editing a list cell.
	 *
	 * @param listener CellEditorListener Listener for cell editing
	 */
	void addCellEditorListener(CellEditorListener listener);

	/**
	 * Remove a listener for the cell being edited.
	 *
	 * @param listener CellEditorListener Listener for cell being edited
	 */
	void removeCellEditorListener(CellEditorListener listener);

    /**
	 * Get the <code>Component</code> that is handling the editing session.
	 *
	 * @param list JList
	 * @param oValue Object The value in the cell to be edited, which the
	 *            editor component will normally display
	 * @param bSelected boolean Whether the cell should appear to be selected
	 * @param index int The index of the cell being edited
	 */
    Component getListCellEditorComponent(JList list, Object oValue,
            boolean bSelected, int index);
}
