// Stand-in for com.ralnoro.metadata.remote.MdObjectStore of the maker's library: a working set of
// metadata objects of one factory. With no metadata server behind it, it holds only what is put
// in it and never goes to a server.
package com.ralnoro.metadata.remote;

import java.beans.VetoableChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MdObjectStore extends MdStore {
    private final MdFactory m_factory;
    private final Map<String, CMetadata> m_objects = new LinkedHashMap<String, CMetadata>();
    private final List<MdStoreListener> m_storeListeners = new ArrayList<MdStoreListener>();
    private final List<VetoableChangeListener> m_vetoListeners = new ArrayList<VetoableChangeListener>();
    private boolean m_bCopiedFromParent;
    private boolean m_bGoToServer;

    public MdObjectStore(MdFactory factory) {
        m_factory = factory;
    }

    public MdFactory getFactory() throws MdException, RemoteException {
        return m_factory;
    }

    public void dispose() throws MdException, RemoteException {
        m_objects.clear();
        m_storeListeners.clear();
        m_vetoListeners.clear();
    }

    /** There is no parent store to write to. */
    public void flushUpdatesToParentStore() throws MdException, RemoteException {
    }

    public void addVetoableChangeListener(VetoableChangeListener l) throws MdException, RemoteException {
        m_vetoListeners.add(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l) throws MdException, RemoteException {
        m_vetoListeners.remove(l);
    }

    public void addMdStoreListener(MdStoreListener l) throws MdException, RemoteException {
        m_storeListeners.add(l);
    }

    public void removeMdStoreListener(MdStoreListener l) throws MdException, RemoteException {
        m_storeListeners.remove(l);
    }

    public void setIsObjectCopiedFromParentOnCreation(boolean b) throws MdException, RemoteException {
        m_bCopiedFromParent = b;
    }

    /** The object with the FQID, or null. */
    public CMetadata getObject(String sFQID) throws MdException, RemoteException {
        return m_objects.get(sFQID);
    }

    public List<?> getNewObjects() throws MdException, RemoteException {
        List<CMetadata> l = new ArrayList<CMetadata>();
        for (CMetadata o : m_objects.values())
            if (o.isNewObject())
                l.add(o);
        return l;
    }

    public void updatedMetadataAll() throws MdException, RemoteException {
        for (CMetadata o : new ArrayList<CMetadata>(m_objects.values()))
            o.updateMetadataAll();
    }

    public void removeObjectFromStore(CMetadata o, Object oOptions) throws MdException, RemoteException {
        m_objects.values().remove(o);
    }

    public void removeObjectsFromStore(ArrayList objects) throws MdException, RemoteException {
        m_objects.values().removeAll(objects);
    }

    public boolean isGoToServerForMetadata() throws MdException, RemoteException {
        return m_bGoToServer;
    }

    public void setGoToServerForMetadata(boolean b) throws MdException, RemoteException {
        m_bGoToServer = b;
    }

    /** Moves an object from its old FQID to its new one. */
    public Object updateChangeListObjectIDs(String sOldFQID, String sNewFQID, Object oOptions) throws MdException, RemoteException {
        CMetadata o = m_objects.remove(sOldFQID);
        if (o != null)
            m_objects.put(sNewFQID, o);
        return o;
    }
}
