// Stand-in for com.ralnoro.metadata.remote.Column of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Column {
    public Object getSASColumnType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSASColumnType");
    }

    public String getSASColumnName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSASColumnName");
    }

    public int getBeginPosition() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getBeginPosition");
    }

    public int getEndPosition() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getEndPosition");
    }

    public String getSASInformat() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSASInformat");
    }

    public String getSASFormat() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSASFormat");
    }

    public DataTable getTable() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTable");
    }

    public String getFQID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFQID");
    }

    public String getCMetadataType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getCMetadataType");
    }
}
