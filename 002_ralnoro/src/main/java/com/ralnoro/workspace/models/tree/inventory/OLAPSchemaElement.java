/*
 * Supplies the tree behavior for an OLAP schema node: children are always allowed, and it reports
 * no parents. Children come from one fetch of the schema through the inherited server, with a
 * template for its cubes and dimensions. Cubes are listed first and dimensions after them. Service
 * and remote failures are reported through the workspace handlers rather than thrown, so the
 * caller gets whatever was gathered before the failure, possibly an empty array.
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

/**
 * An element representing an OLAP schema.
 *
 *
 */
public class OLAPSchemaElement extends AbstractElement {

    public boolean areChildrenAllowed(SimpleObject object) {
        return true;
    }

    public SimpleBrowseObject[] getChildrenOf(SimpleObject object) {
        List lSimpleCubes = new ArrayList();
        try {
            Filter filter = new Filter();
            // The template asks the fetch to fill in the Cubes and Dimensions associations, the
            // same two keys read below.
            filter.setOMRTemplate("<Templates><OLAPSchema><Cubes/><Dimensions/></OLAPSchema></Templates>");
            // The key joins the object's ID and metadata type with a slash, e.g. ID A5 and type
            // OLAPSchema give "A5/OLAPSchema".
            String sKey = object.getID() + "/" + object.getMetadataType();
            BrowseMetadataInterface schema = m_server.browseFetch(sKey, filter);

            List lCubes = (List)schema.get("Cubes");
            // A missing or empty association adds nothing, so a schema with no cubes yields only
            // its dimensions.
            if (lCubes != null && !lCubes.isEmpty()) {
                for (int i=0; i<lCubes.size(); i++) {
                    BrowseMetadataInterface cube = (BrowseMetadataInterface)lCubes.get(i);
                    lSimpleCubes.add(new SimpleBrowseObjectImpl(cube));
                }
            }

            List lDimensions = (List)schema.get("Dimensions");
            if (lDimensions != null && !lDimensions.isEmpty()) {
                for (int i=0; i<lDimensions.size(); i++) {
                    BrowseMetadataInterface cube = (BrowseMetadataInterface)lDimensions.get(i);
                    lSimpleCubes.add(new SimpleBrowseObjectImpl(cube));
                }
            }

        } catch (ServiceException ex) {
            MessageUtil.displayServiceExceptionMessage(ex);
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        }

        // The array is sized to the collected count, which is zero when the fetch failed before
        // anything was added.
        return (SimpleBrowseObject[])lSimpleCubes.toArray(new SimpleBrowseObject[lSimpleCubes.size()]);
    }

    public SimpleBrowseObject[] getParentsOf(SimpleObject object) {
        // an OLAP schema reports no parents
        return new SimpleBrowseObject[0];
    }
}
