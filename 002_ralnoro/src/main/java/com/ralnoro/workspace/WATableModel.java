/*
 * Abstract Swing table model that keeps each row as an ArrayList of cell values in data, with the
 * column headers in columnNames. Blank rows are filled column by column from the first entry of
 * getColumnChoices, or else from getDefaultObject, which is keyed on the class of row 0's value.
 * Each mutating method has an undoable twin that makes the change, fires the matching table event
 * and returns a WAUndoable whose undo and redo replay it against the same data list. setValueAt,
 * the path JTable edits take, goes through undoableSetValueAt and stores the result in
 * persistedUndo and the undoableSet flag for a caller to collect and reset.
 */
package com.ralnoro.workspace;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class WATableModel extends AbstractTableModel
{
	/**
	 * Each element must be an ArrayList holding one row's cells, because every reader casts to it;
	 * sync fills it with whatever objects it is given.
	 */
	protected ArrayList	data = null;
	protected ArrayList columnNames = null;
	
	/**
	 * Starts at 1 and rises with every blank-row insert or append; no delete or undo lowers it,
	 * and getCount returns it.
	 */
	protected int instanceCount = 1;
	/**
	 * Set only by UndoableDelete.undo; justUndid reports it until resetUndo clears it.
	 */
	protected boolean undoFlag = false;
	
	/**
	 * undoableSet and persistedUndo are written by setValueAt so a caller can pick up the edit's
	 * undo object afterwards; both stay set until their reset methods are called.
	 */
	protected boolean undoableSet = false;
	protected WAUndoable persistedUndo = null;

	protected boolean m_bStorePopulated;
	
	public WATableModel()
	{
		super();
		data = new ArrayList();
		columnNames = new ArrayList();
	}
	
	public void setStorePopulated(boolean bStorePopulated) {
		m_bStorePopulated = bStorePopulated;
	}
	
	public boolean isStorePopulated() {
		return m_bStorePopulated;
	}

	/**
	 * Returns no choices by default, so blank rows use getDefaultObject; a subclass that returns a
	 * non-empty array makes its first entry the blank value.
	 */
	public String[] getColumnChoices(int col) {
		return new String[0];
	}

	public String[] getCellChoices(int row, int col) {
		return this.getColumnChoices(col);
	}

	/**
	 * Reports the runtime class of the cell in row 0, so a column's class can change as row 0
	 * changes; an empty table or a null first cell gives Object.
	 */
	@Override
	public Class getColumnClass(int c)
	{
		if (data.size() > 0)
		{
			ArrayList member = (ArrayList) data.get(0);
			Object o = member.get(c);
			if (o != null)
			{
				return o.getClass();
			}
			else
			{
				return Object.class;
			}
		}
		else
		{
			return Object.class;
		}
	}
	
	public int getColumnCount() {
		return columnNames.size();
	}
	public String getColumnName(int col) {
		return (String) columnNames.get(col);
	}
	public int getCount() {
		return instanceCount;
	}
	public int getRowCount()
	{
		return data.size();
	}
	/**
	 * An index outside data or outside the row yields null instead of an exception.
	 */
	public Object getValueAt(int row, int col)
	{
		try
		{
			ArrayList member = (ArrayList) data.get(row);
			return member.get(col);
		}
		catch (IndexOutOfBoundsException iobe)
		{
			return null;
		}
	}
	public boolean isCellEditable(int row, int col) { return true; }
	public ArrayList getDataVector() {
		return data;
	}
	
	/**
	 * Inserts below the given row, so row 2 puts the new row at index 3; cell values follow the
	 * same choice-or-default rule as the other blank-row methods.
	 */
	public boolean insertBlankRow(int row)
	{
		row++;
		ArrayList memberRow = new ArrayList();
		
		for (int i = 0; i < getColumnCount(); i++)
		{
			String[] choices = getColumnChoices(i);
			if (choices == null || choices.length == 0) {
				Object defaultObject = getDefaultObject(getColumnClass(i), i);
				memberRow.add(defaultObject);
			} else {
				memberRow.add(choices[0]);
			}
		}
		
		data.add(row, memberRow);
		instanceCount++;
		fireTableRowsInserted(row, row);
		return true;
	}

	public void appendBlankRow()
	{
		ArrayList memberRow = new ArrayList();
		
		for (int i = 0; i < getColumnCount(); i++)
		{
			String[] choices = getColumnChoices(i);
			if (choices == null || choices.length == 0) {
				Object defaultObject = getDefaultObject(getColumnClass(i), i);
				memberRow.add(defaultObject);
			} else {
				memberRow.add(choices[0]);
			}
		}
		
		data.add(memberRow);
		instanceCount++;
		fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	/**
	 * Removes the row and fires a DeletedRowTableModelEvent that carries the removed cells, so
	 * listeners still see the data; instanceCount is left unchanged.
	 */
	public boolean deleteRow(int row)
	{
		ArrayList delValue = (ArrayList) data.remove(row);
		
		fireTableRowDeleted(row, delValue);
		return true;
	}

	public void fireTableRowDeleted(int iRow, ArrayList alData)
	{
		fireTableChanged(new DeletedRowTableModelEvent(this, iRow, alData));
	}
	
	/**
	 * Replaces all rows with the array's elements in order and fires a full data change; the
	 * elements must be ArrayList rows for the other methods to read them.
	 */
	public void sync(Object[] oarray) {
		 
		data.clear();
		 for (int i = 0; i < oarray.length; i++ ) {
			 data.add(oarray[i]);
		 }
		fireTableDataChanged();
	}
	
	/**
	 * Swaps in the new value and returns an UndoableSet holding both the old and new values; if
	 * the row or column is out of range nothing changes and null is returned.
	 */
	public WAUndoable undoableSetValueAt(Object o, int row, int col)
	{
		try
		{
			ArrayList member = (ArrayList) data.get(row);
			Object oldValue = member.get(col);
			member.set(col, o);
			UndoableSet us = new UndoableSet(o, oldValue, row, col);
			fireTableCellUpdated(row, col);
			return us;
		}
		catch (IndexOutOfBoundsException iobe)
		{
			return null;
		}
	}

	public WAUndoable undoableInsertBlankRow(int row) 
	{
	
		// Inserts after the given row unless row equals the row count: with 5 rows, row 2 inserts
		// at index 3, while row 5 inserts at index 5, the end.
		if ((row) < data.size())
		{
			row++; // if we are not inserting into the last row then it is + 1
		}
		ArrayList memberRow = new ArrayList();
		
		for (int i = 0; i < getColumnCount(); i++)
		{
	
			String[] choices = getColumnChoices(i);
			
			if (choices == null || choices.length == 0) {
				Object defaultObject = getDefaultObject(getColumnClass(i),i);
				memberRow.add(defaultObject);
			} else {
				memberRow.add(choices[0]);
			}
		}
		
		data.add(row, memberRow);
		
		// The undo object keeps the same row list that was inserted, so redo reinserts that exact
		// list at the same index.
		UndoableInsertRow wau = new UndoableInsertRow(memberRow, row);
				
		instanceCount++;
		fireTableRowsInserted(row, row);
		return wau;
	}
	
	public WAUndoable undoableAppendBlankRow()
	{
		ArrayList memberRow = new ArrayList();
		
		for (int i = 0; i < getColumnCount(); i++)
		{
	
			String[] choices = getColumnChoices(i);
			
			if (choices == null || choices.length == 0) {
				Object defaultObject = getDefaultObject(getColumnClass(i),i);
				memberRow.add(defaultObject);
			} else {
				memberRow.add(choices[0]);
			}
		}
		
		data.add(memberRow);
		
		UndoableInsertRow wau = new UndoableInsertRow(memberRow, data.size() - 1);
				
		instanceCount++;
		fireTableRowsInserted(data.size() - 1, data.size() - 1);

		return wau;
	}
	
	/**
	 * remove throws IndexOutOfBoundsException if row is out of range; the returned UndoableDelete
	 * restores the row at the same index.
	 */
	public WAUndoable undoableDeleteRow(int row) 
	{
		ArrayList oldRow = (ArrayList) data.remove(row);
		
		UndoableDelete wau = new UndoableDelete(oldRow, row); 
		
		fireTableRowDeleted(row, oldRow);
		return wau;
	}
	
	/**
	 * Numbers default to zero, Character to a space, Boolean to true and String to "Default"; any
	 * other class, including Object for an empty table, gets an empty string. col is not read
	 * here.
	 */
	protected Object getDefaultObject(Class c, int col) {
		
		if (c == Integer.class) {
			return new Integer(0);
		} else if (c == String.class) {
			return "Default";
		} else if (c == Double.class) {
			return new Double(0.0);
		} else if (c == Character.class) {
			return new Character(' ');
		} else if (c == Float.class) {
			return new Float(0.0);
		} else if (c == Boolean.class) {
			return new Boolean(true);
		} else if (c == Long.class) {
			return new Long(0);
		} else if (c == Short.class) {
			short s = 0;
			return new Short(s);
		} else {
			return "";
		}
	}
	public boolean getUndoableSet() {
		return undoableSet;
	}

	public void resetUndoableSet() {
		undoableSet = false;
	}
	
	public WAUndoable getPersistedUndo() {
		return persistedUndo;
	}

	public void resetPersistedUndo() {
		persistedUndo = null;
	}

	/**
	 * Edits go through undoableSetValueAt; the previous persistedUndo is replaced, not queued, so
	 * only the latest edit can be collected.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		undoableSet = true;
		resetPersistedUndo();
		persistedUndo = undoableSetValueAt(value, row, col);
	}

	public boolean justUndid() {
		return undoFlag;
	}
	
	public void resetUndo() {
		undoFlag = false;
	}
	
	/**
	 * Undo and redo assume the row still sits at the same index in data, so they must be applied
	 * in the reverse order of the edits.
	 */
	public class UndoableSet extends WAUndoable  {
		private static final long serialVersionUID = 1L;
		
		Object oldO = null;
		Object newO = null;
		int row = 0;
		int col = 0;
		
		public UndoableSet(Object newValue, Object oldValue, int rowIndex, int colIndex) 
		{
			oldO = oldValue;
			newO = newValue;
			row = rowIndex;
			col = colIndex;
		}
		@Override
		public void undo() { 
			super.undo();
			ArrayList member = (ArrayList) data.get(row);
			member.set(col, oldO);
			fireTableCellUpdated(row, col);
		}
	
		
		@Override
		public void redo() { 
			super.redo();
			ArrayList member = (ArrayList) data.get(row);
			member.set(col, newO);
			fireTableCellUpdated(row, col);
		}
		
		public Object getOldValue() { return oldO; }
		public Object getNewValue() { return newO; }
	}
	
	/**
	 * undo removes the row at index and redo puts the same list back there; index is where the row
	 * was inserted.
	 */
	public class UndoableInsertRow extends WAUndoable  {
		private static final long serialVersionUID = 1L;
		
		ArrayList row = null;
		int index = 0;
		
		public UndoableInsertRow(ArrayList rowData, int rowIndex) 
		{
			index = rowIndex;
			row = rowData;
		}
		@Override
		public void undo() { 
			super.undo();
			data.remove(index);
			fireTableRowDeleted(index, row);
		}
	
		@Override
		public void redo() { 
			super.redo();
			
			data.add(index, row);
			fireTableRowsInserted(index, index);
		}
		
		
	}

	/**
	 * undo reinserts the removed row at its old index and sets undoFlag; redo removes it again and
	 * fires a deletion event with the saved cells.
	 */
	public class UndoableDelete extends WAUndoable  {
		private static final long serialVersionUID = 1L;
		
		ArrayList row = null;
		int i = 0;
		
		public UndoableDelete(ArrayList delRow, int index) 
		{
			row = delRow;
			i = index;
		}
		@Override
		public void undo() { 
			super.undo();
			undoFlag = true;
			data.add(i, row);
			fireTableRowsInserted(i, i);
		}
	
		@Override
		public void redo() { 
			super.redo();
			data.remove(i);
			fireTableRowDeleted(i, row);
		}
		
		
	}
	
	/**
	 * A standard DELETE event for a single row across all columns, plus the removed row's cell
	 * list from getData, since the model no longer holds that row.
	 */
	public class DeletedRowTableModelEvent  extends TableModelEvent
	{
		private static final long serialVersionUID = 1L;
		ArrayList m_alData;
		public DeletedRowTableModelEvent(TableModel model, int iRow, ArrayList alData)
		{
			super(model, iRow, iRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
			m_alData = alData;
		}
		public ArrayList getData()
		{
			return m_alData;
		}
	}
	
}
