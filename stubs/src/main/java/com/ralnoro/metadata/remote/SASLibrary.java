// Stand-in for com.ralnoro.metadata.remote.SASLibrary of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public class SASLibrary {
    public String getLibref() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getLibref");
    }

    public int getIsPreassigned() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getIsPreassigned");
    }

    public List getUsingPackages() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getUsingPackages");
    }

    public String getFQID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFQID");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }

    public Object getEngine() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getEngine");
    }

    public Object getObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectStore");
    }

    public AssociationList getDeployedComponents() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDeployedComponents");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }
}
