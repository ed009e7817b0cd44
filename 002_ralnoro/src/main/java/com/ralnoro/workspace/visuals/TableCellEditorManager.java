package com.ralnoro.workspace.visuals;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Delegates to a per-row editor, falling back to a shared text-field editor for rows that have
 * none; m_editor is the editor most recently chosen.
 */
public class TableCellEditorManager implements TableCellEditor
{
	protected Hashtable m_editors;
	protected TableCellEditor m_editor, m_defaultEditor;
	protected JTable m_table;

	/**
	 * Constructs a TableCellEditorManager and creates the default editor.
	 * 
	 * @see TableCellEditor
	 * @see DefaultCellEditor
	 */
	public TableCellEditorManager(JTable table)
	{
		m_table = table;
		m_editors = new Hashtable();
		m_defaultEditor = new DefaultCellEditor(new JTextField());
	}

	/**
	 * @param row
	 *            table row
	 * @param editor
	 *            table cell editor
	 */
	public void setEditorAt(int row, TableCellEditor editor)
	{
		m_editors.put(new Integer(row), editor);
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
	{
		// This choice is remembered in m_editor, so the no-row methods below act on whichever
		// editor was picked last.
		m_editor = (TableCellEditor) m_editors.get(new Integer(row));
		if (m_editor == null)
		{
			m_editor = m_defaultEditor;
		}
		return m_editor.getTableCellEditorComponent(table, value, isSelected,
				row, column);
	}

	/**
	 * Messaged when the cell gets a mouse event, from isCellEditable and
	 * shouldSelectCell. Selects the appropriate editor for the row determined
	 * from the mouse event coordinates, or from the selection anchor if there
	 * is no mouse event.
	 * 
	 * @param e
	 *            Mouse event to be handled
	 * 
	 * @see MouseEvent
	 */
	protected void selectEditor(MouseEvent e)
	{
		int row;
		if (e == null)
		{
			// With no mouse event, as with keyboard-started editing, the row comes from the
			// selection anchor and may be -1, which falls back to the default editor.
			row = m_table.getSelectionModel().getAnchorSelectionIndex();
		}
		else
		{
			row = m_table.rowAtPoint(e.getPoint());
		}
		m_editor = (TableCellEditor) m_editors.get(new Integer(row));
		if (m_editor == null)
		{
			m_editor = m_defaultEditor;
		}
	}

	/**
	 * The no-row methods expect getTableCellEditorComponent, isCellEditable or shouldSelectCell to
	 * have set m_editor first; otherwise m_editor is null.
	 */
	public Object getCellEditorValue()
	{
		return m_editor.getCellEditorValue();
	}

	public boolean stopCellEditing()
	{
		return m_editor.stopCellEditing();
	}

	public void cancelCellEditing()
	{
		m_editor.cancelCellEditing();
	}

	public boolean isCellEditable(EventObject anEvent)
	{
		selectEditor(anEvent instanceof MouseEvent ? (MouseEvent) anEvent : null);
		return m_editor.isCellEditable(anEvent);
	}

	public void addCellEditorListener(CellEditorListener l)
	{
		m_editor.addCellEditorListener(l);
	}

	public void removeCellEditorListener(CellEditorListener l)
	{
		m_editor.removeCellEditorListener(l);
	}

	public boolean shouldSelectCell(EventObject anEvent)
	{
		selectEditor(anEvent instanceof MouseEvent ? (MouseEvent) anEvent : null);
		return m_editor.shouldSelectCell(anEvent);
	}

	// EACH ROW EDITOR //

	/**
	 * Returns the value contained in the editor
	 * 
	 * @return the value contained in the editor
	 */
	public Object getCellEditorValue(int row)
	{
		// Unlike the methods above, the row-specific ones do not fall back to the default editor,
		// so a row with no editor set gives a null m_editor.
		m_editor = (TableCellEditor) m_editors.get(new Integer(row));
		return m_editor.getCellEditorValue();
	}

	/**
	 * Tell the editor to stop editing and accept any partially edited value as
	 * the value of the editor
	 * 
	 * @return true if editing was stopped
	 */
	public boolean stopCellEditing(int row)
	{
		m_editor = (TableCellEditor) m_editors.get(new Integer(row));
		return m_editor.stopCellEditing();
	}

	/**
	 * Tell the editor to cancel editing and not accept any partially edited
	 * value
	 */
	public void cancelCellEditing(int row)
	{
		m_editor = (TableCellEditor) m_editors.get(new Integer(row));
		m_editor.cancelCellEditing();
	}

	public boolean isCellEditable(EventObject anEvent, int row)
	{
		m_editor = (TableCellEditor) m_editors.get(new Integer(row));
		return m_editor.isCellEditable(anEvent);
	}

	public void addCellEditorListener(CellEditorListener l, int row)
	{
		m_editor = (TableCellEditor) m_editors.get(new Integer(row));
		m_editor.addCellEditorListener(l);
	}

	public void removeCellEditorListener(CellEditorListener l, int row)
	{
		m_editor = (TableCellEditor) m_editors.get(new Integer(row));
		m_editor.removeCellEditorListener(l);
	}

	public boolean shouldSelectCell(EventObject anEvent, int row)
	{
		m_editor = (TableCellEditor) m_editors.get(new Integer(row));
		return m_editor.shouldSelectCell(anEvent);
	}
}
