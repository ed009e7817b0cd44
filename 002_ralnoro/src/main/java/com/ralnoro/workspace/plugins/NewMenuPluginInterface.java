package com.ralnoro.workspace.plugins;

import com.ralnoro.plugins.PluginInterface;

import javax.swing.JMenuItem;

/**
 * Interface to the NewMenuPlugin class.
 *
 *
 */
public interface NewMenuPluginInterface extends PluginInterface {
    /**
     *This method returns a group of JMenuItem objects that will be appended to
     *the "New" menu in the menu bar.
     * @return a group of JMenuItem objects
     */
    public JMenuItem[] getNewMenuItems();
}
