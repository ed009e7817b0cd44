// Stand-in for com.ralnoro.metadata.remote.ServerContext of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class ServerContext {
    public String getFQID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFQID");
    }

    public String getId() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getId");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public Object getObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectStore");
    }

    public AssociationList getUsingComponents() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getUsingComponents");
    }
}
