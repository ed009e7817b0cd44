package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.RowHeader;
import com.ralnoro.swing.visuals.tableview.TableRowModel;

import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Row header that reports a finished row drag to its row model and uses the workspace row header
 * UI and renderer.
 */
public class WsDefaultRowHeader extends RowHeader {
	/** 
	 * Unique id for this class (required for Serializable classes).
	 */
	private static final long serialVersionUID = 1L;
	
	//***************************************************************************************
	// Static Fields
	//***************************************************************************************
	
	/**
	 * Class ID used to identify the UI delegate for this widget
	 */
	private static final String UI_CLASS_ID = "WsRowHeaderUI";
	
	/**
	 * The original dragged row
	 */
	protected int m_iOriginalDraggedRow = -1;
	
	public WsDefaultRowHeader() {
		super();
	}
	
	public WsDefaultRowHeader(TableRowModel mdl) {
		super (mdl);
	}

	/**
	 * Registers the UI delegate in UIManager on first use, so the header works without any
	 * look-and-feel setup; later calls see the key and leave it alone.
	 */
	public String getUIClassID() {
		// Verify that the defaults table includes the WsRowHeaderUI
		if (!UIManager.getDefaults().containsKey(UI_CLASS_ID)) {
			// Add the WsRowHeaderUI to the defaults table
			UIManager.put(UI_CLASS_ID, WsRowHeaderUI.class.getName());
		}
		return UI_CLASS_ID;
	}
	
	/**
	 * Creates the default renderer for the row header.
	 */
	protected TableCellRenderer createDefaultRenderer() {
		return new WsDefaultRowHeaderRenderer();
	}
	
	/**
	 * @see com.ralnoro.swing.visuals.tableview.RowHeader#setDraggedRow(int)
	 */
	public void setDraggedRow(int iDraggedRow) {
		// If we aren't in the middle of a drag and one should start,
		if (m_iOriginalDraggedRow == -1 && iDraggedRow != -1) {
			// Set the original dragged row
			m_iOriginalDraggedRow = iDraggedRow;
		}
		else if (iDraggedRow == -1) {
			// Were we dragging a row?
			if (m_iOriginalDraggedRow != draggedRow) {
				// Let the row model know that a row has been dragged so that listeners at
				// the model can be notified.
				((WsDefaultTableRowModel)getRowModel()).rowDragged(
					m_iOriginalDraggedRow, draggedRow);
			}
			// Reset so the next non-negative row starts a new drag; a drag that ends where it
			// began sends no rowDragged.
			m_iOriginalDraggedRow = -1;
		}
		
		// Set the dragged the row.
		super.setDraggedRow(iDraggedRow);
	}
}
