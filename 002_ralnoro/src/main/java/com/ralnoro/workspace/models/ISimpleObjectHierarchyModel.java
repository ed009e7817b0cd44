package com.ralnoro.workspace.models;

/**
 * Interface that should be implemented by object hierarchy models data objects. 
 * These methods provide information about the children and parents
 * of data objects.
 */
public interface ISimpleObjectHierarchyModel {
	/**
	 * Method used to determine whether child objects are permitted for the
	 * specified data object.
	 * 
	 * @param simpleObject The SimpleObject to evaluate on.
	 * @return True if child objects are permitted for the specified object.
	 */
	public boolean areChildrenAllowed(SimpleObject simpleObject);

	/**
	 * Get an array of <code>SimpleBrowseObject</code> objects which are acting as a direct 
	 * children objects in parent/child relationship.
	 * 
	 * @param simpleObject The SimpleObject for which the direct children are requested.
	 * @return An array of <code>SimpleBrowseObject</code> objects
	 */
	public SimpleBrowseObject[] getChildrenOf(SimpleObject simpleObject);

	/**
	 * Get an array of <code>SimpleBrowseObject</code> objects which are acting as a direct 
	 * parent objects in parent/child relationship.
	 * 
	 * @param simpleObject The SimpleObject for which the direct parents are requested.
	 * @return An array of <code>SimpleBrowseObject</code> objects
	 */
	public SimpleBrowseObject[] getParentsOf(SimpleObject simpleObject);
	
}
