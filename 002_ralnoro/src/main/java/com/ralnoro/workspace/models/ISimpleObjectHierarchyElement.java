package com.ralnoro.workspace.models;

import com.ralnoro.services.information.ServerInterface;

/**
 * Interface that provides the children and parents of SimpleObject items.
 */
public interface ISimpleObjectHierarchyElement 
{
    /**
     * Return true if this SimpleObject can have child objects,
     * else false.
     * 
     * @param simpleObject The SimpleObject to evaluate on.
     * @return true if this SimpleObject can have child objects
     */
    boolean areChildrenAllowed(SimpleObject simpleObject);


    /**
     * Return an array of <code>SimpleBrowseObject</code>s which are a direct 
     * child of this simpleObject.
     * 
     * @param simpleObject The SimpleObject to evaluate on.
     * @return Array of <code>SimpleBrowseObject</code>s which are a direct 
     * child of this simpleObject. 
     */
	SimpleBrowseObject[] getChildrenOf(SimpleObject simpleObject);


    /**
     * Return an array of <code>SimpleBrowseObject</code>s which are a direct 
     * parent of this simpleObject.
     * 
     * @param simpleObject The SimpleObject to evaluate on.
     * @return An array of <code>SimpleBrowseObject</code>s
     */
    SimpleBrowseObject[] getParentsOf(SimpleObject simpleObject);


    /**
     * Set the server used to fetch metadata of the objects.
     * 
     * @param server The metadata server.
     */
    void setServer(ServerInterface server);
}
