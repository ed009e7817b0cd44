package com.ralnoro.workspace;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * The WsTabbedInterface interface specifies the methods of a tabbed
 * component.
 * 
 */
public interface WsTabbedInterface
	{
	/**
	 * Get the Swing component
	 * @return the JComponent
	 */
	public JComponent getComponent();

	/**
	 * Get the number of tabs
	 * @return the tab count
	 */
	public int getTabCount();
	
	/**
	 * Get the currently-selected tab
	 * @return the selected tab component
	 */
	public Component getSelectedTab();

	/**
	 * Select a tab
	 * @param com the tab component to select
	 */
	public void setSelectedTab(Component com);

	/**
	 * Get the tab component at a specified index
	 * @param iTab the index
	 * @return the tab component
	 */
	public Component getTabAt(int iTab);
	
	/**
	 * Register a ChangeListener to look for tab component changes
	 * @param l the ChangeListener to register
	 */
	public void addChangeListener(ChangeListener l);

	/**
	 * Unregister a previously-registered ChangeListener
	 * @param l the ChangeListener to unregister
	 */
	public void removeChangeListener(ChangeListener l);

	/**
	 * Add a tab page to the interface
	 * @param sName the name of the tab
	 * @param img the icon for the tab
	 * @param com the component for the tab's contents
	 * @param sTip the tooltip text for the tab
	 */
	public void addTab(String sName, Icon img, Component com, String sTip);
	
	/**
	 * Remove a tab page from the interface by component.
	 * @param com the component to be removed
	 */
	public void removeTab(Component com);
	
	/**
	 * Remove a tab page from the interface by index.
	 * @param iTab the index of the component to be removed
	 */
	public void removeTabAt(int iTab);
	}
