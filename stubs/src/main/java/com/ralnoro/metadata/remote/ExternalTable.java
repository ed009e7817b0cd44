// Stand-in for com.ralnoro.metadata.remote.ExternalTable of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public class ExternalTable {
    public AssociationList getTargetTransformations() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTargetTransformations");
    }

    public Object getObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectStore");
    }

    public String getRepositoryID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getRepositoryID");
    }

    public List getColumns() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getColumns");
    }

    public File getOwningFile() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getOwningFile");
    }

    public AssociationList getSourceClassifierMaps() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSourceClassifierMaps");
    }
}
