package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.DefaultTableRowModel;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;

/**
 * Row model that keeps a list of model row indexes in view order and supports sorting, hiding,
 * showing and row-drag events.
 */
public class WsDefaultTableRowModel extends DefaultTableRowModel {
	/** 
	 * Unique id for this class (required for Serializable classes). 
	 */
	private static final long serialVersionUID = 1L;

	public WsDefaultTableRowModel(TableView tbl) {
		super(tbl);
	}
	
	/**
	 * Gets the number of rows in the model.
	 *
	 * @return The number of rows in the model.
	 */
	public int getRowCount() {
		// tableRows stays null until the first insert event builds the mappings, so the count is 0
		// before then.
		if (tableRows == null) {
			return 0;
		} else {
			return(tableRows.size());
		}
	}
	
	/**
	 * Sorts the rows by the specified columns.  If both arguments are null,
	 * the original row order is restored.
	 * 
	 * @param aColumns The model indexes of the columns to sort on.
	 * @param aDirections The sort direction of each column.
	 */
	public void sort(int[] aColumns, int[] aDirections) {
		// Get the model
		WsAbstractTableModel mdl = (WsAbstractTableModel)getTable().getModel();

		// Clear the cached row mappings.
		if (aColumns == null && aDirections == null) {
			// Passing two nulls is the only way to restore the original order; exactly one null
			// throws.
			resetRowMappings();
		} else {
			// Validate the input
			if (aColumns == null || aDirections == null
					|| aColumns.length != aDirections.length) {
				// Thrown before any state changes, so the current row order stays as it was.
				throw new IllegalArgumentException("Illegal arguments");
			}
			
			// Get the number of sort columns
			int nColumns = aColumns.length;
			// The sorter sees only the extracted columns, so its column indexes are 0..n-1
			// positions in aaValues, not model column numbers.
			int[] aSortIndexes = new int[nColumns];
			Comparator[] aComparators = new Comparator[nColumns];
			for (int iColumn = 0; iColumn < nColumns; iColumn++) {
				// Set up our arguments for the sort.
				aSortIndexes[iColumn] = iColumn;
				
				// Get the comparator to use for the column
				aComparators[iColumn] = mdl.getColumn(aColumns[iColumn]).getComparator();
			}

			// Create a copy of the data that we sort on. We will only sort
			// on the specified columns. And we will put them in the order specified.
			int nRows = getRowCount();
			// Values are read for each visible row in view order, so the row indexes the sorter
			// returns are translated back to model row numbers.
			int[] aModelRows = getRowMappings();
			Object[][] aaValues = new Object[nRows][nColumns];
			for (int iRow = 0; iRow < nRows; iRow++) {
				for (int iColumn = 0; iColumn < nColumns; iColumn++) {
					aaValues[iRow][iColumn] = mdl.getValueAt(aModelRows[iRow], aColumns[iColumn]);
				} 
			}

			// Get the default sorter
			WsSorterInterface sorter = ((WsTable)getTable()).getSorter();
			// The sorter is shared with the table, so its settings are overwritten on every sort.
			sorter.setColumns(aSortIndexes);
			sorter.setDirections(aDirections);
			sorter.setComparators(aComparators);
			
			// Sort the data.
			int[] aRowIndexes = sorter.sort(aaValues);
			for (int iRow = 0; iRow < aRowIndexes.length; iRow++) {
				aRowIndexes[iRow] = aModelRows[aRowIndexes[iRow]];
			}

			// Translate the sort to our table by updating the row mappings
			// with the sorted data.
			setRowMappings(aRowIndexes);
		}
	}
	
	/**
	 * Checks to see if the rows are in their original order, returns true if 
	 * they are, otherwise false (e.g. meaning the rows have been sorted).
	 * 
	 * @return true if they are, otherwise false
	 */
	public boolean isOriginalOrder() {
		// Determine if we're in Original order
		int nRows = tableRows.size();
		// True only when every view position i shows model row i; after rows are hidden this is
		// false even if the rows are in order.
		for (int iRow = 0; iRow < nRows; iRow++) {
			// If this row does not match the original row
			if (iRow != ((Integer)tableRows.get(iRow)).intValue()) {
				// Not in original order, so return false
				return false;
			}
		}
		
		// We are in original order
		return true;
	}
	
	/**
	 * Returns a copy of the view-to-model row mapping; changing the array does not change the
	 * model.
	 */
	public int[] getRowMappings() {
		int nRows = tableRows.size();
		int[] aRows = new int[nRows]; 
		for (int iRow = 0; iRow < nRows; iRow++) {
			aRows[iRow] = ((Integer)tableRows.get(iRow)).intValue();
		} 
		return aRows;
	}
	
	/**
	 * Replaces the table row mappings with the specified ones and notifies
	 * the row model listeners.
	 *
	 * @param aRowIndexes The model row indices in the order which they should be shown.
	 */	
	public void setRowMappings(int[] aRowIndexes) {
		// The length is checked against the table's view row count, so hidden rows must not be in
		// the array.
		int nRows = getTable().getRowCount();

		// Validate the argument
		if (nRows != aRowIndexes.length) {
			throw new IllegalArgumentException(
				"aRowIndexes.length != nRows in setRowMappings");
		}
		
		// The mapping is rebuilt in place, so existing holders of tableRows see the new order.
		tableRows.clear();
		for (int iRow = 0; iRow < nRows; iRow++) {
			tableRows.add(new Integer(aRowIndexes[iRow]));
		}
		// Listeners are told only after the whole new mapping is in place.
		fireRowsRemapped(new ChangeEvent(this));
	}
	
	/**
	 * Clear cached row mappings and revert to system default order. It 
	 * creates a new collection tableRows with rows sorted.
	 */
	protected void resetRowMappings() {
		// Create a new collection to store the sorted rows.
		List newTableRows = new ArrayList(tableRows.size());
		// A selection sort that empties tableRows into ascending order, O(n^2); hidden rows stay
		// hidden, e.g. [4,1,3] becomes [1,3,4].
		while (tableRows.size() > 0) {
			// Find the smallest value.
			int iSmallRow = 0;
			int iSmallVal = ((Integer) tableRows.get(iSmallRow)).intValue();
			int nRows = tableRows.size();
			for (int iRow = 1; iRow < nRows; iRow++) {
				int iVal = ((Integer) tableRows.get(iRow)).intValue();
				if (iVal < iSmallVal) {
					iSmallRow = iRow;
					iSmallVal = iVal;
				}
			}
			newTableRows.add(tableRows.get(iSmallRow));
			tableRows.remove(iSmallRow);
		}
		// tableRows is replaced with a new list, so earlier references to it still point at the
		// old, now empty, list.
		tableRows = newTableRows;
		fireRowsRemapped(new ChangeEvent(this));
	}
	
	/**
	 * Hides rows in the model. Removes the rows from tableRows
	 * and notifies the row model listeners.
	 *
	 * @param aRows An array containing the model row indices to hide.
	 */	
	public void hideRows(int[] aRows) {
		// An empty array still fires rowsHidden.
		int nRows = aRows.length;
		
		for (int iRow = nRows - 1; iRow >= 0; iRow--) {
			// Each model row index must be visible; indexOf returns -1 for a hidden row and
			// remove(-1) then throws.
			tableRows.remove(tableRows.indexOf(new Integer(aRows[iRow])));
		}
		fireRowsHidden(new WsTableRowModelEvent(this, aRows));
	}
	
	/**
	 * Shows rows in the model. Adds rows to tableRows
	 * and notifies the row model listeners.
	 *
	 * @param aRows An array containing the model row indices to show.
	 */	
	public void showRows(int[] aRows) {
		// Shown rows are added at the end and not re-sorted, and adding an already visible row
		// makes it appear twice.
		int nRows = aRows.length;
		for (int iRow = 0; iRow < nRows; iRow++) {
			tableRows.add(new Integer(aRows[iRow]));
		}
		fireRowsShown(new WsTableRowModelEvent(this, aRows));
	}
	
	// Start of event notification methods ///////////////////////////////////////////
	
	/**
	 * Adds a WsTableRowModelListener to the Row model. The row model
	 * will notify all of its listeners when their are changes rows.
	 *
	 * @param lsnr The listener to add
	 */
	public void addRowModelListener(
		WsTableRowModelListener lsnr) {
		// Add the listener
		listenerList.add(WsTableRowModelListener.class, lsnr);
	}
	
	/**
	 * Removes a WsTableRowModelListener from the Row model. The row model
	 * will notify all of its listeners when their are changes rows.
	 *
	 * @param lsnr The listener to remove
	 */
	public void removeRowModelListener(
		WsTableRowModelListener lsnr) {
		// Remove the listener
		listenerList.remove(WsTableRowModelListener.class, lsnr);
	}
	
	/**
	 * Tells listeners that a row(s) have been dragged.
	 * 
	 * @param iStart The start index of the dragged row(s).
	 * @param iFinished The final index of the dragged row(s).
	 */
	public void rowDragged(int iStart, int iFinished) {
		// The indexes are the view rows where the drag started and ended, as passed by
		// WsDefaultRowHeader.
		fireRowDragged(new TableRowModelEvent(this, iStart, iFinished));
	}

	/**
	 * Tells listeners that a row(s) have been dragged.
	 * 
	 * @param e The row dragged event.
	 */
	protected void fireRowDragged(TableRowModelEvent e) {
		// Get the list of listeners
		Object[] aListeners = listenerList.getListenerList();
		
		// Tell all the listeners that a row(s) have been dragged
		int nListeners = aListeners.length;
		// Goes backwards over the (class, listener) pairs, so the newest listener is told first;
		// the same order is used in every fire method here.
		for (int iListener = nListeners - 2; iListener >= 0; iListener -= 2) {
			// If the listener is of the correct type then
			if (aListeners[iListener] == WsTableRowModelListener.class) {
				// Notify the listeners that the rows have been moved
				((WsTableRowModelListener)aListeners[iListener + 1]).rowDragged(e);
			}
		}
	}

	/**
	 * Tells listeners that rows have been hidden.
	 * 
	 * @param e The table row model event object
	 */
	protected void fireRowsHidden(WsTableRowModelEvent e) {
		// Get the list of listeners
		Object[] aListeners = listenerList.getListenerList();
		
		// Tell all the listeners that rows have been hidden
		int nListeners = aListeners.length;
		for (int iListener = nListeners - 2; iListener >= 0; iListener -= 2) {
			// If the listener is of the correct type then
			if (aListeners[iListener] == WsTableRowModelListener.class) {
				// Notify the listeners that the rows have been hidden
				((WsTableRowModelListener)aListeners[iListener + 1]).rowsHidden(e);
			}
		}
	}
	
	/**
	 * Tells listeners that rows have been shown
	 * 
	 * @param e The table row model event object
	 */
	protected void fireRowsShown(WsTableRowModelEvent e) {
		// Get the list of listeners
		Object[] aListeners = listenerList.getListenerList();
		
		// Tell all the listeners that rows have been shown
		int nListeners = aListeners.length;
		for (int iListener = nListeners - 2; iListener >= 0; iListener -= 2) {
			// If the listener is of the correct type then
			if (aListeners[iListener] == WsTableRowModelListener.class) {
				// Notify the listeners that the rows have been shown
				((WsTableRowModelListener)aListeners[iListener + 1]).rowsShown(e);
			}
		}
	}

	/**
	 * Tells listeners that rows have been remapped (in order)
	 * 
	 * @param e The change event object
	 */
	protected void fireRowsRemapped(ChangeEvent e) {
		// Get the list of listeners
		Object[] aListeners = listenerList.getListenerList();
		
		// Tell all the listeners that a row(s) have been remapped
		int nListeners = aListeners.length;
		for (int iListener = nListeners - 2; iListener >= 0; iListener -= 2) {
			// If the listener is of the correct type then
			if (aListeners[iListener] == WsTableRowModelListener.class) {
				// Notify the listeners that the rows have been remapped
				((WsTableRowModelListener)aListeners[iListener + 1]).rowsRemapped(e);
			}
		}
	}
	
	// Override the parent's methods ////////////////////////////////////////////////
	
	/**
	 * Builds the identity row mappings for all rows in the data model.
	 */
	private void createRowMappings() {
		// Get the number of rows in the data model.
		int rowCount = getTable().getModel().getRowCount();
		
		// Create the collections (if we haven't already.)
		if (tableRows == null) {
			// Identity mapping: view row i shows model row i.
			tableRows = new Vector(rowCount);
		} else {
			// Clear out data that may already be there.
			tableRows.clear();
		}
		
		// Create and store table row mappings.
		for (int i = 0; i < rowCount; i++) {
			tableRows.add(new Integer(i));
		}
	}

	/**
	 * Returns the view index corresponding to modelRowIndex.  Negative
	 * indexes are returned unchanged.
	 * 
	 * @param modelRowIndex 	the model index of a row
	 * @return the view index of the row (-1 if it is not visible).
	 */
	public int convertRowIndexToView(int modelRowIndex) {
		// Get the converted index
		if (modelRowIndex < 0) {
			// Negative indexes pass through, so a -1 "no row" value stays -1.
			return modelRowIndex;
		} 
		
		// Create an Integer for the View index
		Integer rowIndex = new Integer(modelRowIndex);
		
		// Return the converted index
		return tableRows.indexOf(rowIndex);
	}
	
	/**
	 * Updates the row mappings after rows are inserted into 
	 * the underlying data model.
	 * 
	 * @param e TableModelEvent
	 */
	protected void tableRowsInserted(TableModelEvent e) {
		// The inserted rows occupy model rows start..end; later model rows shift up by their
		// count.
		int start = e.getFirstRow();
		int end = e.getLastRow();
		if (start < 0) {
			start = 0;
		}

		// Counted after start is clamped, e.g. start 5, end 7 gives 3 rows.
		int nRowsInserted = end - start + 1;
		if (tableRows == null) {
			// The first insert builds mappings for every model row, already including the new
			// ones, so no shift is needed.
			createRowMappings();
			return;
		}
		
		// Shifts existing indexes at or past start, e.g. with 3 inserted at 5, model row 6 becomes
		// 9.
		for (int iRow = 0; iRow < tableRows.size(); iRow++) {
			// Use existing mappings to build new ones.
			int rowValue = ((Integer)tableRows.get(iRow)).intValue();
			if (rowValue >= start) {
				tableRows.set(iRow, new Integer(rowValue + nRowsInserted));
			}
		}
		

		// New rows go in at view position equal to their model index, which assumes that position
		// exists; a later resort may move them.
		for (int i = start; i <= end; i++) {
			//Add the new mapping.
			tableRows.add(i, new Integer(i));
		}
		
		WsTable tbl = (WsTable)getTable();
		// Only when keep-sorted is on are the new rows moved to their sorted places; otherwise
		// they stay where they were put in.
		if (tbl.isKeepSortedEnabled()) {
			tbl.resort();
		}
	}
}
