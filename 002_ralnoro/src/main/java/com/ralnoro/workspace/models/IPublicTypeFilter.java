package com.ralnoro.workspace.models;

/**
 * Interface for public type filters of simple objects. These methods indicate
 * whether a simple object with the specified public type should be included
 * in a list of simple objects.
 */
public interface IPublicTypeFilter 
{
   /**
    * Method to determine whether the public type is acceptable.
    * 
    * @param sPublicType The public type of the object.
    * @return <code>true</code> if the object is acceptable. <code>false</code>
    *         if the object is not acceptable.
    */
    boolean accept(String sPublicType);
}
