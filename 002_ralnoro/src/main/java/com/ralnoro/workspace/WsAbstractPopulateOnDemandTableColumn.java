package com.ralnoro.workspace;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

/**
 * Combo box column whose choices are refilled by the subclass every time the editor is pointed at
 * a cell.
 */
public abstract class WsAbstractPopulateOnDemandTableColumn extends WsEnumeratedTableColumn
{
	private boolean 					m_bEditorEditable;
	private int							m_nMaximum = Integer.MAX_VALUE;

	/**
	 * This method is expected to be overriden by subclasses to populate the ComboBox.
	 * It is called each time the cell editor is notified for a cell.
	 */
	protected abstract void populate(JTable table, int iModelRow, int iModelColumn);

	// Class constructor(s)
	public WsAbstractPopulateOnDemandTableColumn()
	{
	} // WsAbstractPopulateOnDemandTableColumn
	
	public WsAbstractPopulateOnDemandTableColumn(int iModelIndex)
	{
		super(iModelIndex);
	} // WsAbstractPopulateOnDemandTableColumn
	
	public WsAbstractPopulateOnDemandTableColumn(int iModelIndex, int cxWidth)
	{
		super(iModelIndex, cxWidth);
	} // WsAbstractPopulateOnDemandTableColumn
	
	public WsAbstractPopulateOnDemandTableColumn(int iModelIndex, String sName, int cxWidth)
	{
		super(iModelIndex, sName, cxWidth);
	} // WsAbstractPopulateOnDemandTableColumn
	
	public WsAbstractPopulateOnDemandTableColumn(int iModelIndex, String sName, int cxWidth, String sDefault)
	{
		super(iModelIndex, sName, cxWidth, sDefault);
	} // WsAbstractPopulateOnDemandTableColumn
	
	public WsAbstractPopulateOnDemandTableColumn(int iModelIndex, String sName, int cxWidth, String[] saValues)
	{
		super(iModelIndex, sName, cxWidth, saValues);
	} // WsAbstractPopulateOnDemandTableColumn
	
	public WsAbstractPopulateOnDemandTableColumn(int iModelIndex, String sName, int cxWidth, String[] saValues, String sDefault)
	{
		// The saValues argument is not passed on to the superclass here, unlike the constructor
		// above.
		super(iModelIndex, sName, cxWidth, sDefault);
		setEditorEditable(false); 
		setMaximumCharacters(Integer.MAX_VALUE);
	} // WsAbstractPopulateOnDemandTableColumn
	
	// Class methods
	public void setEditorEditable(boolean bEditable)
	{
		m_bEditorEditable = bEditable;
	} // setEditorEditable

	public boolean isEditorEditable()
	{
		return(m_bEditorEditable);
	} // isEditorEditable
	
	public void setMaximumCharacters(int nMaximum)
	{
		m_nMaximum = nMaximum;
	} // setMaximumCharacters

	public int getMaximumCharacters()
	{
		return(m_nMaximum);
	} // getMaximumCharacters
	
	// Overridden methods
	public TableCellEditor createCellEditor()
	{
		WAComboBox cmb = new WAComboBox(m_saValues, m_bSorted);
		cmb.setEditable(isEditorEditable());
		cmb.setBorder(new LineBorder(Color.black));
		// Integer.MAX_VALUE means no limit, so the editor text field is left untouched. A limit
		// assumes the combo editor component is a WATextField, and the cast fails otherwise.
		if(m_nMaximum!=Integer.MAX_VALUE)
			((WATextField)cmb.getEditor().getEditorComponent()).setMaxCharacters(m_nMaximum);
		// The editor is built only once through the lazy getCellEditor, so later changes to
		// editability or maximum characters do not reach an editor that already exists.
		return new PopulateOnDemandEditor(cmb);
	} // createCellEditor
	
	/**
	 * Sets the possible values for this column. If the cell editor has already been
	 * created, its combo box is refilled with the new values.
	 */
	public void setPossibleValues(String[] saValues)
	{
		// Sync up the values
		m_saValues = saValues;
		
		// Maintain lazy default value
		if (m_sDefault==null) m_sDefault = saValues[0];
		
		// If the editor has been created, set the values there too
		if (m_edtCell!=null)
		{
			// These casts should be very safe, but may want to add a check and *then* cast...
			PopulateOnDemandEditor editor = (PopulateOnDemandEditor) m_edtCell;
			// The combo box is refilled in place because the cached editor is reused. An empty
			// array clears it, but the lazy default above then throws when no default has been
			// set.
			JComboBox comboBox = (JComboBox) editor.getComponent();
			comboBox.removeAllItems();
			for(int valueIndex=0;valueIndex<saValues.length;++valueIndex)
			{
				comboBox.addItem(saValues[valueIndex]);
			}
		}
	} // setPossibleValues
	
	// Editor
	protected class PopulateOnDemandEditor extends WsDefaultCellEditor
	{
		private static final long serialVersionUID = 1L;

		// Construction
		public PopulateOnDemandEditor(WAComboBox comboBox)
		{
			super(comboBox);
		} // PopulateOnDemandEditor

		// Methods
		public void notify(JTable table, int iModelRow, int iModelColumn)
		{
			super.notify(table, iModelRow, iModelColumn);
			// Population runs after the base notify, so populate sees the editor already bound to
			// the row and column.
			populate(table, iModelRow, iModelColumn);
		} // notify
		
	} // PopulateOnDemandEditor
	
} // WsAbstractPopulateOnDemandTableColumn
