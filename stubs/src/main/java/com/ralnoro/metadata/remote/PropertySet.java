// Stand-in for com.ralnoro.metadata.remote.PropertySet of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class PropertySet {
    public Object getPropertySetName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPropertySetName");
    }

    public AssociationList getSetProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSetProperties");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }

    public void setSetRole(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setSetRole");
    }

    public Object getSetRole() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSetRole");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }

    public AssociationList getGroups() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getGroups");
    }
}
