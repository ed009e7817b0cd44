package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.BasicRowHeaderUI;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * WsRowHeaderUI extends the simple table row header user interface.  The
 * mouse input handler is customized to provide enhanced selection support
 * for cell selection enabled tables.  
 */
public class WsRowHeaderUI extends BasicRowHeaderUI {
    public static ComponentUI createUI( JComponent h )
    {
        return new WsRowHeaderUI();
    }

    /**
     * Overridden to use a <code>WsRowHeaderUI.MouseInputHandlerExt</code>.
     */
    protected MouseInputListener createMouseInputListener() {
        return new MouseInputHandlerExt();
    }
    
    /**
     * Extends BasicRowHeaderUI$MouseInputHandler to provide for cell selection
     * enabled tables.
     */
    protected class MouseInputHandlerExt extends BasicRowHeaderUI.MouseInputHandler
    {
        /**
         * Row that Shift+click extends from; it is set by plain and Ctrl clicks and starts at 0
         * before any click.
         */
        private int m_iAnchorRow;

        protected MouseInputHandlerExt() {
            super();
        }
        
        /**
         * Overridden to terminate editing and provide for row selection.
         * For cell selection enabled tables, click on the row header selects
         * the entire row.  Ctrl+click toggles the entire row in and out of the
         * current selection.  Shift+click extends the selection from the anchor 
         * row to the mouse row.
         */
        @Override
        public void mousePressed(MouseEvent ev)
        {
            if (!shouldIgnore(ev)) {
                int iMouseRow = getHeader().rowAtPoint(ev.getPoint());
                if (iMouseRow != -1) {
                    
                    WsTable table = (WsTable)getHeader().getTable();
                    // A click is dropped entirely when the current edit cannot be committed, so an
                    // invalid edit is never lost by changing the selection.
                    if (table.isEditing() && !table.stopCellEditing()) {
                        return;
                    }
                    
                    // Custom handling applies only to cell-selection tables without row selection;
                    // other tables get the default behaviour from the superclass.
                    if (!table.getRowSelectionAllowed() && table.getCellSelectionEnabled()) {
                        boolean bSelected = table.isEntireRowSelected(iMouseRow);
                        // A right-click on a row that is already fully selected leaves the
                        // selection alone, so a context menu acts on the existing selection.
                        if (SwingUtilities.isLeftMouseButton(ev) || !bSelected) {
                            boolean bAutoScroll = table.getAutoscrolls();
                            // Autoscroll is turned off while the selection changes and restored in
                            // finally, even if a selection call throws.
                            table.setAutoscrolls(false);
                            try {
                                // Shift extends only from an anchor row that is still fully
                                // selected; otherwise the click falls through to the Ctrl or
                                // plain-click rules.
                                if (ev.isShiftDown() && table.isEntireRowSelected(m_iAnchorRow)) {
                                    table.selectRows(m_iAnchorRow, iMouseRow);
                                    // Column -1 moves the current cell to the row without choosing
                                    // a column.
                                    table.changeCurrentCell(iMouseRow, -1);
                                }
                                else if (ev.isControlDown()) {
                                    if (bSelected) {
                                        table.removeRowFromSelection(iMouseRow);
                                    } else {
                                        table.addRowToSelection(iMouseRow);
                                    }
                                    table.changeCurrentCell(iMouseRow, -1);
                                    m_iAnchorRow = iMouseRow;
                                } else {
                                    table.clearSelection();
                                    table.selectRow(iMouseRow);
                                    table.changeCurrentCell(iMouseRow, -1);
                                    m_iAnchorRow = iMouseRow;
                                }
                            } finally {
                                table.setAutoscrolls(bAutoScroll);
                            }
                        }
                    }
                }
            }
            // Always runs, including after the custom selection above.
            super.mousePressed(ev);
        }
    }
}
