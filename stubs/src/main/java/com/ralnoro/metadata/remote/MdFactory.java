// Stand-in for com.ralnoro.metadata.remote.MdFactory of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class MdFactory {
    public MdObjectStore createObjectStore(Object a0, String a1) throws MdException, RemoteException {
        throw new UnsupportedOperationException("createObjectStore");
    }

    public String createComplexMetadataObject(MdObjectStore a0, String a1, String a2, String a3) throws MdException, RemoteException {
        throw new UnsupportedOperationException("createComplexMetadataObject");
    }

    public Object getOMIUtil() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getOMIUtil");
    }

    public void dumpDetailHashMap() throws MdException, RemoteException {
        throw new UnsupportedOperationException("dumpDetailHashMap");
    }

    public CMetadata createComplexMetadataObjectServerStoreOnly(String a0, String a1, String a2) throws MdException, RemoteException {
        throw new UnsupportedOperationException("createComplexMetadataObjectServerStoreOnly");
    }

    public Object getStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getStore");
    }

    public void deleteMetadataObject(CMetadata a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("deleteMetadataObject");
    }

    public void deleteMetadataObjects(CMetadata a0, String a1) throws MdException, RemoteException {
        throw new UnsupportedOperationException("deleteMetadataObjects");
    }

    public String createComplexMetadataObject(MdObjectStore a0, Object a1, SASLibrary a2) throws MdException, RemoteException {
        throw new UnsupportedOperationException("createComplexMetadataObject");
    }

    public MdObjectStore createObjectStore() throws MdException, RemoteException {
        throw new UnsupportedOperationException("createObjectStore");
    }

    public void setRemoveDependentObjects(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setRemoveDependentObjects");
    }

    public MdOMRConnection getConnection() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getConnection");
    }

    public void setDebug(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setDebug");
    }

    public Object getUtil() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getUtil");
    }

    public MdLibGenInterface getInstance() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getInstance");
    }

    public void setLoggingEnabled(boolean a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setLoggingEnabled");
    }

    public CMetadata createSimpleMetadataObject(String a0, String a1, String a2) throws MdException, RemoteException {
        throw new UnsupportedOperationException("createSimpleMetadataObject");
    }

    public CMetadata createComplexMetadataObject(MdObjectStore a0, CMetadata a1) throws MdException, RemoteException {
        throw new UnsupportedOperationException("createComplexMetadataObject");
    }

    public void addMdFactoryListener(MdFactoryListener a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("addMdFactoryListener");
    }

    public void removeMdFactoryListener(MdFactoryListener a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("removeMdFactoryListener");
    }

    public void fireMdObjectsModified(MdFactoryEvent a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("fireMdObjectsModified");
    }

    public void fireMdObjectsDeleted(MdFactoryEvent a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("fireMdObjectsDeleted");
    }
}
