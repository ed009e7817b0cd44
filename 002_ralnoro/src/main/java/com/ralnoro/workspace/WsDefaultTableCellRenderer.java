package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.Format;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer whose colors depend on selection, focus and editability, and whose text comes from
 * a Format, a missing value and a plain Double format.
 */
public class WsDefaultTableCellRenderer extends DefaultTableCellRenderer {
	/** 
	 * Unique id for this class (required for Serializable classes). 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Decimal formatter which is used to format doubles without grouping separators.
	 */
	private static DecimalFormat s_fmtDoubleHack;
	
	/**
	 * The missing value
	 */
	private Object m_oMissingValue;
	
	/**
	 * The formatter to use for the value
	 */
	private Format m_fmt;
		
	/**
	 * Constructor
	 */
	public WsDefaultTableCellRenderer() {
		// Create the formatter
		s_fmtDoubleHack = (DecimalFormat)DecimalFormat.getNumberInstance();
		// The formatter is static but rebuilt by every constructor, so all instances share the one
		// created last.
		s_fmtDoubleHack.setGroupingUsed(false);
	
		// Show as much as they might ask for
		s_fmtDoubleHack.setMaximumFractionDigits(100);
	}
	
	/**
	 * Sets the missing value.
	 * 
	 * @param oMissingValue The value to represent a missing value.
	 */
	public void setMissingValue(Object oMissingValue) {
		m_oMissingValue = oMissingValue;
	}
	
	/**
	 * Returns the missing value.
	 * 
	 * @return The value to represent a missing value.
	 */
	public Object getMissingValue() {
		return m_oMissingValue;
	} 

	/**
	 * Sets the format to be used for getting the text to display.
	 * 
	 * @param fmt Format to use for getting the text to display.
	 */
	public void setFormat(Format fmt) {
		m_fmt = fmt;
	}

	/**
	 * Returns the format used for getting the text to display.
	 * 
	 * @return Format used for getting the text to display.
	 */
	public Format getFormat() {
		return m_fmt;
	}
	
	// Start of public methods //////////////////////////////////////////////////////////////
	
	/**
	 *	Sets up the renderer for the specified cell, choosing the colors by
	 *	selection, focus and editability, and setting the cell's tooltip.
	 *
	 *	@param tbl The table being rendered.
	 *	@param value The value of the cell.
	 *	@param bSelected Whether the cell is selected.
	 *	@param bFocused Whether the cell has the focus.
	 *	@param iRow The view row of the cell.
	 *	@param iCol The view column of the cell.
	 *	@return This renderer.
	 */
	public Component getTableCellRendererComponent(
			JTable tbl, Object value, boolean bSelected, boolean bFocused,
			int iRow, int iCol) {
		// Call the super
		super.getTableCellRendererComponent(tbl, value, bSelected, bFocused, iRow, iCol);

		// Get the table's colors.
		Color clrNonEditableCellBackground = tbl.getBackground();
		// For a plain JTable, editable and non-editable cells both get the table background.
		Color clrEditableCellBackground = tbl.getBackground();
		Color clrNonFocusSelectionForeground = tbl.getSelectionForeground();
		Color clrNonFocusSelectionBackground = tbl.getSelectionBackground();
		
		if (tbl instanceof WsTable) {
			// Cast the table
			WsTable wstbl = (WsTable)tbl;
	        
	        // Get the colors of the table.
	        clrNonEditableCellBackground = wstbl.getNonEditableCellBackground();
	        clrEditableCellBackground = wstbl.getEditableCellBackground();
	        	        
	        // Get the selection colors
	        clrNonFocusSelectionForeground = wstbl.getNonFocusSelectionForeground();
	        clrNonFocusSelectionBackground = wstbl.getNonFocusSelectionBackground();
            
	        // Get the model as a WsAbstractTableModel
	        WsAbstractTableModel model = (WsAbstractTableModel) tbl.getModel();

	        // Set the tooltip text
	        setToolTipText(model.getToolTipAt(
	        	wstbl.convertRowIndexToModel(iRow), 
	        	wstbl.convertColumnIndexToModel(iCol)));
		}
		
		// If the cell is selected
		if (bSelected) {
			// Focused selection keeps the table's own selection colors; the WsTable non-focus
			// colors are used only when the table lacks focus.
			if (tbl.isFocusOwner()) {
				super.setForeground(tbl.getSelectionForeground());
				super.setBackground(tbl.getSelectionBackground());
			} else {
				super.setForeground(clrNonFocusSelectionForeground);
				super.setBackground(clrNonFocusSelectionBackground);
			}
		}

		// Otherwise ...
		else {
			// If the field is editable
			if (tbl.isCellEditable(iRow, iCol)) {
				super.setForeground(tbl.getForeground());
				super.setBackground(clrEditableCellBackground);			
				
			} else {
				super.setForeground(tbl.getForeground());
				super.setBackground(clrNonEditableCellBackground);
			}
		}
		
		// Determine if the background is the same color as the table's background color and is opaque
		Color clrBack = getBackground();
		// A cell painted the same color as an opaque table is made transparent, so the table shows
		// through and the cell does not paint the same color twice.
		boolean bColorMatch = (clrBack != null) && clrBack.equals(tbl.getBackground()) && tbl.isOpaque();

		// Set the opaque property.
		setOpaque(!bColorMatch);
		
		// Return the component
		return this;
	}
	
	/**
	 * Sets the value of the {@link javax.swing.JLabel}
	 * 
	 * @param value The value of the text element.
	 */
	protected void setValue(Object value) {
		// null and the missing value both give an empty cell; equals() is called on the value, so
		// a null missing value only blanks null cells.
		String sValue;
		
		// If the value is not equal to null or the missing value
		if ((value != null) && (!value.equals(m_oMissingValue))) {
			// If we have a format then
			if (m_fmt != null) {
				// Format the value
				sValue = m_fmt.format(value);
			}

			// Otherwise, if the value is a Double then
			else if (value instanceof Double) {
				// Get the String of the double
				sValue = s_fmtDoubleHack.format(((Double)value).doubleValue());
			}

			else {
				// Use the cell value as a String.
				sValue = value.toString();
			}
		} else {
			// Display nothing.
			sValue = "";
		}
		
			
		// Set the value as text
		setText(sValue);
	}
}
