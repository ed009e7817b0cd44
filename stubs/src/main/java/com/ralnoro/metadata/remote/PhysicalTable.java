// Stand-in for com.ralnoro.metadata.remote.PhysicalTable of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class PhysicalTable {
    public String getFQID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFQID");
    }

    public String getCMetadataType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getCMetadataType");
    }

    public Object getSASTableName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSASTableName");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public RelationalSchema getTablePackage() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTablePackage");
    }
}
