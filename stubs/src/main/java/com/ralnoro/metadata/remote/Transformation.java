// Stand-in for com.ralnoro.metadata.remote.Transformation of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Collection;

public class Transformation {
    public void setTransformRole(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setTransformRole");
    }

    public Collection getSourceSpecifications() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSourceSpecifications");
    }

    public MdObjectStore getObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectStore");
    }
}
