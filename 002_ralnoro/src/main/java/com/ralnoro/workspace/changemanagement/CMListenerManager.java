package com.ralnoro.workspace.changemanagement;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

/**
 * Keeps the listeners of change-management events for the whole workspace and tells them of
 * objects created, updated or deleted through change management.
 */
public class CMListenerManager
{
    private static CMListenerManager s_instance;
    private EventListenerList m_listeners = new EventListenerList();

    /**
     * Get a reference to the single instance of CMListenerManager.
     */
    public static synchronized CMListenerManager getInstance()
    {
        // Created lazily. getInstance is synchronized so that concurrent first calls share one
        // instance.
        if (s_instance == null)
            s_instance = new CMListenerManager();

        return s_instance;
    }

    private CMListenerManager()
    {
    }

    public void addChangeListener(CMEventListener l)
    {
        m_listeners.add(CMEventListener.class, l);
    }

    public void removeChangeListener(CMEventListener l)
    {
        m_listeners.remove(CMEventListener.class, l);
    }

    /**
     * Checks in the deletion of a checked-out object: the listeners are told that the primary
     * repository object with the given ID (taken from the deleted copy's change state) and
     * metadata type is deleted.
     */
    public void checkInDeletedObject(String sFQID, String sType)
    {
        Map mapPrimary = new HashMap();
        mapPrimary.put(sFQID, sType);
        // Only the primary map is filled, holding one FQID-to-type entry.
        CMEvent event = new CMEvent(this, mapPrimary, null, CMEvent.CHECKIN);

        // getListeners returns a fresh array, so a listener may add or remove listeners while
        // being notified.
        CMEventListener[] aListeners = m_listeners.getListeners(CMEventListener.class);
        for (int i = 0; i < aListeners.length; i++)
        {
            aListeners[i].CMObjectsDeleted(event);
        }
    }
}
