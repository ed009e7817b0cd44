package com.ralnoro.workspace.plugins;

import com.ralnoro.plugins.PluginInterface;

import javax.swing.JMenuItem;

/*
 * Interface to the ToolsMenuPlugin class.
 *
 *
 */
public interface ToolsMenuPluginInterface extends PluginInterface {

    /**
     * This method returns a group of JMenuItem objects that can be appended to the "Tools"
     * menu in Workspace.
     * 
     * @return a group of JMenuItem objects
     */
    public JMenuItem[] getToolsMenuItems();
}
