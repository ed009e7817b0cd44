// Stand-in for com.ralnoro.metadata.remote.TCPIPConnection of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class TCPIPConnection {
    public String getHostName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getHostName");
    }

    public int getPort() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPort");
    }

    public String getApplicationProtocol() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getApplicationProtocol");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }
}
