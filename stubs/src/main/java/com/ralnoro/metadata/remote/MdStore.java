// Stand-in for com.ralnoro.metadata.remote.MdStore of the maker's library: a store of metadata
// objects (see MdObjectStore).
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public abstract class MdStore {
    /** Releases the objects of the store. */
    public abstract void dispose() throws MdException, RemoteException;
}
