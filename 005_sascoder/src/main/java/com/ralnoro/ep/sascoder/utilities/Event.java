/*
 * Delivers an EventObject to a synchronized list of listeners by reflection. fireEvent checks the
 * interfaces each listener's class declares. For one whose name matches the listener name given at
 * construction, or SurrogateEventListener ignoring case, it calls that interface's first method
 * with the event. A failing call is logged and the remaining listeners still run.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.utilities.rmp.SurrogateEventListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

import org.apache.log4j.Logger;

public class Event
{

    private final String m_ListenerName;

    public Event(String listenerName)
    {
        m_ListenerName = listenerName;
    }

    public synchronized void addListener(EventListener listener)
    {
        m_Listeners.add(listener);
    }

    public synchronized void removeListener(EventListener listener)
    {
        m_Listeners.remove(listener);
    }

    public synchronized void fireEvent(final EventObject eventArgs)
    {
        // Iterating over a copy lets a listener add or remove listeners on this thread during
        // delivery without disturbing the loop.
        for (EventListener listener : m_Listeners.toArray(new EventListener[0]))
        {
            // getInterfaces returns only interfaces declared directly on the listener's class, not
            // ones inherited from its superclasses.
            for (Class<?> i : listener.getClass().getInterfaces())
            {
                if (i.getName().equals(m_ListenerName) || i.getName().equalsIgnoreCase(c_SurrogateListenerName))
                {
                    Method m = i.getMethods()[0]; // EventListener subtypes should always have only one method

                    try
                    {
                        m.invoke(listener, eventArgs);
                    }
                    catch (Exception e)
                    {
                        String msg = String.format("Error firing event [%s]", m_ListenerName);
                        s_Logger.error(msg, e);
                    }
                }
            }
        }
    }

    private final ArrayList<EventListener> m_Listeners = new ArrayList<EventListener>();
    private final String c_SurrogateListenerName = SurrogateEventListener.class.getName();
    private static final Logger s_Logger = Logger.getLogger(Event.class.getName());
}
