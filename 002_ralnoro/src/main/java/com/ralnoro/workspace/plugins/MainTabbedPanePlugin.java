package com.ralnoro.workspace.plugins;

import com.ralnoro.plugins.PluginInterface;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Interface to the MainTabbedPanePlugin class.
 *
 *
 */
public interface MainTabbedPanePlugin extends PluginInterface {
    /**
     * Get the component
     * @return the tab component
     */
    public JComponent getTab();

    /**
     * Get the title of the tab
     * @return the title of the tab
     */
    public String getTabTitle();

    /**
     * Get the tooltip for the tab
     * @return the tooltip for the tab
     */
    public String getTabToolTipText();

    /**
     * Get the menu item for the View menu
     * @return the menu item for the View menu
     */
    public JMenuItem getViewMenuItem();


    /**
     * Get the name of the tab
     * @return the name of the tab
     */
    public String getTabName();
    
    /**
     * An icon to add to the tab
     * 
     * @return The desired icon
     */
    public Icon getTabIcon();
}
