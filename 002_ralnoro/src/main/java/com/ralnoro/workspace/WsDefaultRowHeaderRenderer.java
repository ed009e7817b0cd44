/*
 * Renders row header cells with the parent renderer's setup, then gives selected cells the
 * unselected colors.
 */
package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.DefaultRowHeaderRenderer;

import java.awt.Component;

import javax.swing.JTable;

public class WsDefaultRowHeaderRenderer extends DefaultRowHeaderRenderer {
	public WsDefaultRowHeaderRenderer() {
		super();
	}
	
	public Component getTableCellRendererComponent(
			JTable tbl, Object value, boolean bSelected, boolean bFocus,
			int iRow, int iColumn) {
		super.getTableCellRendererComponent(
			tbl, value, bSelected, bFocus, iRow, iColumn);

		// The flag is set only around the color overrides and cleared in the finally block, so it
		// is false again even if a setter throws.
		gettingRenderer = true;
		try {
			// Do "is selected" tests.
			if (bSelected) {
				// A selected row's header cell is drawn in the same colors as an unselected one.
				super.setForeground(unselectedForeground);
				super.setBackground(unselectedBackground);
			}
		}
		finally {
			// No longer getting the renderer
			gettingRenderer = false;
		}
		
		return this;
	}
}
