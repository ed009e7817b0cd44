/*
 * Stacks components like an accordion, one per title button. Each added component gets a title
 * button, and the list order sets the top-to-bottom order. The layout manager gives every title
 * the full width and only the selected component the height left between its title and the next.
 * Selection goes through setSelectedPanelImpl, which hides the old component, shows the new one,
 * revalidates and notifies change listeners. A title click and every index-based method all share
 * the list and the selected entry.
 */
package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WsSliderPane extends JPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds cSlidingPanel entries. Its order is the stacking order and the index that every public
	 * index method uses.
	 */
	protected ArrayList m_alSlidingPanels = new ArrayList(5);
	/**
	 * Is null only while no panel has been selected, for example before the first add or after the
	 * last panel is removed.
	 */
	protected cSlidingPanel m_pnlSelected;
	
	public WsSliderPane()
	{
		// The layout manager reads the list and the selection directly, not the container's child
		// order.
		setLayout(new cSlidingPanelsLayoutManager());
		
		setBorder(createBorder());	
	}
	
	// begin {{ sliding panes
	
	public void addPanel(String sTitle, Component cmpPanel)
	{
		cSlidingPanel pnl = new cSlidingPanel(cmpPanel, sTitle);
		m_alSlidingPanels.add(pnl);
		
		if (null == m_pnlSelected)
		{
			// The first panel added becomes the selected one. Later ones are hidden, because the
			// layout never sets bounds for unselected components.
			setSelectedPanelImpl(pnl);
		}
		else
		{
			pnl.m_cmpPanel.setVisible(false);
		}
		
		// Container child order does not matter here, since positions come from m_alSlidingPanels.
		add(pnl.getLabel());
		add(pnl.getPanel());
		invalidate();
	}

	public void insertPanel(String sTitle, Component cmpPanel, int iPanel)
	{
		cSlidingPanel pnl = new cSlidingPanel(cmpPanel, sTitle);
		// Later panels shift down one index. ArrayList rejects an index outside 0..size.
		m_alSlidingPanels.add(iPanel, pnl);
		
		if (null == m_pnlSelected)
		{
			setSelectedPanelImpl(pnl);
		}
		else
		{
			pnl.m_cmpPanel.setVisible(false);
		}
		
		add(pnl.getLabel());
		add(pnl.getPanel());
		invalidate();
	}
	
	public void removeAllPanels()
	{
		// The count is read once before the loop because the list shrinks on each removal.
		int nPanels = m_alSlidingPanels.size();
		for (int iPanel = 0; iPanel < nPanels; iPanel++)
		{
			// the list shrinks with each removal, so always remove the first panel
			removePanelAt(0);
		}
	}
	
	public void removePanel(Component cmpPanel)
	{
		// An unknown component gives -1, which ArrayList.get rejects with
		// IndexOutOfBoundsException.
		removePanelAt(indexOfPanel(cmpPanel));
	}
	
	public void removePanelAt(int iPanel)
	{
		cSlidingPanel pnl = getSlidingPanel(iPanel);
		// Selection moves before the entry leaves the list, so indices are still valid. It goes to
		// the next panel down, wraps to the first, or becomes null. Example: with 3 panels,
		// removing the selected index 2 gives 3 < 3 false and 3 > 1, so index 0 is selected.
		// Listeners are notified while the removed entry is still listed.
		if (pnl == m_pnlSelected)
		{
			int nPanels = getPanelCount();
			if (iPanel + 1 < nPanels)
			{
				setSelectedIndex(iPanel + 1);
			}
			else if (nPanels > 1)
			{
				setSelectedIndex(0);
			}
			else
			{
				setSelectedPanelImpl(null);
			}
		}
		
		m_alSlidingPanels.remove(iPanel);
		remove(pnl.getLabel());
		remove(pnl.getPanel());
		invalidate();
	}

	public void addChangeListener(ChangeListener l)
	{
		listenerList.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(ChangeListener.class, l);
	}
	
	protected void fireStateChanged()
	{
		ChangeEvent e = new ChangeEvent(this);
		
		Object[] aListeners = listenerList.getListenerList();
		int nListeners = aListeners.length;
		// listenerList stores class/listener pairs. Stepping back by two from the last pair
		// notifies the most recently added listener first.
		for (int iListener = nListeners -2; iListener >= 0; iListener -= 2)
		{
			if (aListeners[iListener] == ChangeListener.class)
			{
				((ChangeListener)aListeners[iListener + 1]).stateChanged(e);
			}
		}
	}
	
	public Rectangle getLabelBoundsAt(int iPanel)
	{
		return getSlidingPanel(iPanel).getLabel().getBounds();
	}
	
	public Rectangle getPanelBoundsAt(int iPanel)
	{
		return getSlidingPanel(iPanel).getPanel().getBounds();
	}
	
	public Component getPanelAt(int iPanel)
	{
		return getSlidingPanel(iPanel).getPanel();
	}
	
	public Component getSelectedPanel()
	{
		return m_pnlSelected.getPanel();
	}

	public int getSelectedIndex()
	{
		// Returns -1 when nothing is selected.
		return m_alSlidingPanels.indexOf(m_pnlSelected);
	}
	
	public int getPanelCount()
	{
		return m_alSlidingPanels.size();
	}
	
	public String getTitleAt(int iPanel)
	{
		return getSlidingPanel(iPanel).getTitle();
	}

	public int indexOfPanel(Component cmpPanel)
	{
		int nPanels = m_alSlidingPanels.size(); 
		for (int iPanel = 0; iPanel < nPanels; iPanel++)
		{
			// Matches by identity, not equals.
			if (getPanelAt(iPanel) == cmpPanel)
			{
				return iPanel;
			}
		}
		
		return -1;
	}
	
	public int indexOfTitle(String sTitle)
	{
		int nPanels = m_alSlidingPanels.size(); 
		for (int iPanel = 0; iPanel < nPanels; iPanel++)
		{
			if (getTitleAt(iPanel).equals(sTitle))
			{
				return iPanel;
			}
		}
		
		return -1;
	}
	
	public void setPanelAt(int iPanel, Component cmpPanel)
	{
		cSlidingPanel pnl = getSlidingPanel(iPanel);
		
		// Swaps the component inside the same slot, so the title and index stay the same. A
		// replacement in an unselected slot is hidden to match the others.
		remove(pnl.getPanel());
		
		pnl.setPanel(cmpPanel);
		add(cmpPanel);
		
		if (pnl == m_pnlSelected)
		{
			invalidate();
		}
		else
		{
			cmpPanel.setVisible(false);
		}
	}
	
	public void setTitleAt(int iPanel, String sTitle)
	{
		getSlidingPanel(iPanel).setTitle(sTitle);
	}
	
	public void setSelectedIndex(int iPanel)
	{
		setSelectedPanelImpl(getSlidingPanel(iPanel));
	}
	
	public void setSelectedPanel(Component cmpPanel)
	{
		setSelectedIndex(indexOfPanel(cmpPanel));
	}
	
	protected cSlidingPanel getSlidingPanel(int iPanel)
	{
		return (cSlidingPanel)m_alSlidingPanels.get(iPanel);
	}
	
	// end }} sliding panes
	
	protected void setSelectedPanelImpl(cSlidingPanel pnlSelected)
	{
		// Runs even when the same panel is selected again, so listeners still fire. The title
		// button's listener skips that case itself.
		if (null != m_pnlSelected)
		{
			m_pnlSelected.getPanel().setVisible(false);
		}
		
		m_pnlSelected = pnlSelected;
		
		if (null != m_pnlSelected)
		{
			m_pnlSelected.getPanel().setVisible(true);
		}
				
		// revalidate queues a layout pass so the newly shown component gets bounds.
		invalidate();
		revalidate();
		
		fireStateChanged();
	}
	
	// begin {{ helpers
	
	protected Border createBorder()
	{
		Color clrControlHighlight = UIManager.getColor("controlHighlight");
		Color clrControlLtHighlight = UIManager.getColor("controlLtHighlight");
		Color clrControlDkShadow = UIManager.getColor("controlDkShadow");
		Color clrControlShadow = UIManager.getColor("controlShadow");
		
		// The UIManager colours map, in order, to outer highlight, inner highlight, outer shadow
		// and inner shadow.
		return BorderFactory.createBevelBorder(BevelBorder.LOWERED, clrControlLtHighlight, clrControlHighlight, clrControlDkShadow, clrControlShadow);
	}
	
	protected JButton createTitleButton(String sTitle)
	{
		// Called from the cSlidingPanel constructor for every title, so overriding it changes all
		// title buttons.
		return new cTitleButton(sTitle);
	}
	
	// end }} helpers

	// begin {{ classes

	protected class cSlidingPanelsLayoutManager implements LayoutManager
	{
		/**
		 * The common title height, cached by the last preferred-size pass. Zero means it has not
		 * been computed, so layoutContainer computes it before placing anything.
		 */
		protected int m_cyLabel;
	
		public void addLayoutComponent(String sName, Component cmp)
		{
		}
		
		public void layoutContainer(Container cnt)
		{		
			if (0 == m_cyLabel)
			{
				calculateLayoutSize(cnt, true);			
			}
			
			Insets insContainer = cnt.getInsets();
			int x = insContainer.left;
			int y = insContainer.top;
			// Usable area inside the border insets.
			int cx = cnt.getWidth() - insContainer.left - insContainer.right;
			int cy = cnt.getHeight() - insContainer.top - insContainer.bottom;
			
			int nPanels = m_alSlidingPanels.size();
			for (int iPanel = 0; iPanel < nPanels; iPanel++)
			{
				cSlidingPanel panel = (cSlidingPanel)m_alSlidingPanels.get(iPanel);
						
				// Every title gets the full width and the shared height. y advances past it
				// whether or not its panel is open.
				panel.getLabel().setBounds(x, y, cx, m_cyLabel);
				y += m_cyLabel;
								
				if (panel == m_pnlSelected)
				{
					// The selected component takes whatever height the titles leave. Example:
					// inner height 300 with 4 titles of 25 gives 200, and titles after it are
					// placed below.
					int cyPanel = cy - nPanels * m_cyLabel;
					panel.getPanel().setBounds(x, y, cx, cyPanel);
					y += cyPanel;
				}
			}
		}
		
		public Dimension minimumLayoutSize(Container cnt)
		{
			return calculateLayoutSize(cnt, false);
		}
		
		public Dimension preferredLayoutSize(Container cnt)
		{
			return calculateLayoutSize(cnt, true);
		}
			
		/**
		 * Width is the widest title or component. Height is the panel count times the tallest
		 * title plus the tallest component. Example: 3 titles of 20 and components up to 100 give
		 * 160, plus insets.
		 */
		public Dimension calculateLayoutSize(Container cnt, boolean bUsePreferred)
		{
			int cx = 0;
			int cyLabel = 0;
			int cyPanel = 0;
			
			int nPanels = m_alSlidingPanels.size();
			for (int iPanel = 0; iPanel < nPanels; iPanel++)
			{
				cSlidingPanel panel = (cSlidingPanel)m_alSlidingPanels.get(iPanel);
						
				Dimension dimLabel = (bUsePreferred) ? panel.getLabel().getPreferredSize() : panel.getLabel().getMinimumSize();
				cx = Math.max(cx, dimLabel.width);
				cyLabel = Math.max(cyLabel, dimLabel.height);
							
				Dimension dimPanel = (bUsePreferred) ? panel.getPanel().getPreferredSize() : panel.getPanel().getMinimumSize();
				cx = Math.max(cx, dimPanel.width);
				cyPanel = Math.max(cyPanel, dimPanel.height);
			}
			
			if (bUsePreferred)
			{
				// Only the preferred pass updates the cache, so layout always uses preferred title
				// heights even after a minimum-size query.
				m_cyLabel = cyLabel;
			}
			
			int cy = nPanels * cyLabel + cyPanel;

			Dimension dimLayout = new Dimension(cx, cy);
		
			Insets insContainer = cnt.getInsets();
			dimLayout.width += insContainer.left + insContainer.right;
			dimLayout.height += insContainer.top + insContainer.bottom;
			
			return dimLayout;
		}
		
		public void removeLayoutComponent(Component cmp)
		{
		}
				
	} // cSlidingPanelsLayoutManager
	
	protected class cSlidingPanel
	{
		protected JButton m_btnTitle;	
		protected Component m_cmpPanel;
		
		public cSlidingPanel(Component cmpPanel, String sTitle)
		{
			// The factory runs before m_cmpPanel is assigned.
			m_btnTitle = createTitleButton(sTitle);
			
			m_btnTitle.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// m_cmpPanel is read at click time, so a component swapped in by setPanel is
					// compared correctly. Clicking the already-selected title does nothing.
					if (getSelectedPanel() != m_cmpPanel)
					{
						setSelectedPanelImpl(cSlidingPanel.this);
					}
				}
			});
						
			m_cmpPanel = cmpPanel;
		}
		
		public String getTitle()
		{
			return m_btnTitle.getText();
		}
		
		public void setTitle(String sTitle)
		{
			m_btnTitle.setText(sTitle);
		}
		
		public Component getLabel()
		{
			return m_btnTitle;
		}
		
		public Component getPanel()
		{
			return m_cmpPanel;
		}
		
		public void setPanel(Component cmpPanel)
		{
			m_cmpPanel = cmpPanel;
		}
		
	}; // cSlidingPanel
	
	protected class cTitleButton extends JButton
	{
		private static final long serialVersionUID = 1L;

		public cTitleButton(String sTitle)
		{
			super(sTitle);
						
			// Keeps a title button from becoming the root pane's default button.
			setDefaultCapable(false);
		}
			
	}; // cTitleButton

	// end }} classes

}
