// Stand-in for com.ralnoro.metadata.remote.MdFactoryListener of the maker's library: told when
// the factory creates, deletes or changes metadata objects.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdFactoryListener {
    void MdObjectsCreated(MdFactoryEvent e) throws RemoteException;

    void MdObjectsDeleted(MdFactoryEvent e) throws RemoteException;

    void MdObjectsModified(MdFactoryEvent e) throws RemoteException;
}
