package com.ralnoro.workspace;

import javax.swing.ListModel;

/**
 * An editable list model that provides the same {@link #isCellEditable},
 * {@link #getValueAt}, and {@link #setValueAt} methods as editable table models. These methods can be used in conjunction with the
 * {@link WsDefaultCellEditor} class which assists in the use of custom
 * cell editors.
 */
public interface WsEditableListModel extends ListModel {

	/**
	 * Return <code>true</code> if the specified row is editable.
	 */
    public boolean isCellEditable(int iIndex);

	/**
	 * Return the value of the specified row.
	 */
    public Object getValueAt(int iIndex);

	/**
	 * Set the value of the specified row.
	 */
    public void setValueAt(int iIndex, Object oValue);
}
