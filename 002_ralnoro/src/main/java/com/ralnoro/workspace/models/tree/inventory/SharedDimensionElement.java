/*
 * Supplies the tree behavior for a shared dimension node, which always allows children. Children
 * come from one fetch of the dimension with its Measures and Hierarchies associations, listed with
 * hierarchies first and measures after. Parents come from a separate fetch with its Cubes and
 * AssociatedOLAPSchema associations, listed with cubes first and then schemas. Each method builds
 * its key from the object's ID and metadata type. Each catches service and remote failures,
 * reports them through the workspace handlers, and returns what it had collected, which may be an
 * empty array.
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
 * An element representing a shared dimension.
 *
 *
 */
public class SharedDimensionElement extends AbstractElement {

    public boolean areChildrenAllowed(SimpleObject object) {
        return true;
    }

    public SimpleBrowseObject[] getChildrenOf(SimpleObject object) {
        List lSimpleObjects = new ArrayList();
        try {
            Filter filter = new Filter();
            // The template names the two associations that are then read back by the same keys,
            // Hierarchies and Measures.
            filter.setOMRTemplate("<Templates><SharedDimension><Measures/><Hierarchies/></SharedDimension></Templates>");
            String sKey = object.getID() + "/" + object.getMetadataType();
            BrowseMetadataInterface sharedDim = m_server.browseFetch(sKey, filter);

            // Hierarchies are added before measures, so a dimension with hierarchies H1 and H2 and
            // measure M1 returns [H1, H2, M1].
            List lHierarchies = (List)sharedDim.get("Hierarchies");
            if (lHierarchies != null && !lHierarchies.isEmpty()) {
                for (int i=0; i<lHierarchies.size(); i++) {
                    BrowseMetadataInterface smo = (BrowseMetadataInterface)lHierarchies.get(i);
                    lSimpleObjects.add(new SimpleBrowseObjectImpl(smo));
                }
            }

            List lMeasures = (List)sharedDim.get("Measures");
            if (lMeasures != null && !lMeasures.isEmpty()) {
                for (int i=0; i<lMeasures.size(); i++) {
                    BrowseMetadataInterface smo = (BrowseMetadataInterface)lMeasures.get(i);
                    lSimpleObjects.add(new SimpleBrowseObjectImpl(smo));
                }
            }

        } catch (ServiceException ex) {
            MessageUtil.displayServiceExceptionMessage(ex);
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        }

        return (SimpleBrowseObject[])lSimpleObjects.toArray(new SimpleBrowseObject[lSimpleObjects.size()]);
    }

    public SimpleBrowseObject[] getParentsOf(SimpleObject object) {
        List lSimpleParents = new ArrayList();
        try {
            Filter filter = new Filter();
            // This uses its own template, so asking for parents costs a server fetch separate from
            // the one for children.
            filter.setOMRTemplate("<Templates><SharedDimension><Cubes/><AssociatedOLAPSchema/></SharedDimension></Templates>");
            String sKey = object.getID() + "/" + object.getMetadataType();
            BrowseMetadataInterface sharedDim = m_server.browseFetch(sKey, filter);

            List lCubes = (List)sharedDim.get("Cubes");
            if (lCubes != null && !lCubes.isEmpty()) {
                for (int i=0; i<lCubes.size(); i++) {
                    BrowseMetadataInterface cube = (BrowseMetadataInterface)lCubes.get(i);
                    lSimpleParents.add(new SimpleBrowseObjectImpl(cube));
                }
            }

            // Schemas follow cubes in the result. Either list being null or empty just contributes
            // nothing.
            List lSchemas = (List)sharedDim.get("AssociatedOLAPSchema");
            if (lSchemas != null && !lSchemas.isEmpty()) {
                for (int i=0; i<lSchemas.size(); i++) {
                    BrowseMetadataInterface olapSchema = (BrowseMetadataInterface)lSchemas.get(i);
                    lSimpleParents.add(new SimpleBrowseObjectImpl(olapSchema));
                }
            }
        } catch (ServiceException ex) {
            MessageUtil.displayServiceExceptionMessage(ex);
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        }

        // On a failure partway through, the cubes already added are still returned.
        return (SimpleBrowseObject[])lSimpleParents.toArray(new SimpleBrowseObject[lSimpleParents.size()]);
    }
}
