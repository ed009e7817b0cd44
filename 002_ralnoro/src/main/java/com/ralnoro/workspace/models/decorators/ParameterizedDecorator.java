/*
 * Supplies the test behind AbstractParameterizedDecorator: an object counts as parameterized when
 * its fetched metadata has at least one entry under Prompts. The object is fetched from m_server
 * by an ID/type key, with a template asking for its Prompts.
 */
package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Marks objects which have prompts.
 */
public class ParameterizedDecorator extends AbstractParameterizedDecorator
{
	/**
	 * @see com.ralnoro.workspace.models.decorators.AbstractParameterizedDecorator#isObjectParameterized(com.ralnoro.workspace.models.SimpleObject)
	 */
	protected boolean isObjectParameterized(SimpleObject simpleObject) throws ServiceException, RemoteException 
	{
        Filter filter = new Filter();
        filter.setOMRTemplate("<Templates><Root><Prompts/></Root></Templates>");
        filter.setOMRFlags(-2147483628);

        String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
        BrowseMetadataInterface oRootObject = m_server.browseFetch(sKey, filter);

        List lPrompts = (List)oRootObject.get("Prompts");
        // Null and an empty list both give false, so the base class leaves the top-left corner
        // untouched.
        if( lPrompts != null && !lPrompts.isEmpty() ) 
        {
            return true;
        }
        return false;
	}

}
