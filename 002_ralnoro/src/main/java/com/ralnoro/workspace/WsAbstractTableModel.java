package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the workspace tables (WsTable).  Each row is a List with one value per
 * column, visible columns first, then the hidden ones; each column is described by a
 * WsAbstractTableColumn in m_aColumns.  Subclasses move the rows between the model and
 * their data store (populateStore, moveDataToModel, moveDataToStore).
 */
public abstract class WsAbstractTableModel extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds one list per row. setRowValues and insertRow store copies, so a caller's later changes
   * to its list do not reach the model.
   */
  protected List                    m_lData = new ArrayList();
  protected WsAbstractTableColumn[] m_aColumns;
  protected boolean                 m_bStorePopulated;
  /** View order of the model rows handed in before a store, or null for the model order. */
  protected int[]                   m_aRowMappings;

  /** The number of columns that are not shown. */
  public int getHiddenColumnCount() { return 0; }

  public WsAbstractTableColumn getColumn(int iCol) { return m_aColumns[iCol]; }

  public int getRowCount() { return m_lData.size(); }

  public String getColumnName(int iCol) { return m_aColumns[iCol].getName(); }

  public Class getColumnClass(int iCol)
  {
    Class cls = m_aColumns[iCol].getColumnClass();
    // A column with no class reports Object, which JTable falls back on for renderers and editors.
    return cls != null ? cls : Object.class;
  }

  public boolean isCellEditable(int iRow, int iCol) { return m_aColumns[iCol].isEditable(); }

  /**
   * The column index selects from the row list, which has the hidden column values after the
   * visible ones.
   */
  public Object getValueAt(int iRow, int iCol) { return getRowValues(iRow).get(iCol); }

  public void setValueAt(Object oValue, int iRow, int iCol)
  {
    // Replaces the value in the stored row list without validating it; call validateValueAt first.
    getRowValues(iRow).set(iCol, oValue);
    fireTableCellUpdated(iRow, iCol);
  }

  /** The tool tip of a cell, null for none. */
  public String getToolTipAt(int iRow, int iCol) { return null; }

  /** Asks the column whether the value may be put into the row. */
  public boolean validateValueAt(Object oValue, int iRow, int iCol)
  {
    return m_aColumns[iCol].validateValue(oValue, this, iRow);
  }

  /** The first editable visible column, where editing of a new row starts. */
  public int getDefaultEditColumnIndex()
  {
    // Only indices below getColumnCount are tried. Falls back to column 0 when none of them is
    // editable.
    for (int iCol = 0; iCol < getColumnCount(); iCol++)
      if (m_aColumns[iCol].isEditable())
        return iCol;
    return 0;
  }

  /** A row of the columns' default values (hidden columns included). */
  public List createDefaultRowValues()
  {
    List lValues = new ArrayList();
    // Runs to m_aColumns.length, hidden columns included, so the row has one value per column.
    for (int iCol = 0; iCol < m_aColumns.length; iCol++)
      lValues.add(m_aColumns[iCol].createDefaultValue());
    return lValues;
  }

  public List getRowValues(int iRow) { return (List)m_lData.get(iRow); }

  public void setRowValues(int iRow, List lRowValues)
  {
    m_lData.set(iRow, new ArrayList(lRowValues));
    fireTableRowsUpdated(iRow, iRow);
  }

  /** Inserts the row after iRow (iRow = -1 inserts it first). */
  public void insertRow(int iRow, List lRowValues)
  {
    // Inserting after row 2 puts the new row at index 3; inserting after -1 puts it at index 0.
    m_lData.add(iRow + 1, new ArrayList(lRowValues));
    fireTableRowsInserted(iRow + 1, iRow + 1);
  }

  public void deleteRow(int iRow)
  {
    m_lData.remove(iRow);
    fireTableRowsDeleted(iRow, iRow);
  }

  public void clear()
  {
    m_lData.clear();
    fireTableDataChanged();
  }

  /** Tells the listeners that moveDataToModel has filled the rows. */
  protected void fireTableModelPopulated() { fireTableDataChanged(); }

  public void setRowMappings(int[] aRowMappings) { m_aRowMappings = aRowMappings; }

  public boolean isStorePopulated() { return m_bStorePopulated; }

  public void setStorePopulated(boolean bStorePopulated) { m_bStorePopulated = bStorePopulated; }

  /** Reads the data store from the server. */
  public abstract void populateStore() throws MdException, RemoteException;

  /** Fills the rows from the data store. */
  public abstract void moveDataToModel() throws MdException, RemoteException;

  /** Writes the rows to the data store. */
  public abstract void moveDataToStore() throws MdException, RemoteException;
}
