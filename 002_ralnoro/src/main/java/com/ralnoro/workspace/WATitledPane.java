/*
 * Builds a Swing panel with a custom-painted title bar across the top and one content component in
 * the center, and tracks whether keyboard focus is inside the panel. The title bar is a
 * non-floatable toolbar. Its own layout manager puts an optional icon button at the leading edge
 * and close, maximize and minimize buttons in from the trailing edge. It then paints the title,
 * shortened with "..." if needed, into the gap between them. Focus and container listeners are
 * attached recursively to the contents and all of its descendants. Focus gained anywhere marks the
 * pane active and fires an "active" property change, and a permanent focus loss marks it inactive.
 * Clicking the bar moves focus to the pane's first focusable component.
 */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class WATitledPane extends JPanel
{
	/**
	 * Static fields initialize in textual order, so the bundle must be declared before the icon
	 * and tooltip constants that read from it.
	 */
	private static final WAdminResource bundle	= WAdminResource.getBundle(WATitledPane.class);

	private static final long serialVersionUID	= 1L;

	/**
	 * The close icon's width and height later fix the size of every trailing title-bar button.
	 */
	public static final Icon MAXIMIZE_ICON			= bundle.getIcon("WATitledPane.Maximize.image");
	public static final Icon MINIMIZE_ICON			= bundle.getIcon("WATitledPane.Minimize.image");
	public static final Icon RESTORE_ICON			= bundle.getIcon("WATitledPane.Restore.image");
	public static final Icon CLOSE_ICON				= bundle.getIcon("WATitledPane.Close.image");

	public static final Icon MAXIMIZE_ROLLOVER_ICON	= bundle.getIcon("WATitledPane.MaximizeRollover.image");
	public static final Icon MINIMIZE_ROLLOVER_ICON	= bundle.getIcon("WATitledPane.MinimizeRollover.image");
	public static final Icon RESTORE_ROLLOVER_ICON	= bundle.getIcon("WATitledPane.RestoreRollover.image");
	public static final Icon CLOSE_ROLLOVER_ICON	= bundle.getIcon("WATitledPane.CloseRollover.image");

	public static final String MAXIMIZE_TOOLTIP	= bundle.getString("WATitledPane.Maximize.txt");
	public static final String MINIMIZE_TOOLTIP	= bundle.getString("WATitledPane.Minimize.txt");
	public static final String RESTORE_TOOLTIP	= bundle.getString("WATitledPane.Restore.txt");
	public static final String CLOSE_TOOLTIP	= bundle.getString("WATitledPane.Close.txt");

	/**
	 * Property name passed to firePropertyChange, carrying the old and new boolean active state.
	 */
	public static final String ACTIVE	= "active";

	private cTitlePane		m_pnlTitle;
	private Component		m_cmpContents;
	private FocusListener	m_focusListener;
	private ContainerListener m_containerListener;

	/**
	 * Read by the title bar's paint code to choose between the active and inactive color pairs.
	 */
	private boolean m_bActive;

	public WATitledPane()
	{
		this(null, false, false, false, false);
	}

	public WATitledPane(String sTitle)
	{
		this(sTitle, false, false, false, false);
	}

	/**
	 * The four flags decide which buttons get bounds from the title layout and where the title
	 * text may be drawn. All four buttons are created either way.
	 */
	public WATitledPane(String sTitle, boolean bIcon, boolean bMin,
		boolean bMax, boolean bClose)
	{
		setBackground(SystemColor.control);
		setOpaque(true);
		setLayout(new BorderLayout());
		createTitlePane(sTitle, bIcon, bMin, bMax, bClose);
		createListeners();
	}

	public JComponent getTitleComponent()
	{
		return m_pnlTitle;
	}

	public JButton getIconButton()
	{
		return m_pnlTitle.getIconButton();
	}

	public JButton getMinButton()
	{
		return m_pnlTitle.getMinButton();
	}

	public JButton getMaxButton()
	{
		return m_pnlTitle.getMaxButton();
	}

	public JButton getCloseButton()
	{
		return m_pnlTitle.getCloseButton();
	}

	public String getTitle()
	{
		return m_pnlTitle.getTitle();
	}

	public void setTitle(String sTitle)
	{
		m_pnlTitle.setTitle(sTitle);
	}

	public void setTitleFont(Font fnt)
	{
		m_pnlTitle.setFont(fnt);
	}

	public Font getTitleFont()
	{
		return m_pnlTitle.getFont();
	}

	public void setActiveForeground(Color clr)
	{
		m_pnlTitle.setActiveForeground(clr);
	}

	public Color getActiveForeground()
	{
		return m_pnlTitle.getActiveForeground();
	}

	public void setActiveBackground(Color clr)
	{
		m_pnlTitle.setActiveBackground(clr);
	}

	public Color getActiveBackground()
	{
		return m_pnlTitle.getActiveBackground();
	}

	public void setInactiveForeground(Color clr)
	{
		m_pnlTitle.setInactiveForeground(clr);
	}

	public Color getInactiveForeground()
	{
		return m_pnlTitle.getInactiveForeground();
	}

	public void setInactiveBackground(Color clr)
	{
		m_pnlTitle.setInactiveBackground(clr);
	}

	public Color getInactiveBackground()
	{
		return m_pnlTitle.getInactiveBackground();
	}

	public void setActive(boolean bActive)
	{
		// Every descendant's focus gain calls this. The early return keeps focus moves between
		// children from firing repeated events.
		if(m_bActive == bActive)
			return;
		m_bActive = bActive;
		// Passing !bActive as the old value is correct only because the early return guarantees
		// the value really changed.
		firePropertyChange(ACTIVE, !bActive, bActive);
		m_pnlTitle.repaint();
	}

	public boolean isActive()
	{
		return m_bActive;
	}

	/**
	 * Records the component so that remove can later detach exactly these listeners from it and
	 * its descendants.
	 */
	public void setContents(Component cmpContents)
	{
		add(cmpContents, BorderLayout.CENTER);
		listenTo(cmpContents);
		m_cmpContents = cmpContents;
	}

	public void removeContents()
	{
		remove(m_cmpContents);
	}		

	/**
	 * Any removal of the current contents through this method first unhooks the focus and
	 * container listeners from it and its subtree. Other children, such as the title bar, pass
	 * straight through.
	 */
	public void remove(Component c)
	{
		if(m_cmpContents == c)
		{
			stopListeningTo(m_cmpContents);
			m_cmpContents = null;
		}
		super.remove(c);
	}

	public Component getContents()
	{
		return m_cmpContents;
	}

	private void createTitlePane(String sTitle,
		boolean bIcon, boolean bMin, boolean bMax, boolean bClose)
	{
		m_pnlTitle = new cTitlePane(sTitle, bIcon, bMin, bMax, bClose);
		add(m_pnlTitle, BorderLayout.NORTH);
	}

	private void createListeners()
	{
		// One shared listener instance, so stopListeningTo can remove the same object that
		// listenTo added to each component.
		m_focusListener = new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				setActive(true);
			}

			public void focusLost(FocusEvent e)
			{
				// Temporary losses, such as the window deactivating or a popup taking focus, leave
				// the pane active.
				if(!e.isTemporary())
				{
					setActive(false);
				}
			}
		};
		// Keeps the recursive coverage current when descendants are added to or removed from any
		// watched container after setContents.
		m_containerListener = new ContainerListener()
		{
			public void componentAdded(ContainerEvent e)
			{
				listenTo(e.getChild());
			}

			public void componentRemoved(ContainerEvent e)
			{
				stopListeningTo(e.getChild());
			}
		};
	}

	/**
	 * Depth first. Every component gets the focus listener, and containers also get the container
	 * listener before their current children are visited. For example, a scroll pane holding a
	 * viewport holding a table gives all three the focus listener.
	 */
	private void listenTo(Component comp)
	{
		comp.addFocusListener(m_focusListener);
		if(!(comp instanceof Container))
			return;
		((Container)comp).addContainerListener(m_containerListener);
		Component[] aComps = ((Container)comp).getComponents();
		int nComps = aComps.length;
		for(int iComp = 0; iComp < nComps; iComp++)
		{
			listenTo(aComps[iComp]);
		}
	}

	/**
	 * Mirrors listenTo over the subtree as it is now, removing the same shared listener instances.
	 */
	private void stopListeningTo(Component comp)
	{
		// Stop listening for focus changes.
		comp.removeFocusListener(m_focusListener);

		// If there are no children, then we are done.
		if(!(comp instanceof Container))
			return;

		// If Container remove container listener.
		((Container)comp).removeContainerListener(m_containerListener);

		// Stop listening to children and their children.
		Component[] aComps = ((Container)comp).getComponents();
		int nComps = aComps.length;
		for(int iComp = 0; iComp < nComps; iComp++)
		{
			stopListeningTo(aComps[iComp]);
		}
	}

	/**
	 * Toolbar used as the title bar, with rollover buttons. Its size, placement and painting come
	 * from the fields and layout below, not from toolbar defaults.
	 */
	private class cTitlePane extends JToolBar
	{
		private static final long serialVersionUID = 1L;
		private String m_sTitle;
		private boolean m_bIcon;
		private boolean m_bMin;
		private boolean m_bMax;
		private boolean m_bClose;

		private JButton m_btnIcon;
		private JButton m_btnMin;
		private JButton m_btnMax;
		private JButton m_btnClose;

		private Color m_clrActiveBack;
		private Color m_clrActiveText;
		private Color m_clrInactiveBack;
		private Color m_clrInactiveText;

		/**
		 * Filled from the close icon's size in installDefaults and used for all three trailing
		 * buttons.
		 */
		private int CXButton;
		private int CYButton;

		public cTitlePane(String sTitle,
			boolean bIcon, boolean bMin, boolean bMax, boolean bClose)
		{
			m_sTitle = sTitle;
			m_bIcon = bIcon;
			m_bMin = bMin;
			m_bMax = bMax;
			m_bClose = bClose;
			setRollover(true);
			setFloatable(false);

			// Instance field initializers below have already run at this point, so CYButtonGap is
			// 1 here. installDefaults must run before the layout reads CYPanel.
			installDefaults();
			setLayout(createLayout());
			createButtons();
			addSubComponents();

			// A click on the bar itself asks the enclosing focus cycle root's traversal policy for
			// the first component inside this pane and focuses it. That focus gain then activates
			// the pane.
			addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					Container cnt = WATitledPane.this.getFocusCycleRootAncestor();
					Component cmp = cnt.getFocusTraversalPolicy()
						.getFirstComponent(WATitledPane.this);
					if(cmp != null)
					{
						cmp.requestFocusInWindow();
					}
				}
			});
		}

		public JButton getIconButton()
		{
			return m_btnIcon;
		}

		public JButton getMinButton()
		{
			return m_btnMin;
		}

		public JButton getMaxButton()
		{
			return m_btnMax;
		}

		public JButton getCloseButton()
		{
			return m_btnClose;
		}

		public String getTitle()
		{
			return m_sTitle;
		}

		public void setTitle(String sTitle)
		{
			m_sTitle = sTitle;
			repaint();
		}

		public void setActiveForeground(Color clr)
		{
			m_clrActiveText = clr;
			repaint();
		}

		public Color getActiveForeground()
		{
			return m_clrActiveText;
		}

		public void setActiveBackground(Color clr)
		{
			m_clrActiveBack = clr;
			repaint();
		}

		public Color getActiveBackground()
		{
			return m_clrActiveBack;
		}

		public void setInactiveForeground(Color clr)
		{
			m_clrInactiveText = clr;
			repaint();
		}

		public Color getInactiveForeground()
		{
			return m_clrInactiveText;
		}

		public void setInactiveBackground(Color clr)
		{
			m_clrInactiveBack = clr;
			repaint();
		}

		public Color getInactiveBackground()
		{
			return m_clrInactiveBack;
		}

		private void installDefaults()
		{

			CXButton = CLOSE_ICON.getIconWidth();
			CYButton = CLOSE_ICON.getIconHeight();
			// Example: a close icon 14 pixels high gives a bar height of 14 + 1 * 2 = 16.
			CYPanel = CYButton + CYButtonGap * 2;

			// Inactive background is the channel-wise integer average of controlShadow and window.
			// For example, 128 and 255 give 191 per channel.
			int red = (SystemColor.controlShadow.getRed() +
				SystemColor.window.getRed()) / 2;
			int green = (SystemColor.controlShadow.getGreen() +
				SystemColor.window.getGreen()) / 2;
			int blue =	(SystemColor.controlShadow.getBlue() +
				SystemColor.window.getBlue()) / 2;

			// Both active colors come from the look and feel's InternalFrame title keys.
			m_clrActiveBack = UIManager.getColor("InternalFrame.inactiveTitleBackground");
			m_clrActiveText = UIManager.getColor("InternalFrame.inactiveTitleForeground");
			m_clrInactiveBack = new Color(red, green, blue);
			m_clrInactiveText = SystemColor.controlText;

			setFont(UIManager.getFont("InternalFrame.titleFont")
				.deriveFont(Font.PLAIN));
		}

		/**
		 * All four buttons are always added. The layout only gives bounds to those whose flag is
		 * set, and adding order does not affect placement.
		 */
		private void addSubComponents()
		{
			add(m_btnIcon);
			add(m_btnMin);
			add(m_btnMax);
			add(m_btnClose);
		}

		private void createButtons()
		{
			// Non-focusable buttons, so clicking them does not pull focus out of the contents and
			// deactivate the pane.
			m_btnIcon = new cNoFocusButton();
			m_btnMin = new cNoFocusButton();
			m_btnMax = new cNoFocusButton();
			m_btnClose = new cNoFocusButton();

			// The icon button is left without a tooltip or rollover icon.
			m_btnMin.setToolTipText(MINIMIZE_TOOLTIP);
			m_btnMax.setToolTipText(MAXIMIZE_TOOLTIP);
			m_btnClose.setToolTipText(CLOSE_TOOLTIP);

			setButtonIcons();
		}

		private void setButtonIcons()
		{
			m_btnIcon.setIcon(UIManager.getIcon("InternalFrame.icon"));
			m_btnMin.setIcon(MINIMIZE_ICON);
			m_btnMax.setIcon(MAXIMIZE_ICON);
			m_btnClose.setIcon(CLOSE_ICON);

			m_btnMin.setRolloverIcon(MINIMIZE_ROLLOVER_ICON);
			m_btnMax.setRolloverIcon(MAXIMIZE_ROLLOVER_ICON);
			m_btnClose.setRolloverIcon(CLOSE_ROLLOVER_ICON);

			m_btnMin.setRolloverEnabled(true);
			m_btnMax.setRolloverEnabled(true);
			m_btnClose.setRolloverEnabled(true);
		}

		private LayoutManager createLayout()
		{
			return new cTitlePaneLayout();
		}

		/**
		 * Pixel sizes and gaps. As instance initializers, they are set before the constructor body
		 * runs even though they appear after it.
		 */
		private int CXButtonGap = 2;
		private int CYButtonGap = 1;
		private int CXIconButton = 16;
		private int CYIconButton = 16;
		private int CXIconButtonGap = 2;
		private int CYIconButtonGap = 0;
		private int CYPanel;
		private int CXPanelMin = 100;

		public void paintComponent(Graphics g)
		{
			// Fill background.
			g.setColor(m_bActive ? m_clrActiveBack : m_clrInactiveBack);
			g.fillRect(0, 0, getWidth(), getHeight());

			if(m_sTitle == null)
				return;

			Font f = g.getFont();
			g.setFont(getFont());
			g.setColor(m_bActive ? m_clrActiveText : m_clrInactiveText);
			FontMetrics fm = g.getFontMetrics();
			// cyText is ascent plus descent. yText centers that block in the bar and yields the
			// baseline. Example: bar 16, ascent 11, descent 3, leading 1 gives cyText 14 and yText
			// (16-14)/2+11+1 = 13.
			int cyText = fm.getHeight() - fm.getLeading();
			int yText = (CYPanel - cyText) / 2 + fm.getAscent() + fm.getLeading();

			int xLeft, xRight;
			boolean bLeftToRight = getComponentOrientation()
				.isLeftToRight();
			// Left to right, text starts after the icon button and ends before the innermost
			// visible trailing button. That is minimize, else maximize, else close, matching the
			// layout's order from the trailing edge.
			if(bLeftToRight)
			{
				if(m_bIcon)
					xLeft = m_btnIcon.getX() + m_btnIcon.getWidth() +
						CXIconButtonGap;
				else
					xLeft = CXIconButtonGap;
				if(m_bMin)
					xRight = m_btnMin.getX() - CXButtonGap;
				else if(m_bMax)
					xRight = m_btnMax.getX() - CXButtonGap;
				else if(m_bClose)
					xRight = m_btnClose.getX() - CXButtonGap;
				else
					xRight = getWidth() - CXButtonGap;
			}
			else
			{
				// Mirrored for right-to-left: the icon is on the right and the trailing buttons
				// are on the left.
				if(m_bIcon)
					xRight = m_btnIcon.getX() - CXIconButtonGap;
				else
					xRight = getWidth() - CXIconButtonGap;
				if(m_bMin)
					xLeft = m_btnMin.getX() + m_btnMin.getWidth() +
						CXButtonGap;
				else if(m_bMax)
					xLeft = m_btnMax.getX() + m_btnMax.getWidth() +
						CXButtonGap;
				else if(m_bClose)
					xLeft = m_btnClose.getX() + m_btnClose.getWidth() +
						CXButtonGap;
				else
					xLeft = CXButtonGap;
			}
			// Can be zero or negative when the bar is narrower than its buttons.
			int cxSpace = xRight - xLeft;

			String sText = m_sTitle;
			int cxText = SwingUtilities.computeStringWidth(fm, sText);
			// Drops one character at a time and appends "..." until the text fits. For a title
			// longer than three characters it stops at three original characters plus the
			// ellipsis, even if that still overflows.
			if(cxSpace < cxText)
			{
				int iEnd = m_sTitle.length();
				do
				{
					--iEnd;
					sText = m_sTitle.substring(0, iEnd) + "...";
					cxText = SwingUtilities.computeStringWidth(fm, sText);
				}
				while(cxSpace < cxText && iEnd > 3);
			}

			int xText;
			// Right-to-left text is aligned against the right edge of the free space.
			if(bLeftToRight)
				xText = xLeft;
			else
				xText = xRight - cxText;
			g.drawString(sText, xText, yText);
			// Restores the Graphics font so later painting on the same context is unaffected.
			g.setFont(f);
		}

		/**
		 * Ignores constraints and places each flagged button at fixed sizes computed from the
		 * bar's current width.
		 */
		private class cTitlePaneLayout implements LayoutManager
		{
			public cTitlePaneLayout()
			{
			}

			public void addLayoutComponent(String name, Component c)
			{
			}

			public void removeLayoutComponent(Component c)
			{
			}

			public Dimension preferredLayoutSize(Container c)
			{
				// Fixed preferred width of 100. In the outer BorderLayout's north slot only the
				// height CYPanel really matters, because the width is stretched.
				return new Dimension(CXPanelMin, CYPanel);
			}

			public Dimension minimumLayoutSize(Container c)
			{
				return preferredLayoutSize(c);
			}

			public void layoutContainer(Container c)
			{
				// Buttons are placed starting from the trailing edge.
				boolean bLeftToRight = getComponentOrientation()
					.isLeftToRight();

				// Get current size.
				int cxPanel = getWidth();

				// Icon.
				if(m_bIcon)
				{
					// The icon button is a fixed 16 by 16 square at the top, inset 2 pixels from
					// the leading edge.
					int xBtn = bLeftToRight ? CXIconButtonGap :
						cxPanel - CXIconButton - CXIconButtonGap;
					m_btnIcon.setBounds(
						xBtn,
						CYIconButtonGap,
						CXIconButton,
						CYIconButton);
				}

				// Set x point so we start from the trailing edge.
				int xBtn = bLeftToRight ? cxPanel - CXButton - CXButtonGap :
					CXButtonGap;

				// Close is outermost, then maximize, then minimize, each one button plus one gap
				// further in. Example: width 200, button 14, gap 2 gives x positions 184, 168 and
				// 152 left to right.
				if(m_bClose)
				{
					m_btnClose.setBounds(
						xBtn,
						CYButtonGap,
						CXButton,
						CYButton);
					xBtn += bLeftToRight ?
						-(CXButton + CXButtonGap) :
						CXButton + CXButtonGap;
				}
				if(m_bMax)
				{
					m_btnMax.setBounds(
						xBtn,
						CYButtonGap,
						CXButton,
						CYButton);
					xBtn += bLeftToRight ?
						-(CXButton + CXButtonGap) :
						CXButton + CXButtonGap;
				}
				// Last button placed, so xBtn needs no further step.
				if(m_bMin)
				{
					m_btnMin.setBounds(
						xBtn,
						CYButtonGap,
						CXButton,
						CYButton);
				}
			}
		}

		/**
		 * Transparent, margin-free button whose icon fills its bounds. It reports itself as not
		 * focusable and not request-enabled, and ignores requestFocus.
		 */
		private class cNoFocusButton extends JButton
		{
			private static final long serialVersionUID = 1L;
			public cNoFocusButton()
			{
				setFocusPainted(false);
				setMargin(new Insets(0, 0, 0, 0));
				setContentAreaFilled(false);
				setOpaque(false);
			}
			public boolean isFocusable()
			{
				return false;
			}
			public boolean isRequestFocusEnabled()
			{
				return false;
			}
			public void requestFocus()
			{
			}
		}
	}
}
