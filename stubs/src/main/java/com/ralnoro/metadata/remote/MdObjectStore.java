// Stand-in for com.ralnoro.metadata.remote.MdObjectStore of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.beans.VetoableChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class MdObjectStore {
    public void dispose() throws MdException, RemoteException {
        throw new UnsupportedOperationException("dispose");
    }

    public void flushUpdatesToParentStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("flushUpdatesToParentStore");
    }

    public void addVetoableChangeListener(VetoableChangeListener a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("addVetoableChangeListener");
    }

    public void addMdStoreListener(MdStoreListener a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("addMdStoreListener");
    }

    public void removeVetoableChangeListener(VetoableChangeListener a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("removeVetoableChangeListener");
    }

    public void removeMdStoreListener(MdStoreListener a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("removeMdStoreListener");
    }

    public MdFactory getFactory() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFactory");
    }

    public void removeObjectFromStore(Extension a0, Object a1) throws MdException, RemoteException {
        throw new UnsupportedOperationException("removeObjectFromStore");
    }

    public void removeObjectFromStore(Transformation a0, Object a1) throws MdException, RemoteException {
        throw new UnsupportedOperationException("removeObjectFromStore");
    }

    public void setIsObjectCopiedFromParentOnCreation(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setIsObjectCopiedFromParentOnCreation");
    }

    public CMetadata getObject(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObject");
    }

    public List<?> getNewObjects() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getNewObjects");
    }

    public void updatedMetadataAll() throws MdException, RemoteException {
        throw new UnsupportedOperationException("updatedMetadataAll");
    }

    public void removeObjectsFromStore(ArrayList a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("removeObjectsFromStore");
    }

    public boolean isGoToServerForMetadata() throws MdException, RemoteException {
        throw new UnsupportedOperationException("isGoToServerForMetadata");
    }

    public void setGoToServerForMetadata(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setGoToServerForMetadata");
    }

    public Object updateChangeListObjectIDs(String a0, String a1, Object a2) throws MdException, RemoteException {
        throw new UnsupportedOperationException("updateChangeListObjectIDs");
    }
}
