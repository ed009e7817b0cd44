/*
 * Supplies the test behind AbstractWebStreamDecorator: a physical table counts as a web stream
 * table when one of its extensions is named ETLS_WEB_STREAM. The table is fetched from m_server by
 * an ID/type key, with a template requesting its Extensions and each extension's Name.
 */
package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Marks physical tables which have a web stream extension.
 */
public class WebStreamDecorator extends AbstractWebStreamDecorator
{
    /**
     * This is compared case-sensitively with equals, so an extension name that differs only in
     * case does not match.
     */
    private static final String WEBSTREAM = "ETLS_WEB_STREAM";

    /**
     * @see com.ralnoro.workspace.models.decorators.AbstractWebStreamDecorator#isWebStreamTable(com.ralnoro.workspace.models.SimpleObject)
     */
    protected boolean isWebStreamTable(SimpleObject simpleObject) throws ServiceException, RemoteException
    {
        Filter filter = new Filter();
        filter.setOMRTemplate("<Templates><PhysicalTable><Extensions/></PhysicalTable><Extension Name=\"\"/></Templates>");
        filter.setOMRFlags(-2147483644);

        String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
        BrowseMetadataInterface oTable = m_server.browseFetch(sKey, filter);

        List lExtensions = (List)oTable.get("Extensions");
        if( lExtensions != null )
        {
            // The scan stops at the first match. A null list, or no matching name, gives false.
            for( int i = 0; i < lExtensions.size(); i++ )
            {
                BrowseMetadataInterface extension = (BrowseMetadataInterface)lExtensions.get(i);
                if( WEBSTREAM.equals(extension.getName()) )
                {
                    return true;
                }
            }
        }

        return false;
    }
}
