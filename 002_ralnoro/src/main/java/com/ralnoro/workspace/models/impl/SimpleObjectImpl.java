/*
 * Holds an object's name, repository id, metadata type and public type. The fields have package
 * access so that subclasses in this package can overwrite them when they rebind. Public-object
 * status is not stored; each call asks the server through a shared filter.
 */
package com.ralnoro.workspace.models.impl;

import com.ralnoro.workspace.models.SimpleObject;

/**
 * Implementation of SimpleObject
 *
 * This class and the SimpleBrowseObject, give cleaner more consistent interface for Browse metadata.
 */
public class SimpleObjectImpl implements SimpleObject
{
    /**
     * One filter instance is shared by all objects because it holds no state.
     */
    private static PublicObjectFilter m_publicObjectFilter = new PublicObjectFilter(); 
	String m_sName;
	String m_sID;
	String m_sMetadataType;
	String m_sPublicType;
	
	public SimpleObjectImpl(String sName, String sID, String sMetadataType, String sPublicType)
	{
		super();
		m_sName = sName;
		m_sID = sID;
		m_sMetadataType = sMetadataType;
		m_sPublicType = sPublicType;
	}
	
	@Override
	public String getID()
	{
		return m_sID;
	}

	@Override
	public String getMetadataType()
	{
		return m_sMetadataType;
	}

	@Override
	public String getName()
	{
		return m_sName;
	}

	@Override
	public String getPublicType()
	{
		return m_sPublicType;
	}
        
        @Override
        public boolean isPublicObject()
        {
            return m_publicObjectFilter.accept(this);
        }
        
        @Override
        public boolean isNew()
        {
            // An id containing "$" marks an object as new, so "A5$1" gives true. A null id gives
            // false.
            return m_sID != null && m_sID.contains("$");
        }

	
	@Override
	public String toString()
	{
		// Produces text such as "Orders (Table): A5X" when the name is Orders, the public type is
		// Table and the id is A5X.
		return m_sName + " (" + m_sPublicType + "): " + m_sID;
	}

}
