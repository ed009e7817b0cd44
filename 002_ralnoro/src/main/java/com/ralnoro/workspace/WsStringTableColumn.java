package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.TableView;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A WsStringTableColumn represents a string column of a WsAbstractTable.
 * By default this is a single line text editor, but it may be a combo box
 * that uses a list of suggested values.
 * 
 */
public class WsStringTableColumn extends WsAbstractTableColumn
	{
	//================================================================
	// Fields
	//================================================================

	/**
	 * The maximum permissible length of the string value (default unlimited)
	 */
	protected int m_nMaximum;

	/**
	 * The default value to be used for newly-created rows (default "")
	 */
	protected String m_sDefault;

	/**
	 * The array of suggested values (optional, for combo box)
	 */
	protected String[] m_saValues;

	/**
	 * Whether to sort the suggested values
	 */
	protected boolean m_bSorted;
	
	/**
	 * The model column holding the icon to show in each cell (-1 for none)
	 */
	private int m_iIconColumn;

	//================================================================
	// Constructor and initialization
	//================================================================

	/**
	 * Construct a string table column
	 */
	public WsStringTableColumn()
		{
		this(0);
		}

	/**
	 * Construct a string table column specifying the index of the data to be displayed.
	 * @param iModelIndex the index
	 */
	public WsStringTableColumn(int iModelIndex)
		{
		this(iModelIndex, 75);
		}

	/**
	 * Construct a string table column specifying the index and width of the data to be
	 * displayed.
	 * @param iModelIndex the index
	 * @param cxWidth the width
	 */
	public WsStringTableColumn(int iModelIndex, int cxWidth)
		{
		this(iModelIndex, "", cxWidth);
		}

	/**
	 * Construct a string table column specifying the index, name, and width of the data
	 * to be displayed.
	 * @param iModelIndex the index
	 * @param sName the name
	 * @param cxWidth the width
	 */
	public WsStringTableColumn(int iModelIndex, String sName, int cxWidth)
		{
		// Integer.MAX_VALUE is the unlimited maximum that createCellEditor checks for.
		this(iModelIndex, sName, cxWidth, Integer.MAX_VALUE);
		}

	/**
	 * Construct a string table column specifying maximum permissible length.
	 * @param iModelIndex the index
	 * @param sName the name
	 * @param cxWidth the width
	 * @param nMaximum the maximum permissible length
	 */
	public WsStringTableColumn(int iModelIndex, String sName, int cxWidth, int nMaximum)
		{
		this(iModelIndex, sName, cxWidth, nMaximum, "");
		}
	
	/**
	 * Construct a string table column specifying a default value.
	 * @param iModelIndex the index
	 * @param sName the name
	 * @param cxWidth the width
	 * @param sDefault the default value
	 */
	public WsStringTableColumn(int iModelIndex, String sName, int cxWidth, String sDefault)
		{
		this(iModelIndex, sName, cxWidth, Integer.MAX_VALUE, sDefault);
		}

	/**
	 * Construct a string table column specifying maximum permissible length and a default value.
	 * @param iModelIndex the index
	 * @param sName the name
	 * @param cxWidth the width
	 * @param nMaximum the maximum permissible length
	 * @param sDefault the default value
	 */
	public WsStringTableColumn(int iModelIndex, String sName, int cxWidth, int nMaximum, String sDefault)
		{
		this(iModelIndex, sName, cxWidth, nMaximum, null, sDefault);
		}
	
	/**
	 * Construct a string table column specifying a list of suggested values.
	 * @param iModelIndex the index
	 * @param sName the name
	 * @param cxWidth the width
	 * @param saSuggestedValues the list of suggested values
	 */
	public WsStringTableColumn(int iModelIndex, String sName, int cxWidth, String[] saSuggestedValues)
		{
		// The first suggested value becomes the default, so the array must be non-null and
		// non-empty.
		this(iModelIndex, sName, cxWidth, saSuggestedValues, saSuggestedValues[0]);
		}
	
	/**
	 * Construct a string table column specifying a list of suggested values and a default value.
	 * @param iModelIndex the index
	 * @param sName the name
	 * @param cxWidth the width
	 * @param saSuggestedValues the list of suggested values
	 * @param sDefault the default value
	 */
	public WsStringTableColumn(int iModelIndex, String sName, int cxWidth, String[] saSuggestedValues, String sDefault)
		{
		this(iModelIndex, sName, cxWidth, Integer.MAX_VALUE, saSuggestedValues, sDefault);
		}
	
	/**
	 * Construct a string table column specifying maximum permissible length and a list of suggested values.
	 * @param iModelIndex the index
	 * @param sName the name
	 * @param cxWidth the width
	 * @param nMaximum the maximum permissible length
	 * @param saSuggestedValues the list of suggested values
	 * @param sDefault the default value
	 */
	public WsStringTableColumn(int iModelIndex, String sName, int cxWidth, int nMaximum, String[] saSuggestedValues, String sDefault)
		{
		super(iModelIndex, sName, cxWidth);
		m_nMaximum = nMaximum;
		m_sDefault = sDefault;
		m_saValues = saSuggestedValues;
		
		setColumnClass(String.class);
		// -1 means no icon column, so cells render text only.
		setIconColumn(-1);
		}

	/**
	 * Create a default value for this column.
	 * @return the default value
	 */
	public Object createDefaultValue()
		{
		return m_sDefault;
		}
	
	/**
	 * Create the cell editor for any cells in this column.  By default a single line
	 * text editor is used, but if the suggested values list is non-null, a combo box
	 * will be used instead (with editing enabled).
	 * @return the cell editor
	 */
	public TableCellEditor createCellEditor()
		{
		WsDefaultCellEditor edt;
		if (m_saValues == null)
			{
			WATextField txt = new WATextField();
			// Integer.MAX_VALUE means unlimited, so no character limit is set on the editor.
			if (m_nMaximum != Integer.MAX_VALUE)
				{
				txt.setMaxCharacters(m_nMaximum);
				}
			edt = new WsDefaultCellEditor(txt);
			}
		else
			{
			// A non-null suggestion list always gives an editable combo box, so values outside the
			// list can still be typed.
			WAComboBox cmb = new WAComboBox(m_saValues, m_bSorted);
			cmb.setEditable(true);
			// The combo box's editor component is assumed to be a WATextField so the same limit
			// applies to typed values.
			if (m_nMaximum != Integer.MAX_VALUE)
				{
				((WATextField)cmb.getEditor().getEditorComponent()).setMaxCharacters(m_nMaximum);
				}
			edt = new WsDefaultCellEditor(cmb);
			}
		
		return edt;
		}

	/**
	 * Create the cell renderer for any cells in this column.
	 * @return the cell renderer
	 */
	protected TableCellRenderer createCellRenderer()
		{
		return new cIconStringCellRenderer();
		}

	/**
	 * Set the maximum permissible length of the string value
	 * @param nMaximum the maximum permissible length
	 */
	public void setMaximumCharacters(int nMaximum)
		{
		m_nMaximum = nMaximum;
		}

	/**
	 * Get the maximum permissible length of the string value
	 * @return the maximum permissible length
	 */
	public int getMaximumCharacters()
		{
		return m_nMaximum;
		}

	/**
	 * Set the default value to be used for newly-created rows
	 * @param sDefault the default value
	 */
	public void setDefaultValue(String sDefault)
		{
		m_sDefault = sDefault;
		}

	/**
	 * Get the default value to be used for newly-created rows
	 * @return the default value
	 */
	public String getDefaultValue()
		{
		return m_sDefault;
		}

	/**
	 * Set the array of suggested values
	 * @param saValues the list of suggested values
	 */
	public void setSuggestedValues(String[] saValues)
		{
		m_saValues = saValues;

		// An empty default is replaced by the first new suggested value, so saValues must have at
		// least one element here; m_sDefault must not be null.
		if (m_sDefault.length() == 0)
			{
			m_sDefault = saValues[0];
			}
		
		// An editor that already exists is updated in place; only a combo box editor gets the new
		// items, so a text field editor stays a text field until the editor is created again.
		if (m_edtCell != null)
			{
			DefaultCellEditor edt = (DefaultCellEditor)m_edtCell;
			Component cmp = edt.getComponent();
			if (cmp instanceof JComboBox)
				{
				JComboBox cmb = (JComboBox)cmp;
				cmb.removeAllItems();
				int nValues = saValues.length;
				for (int iValue = 0; iValue < nValues; iValue++)
					{
					cmb.addItem(saValues[iValue]);
					}
				}
			}
		}

	/**
	 * Get the array of suggested values
	 * @return the list of suggested values
	 */
	public String[] getSuggestedValues()
		{
		return m_saValues;
		}

	/**
	 * Set whether to sort the suggested values
	 * @param bSorted true if sorted, false if unsorted
	 */
	public void setSorted(boolean bSorted)
		{
		m_bSorted = bSorted;
		if (m_edtCell != null)
			{
			DefaultCellEditor edt = (DefaultCellEditor)m_edtCell;
			Component cmp = edt.getComponent();
			// Only a WAComboBox editor can be re-sorted; a text field editor keeps only the stored
			// flag.
			if (cmp instanceof WAComboBox)
				{
				WAComboBox cmb = (WAComboBox)cmp;
				cmb.setSorted(bSorted);
				}
			}
		}

	/**
	 * Check whether to sort the suggested values
	 * @return true if sorted, false if unsorted
	 */
	public boolean isSorted()
		{
		return m_bSorted;
		}
	
	public void setIconColumn(int iIconColumn)
		{
		m_iIconColumn = iIconColumn;
		}
	
	public int getIconColumn()
		{
		return m_iIconColumn;
		}
	
	//================================================================
	// Inner classes
	//================================================================
	
	protected class cIconStringCellRenderer extends WsDefaultTableCellRenderer
		{
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable tbl, Object value, boolean bSelected, boolean bFocused, int iRow, int iCol)
			{
			super.getTableCellRendererComponent(tbl, value, bSelected, bFocused, iRow, iCol);
			
			if (m_iIconColumn != -1)
				{
				if (tbl instanceof TableView)
					{
					// The view row is mapped to the model row so the icon stays with its row after
					// the TableView is sorted or filtered.
					iRow = ((TableView)tbl).convertRowIndexToModel(iRow);
					}
				// The icon column in the model must hold Icon values or null.
				setIcon((Icon)tbl.getModel().getValueAt(iRow, m_iIconColumn));
				}
			
			return this;
			}
		}
	}
