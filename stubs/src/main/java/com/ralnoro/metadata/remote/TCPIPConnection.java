// Stand-in for com.ralnoro.metadata.remote.TCPIPConnection of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TCPIPConnection extends Connection {
    String getHostName() throws MdException, RemoteException;

    int getPort() throws MdException, RemoteException;

    String getApplicationProtocol() throws MdException, RemoteException;

}
