package com.ralnoro.workspace.plugins;

import com.ralnoro.plugins.PluginInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;

import javax.swing.Icon;

/**
 * The interface used for adding icons/overlay icons/text to the diagram icons.
 *
 */
public interface DiagramIconDecoratorPluginInterface extends PluginInterface {

    /**
     * Used for adding icons/overlay icons/text to a diagram icon
     *
     * @param smoObject The SimpleObject for which to pass the icon decoration
     * @return An Icon that will be drawn on the icon or, if you don't wish to add an icon, null.
     * @throws com.ralnoro.services.ServiceException
     * @throws java.rmi.RemoteException
     */
    public Icon getDiagramIconDecoration(SimpleObject smoObject) throws ServiceException, RemoteException;
}
