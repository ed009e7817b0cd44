/*
 * Flags cubes whose cube name is blank with the cube-definition image in the bottom-right corner.
 * The cube is fetched from m_server by an ID/type key, with a template for the cube name
 * attribute, and that single value decides the mark.
 */
package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.util.Strings;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;

import javax.swing.Icon;

/**
 * Marks cubes which have an empty cube name.
 */
public class CubeDecorator extends AbstractDecoratorElement
{
    private static final WAdminResource bundle =
        WAdminResource.getBundle(CubeDecorator.class);

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        Filter filter = new Filter();
        filter.setOMRTemplate("<Templates><Cube cubeName=\"\"/></Templates>");
        filter.setOMRFlags(-2147483644);

        String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
        BrowseMetadataInterface oCube = m_server.browseFetch(sKey, filter);
        String sCubeName = (String)oCube.get("CubeName");

        // Null means no value came back and leaves the icon alone. Only a present value whose
        // Strings.trimmedLength is zero sets the mark.
        if( sCubeName != null && Strings.trimmedLength(sCubeName) == 0 )
        {
            Icon colDecorator = bundle.getImageIcon("Decorator.CubeDefinition.image");
            // This overwrites any earlier bottom-right decoration, a corner that several other
            // decorators in this package also use.
            icon.setSEDecoration(colDecorator);
            return true;
        }
        return false;
    }
}
