// Stand-in for com.ralnoro.metadata.remote.SASClientConnection of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SASClientConnection extends Connection {
    String getCommunicationProtocol() throws MdException, RemoteException;

    AssociationList getScriptFiles() throws MdException, RemoteException;

    String getServerShortName() throws MdException, RemoteException;

    String getRemoteAddress() throws MdException, RemoteException;

    String getService() throws MdException, RemoteException;

    int getPort() throws MdException, RemoteException;

}
