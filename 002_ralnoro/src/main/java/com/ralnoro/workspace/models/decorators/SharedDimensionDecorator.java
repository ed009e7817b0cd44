/*
 * Flags shared dimensions whose unique name is blank with the cube-definition image in the
 * bottom-right corner, the same image CubeDecorator uses for blank cube names. The dimension is
 * fetched from m_server by an ID/type key, with a template for the unique name attribute.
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
 * Marks shared dimensions which have an empty unique name.
 */
public class SharedDimensionDecorator extends AbstractDecoratorElement
{
    private static final WAdminResource bundle =
        WAdminResource.getBundle(SharedDimensionDecorator.class);

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        Filter filter = new Filter();
        filter.setOMRTemplate("<Templates><SharedDimension uniqueName=\"\"/></Templates>");
        filter.setOMRFlags(-2147483644);

        String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
        BrowseMetadataInterface oDimension = m_server.browseFetch(sKey, filter);
        String sUniqueName = (String)oDimension.get("UniqueName");

        // Null leaves the icon alone and returns false. Only a present value whose trimmed length
        // is zero sets the mark.
        if( sUniqueName != null && Strings.trimmedLength(sUniqueName) == 0 )
        {
            // The image is set directly in the bottom-right corner, replacing whatever another
            // decorator put there.
            Icon colDecorator = bundle.getImageIcon("Decorator.CubeDefinition.image");
            icon.setSEDecoration(colDecorator);
            return true;
        }
        return false;
    }
}
