// Stand-in for com.ralnoro.metadata.remote.Column of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Column extends Root {
    Object getSASColumnType() throws MdException, RemoteException;

    String getSASColumnName() throws MdException, RemoteException;

    int getBeginPosition() throws MdException, RemoteException;

    int getEndPosition() throws MdException, RemoteException;

    String getSASInformat() throws MdException, RemoteException;

    String getSASFormat() throws MdException, RemoteException;

    int getSASColumnLength() throws MdException, RemoteException;

    DataTable getTable() throws MdException, RemoteException;

}
