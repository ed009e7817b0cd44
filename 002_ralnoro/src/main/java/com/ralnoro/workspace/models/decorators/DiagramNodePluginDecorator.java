/*
 * Passes each object to the diagram icon decorator plug-ins from the workspace plug-in loader and
 * puts the first non-null decoration returned into the bottom-left corner. The list is fetched
 * once in the constructor, and each decorateIcon call walks it in order without any server lookup.
 */
package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.plugins.DiagramIconDecoratorPluginInterface;

import java.rmi.RemoteException;
import java.util.List;

import javax.swing.Icon;

/**
 * Lets diagram icon decorator plug-ins decorate diagram nodes.
 */
public class DiagramNodePluginDecorator extends AbstractDecoratorElement
{
    /**
     * Holds the plug-in list obtained in the constructor; decorateIcon reads it and nothing in
     * this class reassigns it.
     */
    List m_lPlugins;

    public DiagramNodePluginDecorator()
    {
        m_lPlugins =
            Workspace.getWorkspace().getPluginLoader().getPlugins(
                DiagramIconDecoratorPluginInterface.class);
    }

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        for (int iPlugin = 0; iPlugin < m_lPlugins.size(); iPlugin++)
        {
            DiagramIconDecoratorPluginInterface plugin =
                (DiagramIconDecoratorPluginInterface)m_lPlugins.get(iPlugin);

            // let associated plug-ins decide individually what object to decorate
            Icon decoration = plugin.getDiagramIconDecoration(simpleObject);
            // The first match wins: once one plug-in returns a decoration, later plug-ins are not
            // asked, so list order sets priority. No plug-ins, or no match, gives false.
            if( decoration != null )
            {
                icon.setSWDecoration(decoration);
                return true;
            }
        }
        return false;
    }
}
