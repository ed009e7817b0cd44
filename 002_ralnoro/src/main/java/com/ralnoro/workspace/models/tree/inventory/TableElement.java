/*
 * Supplies the tree behavior for a data table node. A flag fixed at construction decides whether
 * the table may expand. When it is set, children are the table's columns from one fetch; when it
 * is clear, no children are allowed and none are fetched. Parents are resolved from the table's
 * package: if that package is a database schema, the packages using the schema become the parents,
 * otherwise the package list itself does. Both lookups report service and remote failures through
 * the workspace handlers and return what was collected, possibly nothing.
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
 * A generic table element.
 *
 *
 */
public class TableElement extends AbstractElement {

    /**
     * Set once in the constructor. It drives both areChildrenAllowed and the early return in
     * getChildrenOf, so the two answers always agree.
     */
    private boolean m_bShowColumns;

    /** Creates a new instance of TableElement
     * @param bShowColumns      flag indicating whether to get Columns or not
     */
    public TableElement(boolean bShowColumns) {
        m_bShowColumns = bShowColumns;
    }

    public boolean areChildrenAllowed(SimpleObject object) {
        return m_bShowColumns;
    }

    public SimpleBrowseObject[] getChildrenOf(SimpleObject object) {
        // When columns are hidden, the server call is skipped entirely.
        if (!m_bShowColumns) {
            return new SimpleBrowseObject[0];
        }

        List lSimpleColumns = new ArrayList();
        try {
            Filter filter = new Filter();
            filter.setOMRTemplate("<Templates><DataTable><Columns/></DataTable></Templates>");
            filter.setOMRFlags(16);
            String sKey = object.getID() + "/" + object.getMetadataType();
            BrowseMetadataInterface table = m_server.browseFetch(sKey, filter);

            List lColumns = (List)table.get("Columns");
            if (lColumns != null && !lColumns.isEmpty()) {
                for (int i=0; i<lColumns.size(); i++) {
                    BrowseMetadataInterface column = (BrowseMetadataInterface)lColumns.get(i);
                    lSimpleColumns.add(new SimpleBrowseObjectImpl(column));
                }
            }
        } catch (ServiceException ex) {
            MessageUtil.displayServiceExceptionMessage(ex);
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        }

        return (SimpleBrowseObject[])lSimpleColumns.toArray(new SimpleBrowseObject[lSimpleColumns.size()]);
    }

    public SimpleBrowseObject[] getParentsOf(SimpleObject object) {
        List lSimpleParents = new ArrayList();
        try {
            Filter filter = new Filter();
            // The template also requests a DatabaseSchema's UsedByPackages, so when the table's
            // package turns out to be a schema, the packages using it arrive in this same fetch.
            filter.setOMRTemplate("<Templates><DataTable><SourceTransformations/><TablePackage/><TargetTransformations/></DataTable><DatabaseSchema><UsedByPackages/></DatabaseSchema></Templates>");
            filter.setOMRFlags(16);
            String sKey = object.getID() + "/" + object.getMetadataType();
            BrowseMetadataInterface table = m_server.browseFetch(sKey, filter);

            List lLibraries = null;
            List lTablePackages = (List)table.get("TablePackage");
            if (lTablePackages != null && lTablePackages.size() > 0) {
                // Only the first package is examined, both for the type test and, on the schema
                // path, for its users.
                BrowseMetadataInterface tablePackage = (BrowseMetadataInterface)lTablePackages.get(0);
                if ("DatabaseSchema".equals(tablePackage.getNativeType())) {
                    lLibraries = (List)tablePackage.get("UsedByPackages");
                } else {
                    // On this path the whole package list, not just its first entry, becomes the
                    // parents. For example, a table held in library L gets parent L, while one in
                    // schema S used by L1 and L2 gets parents L1 and L2.
                    lLibraries = lTablePackages;
                }
            }

            // lLibraries stays null when the table has no package, which leaves the parent array
            // empty.
            if (lLibraries != null && !lLibraries.isEmpty()) {
                for (int i=0; i<lLibraries.size(); i++) {
                    BrowseMetadataInterface library = (BrowseMetadataInterface)lLibraries.get(i);
                    lSimpleParents.add(new SimpleBrowseObjectImpl(library));
                }
            }

        } catch (ServiceException ex) {
          MessageUtil.displayServiceExceptionMessage(ex);
        } catch (RemoteException ex) {
          Workspace.handleRemoteException(ex);
        }

        return (SimpleBrowseObject[])lSimpleParents.toArray(new SimpleBrowseObject[lSimpleParents.size()]);
    }

}
