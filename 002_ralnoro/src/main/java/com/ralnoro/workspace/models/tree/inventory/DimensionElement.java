/*
 * Links dimensions to the cubes that use them and to their hierarchies and measures below.
 * Children are always allowed, and one fetch per call supplies either both child lists or the cube
 * list. Failures are reported to the user and leave the returned array empty.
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

public class DimensionElement extends AbstractElement {

	/**
	 * Returns true without a fetch, so a dimension with no hierarchies or measures still reports
	 * that it may have children, and getChildrenOf then returns an empty array.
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
			// One fetch names both associations, so hierarchies and measures need no second round
			// trip.
			filter.setOMRTemplate("<Templates><Dimension><Measures/><Hierarchies/></Dimension></Templates>");
			
			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface dimension = m_server.browseFetch(sKey, filter);			
			// Hierarchies are added before measures, so with 2 hierarchies and 3 measures the
			// array holds the hierarchies at 0 and 1 and the measures at 2 to 4.
			List lHierarchies = (List)dimension.get("Hierarchies");

			if(lHierarchies != null && !lHierarchies.isEmpty()) {

				for( int i = 0; i < lHierarchies.size(); i++ ) {

					BrowseMetadataInterface object = (BrowseMetadataInterface)lHierarchies.get(i);
					
					lSimpleObjects.add( new SimpleBrowseObjectImpl( object ) );
				}
			}
			
			// Either list may be missing or empty on its own; each is checked separately, so the
			// other still contributes.
			List lMeasures = (List)dimension.get("Measures");

			if(lMeasures != null && !lMeasures.isEmpty()) {

				for( int i = 0; i < lMeasures.size(); i++ ) {

					BrowseMetadataInterface object = (BrowseMetadataInterface)lMeasures.get(i);
					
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
			filter.setOMRTemplate("<Templates><Dimension><Cubes/></Dimension></Templates>");			
			
			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface dimension = m_server.browseFetch(sKey, filter);									
			// Parents are every cube listed under Cubes, so a dimension shared by several cubes
			// returns each of them.
			List lCubes = (List)dimension.get("Cubes");

			if(lCubes != null && !lCubes.isEmpty()) {

				for( int i = 0; i < lCubes.size(); i++ ) {

					BrowseMetadataInterface cube = (BrowseMetadataInterface)lCubes.get( i );
					lSimpleParents.add( new SimpleBrowseObjectImpl( cube ) );
				}
			}						
			
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		} 

		return (SimpleBrowseObject[])lSimpleParents.toArray( new SimpleBrowseObject[ lSimpleParents.size() ] );
	}
}
