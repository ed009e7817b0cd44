package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * Performs work off-screen. This allows an action to be scheduled for execution in a 
 * separate thread.
 */
public class WsWorkManager
{
    /**
     * The singleton is created lazily without synchronization; the first call starts the worker
     * thread.
     */
    private static WsWorkManager s_instance = null;
    
    private List m_lstWork;
    private Object m_lock = new Object();
    
    private WsWorkManager()
    {
        // Work items form a FIFO queue, guarded by m_lock.
        m_lstWork = new ArrayList();
        
        // Launch the worker threads.
        for (int iThread = 0; iThread < 1; iThread++)
        {
            WorkerThread thrd = new WorkerThread(iThread);
            thrd.start();
        }
    }
    
    public static WsWorkManager getInstance()
    {
        if (s_instance == null)
            s_instance = new WsWorkManager();
        
        return s_instance;
    }
    
    /**
     * Queued work runs later on the worker thread, not on the caller's thread.
     */
    public void addWork(Runnable work)
    {
        synchronized (m_lock)
        {
            m_lstWork.add(work);
        }
    }
    
    private Runnable getWork()
    {
        synchronized (m_lock)
        {
            if (m_lstWork.isEmpty())
                return null;
            else
                return (Runnable)m_lstWork.remove(0);
        }
    }
    
    private class WorkerThread extends Thread
    {
        public WorkerThread(int iThread)
        {
            super("WorkerThread " + iThread);
        }
        public void run()
        {
            // The loop never ends, so the worker thread lives as long as the process.
            for (;;)
            {
                // Get next unit of work to do.
                Runnable work = getWork();
                
                // If we got some work, process it.
                if (work != null)
                {
                    // Exceptions are logged so one failing job does not kill the worker; Errors
                    // are not caught.
                    try
                    {
                        // Do the work.
                        work.run();
                    }
                    catch (Exception ex)
                    {
                        // Record the error.
                        Workspace.getDefaultLogger().error("", ex);
                    }
                }
                else
                {
                    // Otherwise, we did not get any work to do, so let's sleep before looking again.
                    try
                    {
                        // Polls every 500 ms when the queue is empty, so new work may wait up to
                        // half a second to start.
                        sleep(500);
                    }
                    catch (InterruptedException ex) { }
                }
            }
        }
    }
}
