// Stand-in for com.ralnoro.metadata.remote.Connection of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Connection {
    public AssociationList getPropertySets() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPropertySets");
    }

    public AuthenticationDomain getDomain() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDomain");
    }
}
