/*
 * A non-editable, non-focusable JTable shown beside a parent WATable. It uses a WARowTableUI built
 * from that parent and a WAKeyAdapter for keys. setupRenderer puts WARowCellRenderer on column 0
 * with the parent's renumber setting. Drag state (the dragged rows and the drag distance) is
 * stored here and read and written by other code through the accessors. Changing the distance
 * repaints this table and the parent.
 */
package com.ralnoro.workspace;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/*****************************************************
 * WARowTable: supplemental JTable for displaying row number during DnD.
 *****************************************************/
public class WARowTable
	extends JTable
	implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	private static WAdminResource bundle = WAdminResource.getBundle(WARowTable.class);
	
    //---------------------------------------------------------------
	// data: local variables
	//---------------------------------------------------------------
	
	int dragDistance = 0;
	/**
	 * Row indexes start at -1, which is not a valid row.
	 */
	int dragRow = -1; 
	int stopDragRow = -1; 
	int currentRow = -1;
	int[] dragRows = null;
	int[] tdragRows = null;
	WATable parentTable = null;
	WARowTableUI myUI = null;
	boolean colSelection = false;
	WAKeyAdapter waka = null;

	//---------------------------------------------------------------
	public WARowTable(TableModel model, TableColumnModel columnModel, WATable parent)
	{
		super(model, columnModel);
		// The UI is built from the parent argument itself, before parentTable is assigned a few
		// lines below.
		myUI = new WARowTableUI(parent);
		setUI(myUI);
		setForeground(Color.white);
		setBackground(Color.white);
		setCellSelectionEnabled(true);
		parentTable = parent;
		waka = new WAKeyAdapter(this);
		addKeyListener(waka);
		// With column reordering off, view column 0 stays the same column, which setupRenderer
		// depends on.
		getTableHeader().setReorderingAllowed(false);
	} //WARowTable(ctor)

	//---------------------------------------------------------------
	public void setColumnSelectionFlag(boolean selected)
	{
		// The constructor leaves this false; setParentTable instead copies it from the parent.
		colSelection = selected;
	} //setColumnSelectionFlag(method)
	
	//---------------------------------------------------------------
	public boolean isCellEditable(int row, int column)
	{
		return false;
	} //isCellEditable(method)

	//---------------------------------------------------------------
	public boolean isFocusable()
	{
		// Returning false keeps the row-number table out of keyboard focus.
		return false;
	} //isFocusable(method)

	//---------------------------------------------------------------
	public void setupRenderer()
	{
		// This throws if the column model has no columns.
		TableColumn column = this.getColumnModel().getColumn(0);
		column.setHeaderValue(bundle.getString("WARowTable.NumberSign.txt"));
		// Renumber is read once here, so a later change on the parent needs another setupRenderer
		// call to take effect.
		column.setCellRenderer(new WARowCellRenderer(parentTable.getRenumber()));
	} //setupRenderer(method)

	//---------------------------------------------------------------
	public void setParentTable(WATable table)
	{
		parentTable = table;
		// Column selection is copied once from the parent when it is set, not tracked afterwards.
		colSelection = parentTable.getColumnSelectionAllowed();
	} //setParentTable(method)

	//---------------------------------------------------------------
	public WATable getParentTable()
	{
		return parentTable;
	} //getParentTable(method)

	//---------------------------------------------------------------
	public int[] getDragRows()
	{
		// Returns the stored array itself, not a copy, so changes to it change the drag state.
		return dragRows;
	} //getDragRows(method)

	//---------------------------------------------------------------
	public int[] getTDragRows()
	{
		return tdragRows;
	} //getTDragRows(method)
	
	//---------------------------------------------------------------
	public void setDragRows(int[] rows)
	{
		dragRows = rows;
	} //setDragRows(method)

	//---------------------------------------------------------------
	public void setTDragRows(int[] rows)
	{
		tdragRows = rows;
	} //setTDragRows(method)
	
	//---------------------------------------------------------------
	public void setDragDistance(int distance)
	{
		// Both tables are repainted, so the new offset shows in the row numbers and in the parent
		// at once.
		dragDistance = distance;
		repaint();
		parentTable.repaint();
	} //setDragDistance(method)

	//---------------------------------------------------------------
	public int getDragDistance()
	{
		return dragDistance;
	} //getDragDistance(method)

	//---------------------------------------------------------------
	public boolean getColumnSelectionFlag()
	{
		return colSelection;
	} //getColumnSelectionFlag(method)
	
}
