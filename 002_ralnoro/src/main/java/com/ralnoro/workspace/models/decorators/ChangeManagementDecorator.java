/*
 * Puts a checked-out mark in the top-right corner of an object's icon when the object has a
 * non-empty lock owner. Browse objects already carry that owner, so no server call is made for
 * them. Other objects are fetched from m_server by an ID/type key, with a template asking only for
 * the LockedBy attribute.
 */
package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;

/**
 * Marks objects which are locked (checked out).
 */
public class ChangeManagementDecorator extends AbstractDecoratorElement
{
    private static final WAdminResource bundle =
        WAdminResource.getBundle(ChangeManagementDecorator.class);

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        String sLockedBy;
        // Only browse objects answer getLockedBy locally; every other SimpleObject needs a
        // metadata fetch.
        if( simpleObject instanceof SimpleBrowseObject )
        {
            SimpleBrowseObject oBrowse = (SimpleBrowseObject)simpleObject;
            sLockedBy = oBrowse.getLockedBy();
        }
        else
        {
            Filter filter = new Filter();
            filter.setOMRTemplate("<Templates><Root LockedBy=\"\"/></Templates>");
            filter.setOMRFlags(-2147483628);

            // The key is the ID and the metadata type joined by a slash, e.g. ID A5 with type
            // Table gives A5/Table.
            String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
            BrowseMetadataInterface oRoot = m_server.browseFetch(sKey, filter);
            sLockedBy = (String)oRoot.get("LockedBy");
        }

        // An empty string counts as unlocked, the same as null, so only a real owner name sets the
        // mark.
        if( sLockedBy != null && sLockedBy.length() > 0 )
        {
            icon.setNEDecoration(bundle.getImageIcon("Decorator.CheckedOut.image"));
            return true;
        }
        return false;
    }
}
