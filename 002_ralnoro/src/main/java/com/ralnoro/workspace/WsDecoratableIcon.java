package com.ralnoro.workspace;

import com.ralnoro.workspace.models.DecoratableIcon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An Icon implementation that supports decoration icons at each of the corners. 
 */
public class WsDecoratableIcon implements DecoratableIcon
{
	private static final int MIN_HEIGHT = 16;
	private static final int MIN_WIDTH = 24;
	private Icon m_icon;
	private Icon m_nwDecoration;
	private Icon m_neDecoration;
	private Icon m_swDecoration;
	private Icon m_seDecoration;
	private int m_iIconHeight;
	private int m_iIconWidth;

	public WsDecoratableIcon()
	{
		super();
	}

	/**
	 * Creates a new icon with the specified icon as the base icon. All decorations are initially set to null.
	 * @param icon
	 */
	public WsDecoratableIcon(Icon icon)
	{
		this();
		setIcon(icon);
	}

	/**
	 * Sets the icon. This will also cause the width and height to be updated based on the width and height of
	 * the specified icon (unless the width and height of the specified icon are below the minimum).
	 * @param icon
	 */
	public void setIcon(Icon icon)
	{
		// Size is clamped up to at least 24x16, so a 16x16 icon reports width 24 and is centered
		// in paintIcon; a null icon throws here before any field changes.
		m_iIconHeight = Math.max(icon.getIconHeight(), MIN_HEIGHT);
		m_iIconWidth = Math.max(icon.getIconWidth(), MIN_WIDTH);
		m_icon = icon;
	}

	/**
	 * @see com.ralnoro.workspace.models.DecoratableIcon#setNWDecoration(Icon)
	 */
	public void setNWDecoration(Icon nwDecoration)
	{
		validateDecoration(nwDecoration);
		m_nwDecoration = nwDecoration;
	}

	/**
	 * @see com.ralnoro.workspace.models.DecoratableIcon#setNEDecoration(Icon)
	 */
	public void setNEDecoration(Icon neDecoration)
	{
		validateDecoration(neDecoration);
		m_neDecoration = neDecoration;
	}

	/**
	 * @see com.ralnoro.workspace.models.DecoratableIcon#setSWDecoration(Icon)
	 */
	public void setSWDecoration(Icon swDecoration)
	{
		validateDecoration(swDecoration);
		m_swDecoration = swDecoration;
	}

	/**
	 * @see com.ralnoro.workspace.models.DecoratableIcon#setSEDecoration(Icon)
	 */
	public void setSEDecoration(Icon seDecoration)
	{
		validateDecoration(seDecoration);
		m_seDecoration = seDecoration;
	}

	/**
	 * Checks that the specified decoration fits within this icon. An exception will be thrown if the 
	 * decoration is larger than half the size of this icon.
	 * @param decoration
	 */
	private void validateDecoration(Icon decoration)
	{
		// Decorations are measured against the stored size, which only exists once setIcon has
		// run.
		if ( m_icon == null )
		{
			throw new IllegalStateException("Main icon must be set before adding decorations.");
		}
		// Integer halving truncates: with the minimum 24x16 size a decoration may be at most 12x8.
		// Checked against the clamped size, not the base icon's own size.
		if ( decoration.getIconHeight() > (m_iIconHeight/2) ||
		     decoration.getIconWidth() > (m_iIconWidth/2) )
		{
			throw new IllegalArgumentException("Decoration size must be less than or equal to "+
			                                   "half of the main icon's size in both dimensions.");
		}
	}

	/**
	 * @see com.ralnoro.workspace.models.DecoratableIcon#clearDecorations()
	 */
	public boolean clearDecorations()
	{
		// Reports true only when at least one corner held a decoration, so callers can skip a
		// repaint when nothing changed.
		boolean bIconModified = false;
		if ( m_nwDecoration != null )
		{
			m_nwDecoration = null;
			bIconModified = true;
		}
		if ( m_neDecoration != null )
		{
			m_neDecoration = null;
			bIconModified = true;
		}
		if ( m_swDecoration != null )
		{
			m_swDecoration = null;
			bIconModified = true;
		}
		if ( m_seDecoration != null )
		{
			m_seDecoration = null;
			bIconModified = true;
		}
		return bIconModified;
	}

	/**
	 * @see javax.swing.Icon#getIconHeight()
	 */
	public int getIconHeight()
	{
		return m_iIconHeight;
	}

	/**
	 * @see javax.swing.Icon#getIconWidth()
	 */
	public int getIconWidth()
	{
		return m_iIconWidth;
	}

	/**
	 * @see javax.swing.Icon#paintIcon(Component, Graphics, int, int)
	 */
	public synchronized void paintIcon(Component cmp, Graphics g, int x, int y)
	{
		// Draw the main icon.
		int iIconX = x;
		if ( m_icon.getIconWidth() < m_iIconWidth )
		{
			// Example: a 16-wide icon in a 24-wide area is shifted right by (24 - 16) / 2 = 4.
			iIconX += (m_iIconWidth - m_icon.getIconWidth() ) / 2; // Center the icon horizontally if necessary.
		}
		int iIconY = y;
		if ( m_icon.getIconHeight() < m_iIconHeight )
		{
			iIconY += (m_iIconHeight - m_icon.getIconHeight() ) / 2; // Center the icon vertically if necessary.
		}
		// The main icon is painted first so that decorations drawn afterwards appear on top of it.
		m_icon.paintIcon(cmp, g, iIconX, iIconY);

		// Draw any decorations.
		if ( m_nwDecoration != null )
		{
			m_nwDecoration.paintIcon(cmp, g, x, y);
		}
		if ( m_neDecoration != null )
		{
			// Right-aligns the decoration: with width 24 and an 8-wide decoration it is drawn at x
			// + 16.
			m_neDecoration.paintIcon(cmp, g, x + (m_iIconWidth - m_neDecoration.getIconWidth()), y);
		}
		if ( m_swDecoration != null )
		{
			// Bottom-aligns the decoration against the clamped height, so it stays in the corner
			// even when the base icon is smaller and centered.
			m_swDecoration.paintIcon(cmp, g, x, y + (m_iIconHeight - m_swDecoration.getIconHeight()) );
		}
		if ( m_seDecoration != null )
		{
			m_seDecoration.paintIcon(cmp, g, x + (m_iIconWidth - m_seDecoration.getIconWidth()),
			                         y + (m_iIconHeight - m_seDecoration.getIconHeight()) );
		}
	}

}
