package com.ralnoro.workspace;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table of the workspace property panels.  Its header selects whole columns (WAHMAdapter),
 * scrolls while dragged (WAHeaderMouse) and offers WATableMenu: hide and show columns, sort
 * ascending or descending by a column and revert to the model order.  The insert and delete
 * flags tell WATableChangeListener which row to select after a row was added or removed.
 */
public class WATable extends JTable
{
	private static final long serialVersionUID = 1L;

	/** Row numbers count the view rows (true) or show the model row (false). */
	protected boolean renumber;
	/**
	 * A model column index; -1 shows the default tool tip.
	 */
	protected int toolTipColumn = -1;
	protected boolean changeInsert, changeDelete;
	protected int insRow = -1, delRow = -1;
	/** Hidden columns by model index. */
	protected Map hiddenColumns = new HashMap();
	protected TableRowSorter sorter;

	public WATable(TableModel model)
	{
		this(model, true);
	}

	public WATable(TableModel model, boolean renumber)
	{
		super(model);
		this.renumber = renumber;
		sorter = new TableRowSorter(model);
		setRowSorter(sorter);
		getTableHeader().addMouseListener(new WAHMAdapter(this));
		getTableHeader().addMouseMotionListener(new WAHeaderMouse(this));
		getTableHeader().addMouseListener(new WATableMenu(this));
	}

	public boolean getRenumber() { return renumber; }

	/** The model column whose value is the tool tip of each row; -1 for none. */
	public void setToolTipColumn(int iCol) { toolTipColumn = iCol; }

	public String getToolTipText(MouseEvent e)
	{
		int iRow = rowAtPoint(e.getPoint());
		if (toolTipColumn < 0 || iRow < 0)
			return super.getToolTipText(e);
		// The view row is converted because the sorter may reorder rows. The column is read from
		// the model, so a hidden column still supplies tool tips; a null value shows none.
		Object o = getModel().getValueAt(convertRowIndexToModel(iRow), toolTipColumn);
		return o == null ? null : o.toString();
	}

	public boolean getChangeInsert() { return changeInsert; }
	public void setChangeInsert(boolean b) { changeInsert = b; }
	public int getInsRow() { return insRow; }
	public void setInsRow(int iRow) { insRow = iRow; }
	public boolean getChangeDelete() { return changeDelete; }
	public void setChangeDelete(boolean b) { changeDelete = b; }
	public int getDelRow() { return delRow; }
	public void setDelRow(int iRow) { delRow = iRow; }

	/** Hides the column with the model index. */
	public void hideColumn(int iModelCol)
	{
		int iView = convertColumnIndexToView(iModelCol);
		// -1 means the column is not in view, so hiding it twice does nothing.
		if (iView < 0)
			return;
		TableColumn col = getColumnModel().getColumn(iView);
		hiddenColumns.put(Integer.valueOf(iModelCol), col);
		removeColumn(col);
	}

	/** Shows the hidden column with the model index again, at the view position iViewCol. */
	public void unhideColumn(int iModelCol, int iViewCol)
	{
		// An index that is not hidden does nothing.
		TableColumn col = (TableColumn)hiddenColumns.remove(Integer.valueOf(iModelCol));
		if (col == null)
			return;
		addColumn(col);
		// addColumn appends the column last. Example: with four columns visible, unhiding to
		// position 1 adds it at 4 and moves it to 1; a position of 4 or -1 leaves it last.
		if (iViewCol >= 0 && iViewCol < getColumnCount() - 1)
			moveColumn(getColumnCount() - 1, iViewCol);
	}

	/** Shows the hidden column with the model index again, as the last column. */
	public void unhideColumn(int iModelCol)
	{
		unhideColumn(iModelCol, -1);
	}

	/** Sorts the rows by the column with the model index. */
	public void sort(int iModelCol, boolean bAscending)
	{
		List keys = new ArrayList();
		keys.add(new RowSorter.SortKey(iModelCol, bAscending ? SortOrder.ASCENDING : SortOrder.DESCENDING));
		// The single key replaces any earlier sort.
		sorter.setSortKeys(keys);
	}

	/** Shows the rows in the model order again. */
	public void revert()
	{
		// Null keys restore the model order.
		sorter.setSortKeys(null);
	}
}
