package com.ralnoro.workspace;

import java.text.DecimalFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This class represents and sets up a integer column for a table with a
 * WsAbstractTableModel as its model.<p>
 * 
 * The integer column class is rendered right justified and edited using
 * a {@link WAIntTextField WAIntTextField}, with control over default,
 * minimum, maximum and missing values, negative input and display format.<p> 
 * 
 * The following code might construct a table with an integer column in it:<pre><code>
 * 
 *  ...
 *  JTable tbl = new JTable();
 *  ...
 *  WsIntegerTableColumn intcol = new WsIntegerTableColumn(1, "Size", 50, 0, 1, 256);
 *  tbl.addColumn(intcol);
 *  </code></pre><p>
 */
public class WsIntegerTableColumn extends WsAbstractTableColumn {
	
	private static WAdminResource bundle = 
		WAdminResource.getBundle(WsIntegerTableColumn.class);
	
	// Editing parameters
	protected int m_iDefault;
	/**
	 * Defaults allow zero up to Integer.MAX_VALUE when no range is given.
	 */
	protected int m_iMinimum = 0;
	protected int m_iMaximum = Integer.MAX_VALUE;
	/**
	 * Null means no missing value, so every value is range checked.
	 */
	private Integer m_iMissing;
	private boolean m_bAllowNegative;
	private DecimalFormat m_fmt;
	
	public WsIntegerTableColumn() {
		
		this(0);
	}
	
	public WsIntegerTableColumn(final int iModelIndex) {
		
		this(iModelIndex, 75);
	}
	
	public WsIntegerTableColumn(final int iModelIndex, final int cxWidth) {
		
		this(iModelIndex, "", cxWidth);
	}
	
	public WsIntegerTableColumn(final int iModelIndex, 
	 final String sName, final int cxWidth) {
		
		this(iModelIndex, sName, cxWidth, 0);
	}
	
	public WsIntegerTableColumn(final int iModelIndex, 
	 final String sName, final int cxWidth, 
	 final int iDefault) {
		
		// No range given means 0 to Integer.MAX_VALUE, so negatives fail validation even if
		// setAllowNegative(true).
		this(iModelIndex, sName, cxWidth, iDefault, 0, Integer.MAX_VALUE);
	}
	
	public WsIntegerTableColumn(final int iModelIndex, 
	 final String sName, final int cxWidth, final int iDefault, 
	 final int iMinimum, final int iMaximum) {
		
		super(iModelIndex, sName, cxWidth);

		m_iDefault = iDefault;
		m_iMinimum = iMinimum;
		m_iMaximum = iMaximum;

		// Set the column class so appropriate renderer and editor can be plugged in
		this.setColumnClass(Integer.class);
	}

	public Object createDefaultValue() {
		
		return (new Integer(m_iDefault));
	}

	/**
	 * Allow-negative and missing value are read here, so set them before the editor is first
	 * created.
	 */
	public TableCellEditor createCellEditor() {
		
		final WAIntTextField txtNumber = new WAIntTextField(m_bAllowNegative);
		
		final WsDefaultCellEditor edt = new WsDefaultCellEditor(txtNumber);
		edt.setMissingValue(m_iMissing);
		return (edt);
	}
	
	protected TableCellRenderer createCellRenderer() {
		
		final WsDefaultTableCellRenderer rdr = 
			new WsDefaultTableCellRenderer();
		// Number columns are traditionally right justified
		rdr.setHorizontalAlignment(SwingConstants.RIGHT);
		// Tell the renderer about the missing value and user's desired format
		rdr.setMissingValue(m_iMissing);
		rdr.setFormat(m_fmt);
		
		return (rdr);
	}
	
	/**
	 * Value must be a non-null Integer; null throws before the missing-value check.
	 */
	public boolean validateValue(final Object oValue, final WsAbstractTableModel mdlTable, final int iRow) {
		
		final int iValue = ((Integer) oValue).intValue();
		
		/* Allow missing regardless of any min/max specifications */
		if (oValue.equals(m_iMissing)) {
			
			return (true);
		}
		
		// Both bounds are inclusive; with min 1 and max 256, 1 and 256 pass, 0 and 257 fail with a
		// message.
		if (iValue < m_iMinimum) {
			
			final String sMessage = 
				bundle.formatString("WsIntegerTableColumn.TooSmallError.fmt", this.getName(), new Integer(m_iMinimum));
			MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
			return (false);
		}
		else if (iValue > m_iMaximum) {
			
			final String sMessage = 
				bundle.formatString("WsIntegerTableColumn.TooLargeError.fmt", this.getName(), new Integer(m_iMaximum));
			MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
			return (false);
		}
		else {
			
			return (true);
		}
	}
	
	public void setDefaultValue(final int iDefault) {
		
		m_iDefault = iDefault;
	}
	
	public int getDefaultValue() {
		
		return (m_iDefault);
	}
	
	/**
	 * No check that the maximum is at least the minimum; if not, every non-missing value fails.
	 */
	public void setMaximumValue(final int iMaximum) {
		
		m_iMaximum = iMaximum;
	}
	
	public int getMaximumValue() {
		
		return (m_iMaximum);
	}

	public void setMinimumValue(final int iMinimum) {
		
		m_iMinimum = iMinimum;
	}
	
	public int getMinimumValue() {
		
		return (m_iMinimum);
	}

	public void setMissingValue(final Integer iMissing) {
		
		m_iMissing = iMissing;
	}
	
	public Integer getMissingValue() {
		
		return (m_iMissing);
	}
	
	public void setAllowNegative(final boolean bAllowNegative) {
		
		m_bAllowNegative = bAllowNegative;
	}
	
	public boolean isAllowNegative() {
		
		return (m_bAllowNegative);
	}
	
	public void setFormat(final DecimalFormat fmt) {
		
		m_fmt = fmt;
	}
	
	public DecimalFormat getFormat() {
		
		return (m_fmt);
	}
}
