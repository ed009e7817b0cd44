// Stand-in for com.ralnoro.metadata.remote.Tree of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Tree {
    public String getFQID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFQID");
    }

    public Object getPublicType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPublicType");
    }

    public Object getObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectStore");
    }

    public void setTreeType(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setTreeType");
    }

    public void setPublicType(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setPublicType");
    }

    public Object getSoftwareComponents() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSoftwareComponents");
    }

    public void updateMetadataAll() throws MdException, RemoteException {
        throw new UnsupportedOperationException("updateMetadataAll");
    }
}
