// Stand-in for com.ralnoro.metadata.remote.LogicalServer of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class LogicalServer {
    public AssociationList getUsedByComponents() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getUsedByComponents");
    }

    public Object getClassIdentifier() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getClassIdentifier");
    }

    public Object getUsingComponents() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getUsingComponents");
    }
}
