package com.ralnoro.workspace;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * An adapter class for JTables that implements specialized keystroke
 * processing for the tab and enter keys:
 * 
 * 1) Moves the lead selection to the next cell (or the previous one with shift),
 *    wrapping to the next or previous row when both rows and columns are selectable
 * 2) Stops any editing in progress
 * 3) Begins editing of a cell being tabbed into (unless control is held)
 * 
 */
public class WAKeyAdapter extends KeyAdapter
{

	JTable table = null;

	public WAKeyAdapter(JTable table) 
	{
		this.table = table;
	}

	public void keyPressed(KeyEvent ke) 
	{
		int kCode = ke.getKeyCode();
		if (ke.getKeyCode() == KeyEvent.VK_TAB || ke.getKeyCode() == KeyEvent.VK_ENTER)
		{
			boolean tab       = (kCode == KeyEvent.VK_TAB);
			boolean columnS   = table.getColumnSelectionAllowed();
			boolean rowS      = table.getRowSelectionAllowed();
			boolean shift     = ke.isShiftDown();
			boolean ctrl      = ke.isControlDown();
			
			ListSelectionModel rsm = table.getSelectionModel();
			ListSelectionModel csm = table.getColumnModel().getSelectionModel();
			
			int leadRow = rsm.getLeadSelectionIndex();
			int leadCol = csm.getLeadSelectionIndex();
			
			int maxCol = table.getColumnCount();
			int maxRow = table.getRowCount();
			
			// With both rows and columns selectable the lead moves cell by cell and wraps across
			// row ends; at the first or last cell it stays put.
			if (columnS && rowS)
			{
				if (shift)
				{
					if (leadCol > 0)
					{
						leadCol--;						
					}
					else if (leadRow > 0)
					{
						leadCol = maxCol-1;
						leadRow--;						
					}
				}
				else
				{
					if (leadCol < maxCol-1)
					{
						leadCol++;						
					}
					else if (leadRow < maxRow-1)
					{
						leadCol = 0;
						leadRow++;						
					}							
				}
			}
			else if (rowS)
			{
				if (shift)
				{
					if (leadRow > 0)
					{
						leadRow--;						
					}
				}
				else
				{
					if (leadRow < maxRow-1)
					{
						leadRow++;						
					}								
				}
			}
			else if (columnS)
			{
				if (shift)
				{
					if (leadCol > 0)
					{
						leadCol--;						
					}
				}
				else
				{
					if (leadCol < maxCol-1)
					{
						leadCol++;						
					}							
				}				
			}
			// Stopping the edit commits the current value before the selection moves away.
			CellEditor ce = table.getCellEditor();
			if (ce != null && table.isEditing())
			{
				ce.stopCellEditing();
			}
			table.changeSelection(leadRow,leadCol,false,false);
			// Enter and Ctrl+Tab only move the selection, while plain Tab also starts editing the
			// new cell.
			if (tab && !ctrl)
			{
				table.editCellAt(leadRow,leadCol);
			}
			// Consumed so the table's own Tab and Enter bindings do not move the selection a
			// second time.
			ke.consume();
		}
	}
}
