/*
 * Backs a two-column name and value table with the attributes of one metadata object. setupModel
 * clears the rows, reloads every attribute not listed as hidden, formats the two metadata
 * timestamps for display, and keeps a new list of the loaded rows as the original data. A cell can
 * be edited only in the value column, only while the model is editable, and only when the row name
 * is not one of the read-only names from the resource bundle. Edits go through setValueAt into the
 * row lists, and this model never writes them back to the metadata object.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.workspace.WATableModel;
import com.ralnoro.workspace.WAUndoable;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.metadata.WsMetadataUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WsGenericAttributesModel extends WATableModel{

	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by column: the name column is read-only and the value column may be edited.
	 */
	boolean[] isColumnEditable = {
			false, true
	};

	final static int TOTAL_COLS = 2;

	CMetadata m_metadata = null;
	/**
	 * Set at the end of each setupModel to a new list holding the rows just loaded; getOrigData
	 * returns it.
	 */
	private ArrayList orig_data = null;
	/**
	 * Attribute names left out of the table; setupModel treats a null list as hiding nothing.
	 */
	private ArrayList hidden_values = new ArrayList();
	private boolean modelEditable = true;
	private static WAdminResource bundle = WAdminResource.getBundle
	                                       (WsGenericAttributesModel.class);
	public final static int NAME_COL = 0;
	public final static int VALUE_COL = 1;

	public WsGenericAttributesModel(CMetadata inObject) {
		super();
		m_metadata = inObject;
		columnNames.add(bundle.getString("WsGenericGeneralTableModel.column.name.txt"));
		columnNames.add(bundle.getString("WsGenericGeneralTableModel.column.value.txt"));

		setupModel();
	}
	/**
	 * Constructor
	 * @param inObject metadata object whose attributes are displayed in this model
	 * @param hiddenAttrs names of attributes that are not displayed
	 */
	public WsGenericAttributesModel(CMetadata inObject, ArrayList hiddenAttrs) {
		// hidden_values is set only after this(inObject) has already called setupModel(), so
		// setupModel() runs again here to leave out the hidden attributes.
		this(inObject);
		hidden_values = hiddenAttrs;
		setupModel();
	}

	public void setupModel() {
		try {
			Map attrs = m_metadata.getAttrs();
			Set attrnames = attrs.keySet();
			Iterator attrIter = attrnames.iterator();
			int count = 0;

			// Rows are removed from the last index down, so each index still names an existing row
			// as the list shrinks.
			int rows = getRowCount();
			for (int i = rows-1; i >= 0; i--)
				deleteRow(i);

			fireTableRowsDeleted(0, rows);

			while (attrIter.hasNext()) {
				String attrname = (String) attrIter.next();
				if (hidden_values != null && hidden_values.contains(attrname))
					continue;
				// Values are cast to String, so a non-String attribute value throws
				// ClassCastException, which the RemoteException handler does not catch.
				String attrvalue = (String) attrs.get(attrname);
				// Creation and update timestamps are reformatted by WsMetadataUtil.formatDate
				// before they are stored in the row.
				if (attrname.equals("MetadataCreated") ||
				    attrname.equals("MetadataUpdated"))
				    attrvalue = WsMetadataUtil.formatDate(attrvalue, null);
				insertRow(attrname, attrvalue);
				count++;
			}

			fireTableRowsInserted(0,count);
			orig_data = new ArrayList(data);
		}
		catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
	}

	public void setModelEditable(boolean bEditable) {
		modelEditable = bEditable;
	}

	public boolean getModelEditable() {
		return modelEditable;
	}

	public void cleanupModel() {
	}

	public ArrayList getOrigData() {
		return orig_data;
	}
	/**
	 * The new list takes effect only at the next setupModel; rows already shown are not changed.
	 */
	public void setHiddenAttrs(ArrayList hiddenAttrs) {
		hidden_values = hiddenAttrs;
	}

	public int getColumnCount(){
		return TOTAL_COLS;
	}

	public Class getColumnClass(int col){
		switch(col){
		case 0:
		case 1:
		case 2:
			return String.class;
		case 3:
			return Document.class;
		default:
			return Object.class;
		}
	}

	protected Object getDefaultObject(Class c, int col){
		if (c == String.class){
			// A new name cell defaults to instanceCount as text, for example "3" when the count is
			// 3; other String cells start empty.
			if (col == NAME_COL)
				return ""+instanceCount;
			else
				return "";
		}

		if (c == Document.class)
			return " ";

		return super.getDefaultObject(c, col);
	}

	public Object getRowValue(int row) {
		ArrayList m = (ArrayList)data.get(row);
		if (m != null)
			return m.get(1);
		else
			return null;
	}

	public boolean isCellEditable(int row, int col){

		if (!modelEditable)
			return false;

		// Reading the flag array throws ArrayIndexOutOfBoundsException for any column index above
		// 1.
		boolean coledit = isColumnEditable[col];
		// In the value column, the row name is compared case-insensitively with each read-only
		// name in the bundle, and any match makes the cell read-only even while editing is on.
		if (coledit && col == NAME_COL + 1) {
			String value = (String)getValueAt(row, col-1);
			if (value != null) {
				if  (value.equalsIgnoreCase(
						bundle.getString("WsGenericGeneralTableModel.uneditablerow.FQID.notrans")))
					return false;
				if (value.equalsIgnoreCase(
						bundle.getString("WsGenericGeneralTableModel.uneditablerow.Created.notrans")))
					return false;
				if (value.equalsIgnoreCase(
						bundle.getString("WsGenericGeneralTableModel.uneditablerow.Updated.notrans")))
					return false;
				if (value.equalsIgnoreCase(
						bundle.getString("WsGenericGeneralTableModel.uneditablerow.Id.notrans")))
					return false;
				if (value.equalsIgnoreCase(
						bundle.getString("WsGenericGeneralTableModel.uneditablerow.MetadataCreated.notrans")))
					return false;
				if (value.equalsIgnoreCase(
						bundle.getString("WsGenericGeneralTableModel.uneditablerow.MetadataUpdated.notrans")))
					return false;
				if (value.equalsIgnoreCase(
						bundle.getString("WsGenericGeneralTableModel.uneditablerow.LockedBy.notrans")))
					return false;
				if (value.equalsIgnoreCase(
						bundle.getString("WsGenericGeneralTableModel.uneditablerow.ChangeState.notrans")))
					return false;
			}
		}
		return coledit;
	}

	public void setValueAt(Object aVal, int row, int col){
		// Rows at or past the end are ignored without an event. An ArrayList replaces the whole
		// row, and a String replaces one cell, so setValueAt("x", 2, VALUE_COL) sets the value of
		// row 2. Any other type changes nothing but still fires a cell update.
		if (row < data.size()) {
			// if second param is an ArrayList, replace at row position
			if (aVal instanceof ArrayList) {
				data.set(row, aVal);
			}
			// if second param is a String -
			// set the value to row position
			// and col position
			else if ((aVal instanceof String)){
				ArrayList m = (ArrayList)data.get(row);
				switch(col){
				case NAME_COL:
					m.set(NAME_COL, aVal);
					break;
				case VALUE_COL:
					m.set(VALUE_COL, aVal);
					break;
				}
			}
			fireTableCellUpdated(row, col);
		}
	}

	public boolean insertRow(String name, String value) {
		// Each insert increments instanceCount, which getDefaultObject uses for new names, and
		// then fires an insert event for just the appended row.
		instanceCount++;
		ArrayList m = new ArrayList();
		m.add (name);
		m.add (value);
		data.add(m);
		fireTableRowsInserted(data.size()-1,data.size()-1);
		return true;
	}

	public WAUndoable undoableInsertRow(String name, String value) {
		instanceCount++;
		ArrayList m = new ArrayList();
		m.add (name);
		m.add (value);
		data.add(m);
		fireTableRowsInserted(data.size()-1,data.size()-1);
		// The returned undoable records the row list and the index it was appended at.
		return new UndoableInsertRow(m, data.size()-1);
	}
}
