package com.ralnoro.workspace.models.impl;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.workspace.models.SimpleBrowseObject;

/**
 * Simple Object implementation that keeps a reference to the underlying
 * BrowseMetadata object
 */
public class SimpleBrowseObjectImpl extends SimpleObjectImpl
	implements SimpleBrowseObject
{
	private BrowseMetadataInterface  m_browseObject;
	
	/** Is this object a folder */
	private boolean m_bFolder;

	/**
	 * Create SimpleObject wrapper around a BrowseObject.
	 * 
	 * @param browseObject the browse object to wrap
	 */
	public SimpleBrowseObjectImpl(BrowseMetadataInterface  browseObject)
	{
		super(browseObject.getName(), browseObject.getReposId(), 
				browseObject.getNativeType(), 
				(String) browseObject.get("PublicType"));
		m_browseObject = browseObject;
		// The folder flag is derived once from the public type and cached. Any change to the
		// public type must go through setBrowseObject so the flag stays in step.
		m_bFolder = "Folder".equals(m_sPublicType);
	}
	
	@Override
	public String getISEntityKey() 
	{
		return m_browseObject.getISEntityKey();
	}
	
	/**
	 * Returns the ChangeState property value
	 */
	@Override
	public String getChangeState()
	{
		// The ChangeState and LockedBy values are read live from the wrapped browse object, not
		// cached like the name, id and types.
		return (String) m_browseObject.get("ChangeState");
	}
	
	/**
	 * Returns the LockedBy property value
	 */
	@Override
	public String getLockedBy()
	{
		return (String) m_browseObject.get("LockedBy");
	}


	/** 
	 * Is this a folder object.
	 */
	@Override
	public boolean isAFolder()
	{
		return m_bFolder;
	}
	
	/**
	 * Return the BrowseObject associated with this SimpleBrowseObject.
	 */
	@Override
	public BrowseMetadataInterface getBrowseObject()
	{
		return m_browseObject;
	}

	/**
	 * Set the BrowseObject associated with this SimpleBrowseObject.
	 */
	@Override
	public void setBrowseObject(BrowseMetadataInterface browseObject)
	{
		// Replaces the wrapped object and refreshes every cached field from it, including the
		// folder flag, so the wrapper never reports stale values.
		m_browseObject = browseObject;
		m_sName = browseObject.getName();
		m_sID = browseObject.getReposId();
		m_sMetadataType = browseObject.getNativeType();
		m_sPublicType = (String) browseObject.get("PublicType");
		m_bFolder = "Folder".equals(m_sPublicType);
	}
}
