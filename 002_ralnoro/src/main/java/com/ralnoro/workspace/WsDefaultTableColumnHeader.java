package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.ColumnHeader;

import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Column header that uses the workspace header UI delegate and the sort-aware column header
 * renderer.
 */
public class WsDefaultTableColumnHeader extends ColumnHeader {
	/** 
	 * Unique id for this class (required for Serializable classes).
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Specialized constructor which initializes the table column header to use
	 * the specified column model.
	 *
	 * @param mdlColumns The column model which the table column header will use.
	 */
	public WsDefaultTableColumnHeader(TableColumnModel mdlColumns) {
		super(mdlColumns);
	}

	/**
	 * Get the UI class ID for this object, WsDefaultTableColumnHeader's.  
	 * 
	 * @return the String "WsTableColumnHeaderUI" 
	 */
	public String getUIClassID() {
		// Set this if we don't currently have a UIClassID
		String sUIClassID = "WsTableColumnHeaderUI";
	
		// Check to see if our UI class ID currently translates to a Class
		if (!UIManager.getDefaults().containsKey(sUIClassID)) {
			// Set the UIClassID
			UIManager.put(sUIClassID, WsTableColumnHeaderUI.class.getName());
		}
		
		// The key is put in UIManager only if missing, so a delegate already registered under this
		// ID is left in place.
		return sUIClassID;
	}
	
	/**
	 * Creates the default renderer for the table column header.
	 */
	protected TableCellRenderer createDefaultRenderer() {
		return new WsDefaultTableColumnHeaderRenderer();
	}
}
