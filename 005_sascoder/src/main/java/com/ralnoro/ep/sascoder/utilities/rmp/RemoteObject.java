/*
 * Base class for objects callable from a remote client. Each instance gets an IID, which Encoder
 * sends and uses when caching the object under getKey(). subscribe hooks a named Event field of
 * the subclass to a surrogate that forwards raises through the callback. reply then routes the
 * client's answer back to the surrogate for that event.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

import com.ralnoro.ep.sascoder.utilities.Util;

import java.util.EventObject;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RemoteObject
{
    /** An object that raises no remote events. */
    public RemoteObject()
    {
        this(null);
    }

    public RemoteObject(IEventCallback iEC)
    {
    	m_EventCallback = iEC;
        // The IID is "$" followed by the key from Util.getUniqueKey(8, false).
        this.IID = String.format("$%s", Util.getUniqueKey(8, false));
    }

    
    /**
     * Synchronized so the map is created lazily only once. A second subscribe for the same event
     * is ignored, so the first fWaitForReply choice stays.
     */
    public synchronized void subscribe(String eventName, boolean fWaitForReply) throws Exception
    {
        if (m_Surrogates == null)
        {
            m_Surrogates = new ConcurrentHashMap<String, RemoteEventSurrogate>();
        }
        if (!m_Surrogates.containsKey(eventName))
        {
            RemoteEventSurrogate res = new RemoteEventSurrogate(m_EventCallback, this, eventName, fWaitForReply);
            m_Surrogates.put(eventName, res);
        }
    }

    
    /**
     * Does nothing when the event was never subscribed.
     */
    public void reply(String eventName, EventObject args) throws Exception
    {
        if (m_Surrogates != null && m_Surrogates.containsKey(eventName))
        {
            RemoteEventSurrogate res = m_Surrogates.get(eventName);
            res.reply(args);
        }
    }    
    
    @Remoting(Remoting.Level.TRANSFER)
    public String IID;
    
    public abstract String getKey();

	IEventCallback m_EventCallback;
    ConcurrentHashMap<String,RemoteEventSurrogate> m_Surrogates;
}
