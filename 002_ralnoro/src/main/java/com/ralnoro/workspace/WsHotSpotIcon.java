package com.ralnoro.workspace;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * This component contains a set of regions (rectangular areas) such that
 * mouse presses within these areas fire action events.  Each hot spot may have
 * an icon that is shown when the mouse is over the spot; otherwise the
 * component reverts back to the base icon. 
 */
public class WsHotSpotIcon extends JLabel {
	
	private static final long serialVersionUID = 1L;
	
	protected Icon m_iconBase;
	protected ArrayList m_alHotSpots;
	/**
	 * Null when the mouse is over no hot spot; the base icon is shown then.
	 */
	protected HotSpot m_CurrentHotSpot;

	
	public WsHotSpotIcon(final Icon iconBase) {
		
		super(iconBase);
		m_iconBase = iconBase;
		m_alHotSpots = new ArrayList();
		
		final cMouseListener ml = new cMouseListener();
		this.addMouseListener(ml);
		this.addMouseMotionListener(ml);
		
		// Register for tooltips so per-hotspot tooltips are shown
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	public void addHotSpot(final HotSpot hotspot) {
		
		m_alHotSpots.add(hotspot);
	}
	
	/**
	 * Clears the current spot first so its icon is not left showing after removal.
	 */
	public void removeHotSpot(final HotSpot hotspot) {
		
		if (m_CurrentHotSpot == hotspot) {
			
			this.setCurrentHotSpot(null);
		}
		
		m_alHotSpots.remove(hotspot);
	}
	
	/**
	 * Coordinates are in this component's space; returns null when no region contains the point.
	 */
	public HotSpot getHotSpotAt(final int x, final int y) {
		
		final int nHotSpots = m_alHotSpots.size();
		for (int iHotSpot = 0; iHotSpot < nHotSpots; iHotSpot++) {
			
			final HotSpot hotspot = (HotSpot) m_alHotSpots.get(iHotSpot);
			if (hotspot.m_rHotSpot.contains(x, y)) {
				
				return (hotspot);
			}
		}
		
		return (null);
	}
	
	/**
	 * Fires a change event only on a real change; a spot without an icon falls back to the base
	 * icon.
	 */
	public void setCurrentHotSpot(final HotSpot hotspot) {
		
		if (m_CurrentHotSpot != hotspot) {
			
			m_CurrentHotSpot = hotspot;
			Icon icon = null;
			
			if (m_CurrentHotSpot != null) {
				
				icon = m_CurrentHotSpot.m_icon;
			}
			
			if (icon == null) {
				
				icon = m_iconBase;
			}
			
			this.setIcon(icon);
			this.fireChangeEvent();
		}
	}
	
	public HotSpot getCurrentHotSpot() {
		
		return (m_CurrentHotSpot);
	}

	/**
	 * Regions are meant against the base icon, so sizes ignore any hot-spot icon or text.
	 */
	public Dimension getPreferredSize() {

		// Size is fixed to the base icon
		return (new Dimension(m_iconBase.getIconWidth(), m_iconBase.getIconHeight()));
	}

	public Dimension getMinimumSize() {
		
		return (this.getPreferredSize());
	}

	public Dimension getMaximumSize() {
		
		return (this.getPreferredSize());
	}
	
	public String getToolTipText(final MouseEvent e) {
		
		final HotSpot hotspot = this.getHotSpotAt(e.getX(), e.getY());
		
		if (hotspot == null) {
			
			// Outside any hot spot, use the superclass's tooltip
			return (super.getToolTipText(e));
		}
		
		// May be null for spots built without a tooltip, which hides the tooltip there.
		return (hotspot.m_sToolTip);
	}
	
	public void addActionListener(final ActionListener l) {
		
		listenerList.add(ActionListener.class, l);
	}
	
	public void removeActionListener(final ActionListener l) {

		listenerList.remove(ActionListener.class, l);
	}
	
	/**
	 * Listeners read the spot from the event id; it is -1 if the current spot is not in the list.
	 */
	protected void fireActionEvent() {
		
		// The event id carries the index of the current hot spot
		final ActionEvent e = new ActionEvent(this, m_alHotSpots.indexOf(m_CurrentHotSpot), "");
		
		final Object[] oaListeners = listenerList.getListenerList();
		// Walks the type/listener pairs from last to first, so later registered listeners hear
		// first.
		for (int iListener = oaListeners.length - 2; iListener >= 0; iListener -= 2)  {
			
			if (oaListeners[iListener] == ActionListener.class)  {
				
				((ActionListener) oaListeners[iListener + 1]).actionPerformed(e);
			}
		}
	}
	
	public void addChangeListener(final ChangeListener l) {

		listenerList.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(final ChangeListener l) {

		listenerList.remove(ChangeListener.class, l);
	}
	
	protected void fireChangeEvent() {
		
		final ChangeEvent e = new ChangeEvent(this);
		
		final Object[] oaListeners = listenerList.getListenerList();
		for (int iListener = oaListeners.length - 2; iListener >= 0; iListener -= 2)  {
			
			if (oaListeners[iListener] == ChangeListener.class)  {
				
				((ChangeListener) oaListeners[iListener + 1]).stateChanged(e);
			}
		}
	}
	
	public static class HotSpot {
		
		protected Rectangle m_rHotSpot;
		protected Icon m_icon;
		protected String m_sToolTip;
		
		/**
		 * Constructs a new hotspot for the given region, with no icon whatsoever
		 * and no tooltip.  Note that this will only produce a click response.
		 */
		public HotSpot(final int x, final int y, 
		 final int width, final int height) {
			
			this(new Rectangle(x, y, width, height), null, null);
		}
		
		/**
		 * Constructs a new hotspot for the given region, using the given icon
		 * while the mouse is over the region.  No tooltip is constructed.
		 */
		public HotSpot(final int x, final int y, 
		 final int width, final int height, 
		 final Icon icon) {
			
			this(new Rectangle(x, y, width, height), icon, null);
		}
		
		/**
		 * Constructs a new hotspot for the given region, using the given icon
		 * while the mouse is over the region.  A tooltip will be attached to the hotspot.
		 */
		public HotSpot(final int x, final int y, 
		 final int width, final int height,
		 final Icon icon, final String sToolTip) {
			
			this(new Rectangle(x, y, width, height), icon, sToolTip);
		}
		
		/**
		 * Constructs a new hotspot for the given region, with no icon whatsoever
		 * and no tooltip.  Note that this will only produce a click response.
		 */
		public HotSpot(final Rectangle rHotSpot) {
			
			this(rHotSpot, null, null);
		}
		
		/**
		 * Constructs a new hotspot for the given region, using the given icon
		 * while the mouse is over the region.  No tooltip is constructed.
		 */
		public HotSpot(final Rectangle rHotSpot, final Icon icon) {
			
			this(rHotSpot, icon, null);
		}
		
		/**
		 * Constructs a new hotspot for the given region, using the given icon
		 * while the mouse is over the region.  A tooltip will be attached to the hotspot.
		 */
		public HotSpot(final Rectangle rHotSpot, 
		 final Icon icon, final String sToolTip) {
			
			m_rHotSpot = rHotSpot;
			m_icon = icon;
			m_sToolTip = sToolTip;
		}
	}
	
	protected class cMouseListener extends MouseInputAdapter {
		
		boolean m_bMouseIn;
		boolean m_bMouseDown;
		
		public cMouseListener() {
			
			m_bMouseDown =
			m_bMouseIn = false;
		}
		
		/**
		 * Fires on press, not release, and only when the press is inside a spot.
		 */
		public void mousePressed(final MouseEvent e) {
			
			final HotSpot hotspot = WsHotSpotIcon.this.getHotSpotAt(e.getX(), e.getY());
			WsHotSpotIcon.this.setCurrentHotSpot(hotspot);
			if (hotspot != null)  {
				
				// Consume the press so it is not handled elsewhere
				e.consume();
				WsHotSpotIcon.this.fireActionEvent();
			}
		}
		
		public void mouseMoved(final MouseEvent e) {
			
			final HotSpot hotspot = WsHotSpotIcon.this.getHotSpotAt(e.getX(), e.getY());
			WsHotSpotIcon.this.setCurrentHotSpot(hotspot);
		}
		
		/**
		 * Restores the base icon once the mouse leaves the component.
		 */
		public void mouseExited(final MouseEvent e) {
			
			WsHotSpotIcon.this.setCurrentHotSpot(null);
		}
	}
}
