/*
 * Prints a Swing component across as many pages as its full size needs, acting both as the
 * Pageable that reports page count and format and as the Printable that draws each page. The
 * component is cut into a grid of tiles, each the size of the page's imageable area, read left to
 * right and then down. The page count is worked out on first request and cached. Each page is
 * drawn by moving to the imageable origin, clipping to one tile and shifting the component back by
 * that tile's offset before calling printAll. For a JTree, the nested printer can switch renderer
 * colours to black on white, and its dispose puts them back.
 */
package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class WsComponentPrinter implements Pageable, Printable
{
	//--- members

	private JComponent m_cmp;
	protected PageFormat m_page;
	/**
	 * Zero means the count is not yet calculated, so getNumberOfPages recomputes it for as long as
	 * it stays zero.
	 */
	protected int m_nPages;
	/**
	 * Columns and rows of the page grid, set together with m_nPages by calculateNumberOfPages.
	 */
	protected int m_nPagesX;
	protected int m_nPagesY;

	//--- static

	public static WsComponentPrinter createPrinter(JComponent cmp, PageFormat page)
	{
		// The short form keeps the component's colours as they are.
		return createPrinter(cmp, page, true);
	}

	public static WsComponentPrinter createPrinter(JComponent cmp, PageFormat page, boolean bAsIs)
	{
		// Only a JTree gets the colour-switching printer; every other component uses this class
		// directly.
		if (cmp instanceof JTree)
			return new cTreePrinter((JTree)cmp, page, bAsIs);
		else
			return new WsComponentPrinter(cmp, page);
	}

	//--- object

	public WsComponentPrinter(JComponent cmp, PageFormat page)
	{
		m_cmp = cmp;
		m_page = page;
	}

	public void dispose()
	{
	}

	//--- Pageable

	// Return total # of pages

	public int getNumberOfPages()
	{
		if (0 == m_nPages)
			calculateNumberOfPages();
		return m_nPages;
	}

	// Return page format for a page

	public PageFormat getPageFormat(int iPage)
		throws IndexOutOfBoundsException
	{
		validatePageIndex(iPage);

		return m_page;
	}

	// Return printable

	public Printable getPrintable(int iPage)
		throws IndexOutOfBoundsException
	{
		validatePageIndex(iPage);

		return this;
	}

	protected void validatePageIndex(int iPage)
		throws IndexOutOfBoundsException
	{
		// Indexes outside 0 to count minus one are refused, and calling getNumberOfPages here also
		// forces the count to be calculated.
		if ((iPage < 0) || (iPage >= getNumberOfPages()))
			throw new IndexOutOfBoundsException();
	}

	//--- Printable

	public int print(Graphics g, PageFormat page, int iPage)
		throws PrinterException
	{
		// Set page format

		if (page instanceof Printable)
			((Printable)page).print(g, page, iPage);

		// Navigate to the correct page

		Graphics2D g2d = (Graphics2D)g.create();
		// Drawing goes to a copy of the graphics so the translation and clip do not leak to the
		// caller; the finally block disposes the copy even if painting throws.
		try
		{
			// Moving to the imageable origin puts 0,0 inside the printable margins; the int cast
			// truncates fractional offsets.
			int xPage = (int)page.getImageableX();
			int yPage = (int)page.getImageableY();
			g2d.translate(xPage, yPage);

			initializeGCForPage(g2d, iPage);

			// Print all

			m_cmp.printAll(g2d);
		}
		finally
		{
			g2d.dispose();
		}

		return Printable.PAGE_EXISTS;
	}

	//--- implementation

	protected void calculateNumberOfPages()
	{
		Dimension dimPrint = getPrintableDimensions();
		int cxPrint = dimPrint.width;
		int cyPrint = dimPrint.height;

		int cxPage = getPageWidth();
		int cyPage = getPageHeight();

		// Ceiling division: a component 1000 wide on a page 400 wide gives (1000+399)/400 = 3
		// columns; with height 500 and page height 300 there are 2 rows, so 6 pages.
		m_nPagesX = (cxPrint + cxPage - 1) / cxPage;
		m_nPagesY = (cyPrint + cyPage - 1) / cyPage;

		m_nPages = m_nPagesX * m_nPagesY;
	}

	protected Dimension getPrintableDimensions()
	{
		Dimension dimPrint = m_cmp.getSize();
		// A component that was never laid out reports zero size, so it is resized to its preferred
		// size, and that resize stays on the live component.
		if ((0 == dimPrint.width) && (0 == dimPrint.height))
		{
			dimPrint = m_cmp.getPreferredSize();
			m_cmp.setSize(dimPrint);
		}

		return dimPrint;
	}

	protected void initializeGCForPage(Graphics2D gc, int iPage)
	{
		int cxPage = getPageWidth();
		int cyPage = getPageHeight();

		// Set origin for component to appear in the correct page

		getNumberOfPages();
		// The getNumberOfPages call just before this fills m_nPagesX before the modulo uses it.
		// With 3 columns and 400 by 300 tiles, page 4 gets origin (400, 300). The clip is set
		// before the shift, so it covers exactly one tile.
		int xOrigin = (iPage % m_nPagesX) * cxPage;
		int yOrigin = (iPage / m_nPagesX) * cyPage;

		// Set clipping to printing page

		gc.setClip(0, 0, cxPage, cyPage);

		// Translate component to page

		gc.translate(-xOrigin, -yOrigin);
	}

	protected int getPageWidth()
	{
		// The imageable size is truncated to whole units, and the same tile size is used for both
		// counting and drawing.
		return (int)m_page.getImageableWidth();
	}

	protected int getPageHeight()
	{
		return (int)m_page.getImageableHeight();
	}

	//--- helper classes

	protected static class cTreePrinter
		extends WsComponentPrinter
	{
		//--- members

		private JTree m_tree;

		/**
		 * Set only when the colours were replaced, so dispose knows there is something to restore.
		 */
		private boolean m_bReset;

		/**
		 * These hold the original tree background and renderer colours for dispose.
		 */
		private Color m_clrBackground;
		private Color m_clrBackgroundSelection;
		private Color m_clrBackgroundNonSelection;
		private Color m_clrTextSelection;
		private Color m_clrTextNonSelection;
		private Color m_clrBorderSelection;

		//--- object

		public cTreePrinter(JTree tree, PageFormat page, boolean bAsIs)
		{
			super(tree, page);

			m_tree = tree;

			// Set colors to black on white

			if (!bAsIs)
			{
				// Colours change only when bAsIs is false and the renderer is a
				// DefaultTreeCellRenderer; otherwise the tree prints with its screen colours.
				TreeCellRenderer rdr = tree.getCellRenderer();
				if (rdr instanceof DefaultTreeCellRenderer)
				{
					DefaultTreeCellRenderer rdrDefault = (DefaultTreeCellRenderer)rdr;

					m_clrBackground = tree.getBackground();
					m_clrBackgroundSelection = rdrDefault.getBackgroundSelectionColor();
					m_clrBackgroundNonSelection = rdrDefault.getBackgroundNonSelectionColor();
					m_clrTextSelection = rdrDefault.getTextSelectionColor();
					m_clrTextNonSelection = rdrDefault.getTextNonSelectionColor();
					m_clrBorderSelection = rdrDefault.getBorderSelectionColor();

					m_bReset = true;

					// Selection background and border also become white, so selected rows print
					// like unselected ones.
					tree.setBackground(Color.white);
					rdrDefault.setBackgroundSelectionColor(Color.white);
					rdrDefault.setBackgroundNonSelectionColor(Color.white);
					rdrDefault.setTextSelectionColor(Color.black);
					rdrDefault.setTextNonSelectionColor(Color.black);
					rdrDefault.setBorderSelectionColor(Color.white);
				}
			}
		}
		
		public void dispose()
		{
			// Nothing is restored unless the constructor replaced the colours.
			if (m_bReset)
			{
				// Restore colors
	
				m_tree.setBackground(m_clrBackground);

				DefaultTreeCellRenderer rdr = (DefaultTreeCellRenderer)m_tree.getCellRenderer();
				rdr.setBackgroundSelectionColor(m_clrBackgroundSelection);
				rdr.setBackgroundNonSelectionColor(m_clrBackgroundNonSelection);
				rdr.setTextSelectionColor(m_clrTextSelection);
				rdr.setTextNonSelectionColor(m_clrTextNonSelection);
				rdr.setBorderSelectionColor(m_clrBorderSelection);
			}
		}
	}
}
