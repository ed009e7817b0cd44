package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.print.PageFormat;

import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

/**
 * Prints a text component after forcing black-on-white colors and word wrap for text areas;
 * dispose() must be called afterwards to put the saved settings back.
 */
public class WsTextPrinter extends WsComponentPrinter
{
	
	/***************************************************************************
	 * Members
	 **************************************************************************/
	
	/** Object being printed */
	private JTextComponent m_txt;
	
	/** Set to true if colors were reset */
	private boolean m_bReset;
	
	/** Saved text color */
	private Color m_clrText;
	
	/** Saved background color */
	private Color m_clrBackground;
	
	/** Saved selection text color */
	private Color m_clrSelectionText;
	
	/** Saved selection background color */
	private Color m_clrSelectionBackground;
	
	/** Saved text area line wrap setting */
	private boolean m_bLineWrap;
	
	/** Saved text area word wrap setting */
	private boolean m_bWordWrap;

	/***************************************************************************
	 * Methods
	 **************************************************************************/

	/**
	 * Creates a new printer for the specified text component.
	 * 
	 * @param txt component to print
	 * @param page legacy page format
	 */
	public WsTextPrinter(JTextComponent txt, PageFormat page)
	{
		this(txt, page, false);
	}

	/**
	 * Creates a new printer for the specified text component.
	 * 
	 * @param txt component to print
	 * @param page legacy page format
	 * @param bAsIs true to print component as is, without changing any colors
	 */
	public WsTextPrinter(JTextComponent txt, PageFormat page, boolean bAsIs)
	{
		super(txt, page);
		m_txt = txt;
		
		// Saved values are only recorded when colors are changed, and m_bReset gates the restore,
		// so an as-is printer leaves the component untouched on dispose.
		if (!bAsIs)
		{
			m_clrText = txt.getForeground();
			m_clrBackground = txt.getBackground();
			m_clrSelectionText = txt.getSelectedTextColor();
			m_clrSelectionBackground = txt.getSelectionColor();
			m_bReset = true;
			txt.setForeground(Color.black);
			txt.setBackground(Color.white);
			txt.setSelectedTextColor(Color.black);
			// The selection is painted white-on-black-text so highlighted text prints like the
			// rest of the page.
			txt.setSelectionColor(Color.white);
			
			if (txt instanceof JTextArea)
			{
				m_bLineWrap = ((JTextArea)txt).getLineWrap();
				m_bWordWrap = ((JTextArea)txt).getWrapStyleWord();
				((JTextArea)txt).setLineWrap(true);
				((JTextArea)txt).setWrapStyleWord(true);
			}
		}
	}

	/**
	 * Called to clean up.
	 */
	public void dispose()
	{
		if (m_bReset)
		{
			m_txt.setForeground(m_clrText);
			m_txt.setBackground(m_clrBackground);
			m_txt.setSelectedTextColor(m_clrSelectionText);
			m_txt.setSelectionColor(m_clrSelectionBackground);
			if (m_txt instanceof JTextArea)
			{
				((JTextArea)m_txt).setLineWrap(m_bLineWrap);
				((JTextArea)m_txt).setWrapStyleWord(m_bWordWrap);
			}
		}
	}

	/**
	 * Returns the printable dimensions of the object to print.
	 * 
	 * @return dimensions of the object to print
	 */
	protected Dimension getPrintableDimensions()
	{
		Dimension dimPrint = m_txt.getSize();
		// A 0x0 size means the component was never laid out (not on screen), so it is sized here
		// before printing; a component already on screen keeps its size.
		if (dimPrint.width == 0 && dimPrint.height == 0)
		{
			// Wrapping components need a width before their preferred height is meaningful, so the
			// imageable page area is applied first and the preferred size then reflects that
			// width.
			if (m_txt instanceof JTextPane
					|| (m_txt instanceof JTextArea && ((JTextArea)m_txt).getLineWrap()))
			{
				Dimension dim = new Dimension((int)m_page.getImageableWidth(),
						(int)m_page.getImageableHeight());
				m_txt.setSize(dim);
			}
			
			dimPrint = m_txt.getPreferredSize();
			m_txt.setSize(dimPrint);
		}
		return dimPrint;
	}
	
	/**
	 * Returns the height of the printable page.
	 * 
	 * @return the printable page height
	 */
	protected int getPageHeight()
	{
		int cyPage = super.getPageHeight();
		
		// For text areas, do not split a row between two pages
		if (m_txt instanceof JTextArea)
		{
			int cyRow = m_txt.getFontMetrics(m_txt.getFont()).getHeight();
			// Rounds down to whole rows, e.g. a 700-point page with 16-point rows gives 43 rows,
			// or 688 points.
			cyPage = (cyPage / cyRow) * cyRow;
		}
		return cyPage;
	}

}
