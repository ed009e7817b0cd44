package com.ralnoro.workspace.plugins;

import com.ralnoro.metadata.remote.CMetadata;

import java.util.ArrayList;

/**
 * A plugin interface for integrating with the deployment/execution interface in SAS foundation servers.
 *
 */
public interface JobDeploymentPluginInterface extends MetadataVisualsPluginInterface {

    /**
     * Indicates that the plugin should only be allowed with a single selection of 
     * an object
     */
    public static final int SINGLE_SELECTION = 0;
    
    /**
     * Indicates that the plugin should be allowed for multi selection of 
     * objects
     */
    public static final int MULTIPLE_SELECTION = 1;
    
    /**
     * The method is used to define the menu items and icons used for the deployment mechanism for the
     * plugin. 
     * 
     * @param cmetaObject the metdata object on which the menu should be generated
     * @return A list of deployment menu items
     */
    public ArrayList getDeploymentMenuItems(CMetadata cmetaObject);
    
    /**
     * The method is used to define the menu items used for the redeployment mechanism for the
     * plugin.
     * 
     * @return A list of redeployment menu items
     */
    public ArrayList getRedeploymentMenuItems();
    
    /**
     * Returns the selection type  indicating whether the plugin should be used against single
     * or multiple objects
     * 
     * @return the indication of single/multi selection  
     */
    public int getSelectionType(); 
}
