/*
 * Treats levels as leaves whose parents are the hierarchies they belong to, fetched from the
 * server on each call.
 */
package com.ralnoro.workspace.models.tree.inventory;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleBrowseObjectImpl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class LevelElement extends AbstractElement {

	@Override
	public boolean areChildrenAllowed(SimpleObject simpleObject) {
		return false;
	}
	
	/**
	 * Returns null, not an empty array, so a caller that iterates the children must check for null
	 * first.
	 */
	@Override
	public SimpleBrowseObject[] getChildrenOf(SimpleObject simpleObject) {
		
		return null;
	}

	@Override
	public SimpleBrowseObject[] getParentsOf(SimpleObject simpleObject) {

		List lSimpleParents = new ArrayList();
		
		try {
			
			Filter filter = new Filter();
			// Asks for the Hierarchies association, the only list read from the fetched level.
			filter.setOMRTemplate("<Templates><Level><Hierarchies/></Level></Templates>");			
			
			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface level = m_server.browseFetch(sKey, filter);									
			// Every listed hierarchy becomes a parent, so a level listed under two hierarchies
			// returns both.
			List lDimension = (List)level.get("Hierarchies");

			if(lDimension != null && !lDimension.isEmpty()) {

				for( int i = 0; i < lDimension.size(); i++ ) {

					BrowseMetadataInterface hierarchy = (BrowseMetadataInterface)lDimension.get( i );
					lSimpleParents.add( new SimpleBrowseObjectImpl( hierarchy ) );
				}
			}						
			
		} catch (ServiceException ex) {
			// On a service or remote failure the error is reported and an empty array is returned.
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		} 

		return (SimpleBrowseObject[])lSimpleParents.toArray( new SimpleBrowseObject[ lSimpleParents.size() ] );
	}
}
