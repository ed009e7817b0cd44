/*
 * Links hierarchies to their owning dimension above and their levels below. Each direction is
 * served by one server fetch per call, with a template naming that association. Children are
 * always allowed, and failures are reported and give an empty array.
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

public class HierarchyElement extends AbstractElement {

	/**
	 * Returns true without fetching, so a hierarchy with no levels still says it allows children
	 * and then gets an empty array.
	 */
	@Override
	public boolean areChildrenAllowed(SimpleObject simpleObject) {
		return true;
	}
		
	@Override
	public SimpleBrowseObject[] getChildrenOf(SimpleObject simpleObject) {

		List lSimpleObjects = new ArrayList();
		
		try {
			
			Filter filter = new Filter();
			filter.setOMRTemplate("<Templates><Hierarchy><Levels/></Hierarchy></Templates>");
			
			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface hierarchy = m_server.browseFetch(sKey, filter);			
			// Levels are added in the order the list holds them; a missing or empty list yields an
			// empty array.
			List lLevels = (List)hierarchy.get("Levels");

			if(lLevels != null && !lLevels.isEmpty()) {

				for( int i = 0; i < lLevels.size(); i++ ) {

					BrowseMetadataInterface object = (BrowseMetadataInterface)lLevels.get(i);
					lSimpleObjects.add( new SimpleBrowseObjectImpl( object ) );
				}
			}
			
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		} 		

		return (SimpleBrowseObject[])lSimpleObjects.toArray( new SimpleBrowseObject[ lSimpleObjects.size() ] );
	}

	@Override
	public SimpleBrowseObject[] getParentsOf(SimpleObject simpleObject) {
		
		List lSimpleParents = new ArrayList();
		
		try {
			
			Filter filter = new Filter();
			filter.setOMRTemplate("<Templates><Hierarchy><OwningDimension/></Hierarchy></Templates>");			
			
			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface hierarchy = m_server.browseFetch(sKey, filter);									
			// OwningDimension comes back as a list, and each entry in it becomes a parent.
			List lDimension = (List)hierarchy.get("OwningDimension");

			if(lDimension != null && !lDimension.isEmpty()) {

				for( int i = 0; i < lDimension.size(); i++ ) {

					BrowseMetadataInterface cube = (BrowseMetadataInterface)lDimension.get( i );
					lSimpleParents.add( new SimpleBrowseObjectImpl( cube ) );
				}
			}						
			
		} catch (ServiceException ex) {
			// The catches report the error and fall through to the return, so callers get an empty
			// array rather than an exception.
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		} 

		return (SimpleBrowseObject[])lSimpleParents.toArray( new SimpleBrowseObject[ lSimpleParents.size() ] );
	}
}
