// Stand-in for com.ralnoro.metadata.remote.DataTable of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class DataTable {
    public RelationalSchema getTablePackage() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTablePackage");
    }

    public AssociationList getTargetClassifierMaps(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTargetClassifierMaps");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }
}
