/*
 * Offers each object to the icon decorator plug-ins from the workspace plug-in loader and places
 * the first non-null decoration in the bottom-left corner. The plug-in list is fetched once in the
 * constructor and walked in order on every decorateIcon call. No server lookup is made, so
 * m_server is not used.
 */
package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.plugins.IconDecoratorPluginInterface;

import java.rmi.RemoteException;
import java.util.List;

import javax.swing.Icon;

/**
 * Lets icon decorator plug-ins decorate objects.
 */
public class PluginDecorator extends AbstractDecoratorElement
{
    List m_lPlugins;

    public PluginDecorator()
    {
        m_lPlugins =
            Workspace.getWorkspace().getPluginLoader().getPlugins(
                IconDecoratorPluginInterface.class);
    }

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        for (int iPlugin = 0; iPlugin < m_lPlugins.size(); iPlugin++)
        {
            IconDecoratorPluginInterface plugin =
                (IconDecoratorPluginInterface)m_lPlugins.get(iPlugin);

            // let associated plug-ins decide individually what object to decorate
            Icon decoration = plugin.getIconDecoration(simpleObject);
            // A null result means that plug-in does not decorate this object, so the loop moves
            // on. With no plug-ins, or no match, false is returned.
            if( decoration != null )
            {
                icon.setSWDecoration(decoration);
                return true;
            }

        }
        return false;
    }
}
