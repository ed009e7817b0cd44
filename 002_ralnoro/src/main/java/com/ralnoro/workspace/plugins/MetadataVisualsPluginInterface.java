package com.ralnoro.workspace.plugins;

import com.ralnoro.metadata.remote.CMetadata;

import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * This interface will allow you to add a plugin item that provides context to the metadata.  See: JobDeploymentPluginInterface
 * for an example.
 *
 */
public interface MetadataVisualsPluginInterface extends PluginViewInterface {
    
    /**
     * Gets the icon that should be displayed on the appropriate nodes.
     * 
     * @param metadata
     *            is the CMetadata that will be looked at.
     * @return the icon to be displayed
     */
    public ImageIcon getIcon(CMetadata metadata);
    
    /**
     * Get the visible context menu items for the popup menu.
     * 
     * @param metadata The CMetadata object for which you can decide to add menu items.
     * @return a list of menu items
     */
    public ArrayList getMenuItems(CMetadata metadata);
    
}
