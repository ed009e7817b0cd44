package com.ralnoro.workspace.plugins;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.plugins.PluginInterface;

import java.util.ArrayList;

/**
 * Interface for the PluginView class.
 */
public interface PluginViewInterface extends PluginInterface {
    /**
     * Get your property tabs.
     * 
     * @param metadata
     *            is the CMetadata that will be looked at.
     * @return a list of property tabs
     */
    public ArrayList getPropertyTabs(CMetadata metadata);
}
