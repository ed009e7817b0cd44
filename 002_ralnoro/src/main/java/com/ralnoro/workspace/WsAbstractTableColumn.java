package com.ralnoro.workspace;

import java.util.Comparator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Describes one table column and lazily builds its Swing editor, renderer and comparator.
 */
public abstract class WsAbstractTableColumn
{
	// Class definitions
	public static final int				DEFAULT_WIDTH = 75;
	
	// Instance members
	protected int						m_iModelIndex;
	protected int						m_cxWidth;
	protected String					m_sName;
	protected Class						m_clsValue;
	protected boolean					m_bEditable = true;
	protected TableCellEditor			m_edtCell;
	protected TableCellRenderer			m_rdrCell;
	private Comparator                  m_comparator;

	// Class abstract methods
	public abstract Object	createDefaultValue();
	/**
	 * Called at most once per column unless setCellEditor is given null.
	 */
	protected abstract TableCellEditor createCellEditor();
	protected abstract TableCellRenderer createCellRenderer();

	// Class constructor(s)
	public WsAbstractTableColumn()
	{
		this(0);
	} // WsAbstractTableColumn
	
	public WsAbstractTableColumn(int iModelIndex)
	{
		this(iModelIndex, DEFAULT_WIDTH);
	} // WsAbstractTableColumn
	
	public WsAbstractTableColumn(int iModelIndex, int cxWidth)
	{
		this(iModelIndex, "", cxWidth);
	} // WsAbstractTableColumn
	
	public WsAbstractTableColumn(int iModelIndex, String sName, int cxWidth)
	{
		m_iModelIndex = iModelIndex;
		m_cxWidth = cxWidth;
		m_sName = sName;
	} // WsAbstractTableColumn
	
	// Class overrides
	/**
	 * The base table colum validate method returns true. Subclasses may override.
	 * 
	 * @param oValue 		Object value to validate
	 * @param mdlTable The WsAbstractTableModel that contains the value 
	 * @param iRow 			Zero based row number in the table model
	 * @return boolean <b>true</b> if the value is valid.
	 */
	public boolean validateValue(Object oValue, WsAbstractTableModel mdlTable, int iRow)
	{
		return true;
	} // validateValue
	
	public void setModelIndex(int iModelIndex)
	{
		m_iModelIndex = iModelIndex;
	} // setModelIndex
	
	public int getModelIndex()
	{
		return m_iModelIndex;
	} // getModelIndex
	
	public void setWidth(int cxWidth)
	{
		m_cxWidth = cxWidth;
	} // setWidth
	
	public int getWidth()
	{
		return m_cxWidth;
	} // getWidth
	
	public void setName(String sName)
	{
		m_sName = sName;
	} // setName

	public String getName()
	{
		return m_sName;
	} // getName
	
	public void setColumnClass(Class clsValue)
	{
		m_clsValue = clsValue;
	} // setColumnClass

	public Class getColumnClass()
	{
		return m_clsValue;
	} // getColumnClass
	
	public void setEditable(boolean bEditable)
	{
		m_bEditable = bEditable;
	} // setEditable
	
	public boolean isEditable()
	{
		return m_bEditable;
	} // isEditable
	
	public void setComparator(Comparator comparator)
	{
		m_comparator = comparator;
	}

	public Comparator getComparator()
	{
		// The comparator follows the column class at first use; a class set later does not replace
		// a comparator that was already created.
		if (m_comparator == null)
		{
		    // Create a comparator for the column class
		    m_comparator = WsComparatorFactory.createComparator(getColumnClass());
		}
		return m_comparator;
	}

	public void setCellEditor(TableCellEditor edtCell)
	{
		m_edtCell = edtCell;
	} // setCellEditor

	public TableCellEditor getCellEditor()
	{
		// The editor is cached, so every TableColumn built from this object shares one editor
		// instance.
		if(m_edtCell==null)
			m_edtCell = createCellEditor();
		return(m_edtCell);
	} // getCellEditor

	public void setCellRenderer(TableCellRenderer rdrCell)
	{
		m_rdrCell = rdrCell;
	} // setCellRenderer

	public TableCellRenderer getCellRenderer()
	{
		if(m_rdrCell==null)
			m_rdrCell = createCellRenderer();
		return(m_rdrCell);
	} // getCellRenderer
		
	public TableColumn getTableColumn()
	{
		// A new TableColumn is made on every call, but it reuses the cached editor and renderer; a
		// name set afterwards is not pushed to columns built earlier.
		TableColumn col= new TableColumn(m_iModelIndex, m_cxWidth);
		col.setHeaderValue(getName());
		col.setCellEditor(getCellEditor());
		col.setCellRenderer(getCellRenderer());
		return(col);
	} // getTableColumn

} // WsAbstractTableColumn
