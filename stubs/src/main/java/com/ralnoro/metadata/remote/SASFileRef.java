// Stand-in for com.ralnoro.metadata.remote.SASFileRef of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class SASFileRef {
    public AssociationList getDeployedComponents() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDeployedComponents");
    }

    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }

    public void setFileref(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setFileref");
    }

    public String getFileref() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFileref");
    }

    public String getAccessMethod() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getAccessMethod");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }
}
