package com.ralnoro.workspace.models;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;

/**
 * Interface that should be implemented by repository objects
 */
public interface SimpleBrowseObject extends SimpleObject
{
    /**
     * The entity key for this <code>SimpleBrowseObject</code>
     */
    String getISEntityKey();


    /**
     * The change state for this <code>SimpleBrowseObject</code>
     */
    String getChangeState();


    /**
     * The user that has locked this <code>SimpleBrowseObject</code>
     */
    String getLockedBy();

    
    /**
     * Flag to check whether this <code>SimpleBrowseObject</code> is a folder
     */
    boolean isAFolder();


    /**
     * Get the BrowseMetadataInterface for this <code>SimpleBrowseObject</code>
     */
    BrowseMetadataInterface getBrowseObject();


    /**
     * Set the BrowseMetadataInterface for this <code>SimpleBrowseObject</code>
     */
    void setBrowseObject(BrowseMetadataInterface oBrowse);
}
