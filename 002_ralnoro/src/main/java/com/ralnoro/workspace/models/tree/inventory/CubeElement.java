/*
 * Links cubes to the OLAP schemas above them and the dimensions below them. Each call fetches the
 * cube by its ID and type key, with a template naming the one association it needs. Expansion
 * depends on the cube's stored usage version: areChildrenAllowed fetches that version, decodes it,
 * and checks it against the versioned object manager, so a cube whose version is unsupported or
 * newer than the current one is refused children. Service and remote failures are reported and
 * turned into an empty result or a refusal.
 */
package com.ralnoro.workspace.models.tree.inventory;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractVersionedObjectManager;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleBrowseObjectImpl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class CubeElement extends AbstractElement {

	/**
	 * Taken once per element from the manager singleton and used only by the version checks.
	 */
	WsAbstractVersionedObjectManager manager = WsAbstractVersionedObjectManager.getInstance();

	
	/**
	 * Rejects a version the manager reports as unsupported; otherwise also rejects one that
	 * compareMajorMinor ranks above the type's current version, e.g. 4.3 against a current 4.2.
	 */
	private boolean isVersionSupported(String publicType, UsageVersion instanceVersion) {
		
        boolean returnValue = true;
        
        if (manager != null && !manager.isVersionSupported(publicType, instanceVersion)) {
        	returnValue = false;
        } else {
        	// versions newer than the current supported version are not supported
            UsageVersion max = manager.getCurrentVersion(publicType);
            
            if (instanceVersion.compareMajorMinor(max) > 0) {
                returnValue = false;
            }						
        }
        
		return returnValue;
	}
	
	/**
	 * Returns true when the cube has no stored version string, false when the fetch returns null
	 * or fails, and otherwise the verdict of the overload above.
	 */
	private boolean isVersionSupported(SimpleObject simpleObject) {
		
		boolean ret_val = true;
		
		try {
			
			Filter filter = new Filter();
			filter.setOMRTemplate("<Templates><Cube><UsageVersion/></Cube></Templates>");
			
			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface cube = m_server.browseFetch(sKey, filter);
			
			if(cube != null) {
				
				// Get the usage version of the cube
				String versionAsString = (String)cube.get("UsageVersion");
				if (versionAsString != null && versionAsString.length() > 0) {
					// The version is stored as text and parsed as a number before decoding; text
					// that is not numeric throws NumberFormatException, which the catches here do
					// not handle.
					Double versionAsDouble = new Double (versionAsString);
					UsageVersion cubeVersion = UsageVersion.decode(versionAsDouble);
					
					ret_val = isVersionSupported(simpleObject.getPublicType(), cubeVersion);					
				}
			}
			else
			{
				ret_val = false;
			}
			
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
			ret_val = false;
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
			ret_val = false;
		}
		
		return ret_val;
	}
	
	@Override
	public boolean areChildrenAllowed(SimpleObject simpleObject) {
		// Every expansion check costs a server round trip to read the version.
		return isVersionSupported(simpleObject);
	}
	
	@Override
	public SimpleBrowseObject[] getChildrenOf(SimpleObject simpleObject) {
		
		List lSimpleDimensions = new ArrayList();
		
		try {

			Filter filter = new Filter();
			filter.setOMRTemplate("<Templates><Cube><Dimensions/></Cube></Templates>");
			
			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface cube = m_server.browseFetch(sKey, filter);			
			// Each listed dimension becomes one child, in list order; a missing or empty list
			// gives an empty array.
			List lDimensions = (List)cube.get("Dimensions");

			if(lDimensions != null && !lDimensions.isEmpty()) {

				for( int i = 0; i < lDimensions.size(); i++ ) {

					BrowseMetadataInterface dimension = (BrowseMetadataInterface)lDimensions.get(i);
					lSimpleDimensions.add( new SimpleBrowseObjectImpl( dimension ) );
				}
			}
			
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		} 		

		return (SimpleBrowseObject[])lSimpleDimensions.toArray( new SimpleBrowseObject[ lSimpleDimensions.size() ] );
	}

	@Override
	public SimpleBrowseObject[] getParentsOf(SimpleObject simpleObject) {

		List lSimpleParents = new ArrayList();
		
		try {
			
			Filter filter = new Filter();
			filter.setOMRTemplate("<Templates><Cube><AssociatedOLAPSchema/></Cube></Templates>");			
			
			String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
			BrowseMetadataInterface cube = m_server.browseFetch(sKey, filter);									
			// Parents are the OLAP schemas listed under AssociatedOLAPSchema, which may hold more
			// than one.
			List lSchemas = (List)cube.get("AssociatedOLAPSchema");

			if(lSchemas != null && !lSchemas.isEmpty()) {

				for( int i = 0; i < lSchemas.size(); i++ ) {

					BrowseMetadataInterface olapSchema = (BrowseMetadataInterface)lSchemas.get( i );
					lSimpleParents.add( new SimpleBrowseObjectImpl( olapSchema ) );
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
