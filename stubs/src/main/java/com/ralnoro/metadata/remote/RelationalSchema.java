// Stand-in for com.ralnoro.metadata.remote.RelationalSchema of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class RelationalSchema {
    public AssociationList getUsedByPackages() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getUsedByPackages");
    }

    public String getFQID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFQID");
    }

    public Object getObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectStore");
    }
}
