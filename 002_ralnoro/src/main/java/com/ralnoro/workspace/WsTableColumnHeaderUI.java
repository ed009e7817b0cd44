/*
 * Column header UI whose mouse handler sorts the table by the clicked column on a plain left
 * click, then always passes the click on to the base handler.
 */
package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.BasicColumnHeaderUI;
import com.ralnoro.swing.visuals.tableview.ColumnHeader;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

public class WsTableColumnHeaderUI extends BasicColumnHeaderUI {
	/**
	 * Factory used by Swing's UI lookup; each call returns a new instance.
	 */
	public static ComponentUI createUI(JComponent comp) {
		return new WsTableColumnHeaderUI();
	}

	/**
	 * Swaps in the extended handler so header clicks reach the sorting logic.
	 */
	protected MouseInputListener createMouseInputListener() {
		return new MouseInputHandlerExt();
	}

	protected class MouseInputHandlerExt extends
			BasicColumnHeaderUI.MouseInputHandler {

		protected MouseInputHandlerExt() {
			super(WsTableColumnHeaderUI.this);
		}

		public void mouseClicked(MouseEvent e) {
			if (!shouldIgnore(e) && SwingUtilities.isLeftMouseButton(e)) {
				ColumnHeader hdr = getHeader();

				// A click that ends a column resize or drag must not sort, so all three checks
				// must show that no such gesture is under way.
				if (!isResizingHeader()
						&& hdr.getResizingColumn() == null
						&& hdr.getDraggedDistance() == 0) {
					// The header's table must be a WsTable, otherwise this cast throws.
					WsTable tbl = (WsTable) hdr.getTable();

					if (tbl.isSortingEnabled()) {
						int iColumn = tbl.columnAtPoint(e.getPoint());

						if (iColumn != -1) {
							tbl.sort(iColumn);
						}
					}
				}
			}

			// The base handler runs for every click, whether or not a sort happened.
			super.mouseClicked(e);
		}
	}
}
