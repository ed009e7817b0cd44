/*
 * Lays out a list of icons in one row or column with a fixed gap between neighbours, and presents
 * the result as a single icon. Along the layout axis, the size is the sum of the member sizes plus
 * the gaps; across it, the size is the largest member. paintIcon walks the list, stepping by each
 * icon's size plus the gap. The defaults are a horizontal row, a gap of 3 and forward order.
 */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class WsCompoundIcon
	implements Icon
{
	//--- members

	protected ArrayList m_alIcons;
	protected int m_cpIconGap;
	protected int m_eOrientation;
	protected boolean m_bReverseOrder;

	//--- object

	public WsCompoundIcon()
	{
		m_alIcons = new ArrayList();
		m_cpIconGap = 3;
		m_eOrientation = SwingConstants.HORIZONTAL;
		m_bReverseOrder = false;
	}

	public WsCompoundIcon(Icon icon)
	{
		this();
		m_alIcons.add(icon);
	}

	public WsCompoundIcon(Icon[] aIcons)
	{
		this();
		// Members are copied into this icon's own list, so later changes to the passed array or
		// list do not affect it.
		int nIcons = aIcons.length;
		for (int iIcon = 0; iIcon < nIcons; iIcon++)
			m_alIcons.add(aIcons[iIcon]);
	}

	public WsCompoundIcon(ArrayList alIcons)
	{
		this();
		int nIcons = alIcons.size();
		for (int iIcon = 0; iIcon < nIcons; iIcon++)
			m_alIcons.add(alIcons.get(iIcon));
	}

	//--- WsCompoundIcon

	public int getIconCount()
	{
		return m_alIcons.size();
	}

	public void addIcon(Icon icon)
	{
		m_alIcons.add(icon);
	}

	public void addIcon(Icon icon, int iIcon)
	{
		// The icon is inserted before index iIcon; ArrayList rejects indexes below 0 or above the
		// current count.
		m_alIcons.add(iIcon, icon);
	}

	public Icon removeIcon(int iIcon)
	{
		return (Icon)m_alIcons.remove(iIcon);
	}

	public void setOrientation(int eOrientation)
	{
		m_eOrientation = eOrientation;
	}

	public int getOrientation()
	{
		return m_eOrientation;
	}

	public void setIconGap(int cpIconGap)
	{
		m_cpIconGap = cpIconGap;
	}

	public int getIconGap()
	{
		return m_cpIconGap;
	}

	public void setReverseOrder(boolean bReverseOrder)
	{
		m_bReverseOrder = bReverseOrder;
	}

	public boolean isReverseOrder()
	{
		return m_bReverseOrder;
	}

	//--- Icon

	public int getIconHeight()
	{
		int cyIcon = 0;

		int nIcons = m_alIcons.size();
		if (m_eOrientation == SwingConstants.HORIZONTAL)
		{
			for (int iIcon = 0; iIcon < nIcons; iIcon++)
				cyIcon = Math.max(cyIcon, ((Icon)m_alIcons.get(iIcon)).getIconHeight());
		}
		else
		{
			// For a stack with heights 16 and 10 and gap 3, the loop gives 16+3+10+3 = 32, and
			// dropping the trailing gap leaves 29; an empty list stays 0.
			for (int iIcon = 0; iIcon < nIcons; iIcon++)
				cyIcon += ((Icon)m_alIcons.get(iIcon)).getIconHeight() + m_cpIconGap;

			// Leave extra gap out

			if (nIcons > 0)
				cyIcon -= m_cpIconGap;
		}

		return cyIcon;
	}

	public int getIconWidth()
	{
		int cxIcon = 0;

		int nIcons = m_alIcons.size();
		// Width mirrors height with the axes swapped: the widest member for a column, and summed
		// widths with gaps between them otherwise.
		if (m_eOrientation == SwingConstants.VERTICAL)
		{
			for (int iIcon = 0; iIcon < nIcons; iIcon++)
				cxIcon = Math.max(cxIcon, ((Icon)m_alIcons.get(iIcon)).getIconWidth());
		}
		else
		{
			for (int iIcon = 0; iIcon < nIcons; iIcon++)
				cxIcon += ((Icon)m_alIcons.get(iIcon)).getIconWidth() + m_cpIconGap;

			// Leave extra gap out

			if (nIcons > 0)
				cxIcon -= m_cpIconGap;
		}

		return cxIcon;
	}

	synchronized public void paintIcon(Component cmp, Graphics g, int x, int y)
	{
		Icon icon;
		int nIcons, iIcon;
		if (m_bReverseOrder)
		{
			// Reverse order starts at the far end and steps back by each icon's size before
			// painting it. With widths 16 and 10, gap 3 and x 0, x starts at 29, index 1 paints at
			// 19 and index 0 at 0. These are the spots the forward loop uses, but the last icon is
			// painted first.
			if (m_eOrientation == SwingConstants.HORIZONTAL)
				x += getIconWidth();
			else
				y += getIconHeight();

			for (iIcon = m_alIcons.size() - 1; iIcon >= 0; iIcon--)
			{
				icon = (Icon)m_alIcons.get(iIcon);

				if (m_eOrientation == SwingConstants.HORIZONTAL)
					x -= icon.getIconWidth();
				else
					y -= icon.getIconHeight();

				icon.paintIcon(cmp, g, x, y);

				if (m_eOrientation == SwingConstants.HORIZONTAL)
					x -= m_cpIconGap;
				else
					y -= m_cpIconGap;
			}
		}
		else
		{
			nIcons = m_alIcons.size();
			for (iIcon = 0; iIcon < nIcons; iIcon++)
			{
				icon = (Icon)m_alIcons.get(iIcon);
				// Each icon paints at the current corner, then the position advances by its size
				// plus the gap; the other coordinate never changes, so the icons line up along
				// their top or left edges.
				icon.paintIcon(cmp, g, x, y);

				if (m_eOrientation == SwingConstants.HORIZONTAL)
					x += icon.getIconWidth() + m_cpIconGap;
				else
					y += icon.getIconHeight() + m_cpIconGap;
			}
		}
	}
}
