package com.ralnoro.ep.sascoder.utilities.rmp;

import com.ralnoro.ep.sascoder.utilities.Event;
import com.ralnoro.ep.sascoder.utilities.ManualResetEvent;

import java.lang.reflect.Field;
import java.util.EventObject;

/**
 * Bridges a local Event field to a remote listener. Each raised event is forwarded as a Message,
 * and the raising thread may block until reply() copies results back.
 */
public class RemoteEventSurrogate implements SurrogateEventListener
{
    
    /**
     * eventName must name a field declared directly on the target's class that holds an Event.
     * Otherwise NoSuchFieldException or ClassCastException is thrown.
     */
    RemoteEventSurrogate(IEventCallback callback, Object target, String eventName, boolean fWaitForReply) throws Exception
    {
    	m_EventCallback = callback;
        m_Target = target;
        m_EventName = eventName;
        m_fWaitForReply = fWaitForReply;

        // look up the event field on the target
        Field field = target.getClass().getDeclaredField(eventName);
        // get event
        Event event = (Event)field.get(target);
        // add listener        
        event.addListener(this);
    }
    
    /**
     * Copies every declared field of the reply onto the original args object in place, so the
     * reply must be of the same class as those args. It then releases the waiting thread.
     */
    void reply(EventObject eventArgs) throws Exception
    {
        // copy response data to source event object
        Field[] properties = eventArgs.getClass().getDeclaredFields();
        for(Field f : properties)
        {
            f.set(m_EventArgs, f.get(eventArgs));
        }
        // pulse originating thread
        m_SyncEvent.set();
    }

    @Override
	public void OnEvent(EventObject args) throws Exception
	{
        m_EventArgs = args;
        // send event reply to client
        
        String eventName = String.format("%s:%s", m_Target.getClass().getName(), m_EventName);
        Message msg = new Message(eventName, args);
        m_EventCallback.call(msg);
            
        if (!m_fWaitForReply)
        {
            return;
        }
            // wait for event result then return
        m_SyncEvent.reset();
        // If no reply arrives within c_Timeout, the handler returns anyway and leaves args as they
        // were.
        m_SyncEvent.waitOne(c_Timeout);
        return;		
	}

	ManualResetEvent m_SyncEvent = new ManualResetEvent(false);
    final long c_Timeout = 30000; // 30 second server timeout
    EventObject m_EventArgs;
	Object m_Target;
    String m_EventName;
    boolean m_fWaitForReply;

    IEventCallback m_EventCallback;
    
}
