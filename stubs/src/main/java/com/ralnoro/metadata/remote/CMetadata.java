// Stand-in for com.ralnoro.metadata.remote.CMetadata of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Map;

public class CMetadata {
    public String getCMetadataType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getCMetadataType");
    }

    public boolean isCheckedOut() throws MdException, RemoteException {
        throw new UnsupportedOperationException("isCheckedOut");
    }

    public boolean isLocked() throws MdException, RemoteException {
        throw new UnsupportedOperationException("isLocked");
    }

    public void updateMetadataAll() throws MdException, RemoteException {
        throw new UnsupportedOperationException("updateMetadataAll");
    }

    public MdObjectStore getObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectStore");
    }

    public String getFQID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFQID");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public boolean isNewObject() throws MdException, RemoteException {
        throw new UnsupportedOperationException("isNewObject");
    }

    public String getId() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getId");
    }

    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }

    public String getRepositoryID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getRepositoryID");
    }

    public void addElementToChangeList(CMetadata a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("addElementToChangeList");
    }

    public void setDesc(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setDesc");
    }

    public Map getAttrs() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getAttrs");
    }

    public void fireMdObjectModified(MdEvent a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("fireMdObjectModified");
    }
}
