package com.ralnoro.workspace.models;

/**
 * Interface for metadata type filters of simple objects. These methods indicate
 * whether a simple object with the specified metadata type should be included
 * in a list of simple objects.
 */
public interface IMetadataTypeFilter 
{
   /**
    * Method to determine whether the metadata type is acceptable.
    * 
    * @param sMetadataType The metadata type of the object.
    * @return <code>true</code> if the object is acceptable. <code>false</code>
    *         if the object is not acceptable.
    */
    boolean accept(String sMetadataType);
}
