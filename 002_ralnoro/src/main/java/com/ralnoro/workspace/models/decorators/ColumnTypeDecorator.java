/*
 * Marks a column's icon in the bottom-right corner as character or numeric. It fetches the column
 * from m_server with a template requesting only SASColumnType, then lets WsColumnMetadataUtil
 * classify that type. Any non-null type that is not character gets the numeric image.
 */
package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsColumnMetadataUtil;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;

import javax.swing.Icon;

/**
 * Marks columns as character or numeric.
 */
public class ColumnTypeDecorator extends AbstractDecoratorElement
{
    private static final WAdminResource bundle =
        WAdminResource.getBundle(ColumnTypeDecorator.class);

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        Filter filter = new Filter();
        filter.setOMRTemplate("<Templates><Column SASColumnType=\"\"/></Templates>");
        filter.setOMRFlags(-2147483644);

        // The fetch key is the ID and the metadata type joined by a slash, e.g. ID X1 and type
        // Column give X1/Column.
        String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
        BrowseMetadataInterface oColumn = m_server.browseFetch(sKey, filter);
        String sColumnType = (String)oColumn.get("SASColumnType");

        // A missing type leaves the icon unchanged and returns false. The numeric image is the
        // fallback for every other value, so an unrecognised type also shows as numeric.
        if( sColumnType != null )
        {
            Icon colDecorator;
            if( WsColumnMetadataUtil.isColumnTypeCharacter(sColumnType)  )
            {
                colDecorator = bundle.getImageIcon("Decorator.CharacterColumn.image");
            }
            else
            {
                colDecorator = bundle.getImageIcon("Decorator.NumericColumn.image");
            }
            icon.setSEDecoration(colDecorator);
            
            return true;
        }
        return false;
    }
}
