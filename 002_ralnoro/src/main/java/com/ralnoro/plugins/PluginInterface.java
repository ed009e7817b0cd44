package com.ralnoro.plugins;

import javax.swing.Icon;

/**
 * The interface that describes how a plugin is to interact with the
 * host application.
 *
 */
public interface PluginInterface {

    /**
     * This method is called immediately after the plugin has been instantiated
     * by the PluginLoader.  It allows the plugin developer to initialize the
     * plugin.
     */
    public void initPlugin();

    /**
     * Provides the means for a plugin to perform cleanup operations before it is destroyed.
     */
    public void dispose();

    /**
     * Returns a brief description of the plugin.  This description is intended to provide enough information
     * for a user to determine what the plugin does.
     *
     * @return a description of the plugin that gives enough information for a user to determine what the plugin does
     */
    public String getDescription();

    /**
     * Returns an icon associated with the plugin.  If the plugin does not have an icon this method should return null.
     *
     * @return an icon associated with the plugin
     */
    public Icon getIcon();

    /**
     * Returns the name of the plugin.
     *
     * @return the name of the plugin
     */
    public String getName();
}
