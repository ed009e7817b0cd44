package com.ralnoro.workspace;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * UI of the row number table (WARowTable) beside a WATable: a press on a row number selects that
 * row in both tables (Ctrl adds or removes it, Shift extends from the anchor) and a drag extends
 * the selection. When the parent selects columns, the whole row is selected.
 */
public class WARowTableUI extends BasicTableUI
{
	private final WATable m_parent;

	public WARowTableUI(WATable parent)
	{
		m_parent = parent;
	}

	protected MouseInputListener createMouseInputListener()
	{
		return new MouseInputAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				select(e, e.isControlDown(), e.isShiftDown());
			}

			public void mouseDragged(MouseEvent e)
			{
				// A drag always extends from the anchor, whatever modifier keys are held.
				select(e, false, true);
			}
		};
	}

	private void select(MouseEvent e, boolean bToggle, boolean bExtend)
	{
		int iRow = table.rowAtPoint(e.getPoint());
		// Presses outside any row, with a button other than the left, or while the parent table is
		// disabled, change nothing.
		if (iRow < 0 || !SwingUtilities.isLeftMouseButton(e) || !m_parent.isEnabled())
			return;
		table.changeSelection(iRow, 0, bToggle, bExtend);
		// The same row index goes to both tables, so they must show their rows in the same order.
		m_parent.changeSelection(iRow, 0, bToggle, bExtend);
		// The cast requires this UI to be installed on a WARowTable. With no columns, the interval
		// 0 to -1 would throw, hence the count check.
		if (((WARowTable) table).getColumnSelectionFlag() && m_parent.getColumnCount() > 0)
			m_parent.setColumnSelectionInterval(0, m_parent.getColumnCount() - 1);
		// Focus moves to the parent so the keyboard works on the selected rows there.
		m_parent.requestFocusInWindow();
	}
}
