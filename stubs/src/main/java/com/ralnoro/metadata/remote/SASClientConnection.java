// Stand-in for com.ralnoro.metadata.remote.SASClientConnection of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class SASClientConnection {
    public String getCommunicationProtocol() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getCommunicationProtocol");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }

    public AssociationList getScriptFiles() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getScriptFiles");
    }

    public String getServerShortName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getServerShortName");
    }

    public String getId() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getId");
    }

    public String getRemoteAddress() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getRemoteAddress");
    }

    public String getService() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getService");
    }

    public int getPort() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPort");
    }

    public AuthenticationDomain getDomain() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDomain");
    }
}
