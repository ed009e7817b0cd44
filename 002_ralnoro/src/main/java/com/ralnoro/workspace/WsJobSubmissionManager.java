package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * WsJobSubmissionManager.java
 * Contains the server request objects submitted to this session.
 * This is a singleton class that manages the data model for
 * job submission.
 *
 */
public class WsJobSubmissionManager {

    /**
     * Keyed by the metadata FQID. A second request for the same FQID replaces the earlier entry
     * here, and the key keeps its single place in m_serverRequestList.
     */
    private Map m_serverRequestMap;

    /**
     * Guarded by the synchronized add and remove methods. firePropertyChange iterates it without
     * that lock.
     */
    private Vector m_propChangeListeners;

    /**
     * Keeps the FQIDs in submission order, because the HashMap has no order. It must hold the same
     * keys as m_serverRequestMap.
     */
    private List m_serverRequestList;

    /**
     * Created eagerly when the class loads, so getInstance needs no null check or locking.
     */
    private static WsJobSubmissionManager m_WsJobSubmissionManagerInstance = new WsJobSubmissionManager();

    /**
     * Accessor for accessing the job submission
     * manager already instantiated.
     * @return the WsJobSubmissionManager
     */
    public static WsJobSubmissionManager getInstance() {
        return (m_WsJobSubmissionManagerInstance);
    }

    private WsJobSubmissionManager() {
        initialize();
    }

    private void initialize() {
        m_serverRequestMap = new HashMap();
        m_serverRequestList = new ArrayList();
        m_propChangeListeners = new Vector();
    }

    /**
     * Create a new server request for the metadata
     * object passed in.
     *
     * @param oMetadata CMetadata
     * @return WsServerRequest
     */
    public WsServerRequest makeWsServerRequest(CMetadata oMetadata) {
        try {
            // The map and the list are only updated after the constructor succeeds. A
            // RemoteException leaves both untouched.
            WsServerRequest serverRequest = null;
            serverRequest = new WsServerRequest(oMetadata);
            // getFQID is called separately for the map and the list. Each call can throw a
            // RemoteException after the map entry has already been added.
            if (m_serverRequestMap.put(oMetadata.getFQID(), serverRequest) == null)
                m_serverRequestList.add(oMetadata.getFQID());
            // Each request gets its own forwarding listener, so one listener on the manager hears
            // changes from every request.
            serverRequest.addPropertyChangeListener(new cServerRequestDataChangedListener());
            return serverRequest;
        }
        catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
            // Callers get null after the exception has been handled here, so they must check for
            // it.
            return null;
        }
    }

    /**
     * Terminate a server request.
     *
     * @param metadataFQID String
     */
    public void termWsServerRequest(String metadataFQID) {
        // An unknown FQID makes get return null, and the call below then throws a
        // NullPointerException. The same holds in the other lookups that have no null check.
        WsServerRequest serverRequest = (WsServerRequest) m_serverRequestMap
                .get(metadataFQID);
        // Only terminates the request. The entry stays in the map and the list; use
        // clearServerRequest to drop it as well.
        serverRequest.termWsServerRequest();
    }

    /**
     * Terminate a code submit in a server request.
     *
     * @param metadataFQID String
     */
    public void termWsServerRequestCode(String metadataFQID) {
        WsServerRequest serverRequest = (WsServerRequest) m_serverRequestMap
                .get(metadataFQID);
        serverRequest.terminateRunningSasCodeSubmit();
    }

    /**
     * Kill the application server of a server request.
     *
     * @param metadataFQID String
     */
    public void killAppServer(String metadataFQID) {
        WsServerRequest serverRequest = (WsServerRequest) m_serverRequestMap
                .get(metadataFQID);
        serverRequest.killWsAppServer();
    }

    /**
     * Start the code submit of the Workspace Server request again.
     *
     * @param metadataFQID String
     */
    public void resubmitWsServerRequest(String metadataFQID) {
        WsServerRequest serverRequest = (WsServerRequest) m_serverRequestMap
                .get(metadataFQID);
        serverRequest.startCodeSubmit();
    }

    /**
     * Get the Workspace Server request.
     *
     * @param metadataFQID String
     * @return WsServerRequest
     */
    public WsServerRequest getWsServerRequest(String metadataFQID) {
        return (WsServerRequest) m_serverRequestMap.get(metadataFQID);
    }

    /**
     * Get the Workspace server requests status.
     *
     * @param metadataFQID String
     * @return String
     */
    public String getWsServerRequestStatus(String metadataFQID) {
        // This is the one lookup that tolerates an unknown FQID. It returns null in that case.
        WsServerRequest serverRequest = (WsServerRequest) m_serverRequestMap
                .get(metadataFQID);
        if (serverRequest != null) {
            return serverRequest.getPropertyString("jobstatus");
        }
        return null;
    }

    /**
     * Get the metadata for the server request.
     *
     * @param metadataFQID String
     * @return CMetadata
     */
    public CMetadata getWsServerRequestMetadata(String metadataFQID) {
        WsServerRequest serverRequest = (WsServerRequest) m_serverRequestMap
                .get(metadataFQID);
        return serverRequest.getMetadata();
    }

    /**
     * Get all the server requests.
     *
     * @return Map
     */
    public Map getAllWsServerRequests() {
        // Returns the live map, not a copy. Changes made by a caller alter the manager's state.
        return m_serverRequestMap;
    }

    /**
     * Get the ordered list of server request keys.
     *
     * @return List
     */
    public List getOrderedKeyList() {
        // Returns the live list. Iterating it while clearAllServerRequests runs is unsafe.
        return m_serverRequestList;
    }

    /**
     * Clear a server request.
     *
     * @param metadataFQID String
     */
    public void clearServerRequest(String metadataFQID) {
        WsServerRequest serverRequest = (WsServerRequest) m_serverRequestMap
                .get(metadataFQID);
        // Terminates before the keys are removed, so the request is still reachable if termination
        // throws.
        serverRequest.termWsServerRequest();
        // remove(Object) drops only the first occurrence of a duplicate FQID.
        m_serverRequestList.remove(metadataFQID);
        m_serverRequestMap.remove(metadataFQID);
    }

    /**
     * Clear all server requests that are not running.
     */
    public void clearAllServerRequests() {
        // Survivors are collected in a copy, so the loop can index m_serverRequestList without
        // skipping entries as items are removed.
        List lOldServerRequestList = new ArrayList();
        lOldServerRequestList.addAll(m_serverRequestList);

        for (int iKey = 0; iKey < m_serverRequestList.size(); iKey++) {
            String sKey = (String) m_serverRequestList.get(iKey);
            WsServerRequest serverRequest = (WsServerRequest) m_serverRequestMap
                    .get(sKey);
            // Requests whose status is JOBRUNNING are kept. A null status throws a
            // NullPointerException here.
            if (!serverRequest.getPropertyString("jobstatus")
                    .equals(WsServerRequest.JOBRUNNING)) {
                serverRequest.termWsServerRequest();
                // Removes by the request's own FQID rather than sKey, so the two must match for
                // the entry to leave the list.
                lOldServerRequestList.remove(serverRequest.getMetadataFQID());
                m_serverRequestMap.remove(sKey);
            }
        }
        // Rebuilds the list in place, which keeps the same list object held by callers of
        // getOrderedKeyList.
        m_serverRequestList.clear();
        m_serverRequestList.addAll(lOldServerRequestList);
    }

    /**
     * Forwards property changes of a server request to the listeners
     * of this manager.
     *
     */
    protected class cServerRequestDataChangedListener implements
            PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            // Events are passed on unchanged, so the source is still the individual
            // WsServerRequest.
            firePropertyChange(e);
        }
    }

    /**
     * Add a property change listener, if not already added.
     *
     * @param listener PropertyChangeListener
     */
    public synchronized void addPropertyChangeListener(
            PropertyChangeListener listener) {
        // contains uses equals, so a listener that equals one already present is not added twice.
        if (!m_propChangeListeners.contains(listener))
            m_propChangeListeners.addElement(listener);
    }

    /**
     * Remove a property change listener.
     *
     * @param listener PropertyChangeListener
     */
    public synchronized void removePropertyChangeListener(
            PropertyChangeListener listener) {
        if (m_propChangeListeners.contains(listener))
            m_propChangeListeners.removeElement(listener);
    }

    /**
     * Fire property change
     * @param evt PropertyChangeEvent
     */
    public void firePropertyChange(PropertyChangeEvent evt) {
        // Walks a copy of the listener list, so listeners may be added or removed during dispatch.
        Iterator eIter = new ArrayList(m_propChangeListeners).iterator();
        PropertyChangeListener client;
        while (eIter.hasNext()) {
            client = (PropertyChangeListener) eIter.next();
            client.propertyChange(evt);
        }
    }
}
