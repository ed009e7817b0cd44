// Stand-in for com.ralnoro.metadata.remote.Prototype of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Prototype {
    public AssociationList getProperties(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public String getMetadataType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getMetadataType");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }

    public void delete() throws MdException, RemoteException {
        throw new UnsupportedOperationException("delete");
    }
}
