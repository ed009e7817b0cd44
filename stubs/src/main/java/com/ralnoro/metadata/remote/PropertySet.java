// Stand-in for com.ralnoro.metadata.remote.PropertySet of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PropertySet extends Root {
    Object getPropertySetName() throws MdException, RemoteException;

    AssociationList getSetProperties() throws MdException, RemoteException;

    void setSetRole(String a0) throws MdException, RemoteException;

    String getSetRole() throws MdException, RemoteException;

    AssociationList getGroups() throws MdException, RemoteException;
}
