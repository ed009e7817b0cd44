package com.ralnoro.workspace.models.impl;

import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.SimpleObject;

/**
 * An ISimpleObjectFilter that filters by public type id. It uses an
 * instance of PublicTypeFilter to actually do all the filtering work.
 */
public class PublicObjectFilter implements ISimpleObjectFilter
{
	/** The object that actually does the filtering. */
	private static PublicTypeFilter m_typeFilter = new PublicTypeFilter();
	
	/**
	 * True if the public type of the SimpleObject is a public object.
	 */
	@Override
	public boolean accept(SimpleObject simpleObject)
	{
		// Shares one static PublicTypeFilter across all instances. A null SimpleObject throws
		// here, but a null public type gives false.
		return m_typeFilter.accept(simpleObject.getPublicType());
	}
}
