/*
 * Builds threads for an executor. The counter belongs to each factory, so two factories given one
 * name both start their numbering at 1.
 */
package com.ralnoro.ep.sascoder.utilities;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after the pool ("name-1", "name-2", ...).
 */
public class SimpleThreadFactory implements ThreadFactory
{
    private final String m_Name;
    private final AtomicInteger m_Count = new AtomicInteger();

    public SimpleThreadFactory(String name)
    {
        m_Name = name;
    }

    public Thread newThread(Runnable r)
    {
        Thread t = new Thread(r, m_Name + "-" + m_Count.incrementAndGet());
        // Daemon threads do not keep the JVM alive, so it can exit while they are still running.
        t.setDaemon(true);
        return t;
    }
}
