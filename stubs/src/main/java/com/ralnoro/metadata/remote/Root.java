// Stand-in for com.ralnoro.metadata.remote.Root of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public class Root {
    public void addMdObjectListener(MdObjectListener a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("addMdObjectListener");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public String getCMetadataType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getCMetadataType");
    }

    public Object getObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectStore");
    }

    public String getRepositoryID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getRepositoryID");
    }

    public AssociationList getExtensions() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getExtensions");
    }

    public String getChangeState() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getChangeState");
    }

    public String getFQID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFQID");
    }

    public void setChangeState(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setChangeState");
    }

    public void removeMdObjectListener(MdObjectListener a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("removeMdObjectListener");
    }

    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }

    public void updateMetadataAll() throws MdException, RemoteException {
        throw new UnsupportedOperationException("updateMetadataAll");
    }

    public Object getLockedBy() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getLockedBy");
    }

    public void setLockedBy(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setLockedBy");
    }

    public AssociationList getPropertySets() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPropertySets");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }

    public AssociationList getPropertySets(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPropertySets");
    }

    public boolean isNewObject() throws MdException, RemoteException {
        throw new UnsupportedOperationException("isNewObject");
    }

    public String getDesc() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDesc");
    }

    public void setDesc(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setDesc");
    }

    public AssociationList getTrees(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTrees");
    }

    public List getTrees() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTrees");
    }

    public AssociationList getResponsibleParties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getResponsibleParties");
    }

    public AssociationList getResponsibleParties(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("getResponsibleParties");
    }
}
