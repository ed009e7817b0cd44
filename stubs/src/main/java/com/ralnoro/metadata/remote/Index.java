// Stand-in for com.ralnoro.metadata.remote.Index of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Index {
    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public Object getOwningPhysicalTable() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getOwningPhysicalTable");
    }

    public String getFQID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFQID");
    }

    public String getCMetadataType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getCMetadataType");
    }
}
