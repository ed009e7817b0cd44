/*
 * Carries a change-management notification made of a source object, an action string and two maps
 * of affected objects, one for the primary repository and one for the project repository, whose
 * keys can be read back as string ID arrays.
 */
package com.ralnoro.workspace.changemanagement;

import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;

public class CMEvent extends EventObject {
    private static final long serialVersionUID = 1L; // Ensure compatibility among classes


    // A map of objects created/updated/deleted
    private Map m_mapForPrimaryRepository;
    private Map m_mapForProjectRepository;

    // The action in progress
    private String m_action;
    /**
     * Action names a caller can pass; the constructor accepts any string, not only these.
     */
    public static final String CHECKIN = "CHECKIN";
    public static final String CHECKOUT = "CHECKOUT";
    public static final String UNDOCHECKOUT = "UNDOCHECKOUT";
    public static final String CLEARPROJECT = "CLEARPROJECT";

    /**
     * Both maps are kept as given, and either may be null.
     */
    public CMEvent(Object eventsource, Map mapForPrimary, Map mapForProject, String action) {
        super (eventsource);
        m_mapForPrimaryRepository = mapForPrimary;
        m_mapForProjectRepository = mapForProject;
        m_action = action;
    }

    public Map getObjectMapForPrimaryRepository () {return m_mapForPrimaryRepository;}
    public Map getObjectMapForProjectRepository () {return m_mapForProjectRepository;}
    /**
     * Copies the project map's keys, in keySet iteration order, into an array sized to the map;
     * returns null for a null map, and every key must be a String or the cast fails.
     */
    public String [] getArrayOfProjectIds()
    {
        if(null == m_mapForProjectRepository)
            return null;
        String [] aProjectIds = new String[m_mapForProjectRepository.size()];
        String sFQID = null;
        int i =0;
        for(Iterator iterIDs = m_mapForProjectRepository.keySet().iterator(); iterIDs.hasNext();)
        {
            sFQID = (String) iterIDs.next();
            aProjectIds[i] = sFQID;
            i++;
        }
        return aProjectIds;
    }
    /**
     * Works like the project variant but reads the primary repository map.
     */
    public String [] getArrayOfPrimaryIds()
    {
        if(null == m_mapForPrimaryRepository)
            return null;
        String [] aPrimaryIds = new String[m_mapForPrimaryRepository.size()];
        String sFQID = null;
        int i =0;
        for(Iterator iterIDs = m_mapForPrimaryRepository.keySet().iterator(); iterIDs.hasNext();)
        {
            sFQID = (String) iterIDs.next();
            aPrimaryIds[i] = sFQID;
            i++;
        }
        return aPrimaryIds;
    }

    public String getCMAction () {return m_action;}
}
