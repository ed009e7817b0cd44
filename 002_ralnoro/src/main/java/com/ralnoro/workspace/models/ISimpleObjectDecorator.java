package com.ralnoro.workspace.models;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * This interface defines methods that can be used for SimpleObject decorators.
 */
public interface ISimpleObjectDecorator {
    /**
     * Specifies if a decorator should be added to the icon for the specified
     * object.
     *
     * @param icon          The <code>DecoratableIcon</code> currently
     *                      decorated. The <code>setNWDecoration</code>,
     *                      <code>setNEDecoration</code>,
     *                      <code>setSWDecoration</code> and
     *                      <code>setSEDecoration</code> can be used to assign
     *                      one or many of the four compass corner decorations.
     * @param simpleObject  The <code>SimpleObject</code> currently decorated.
     *
     * @return <code>true</code> if the icon decoration has changed.
     * @throws ServiceException
     * @throws RemoteException
     */
    boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException;
}
