// Stand-in for com.ralnoro.metadata.remote.MdFactory of the maker's library: the client side of
// a metadata server. This stand-in reaches no server; it answers as a server with nothing
// configured would (no repositories, no objects), and refuses to create or change objects.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class MdFactory {
    private final MdUtil m_util = new MdUtil();
    private final MdOMIUtil m_omiUtil = new MdOMIUtil();
    private final MdOMRConnection m_connection = new MdOMRConnection();
    private final List<MdFactoryListener> m_listeners = new ArrayList<MdFactoryListener>();
    private MdObjectStore m_store;
    private boolean m_bDebug;
    private boolean m_bLoggingEnabled;
    private boolean m_bRemoveDependentObjects;

    static MdException noServer() {
        return new MdException("No metadata server is connected.");
    }

    public MdFactory getInstance() {
        return this;
    }

    public MdUtil getUtil() {
        return m_util;
    }

    public MdOMIUtil getOMIUtil() {
        return m_omiUtil;
    }

    public MdOMRConnection getConnection() {
        return m_connection;
    }

    /** The factory's own object store, made on first use. */
    public MdObjectStore getStore() {
        if (m_store == null)
            m_store = new MdObjectStore(this);
        return m_store;
    }

    public MdObjectStore createObjectStore() throws MdException, RemoteException {
        return new MdObjectStore(this);
    }

    public MdObjectStore createObjectStore(Object parentStore, String sName) throws MdException, RemoteException {
        return new MdObjectStore(this);
    }

    public CMetadata createComplexMetadataObject(MdObjectStore store, String sName, String sType, String sFQID) throws MdException, RemoteException {
        throw noServer();
    }

    public CMetadata createComplexMetadataObject(MdObjectStore store, Object oParent, String sName, String sType, String sReposID, Object oOptions) throws MdException, RemoteException {
        throw noServer();
    }

    public CMetadata createComplexMetadataObject(MdObjectStore store, Object oParent, String sName, String sType, String sReposID) throws MdException, RemoteException {
        throw noServer();
    }

    public CMetadata createComplexMetadataObject(MdObjectStore store, Object oName, SASLibrary iLib) throws MdException, RemoteException {
        throw noServer();
    }

    public CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata oSource) throws MdException, RemoteException {
        throw noServer();
    }

    public CMetadata createComplexMetadataObjectServerStoreOnly(String sName, String sType, String sFQID) throws MdException, RemoteException {
        throw noServer();
    }

    public CMetadata createSimpleMetadataObject(String sName, String sType, String sFQID) throws MdException, RemoteException {
        throw noServer();
    }

    public void deleteMetadataObject(CMetadata oMetadata) throws MdException, RemoteException {
        throw noServer();
    }

    public void deleteMetadataObjects(CMetadata oMetadata, String sOptions) throws MdException, RemoteException {
        throw noServer();
    }

    public void dumpDetailHashMap() throws MdException, RemoteException {
    }

    public void setRemoveDependentObjects(boolean b) throws MdException, RemoteException {
        m_bRemoveDependentObjects = b;
    }

    public void setDebug(boolean b) throws MdException, RemoteException {
        m_bDebug = b;
    }

    public void setLoggingEnabled(boolean b) throws MdException, RemoteException {
        m_bLoggingEnabled = b;
    }

    public void addMdFactoryListener(MdFactoryListener l) throws MdException, RemoteException {
        m_listeners.add(l);
    }

    public void removeMdFactoryListener(MdFactoryListener l) throws MdException, RemoteException {
        m_listeners.remove(l);
    }

    public void fireMdObjectsModified(MdFactoryEvent e) throws MdException, RemoteException {
        for (MdFactoryListener l : new ArrayList<MdFactoryListener>(m_listeners))
            l.MdObjectsModified(e);
    }

    public void fireMdObjectsDeleted(MdFactoryEvent e) throws MdException, RemoteException {
        for (MdFactoryListener l : new ArrayList<MdFactoryListener>(m_listeners))
            l.MdObjectsDeleted(e);
    }
}
