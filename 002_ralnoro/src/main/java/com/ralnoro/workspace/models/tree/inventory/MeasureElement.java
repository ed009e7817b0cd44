/*
 * Treats measures as leaves owned by dimensions: they have no children, and their parents are
 * fetched on each call from the measure's OwningDimension association.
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

public class MeasureElement extends AbstractElement {
	
	@Override
	public boolean areChildrenAllowed(SimpleObject simpleObject) {
		return false;
	}

	/**
	 * Returns null, not an empty array; callers that iterate the children must check for null.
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
			filter.setOMRTemplate("<Templates><Measure><OwningDimension/></Measure></Templates>");			

			// The key is the ID, a slash, then the metadata type, e.g. ID M7 and type Measure give
			// M7/Measure.
			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface measure = m_server.browseFetch(sKey, filter);			
			// Each listed dimension becomes a parent in list order; a missing or empty list gives
			// an empty array.
			List lDimensions = (List)measure.get("OwningDimension");

			if(lDimensions != null && !lDimensions.isEmpty()) {

				for( int i = 0; i < lDimensions.size(); i++ ) {

					BrowseMetadataInterface dimension = (BrowseMetadataInterface)lDimensions.get( i );
					lSimpleParents.add( new SimpleBrowseObjectImpl( dimension ) );
				}
			}
			
		} catch (ServiceException ex) {
			// Service failures are shown to the user and remote failures go to the workspace
			// handler; either way the method returns normally.
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		} 
		
		return (SimpleBrowseObject[])lSimpleParents.toArray( new SimpleBrowseObject[ lSimpleParents.size() ] );
	}
}
