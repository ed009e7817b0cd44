// Stand-in for com.ralnoro.metadata.remote.ServerComponent of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class ServerComponent {
    public AssociationList getSourceConnections() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSourceConnections");
    }

    public Object getProductName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProductName");
    }

    public Object getClassIdentifier() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getClassIdentifier");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }
}
