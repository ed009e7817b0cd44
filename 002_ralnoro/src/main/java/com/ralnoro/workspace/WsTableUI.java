/*
 * Extends a table-view look-and-feel delegate with mouse, focus and keyboard behaviour for WsTable
 * components. The mouse handler runs the table's default action on a double click. It starts
 * editing when the only selected cell is pressed and released in place. It holds back a plain
 * press on a multiple selection until release, so the selection survives a drag. Keyboard setup
 * swaps the four cell-navigation actions for ones that stop at the table edges, and sends Enter
 * and Delete to actions the WsTable supplies. Two flags, block selection by drag and
 * multiple-selection drag, are read by the handler on each event.
 */
package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.BasicTableViewUI;
import com.ralnoro.swing.visuals.tableview.NavigationalAction;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

public class WsTableUI extends BasicTableViewUI {

/**
 * Swing's UI manager calls this static factory; each call returns a new delegate, and the
 * component argument is not used.
 */
public static ComponentUI createUI(JComponent component) {
	return new com.ralnoro.workspace.WsTableUI();

}
    /**
     * Swaps in the extended handler so every mouse event passes through the edit-request and
     * deferred-press logic below.
     */
    protected MouseInputListener createMouseInputListener() {
		return new cMouseInputHandlerExt();
	}
    /**
     * m_bPossibleEditRequest is armed on press and remembers the pressed cell, so a drag or
     * release elsewhere can cancel it. m_bPressDeferred marks a press on a multiple selection that
     * was kept from the base handler.
     */
    protected class cMouseInputHandlerExt extends MouseInputHandler {
    	protected boolean m_bPossibleEditRequest;
    	protected int m_iPressedOnColumn;
    	protected int m_iPressedOnRow;
    	protected boolean m_bPressDeferred;

        protected cMouseInputHandlerExt() {
        }
        
        public void mousePressed(MouseEvent e) {
        	m_bPressDeferred = false;
        	// The double-click check comes before the enabled check, and it returns only when a
        	// default action exists; with none, the second press goes on through the normal path.
        	if (e.getClickCount() == 2) {
        		WsTable tbl = (WsTable)table;
        		Action act = tbl.getDefaultAction();
        		if (act != null) {
        			act.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_FIRST, "default"));
        			return;
        		}
        	}
            if (!table.isEnabled()) {
                return;
            }
        	if (SwingUtilities.isLeftMouseButton(e)) {
        		Point pt = e.getPoint();
                int iRow = table.rowAtPoint(pt);
                int iCol = table.columnAtPoint(pt);
                // rowAtPoint and columnAtPoint give -1 off the grid, so only a press on a real
                // cell counts. If cell (2,3) is selected alone, pressing it again arms the
                // request; pressing (2,4), or pressing (2,3) while another cell is also selected,
                // does not.
                m_bPossibleEditRequest = (iCol != -1 && iRow != -1) &&
                	table.isCellSelected(iRow, iCol) &&
                	table.getSelectedCellCount() == 1;
                if (m_bPossibleEditRequest) {
                	m_iPressedOnColumn = iCol;
                	m_iPressedOnRow = iRow;
                }
        	}
            if (isMultipleSelectionDragEnabled() && e.getClickCount() == 1 &&
                isMoreThanOneSelected() && !e.isControlDown() && !e.isShiftDown() && isPointSelected(e.getPoint())) {
                // keep the multiple selection so it can be dragged
                m_bPressDeferred = true;
                // Focus is requested here because this press is not handed to the base handler.
                table.requestFocus();
            }
            else {
                // For a press outside the cell area, any active edit is committed first. If
                // stopCellEditing returns false, the whole press is dropped, so the editor and
                // selection stay as they were.
                if (!table.getCellAreaRect().contains(e.getPoint())) {
                    if (!((WsTable)table).stopCellEditing()) {
                        return;
                    }
                    table.clearSelection();
                }
                super.mousePressed(e);
            }
        }
        public void mouseDragged(MouseEvent e) {
        	// Any drag cancels a deferred press, so the release will not replay it over a dragged
        	// multiple selection.
        	m_bPressDeferred = false;
        	if (m_bPossibleEditRequest) {
        		Point pt = e.getPoint();
                int iRow = table.rowAtPoint(pt);
                int iCol = table.columnAtPoint(pt);
                // The edit request survives a drag only while the pointer stays on the cell where
                // it was pressed.
                if (iCol != m_iPressedOnColumn || iRow != m_iPressedOnRow) {
                	m_bPossibleEditRequest = false;
                }
        	}
        	// The base drag, which extends the selection, runs only when block selection is
        	// enabled; otherwise dragging leaves the selection as it is.
        	if (m_bMouseBlockSelectionEnabled) {
        		super.mouseDragged(e);
        	}
        }
        
        public void mouseReleased(MouseEvent e) {
        	if (m_bPossibleEditRequest) {
            	m_bPossibleEditRequest = false;
                if (!e.isConsumed() &&
                    SwingUtilities.isLeftMouseButton(e) &&
                    table.isEnabled()) {
	        		Point pt = e.getPoint();
	                int iRow = table.rowAtPoint(pt);
	                int iCol = table.columnAtPoint(pt);
                    // Editing starts only when the release lands on the same cell as the press,
                    // after a left-button release that is not consumed on an enabled table.
                    if (iCol == m_iPressedOnColumn && iRow == m_iPressedOnRow) {
                    	table.editCellAt(iRow, iCol);
                    }
                }
        	}
            // The flag is copied and cleared before the test, so it is reset whatever the outcome.
            boolean bPressDeferred = m_bPressDeferred;
            m_bPressDeferred = false;
            // The conditions are checked again against the release. If the click is still plain
            // and on the selection, a press is built from the release's time, modifiers,
            // coordinates and button, with popup trigger false. It is given to the base handler,
            // so a click without a drag ends up acting as an ordinary click.
            if (bPressDeferred && isMultipleSelectionDragEnabled() && 
            	isMoreThanOneSelected() && !e.isControlDown() && !e.isShiftDown() && 
            	isPointSelected(e.getPoint())) {

				MouseEvent ePressed = new MouseEvent((Component)e.getSource(), 
						MouseEvent.MOUSE_PRESSED,
						e.getWhen(),
						e.getModifiers(),
						e.getX(),
						e.getY(),
						e.getClickCount(),
						false,
						e.getButton());

            	super.mousePressed(ePressed);
            }
            // The base release always runs, after any replayed press, so the base handler sees
            // press and release in that order.
            super.mouseReleased(e);
        }
        
        protected boolean isMoreThanOneSelected() {
        	WsTable tbl = (WsTable)table;
        	// True when any one of the three counts is above one.
        	return tbl.getSelectedCellCount() > 1 || tbl.getSelectedRowCount() > 1 || tbl.getSelectedColumnCount() > 1;
        }
        protected boolean isPointSelected(Point pt) {
        	WsTable tbl = (WsTable)table;
        	int iRow = tbl.rowAtPoint(pt);
        	int iCol = tbl.columnAtPoint(pt);
        	if (iRow == -1 || iCol == -1) {
        		return false;
        	}
        	// A point is selected if its own cell is selected or it lies in a selected row or
        	// column; a point off the grid never is.
        	return tbl.isCellSelected(iRow, iCol) || tbl.isRowSelected(iRow) || tbl.isColumnSelected(iCol);
        }
    }

	/**
	 * installDefaults sets this to true, so a value set before the defaults are installed is
	 * overwritten.
	 */
	protected boolean m_bMouseBlockSelectionEnabled;
	public void setMouseBlockSelectionEnabled(boolean bEnabled) {
		m_bMouseBlockSelectionEnabled = bEnabled;
	}
	public boolean isMouseBlockSelectionEnabled() {
		return m_bMouseBlockSelectionEnabled;
	}
	/**
	 * Read on both press and release. Nothing here sets it to true except the setter.
	 */
	protected boolean m_bMultipleSelectionDragEnabled;
	public void setMultipleSelectionDragEnabled(boolean bEnabled) {
		m_bMultipleSelectionDragEnabled = bEnabled;
	}
	public boolean isMultipleSelectionDragEnabled() {
		return m_bMultipleSelectionDragEnabled;
	}

	protected FocusListener createFocusListener() {
		return new FocusHandler();
	}
    protected class FocusHandler implements FocusListener {
            /**
             * Repaint the table and its headers so the selected appearance is shown on them
             */
            public void focusGained(FocusEvent ev) {
                table.repaint();
                table.getRowHeader().repaint();
                table.getColumnHeader().repaint();
            }

            /**
             * Repaint the table and its headers so the selected appearance is shown on them
             */
            public void focusLost(FocusEvent ev) {
                table.repaint();
                table.getRowHeader().repaint();
                table.getColumnHeader().repaint();
            }
    }
    /**
     * The base bindings are installed first, so the put calls below replace the base entries under
     * the same names. Enter and Delete are bound in the table's WHEN_FOCUSED input map.
     */
    protected void installKeyboardActions() {
    	super.installKeyboardActions();
    	ActionMap mapActions = table.getActionMap();
        mapActions.put("selectNextColumnCell", new cNoWrapNavigationalAction(1, 0, true, false, true));
        mapActions.put("selectPreviousColumnCell", new cNoWrapNavigationalAction(-1, 0, true, false, true));
        mapActions.put("selectNextRowCell", new cNoWrapNavigationalAction(0, 1, true, false, true));
        mapActions.put("selectPreviousRowCell", new cNoWrapNavigationalAction(0, -1, true, false, true));
 
        mapActions.put("delete", new DeleteAction());
        mapActions.put("enter", new EnterAction());
    	InputMap mapKeys = table.getInputMap();
        mapKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        mapKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
    }
    /**
     * Cell navigation that stops at the table edges when there is no multiple selection to move
     * within.
     */
    protected class cNoWrapNavigationalAction extends NavigationalAction {
		private static final long serialVersionUID = 1L;
		public cNoWrapNavigationalAction(int iDX, int iDY, boolean bToggle, boolean bExtend, boolean bInSelection) {
			super(iDX, iDY, bToggle, bExtend, bInSelection);
		}
		public void actionPerformed(ActionEvent e) {
		    TableView oTable = (TableView)e.getSource();
	        // If several cells are selected, or a row or column is selected where that mode is
	        // allowed, the base action handles the move unchanged.
	        if ((oTable.getCellSelectionEnabled() && oTable.getSelectedCellCount() > 1) || 
	        	(oTable.getColumnSelectionAllowed() && oTable.getSelectedColumnCount() > 0) || 
	        	(oTable.getRowSelectionAllowed() && oTable.getSelectedRowCount() > 0)) {
	        	super.actionPerformed(e);
	        }
	        else {
				// With no such selection, the current cell is tested against the edges. Left from
				// (0,0) and right from the last cell do nothing. Down from any cell in the last
				// row and up from any cell in the first row do nothing. In a 3-row, 4-column
				// table, right from (2,3) is ignored, but right from (1,3) reaches the base
				// action.
				int nRows = oTable.getRowCount();
				int nColumns = oTable.getColumnCount();
				int iAnchorRow = oTable.getCurrentRow();
				int iAnchorColumn = oTable.getCurrentColumn();
				// do not wrap around at the edges of the table
				if ((dx == -1 && dy == 0) && iAnchorRow == 0 && iAnchorColumn == 0) {
				}
				else if ((dx == 1 && dy == 0) && iAnchorRow == nRows - 1 && iAnchorColumn == nColumns - 1) {
				}
				else if ((dx == 0 && dy == 1) && iAnchorRow == nRows - 1) {
				}
				else if ((dx == 0 && dy == -1) && iAnchorRow == 0) {
				}
				else {
					super.actionPerformed(e);
				}
	        }
		}
    }
    /**
     * Delete does nothing unless the WsTable supplies a delete-key action and that action is
     * enabled.
     */
    private class DeleteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent ev) {
			WsTable tbl = (WsTable)table;
			Action act = tbl.getDeleteKeyAction();
			if (act != null && act.isEnabled()) {
				act.actionPerformed(ev);
			}
		}
    };
    /**
     * Enter runs the same default action a double click uses. With none, it falls back to the
     * action mapped under "selectNextRowCell", which installKeyboardActions sets to the no-wrap
     * move down one row.
     */
    private class EnterAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent ev) {
			WsTable tbl = (WsTable)table;
			Action act = tbl.getDefaultAction();
			if (act != null) {
				act.actionPerformed(ev);
			}
			else {
				act = tbl.getActionMap().get("selectNextRowCell");
				if (act != null) {
					act.actionPerformed(ev);
				}
			}
		}
    };
    protected void installDefaults() {
    	super.installDefaults();
    	m_bMouseBlockSelectionEnabled = true;
    }
}
