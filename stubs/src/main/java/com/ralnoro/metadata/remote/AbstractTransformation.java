// Stand-in for com.ralnoro.metadata.remote.AbstractTransformation of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class AbstractTransformation {
    public ArrayList getSubstitutionVariables() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSubstitutionVariables");
    }

    public MdObjectStore getObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectStore");
    }

    public String getRepositoryID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getRepositoryID");
    }
}
