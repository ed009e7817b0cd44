package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * The <code>WsTitledPageFormat</code> class is a customizable
 * <code>PageFormat</code> object with a programmable header.  Client can specify a title
 * to appear at the top of each page, and a page label to appear at the bottom.
 */
public class WsTitledPageFormat extends PageFormat implements Printable
{
	
	/***************************************************************************
	 * Members
	 **************************************************************************/

	/** Resource bundle local to this class */
	private static final WAdminResource bundle = WAdminResource
			.getBundle(WsTitledPageFormat.class);

	/** Title to appear on top of each page */
	private String m_sTitle;

	/** Font being used */
	private Font m_font;

	/** Height of a line of text */
	private double m_cyText;
	
	/***************************************************************************
	 * Methods
	 **************************************************************************/
	
	/**
	 * Creates a <code>WsTitledPageFormat</code> object with specified title using the
	 * default font.
	 * 
	 * @param sTitle title to appear on top of each page
	 */
	public WsTitledPageFormat(String sTitle)
	{
		this(sTitle, new Font("Sans Serif", Font.PLAIN, 12)); //$NON-NLS-1$
	}
	
	/**
	 * Creates a <code>WsTitledPageFormat</code> object with specified title using the
	 * specified font.
	 * 
	 * @param sTitle title to appear on top of each page
	 * @param font font used to display the title
	 */
	public WsTitledPageFormat(String sTitle, Font font)
	{
		m_sTitle = sTitle;
		m_font = font;
		// A band twice the font size is kept at top and bottom for the header and footer, e.g. 24
		// points each for a 12-point font.
		m_cyText = m_font.getSize() * 2.0;
	}
	
	/**
	 * Returns the height of the imageable area of the page.
	 * 
	 * @return the height of the printable area of the page
	 */
	public double getImageableHeight()
	{
		// Both bands come off the height; it is clamped at 0 for pages shorter than the two bands
		// together.
		double cyImage = super.getImageableHeight() - (2 * m_cyText);
		return Math.max(cyImage, 0);
	}
	
	/**
	 * Returns the y coordinate of the upper left point of the imageable area of the page.
	 * 
	 * @return the y coordinate of the upper left point of the printable area of the page
	 */
	public double getImageableY()
	{
		double yImage = super.getImageableY() + m_cyText;
		return Math.max(yImage, 0);
	}
	
	/**
	 * Prints the specified page with the header and footer.
	 * 
	 * @param g graphics object used for printing
	 * @param page page format for this object
	 * @param iPage index of the page to print (0-based)
	 * @return always returns <code>PAGE_EXISTS</code>
	 */
	public int print(Graphics g, PageFormat page, int iPage) throws PrinterException
	{
		// Header and footer placement depends on this object's own margin overrides, so only this
		// format may be passed.
		if (page != this)
			throw new PrinterException("Invalid use of TitlePageFormat"); //$NON-NLS-1$
		Graphics2D g2d = (Graphics2D)g.create();
		try
		{
			//  Get useable length of the page
			int xPage = (int)page.getImageableX();
			// The superclass values give the full area including the header and footer bands,
			// since both are drawn inside them.
			int yPage = (int)super.getImageableY();
			int cxPage = (int)page.getImageableWidth();
			int cyPage = (int)super.getImageableHeight();
			
			g2d.translate(xPage, yPage);
			g2d.setClip(0, 0, cxPage, cyPage);
			g2d.setPaint(Color.black);
			g2d.setFont(m_font);
			FontMetrics fm = g2d.getFontMetrics();
			
			Rectangle2D rHeader = fm.getStringBounds(m_sTitle, g2d);
			// Centers the text horizontally; a title wider than the page gives a negative x and is
			// clipped on both sides.
			int xHeader = (cxPage - (int)rHeader.getWidth()) / 2;
			// Baseline is placed so the first line's ascent sits just inside the top of the area.
			int yHeader = fm.getAscent() + fm.getLeading();
			g2d.drawString(m_sTitle.toString(), xHeader, yHeader);
			
			String sFooter = bundle.formatString("WsTitledPageFormat.Footer.fmt.txt", //$NON-NLS-1$
					new Integer(iPage + 1));
			Rectangle2D rFooter = fm.getStringBounds(sFooter, g2d);
			int xFooter = (cxPage - (int)rFooter.getWidth()) / 2;
			// Baseline is set so the descent ends at the bottom edge of the area.
			int yFooter = cyPage - fm.getDescent() - fm.getLeading();
			g2d.drawString(sFooter.toString(), xFooter, yFooter);
			
		}
		finally
		{
			g2d.dispose();
		}
		// Always reports that the page exists, so the caller must limit how many pages are
		// printed.
		return Printable.PAGE_EXISTS;
	}
	
}
