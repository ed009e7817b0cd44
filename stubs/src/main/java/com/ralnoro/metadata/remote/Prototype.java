// Stand-in for com.ralnoro.metadata.remote.Prototype of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Prototype extends Root {
    AssociationList getProperties(boolean a0) throws MdException, RemoteException;

    String getMetadataType() throws MdException, RemoteException;

    void delete() throws MdException, RemoteException;
}
