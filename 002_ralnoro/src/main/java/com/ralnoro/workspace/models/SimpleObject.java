package com.ralnoro.workspace.models;

/**
 * Interface that should be implemented by repository objects
 */
public interface SimpleObject
{
    /**
     * The displayed name value for this <code>SimpleObject</code>
     */
    String getName();


    /**
     * The ID of this <code>SimpleObject</code>
     */
    String getID();


    /**
     * The metadata type of this <code>SimpleObject</code>
     */
    String getMetadataType();


    /**
     * The public type of this <code>SimpleObject</code>
     */
    String getPublicType();


    /**
     * Whether this <code>SimpleObject</code> is a public object
     */
    boolean isPublicObject();

	
    /**
     * Whether this <code>SimpleObject</code> is new
     */
	boolean isNew();

}
