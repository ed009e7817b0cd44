package com.ralnoro.workspace;

import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

/**
 * The WsOverlayableTabbedPaneUI adds the ability to assign 'label areas' to tabs. A label area is the component that appears
 * as the actual tab on the control. By establishing different label areas, we can have the same tabContent appear under each of those
 * tabLabels.
 */
public class WsOverlayableTabbedPaneUI extends WindowsTabbedPaneUI
{
	private WsTabbedPaneOverlayLayout m_parentLayout;

	/**
	 * Required by swing. Creates the UI for this tabbed pane
	 *
	 * @param tabs The tab pane whose UI we will create
	 * @return ComponentUI the UI for the component passed in
	 */
	public static ComponentUI createUI(JComponent tabs)
	{
		return new WsOverlayableTabbedPaneUI();
	}

	/**
	 * Installs the UI for a component. This method is called when a UI is added to a component
	 *
	 * @param c The component we're adding a UI to
	 */
	public void installUI(JComponent c)
	{
		super.installUI(c);

		if(c.getParent()!=null)
		{
			// The parent's layout must be a WsTabbedPaneOverlayLayout or the cast throws. Without
			// a parent, setParentOverlayLayout must be called before tabs are measured.
			m_parentLayout=(WsTabbedPaneOverlayLayout)c.getParent().getLayout();
			m_parentLayout.setTabbedPaneUI(this);
		}
	}

	/**
	 * Sets the associated layout manager for this tabbed pane. The layout manager must be associated with the same tabbed pane for these two
	 * classes to work properly together.
	 *
	 * @param layout The layout manager
	 */
	public void setParentOverlayLayout(WsTabbedPaneOverlayLayout layout)
	{
		m_parentLayout=layout;
	}

	/**
	 * Returns this UI's parent layout manager
	 *
	 * @return The WsTabbedPaneOverlayLayout parent
	 */
	public WsTabbedPaneOverlayLayout getParentOverlayLayout()
	{
		return m_parentLayout;
	}

	/**
	 * Calculates the width of the given tab. This default implementation takes the tab label's preferred size and pads it by the insets.
	 *
	 * @param tabPlacement The location of the tabs
	 * @param tabIndex The tab whose size we're trying to get
	 * @param metrics The font's metrics. This is only used when the tab has no label component.
	 * @return the width of the given tab
	 */
	protected int calculateTabWidth(int tabPlacement,int tabIndex,FontMetrics metrics)
	{
		// Tabs without a label component use the standard text and icon sizing.
		Component cmpLabel=m_parentLayout.getLabelComponentAt(tabIndex);

		if(cmpLabel==null)
			return super.calculateTabWidth(tabPlacement,tabIndex,metrics);

		int width=cmpLabel.getPreferredSize().width;
		Insets insets=getTabLabelInsets(tabPlacement,tabIndex);

		width+=insets.left+insets.right;

		return width;
	}

	/**
	 * Calculates the height of a tab. The label component for the specified tab is measured, its preferred height being padded
	 * by the tab insets and returned.
	 *
	 * @param tabPlacement The location of the TabbedPane's tabs (left, right, top, bottom)
	 * @param tabIndex The index of the tab whose height we're going to measure
	 * @param fontHeight The height of the font used by the component.
	 * @return the height of the given tab index
	 */
	protected int calculateTabHeight(int tabPlacement,int tabIndex,int fontHeight)
	{
		Component cmpLabel=m_parentLayout.getLabelComponentAt(tabIndex);

		if(cmpLabel==null)
			return super.calculateTabHeight(tabPlacement,tabIndex,fontHeight);

		int height=cmpLabel.getPreferredSize().height;

		// A zero preferred height falls back to the font height. Width has no such fallback.
		if(height==0)
			height=fontHeight;

		Insets insets=getTabLabelInsets(tabPlacement,tabIndex);
		height+=insets.top+insets.bottom;

		return height;
	}

	/**
	 * Returns the insets to be used around a tab's label and image, depending upon tab placement and whether the tab is
	 * selected. This deals with the problem that you must account for extra space needed around the selected tab.
	 *
	 * @param tabPlacement The placement  (e.g. left, top, right, bottom) where the tabs are located
	 * @param tabIndex The tab that the insets are being requested for
	 * @return the insets required by a tab's label
	 */
	protected Insets getTabLabelInsets(int tabPlacement,int tabIndex)
	{
		Insets inTabBorder=getTabBorderInsets(tabPlacement);
		Insets inSelTab=getSelectedTabPadInsets(tabPlacement);
		// Not a copy: the Insets from getTabBorderInsets is changed in place, and that method
		// builds a new one per call.
		Insets inTabLabel=inTabBorder;

		switch(tabPlacement)
		{
			// Cases fall through: TOP adds to bottom, right and top, LEFT to right and top, BOTTOM
			// to top only and RIGHT to none. Every placement then adds to left.
			default: // TOP
				inTabLabel.bottom+=inSelTab.top;

			case SwingConstants.LEFT:
				inTabLabel.right+=inSelTab.left;

			case SwingConstants.BOTTOM:
				inTabLabel.top+=inSelTab.bottom;
				break;

			case SwingConstants.RIGHT:
				break;
		}

		inTabLabel.left+=inSelTab.right;

		return inTabLabel;
	}

	/**
	 * Returns what layout overlay to use on this part of the tab group.
	 *
	 * @param tabPlacement The placement  (e.g. left, top, right, bottom) where the tabs are located
	 * @return the number of pixels to overlay the texts.
	 */
	protected int getTabRunOverlay(int tabPlacement)
	{
		// Zero keeps rows of tabs from overlapping one another.
		return 0;
	}

	/**
	 * Returns the insets that should be used for a tab's border, depending upon the tab placement. The side of the tab
	 * that faces the tab content gets no inset.
	 *
	 * @param tabPlacement The placement (e.g. left, top, right, bottom) where the tabs are located
	 * @return the insets used by the tab's border
	 */
	protected Insets getTabBorderInsets(int tabPlacement)
	{
		// Order is top, left, bottom, right. The side facing the content is then zeroed, e.g. TOP
		// gives 1, 1, 0, 2.
		Insets insets=new Insets(1,1,2,2);

		switch(tabPlacement)
		{
			case SwingConstants.LEFT:
				insets.right=0;
				break;

			case SwingConstants.RIGHT:
				insets.left=0;
				break;

			case SwingConstants.BOTTOM:
				insets.top=0;
				break;

			default:
				insets.bottom=0;
				break;
		}

		return insets;
	}
}
