package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;

/**
 * Marks all tables which define a web data stream. Inheriting classes need to
 * implement the isWebStreamTable method.
 */
public abstract class AbstractWebStreamDecorator extends AbstractDecoratorElement
{
    /**
     * Shared by all subclasses; the image is looked up each time an object is decorated.
     */
    private static final WAdminResource bundle =
        WAdminResource.getBundle(AbstractWebStreamDecorator.class);

    /**
     * This method should test if a SimpleObject defines a web data stream.
     *
     * @return <code>true</code> if the SimpleObject defines a web data stream.
     * @throws ServiceException
     * @throws RemoteException
     */
    protected abstract boolean isWebStreamTable(SimpleObject simpleObject)
            throws ServiceException, RemoteException;

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        // Subclasses decide what counts as a web stream table; this class only places the marker
        // in the bottom right corner.
        if( isWebStreamTable(simpleObject) )
        {
            // The bottom right corner is also used by the column, cube and deployment decorators,
            // so the last decorator to run wins there.
            icon.setSEDecoration(bundle.getIcon("Decorator.WebStream.image"));
            return true;
        }
        // A false result leaves the icon unchanged.
        return false;
    }
}
