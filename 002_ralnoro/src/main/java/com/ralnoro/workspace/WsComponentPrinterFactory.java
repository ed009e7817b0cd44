/*
 * Chooses a printer for a component by its type, testing JTree, then JTextComponent, then JTable,
 * and falling back to the generic WsComponentPrinter.
 */
package com.ralnoro.workspace;

import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

public class WsComponentPrinterFactory
{
	//--- object

	private WsComponentPrinterFactory()
	{
	}

	//--- WsComponentPrinterFactory

	public static WsComponentPrinter createComponentPrinter(
		JComponent cmp, PageFormat page)
	{
		// Unlike WsComponentPrinter.createPrinter, whose short form passes true, this short form
		// passes false for bAsIs.
		return createComponentPrinter(cmp, page, false);
	}

	public static WsComponentPrinter createComponentPrinter(JComponent cmp,
		PageFormat page, boolean bAsIs)
	{
		if (cmp instanceof JTree)
		{
			return new WsTreePrinter((JTree)cmp, page, bAsIs);
		}
		else if (cmp instanceof JTextComponent)
		{
			return new WsTextPrinter((JTextComponent)cmp, page, bAsIs);
		}
		else if (cmp instanceof JTable)
		{
			return new WsTablePrinter((JTable)cmp, page, bAsIs);
		}
		else
		{
			return new WsComponentPrinter(cmp, page);
		}
	}
}
