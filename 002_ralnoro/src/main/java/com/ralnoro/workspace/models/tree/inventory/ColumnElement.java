/*
 * Treats table columns as leaves whose parents are the tables listed under the column's Table
 * association. Parents come from one server fetch per call, and children are always an empty
 * array.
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

public class ColumnElement extends AbstractElement {

	@Override
	public boolean areChildrenAllowed(SimpleObject simpleObject) {
		return false;
	}
	
	/**
	 * Returns an empty array, not null, so callers can iterate without a check.
	 */
	@Override
	public SimpleBrowseObject[] getChildrenOf(SimpleObject simpleObject) {

		return new SimpleBrowseObject[0];
	}

	@Override
	public SimpleBrowseObject[] getParentsOf(SimpleObject simpleObject) {

		List lSimpleTables = new ArrayList();
		
		try {
			
			Filter filter = new Filter();
			filter.setOMRTemplate("<Templates><Column><Table/></Column></Templates>");
			// Sets flag value 16 on the fetch in addition to the template; LibraryElement's schema
			// fetch passes the same value.
			filter.setOMRFlags(16);

			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface column = m_server.browseFetch(sKey, filter);	
			
			// Table is read as a list, so every entry becomes a parent; a missing or empty list
			// yields an empty array.
			List lTables = (List)column.get("Table");

			if(lTables != null && !lTables.isEmpty()) {

				for( int i = 0; i < lTables.size(); i++ ) {

					BrowseMetadataInterface table = (BrowseMetadataInterface)lTables.get(i);
					lSimpleTables.add( new SimpleBrowseObjectImpl( table ) );
				}
			}
		} catch (ServiceException ex) {
			// Failures are reported here and the method falls through to return whatever was
			// collected, which is empty if the fetch failed.
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		} 

		return (SimpleBrowseObject[])lSimpleTables.toArray( new SimpleBrowseObject[ lSimpleTables.size() ] );
	}

}
