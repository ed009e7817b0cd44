/*
 * Describes a table column whose String values are picked from a fixed list, edited through a
 * non-editable combo box and rendered by the default renderer. The shorter constructors chain down
 * to the last one, filling in model index 0, width 75, an empty name and a null default. Changing
 * the values or the sort order after the cell editor exists updates its combo box in place.
 */
package com.ralnoro.workspace;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A class representing a collection of attributes/methods for columns 
 * restricted to a list of values.
 */
public class WsEnumeratedTableColumn extends WsAbstractTableColumn {

    protected String m_sDefault;
    protected String[] m_saValues;
    protected boolean m_bSorted;

    public WsEnumeratedTableColumn() {
        this(0);
    }

    public WsEnumeratedTableColumn(int iModelIndex) {
        this(iModelIndex, 75);
    }

    public WsEnumeratedTableColumn(int iModelIndex, int cxWidth) {
        this(iModelIndex, "", cxWidth);
    }

    public WsEnumeratedTableColumn(
        int iModelIndex, 
        String sName, 
        int cxWidth) {
        this(iModelIndex, sName, cxWidth, (String)null);
    }

    public WsEnumeratedTableColumn(
        int iModelIndex, 
        String sName, 
        int cxWidth, 
        String sDefault) {
        this(iModelIndex, sName, cxWidth, null, sDefault);
    }

    public WsEnumeratedTableColumn(
        int iModelIndex, 
        String sName, 
        int cxWidth, 
        String[] saValues) {
        // Uses the first value as the default, so the array must hold at least one element.
        this(iModelIndex, sName, cxWidth, saValues, saValues[0]);
    }

    public WsEnumeratedTableColumn(
        int iModelIndex, 
        String sName, 
        int cxWidth, 
        String[] saValues,
        String sDefault) {
        super(iModelIndex, sName, cxWidth);
        m_saValues = saValues;
        m_sDefault = sDefault;
        setColumnClass(String.class);
    }

    /**
     * Create a default value for the column.
     */
	public Object createDefaultValue() {
        return m_sDefault;
    }

    /**
     * Create a cell editor for this column.
     */
    public TableCellEditor createCellEditor() {
        WAComboBox cmb = new WAComboBox(m_saValues, m_bSorted);
    
        // A non-editable combo restricts input to the listed values, and m_bSorted is passed on so
        // the list order follows the current setting.
        cmb.setEditable(false);
        return new WsDefaultCellEditor(cmb);
    }

    /**
     * Create a cell renderer for this column.
     */
    protected TableCellRenderer createCellRenderer() {
        return new WsDefaultTableCellRenderer();
    }

    public void setDefaultValue(String sDefault) {
        m_sDefault = sDefault;
    }

    public String getDefaultValue() {
        return m_sDefault;
    }

    public void setPossibleValues(String[] saValues) {
        m_saValues = saValues;
        // A default already set, even one not in the new list, is kept. Only a null default is
        // replaced by the first new value.
        if (m_sDefault == null) {
            m_sDefault = saValues[0];
        }
        if (m_edtCell != null) {
            // The casts assume the editor came from createCellEditor, a WsDefaultCellEditor around
            // a combo box. Its items are cleared and refilled in array order.
            WsDefaultCellEditor edt = (WsDefaultCellEditor)m_edtCell;
            JComboBox cmb = (JComboBox)edt.getComponent();

            cmb.removeAllItems();
            int nValues = saValues.length;

            for (int iValue = 0; iValue < nValues; iValue++) {
                cmb.addItem(saValues[iValue]);
            }
        }
    }

    public String[] getPossibleValues() {
         return m_saValues;
    }

    public void setSorted(boolean bSorted) {
        m_bSorted = bSorted;
        if (m_edtCell != null) {
            WsDefaultCellEditor edt = (WsDefaultCellEditor)m_edtCell;
            Component cmp = edt.getComponent();

            // Unlike setPossibleValues, this checks the component type first and leaves any other
            // editor untouched.
            if (cmp instanceof WAComboBox) {
                WAComboBox cmb = (WAComboBox)cmp;
            
                cmb.setSorted(bSorted);
            }
        }
    }

    public boolean isSorted() {
        return m_bSorted;
    }
}
