package com.ralnoro.workspace.models;

/**
 * Interface for filters of simple objects. These methods indicate whether a 
 * simple object should be included in a list of simple objects.
 */
public interface ISimpleObjectFilter {
	/**
	 * Method to determine whether the object is acceptable.
	 * 
     * @param simpleObject the simple object to filter
     * 
	 * @return <code>true</code> if the object is acceptable. <code>false</code>
     *         if the object is not acceptable.
	 */
	boolean accept(SimpleObject simpleObject);
}
