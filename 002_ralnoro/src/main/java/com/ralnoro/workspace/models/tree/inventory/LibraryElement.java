/*
 * Treats relational schemas as roots whose children are their tables. A schema marked as a DBMS
 * libname reads its tables from the first of its using packages instead of from itself. Only
 * entries whose smart type is Table are kept, so views are left out.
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

public class LibraryElement extends AbstractElement {
	@Override
	public boolean areChildrenAllowed(SimpleObject simpleObject) {
		return true;
	}

	@Override
	public SimpleBrowseObject[] getChildrenOf(SimpleObject simpleObject) {
		
		List lSimpleTables = new ArrayList();
		
		try {
			
			Filter filter = new Filter();
			filter.setOMRTemplate("<Templates><RelationalSchema><Tables/><UsingPackages/></RelationalSchema></Templates>");
			// Passes the same flag value 16 as ColumnElement's fetch.
			filter.setOMRFlags(16);

			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface relSchema = m_server.browseFetch(sKey, filter);
			
			// Only the exact string 1 switches to the package; a missing attribute or any other
			// value keeps the fetched schema.
			if("1".equals(relSchema.get("IsDBMSLibname"))) {
				// DBMS Libname support requires the schema extension of libname
				List lPackages = (List)relSchema.get("UsingPackages");

				if(lPackages != null && lPackages.size() > 0) {
					// Only the first package is used, and any later ones are ignored.
					relSchema = ( BrowseMetadataInterface )lPackages.get(0);
				}
			}			
			
			List lTables = (List)relSchema.get("Tables");
			if(lTables != null && !lTables.isEmpty()) {

				for( int i = 0; i < lTables.size(); i++ ) {

					BrowseMetadataInterface table = (BrowseMetadataInterface)lTables.get(i);
					// An entry with smart type View, or any type other than Table, is skipped; 4
					// tables and 2 views give 4 children.
					if ("Table".equals(table.getSmartType()))
						lSimpleTables.add( new SimpleBrowseObjectImpl( table ) );
					// DBMS Libname returns views as well as tables. Do not populate the tree
					// with views. smartType, set in schema extensions, has values "Table"
					// or "View"
				}
			}
			
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		} 		

		return (SimpleBrowseObject[])lSimpleTables.toArray( new SimpleBrowseObject[ lSimpleTables.size() ] );
	}
	
	/**
	 * Returns an empty array, so a library never reports parents.
	 */
	@Override
	public SimpleBrowseObject[] getParentsOf(SimpleObject simpleObject) {
		return new SimpleBrowseObject[0];
	}
}
