/*
 * Wraps a StorageManager passed in at construction as a remote object whose key is its class name
 * followed by IID.
 */
package com.ralnoro.ep.sascoder.persistence;

import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;

public class ProjectManager
        extends RemoteObject
{
    StorageManager m_SM;

    public ProjectManager(StorageManager sm)
            throws Exception
    {
        m_SM = sm;
    }

    public String getKey()
    {
        return String.format("%s%s", getClass().getName(), IID);
    }
}
