/*
 * Holds one queued unit of work: its ID, priority, manifest, captured security context and
 * processor. Its result and status are each guarded by their own lock. The result can change only
 * while it is Incomplete, so a cancel is never overwritten by a later setResult. Status changes
 * stamp the start and end times that getElapsed subtracts.
 */
package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.execution.processors.IProcessor;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class Job
{
    public String ID;
    public String Name;
    public IPoolable.Priority Priority;
    public String Data;
    public Manifest Manifest;
    public SecurityContext SecurityContext;
    public IProcessor IProcessor;
    protected Date m_Start;
    protected Date m_End;

    public Job (String id, IPoolable.Priority priority) {
        ID = id;
        Priority = priority;
        // Captures the creating thread's security context so that execute can install it on the
        // worker thread.
        SecurityContext = SecurityContextHolder.getContext ();
    }

    /**
     * Setting Finished stamps the end time. Setting Canceled then freezes the result. The
     * processor is cancelled only if execute has already created one.
     */
    void cancel ()	{
    	setStatus (Enums.JobState.Finished);
    	setResult (Enums.JobResult.Canceled);
        if (IProcessor != null) 
        	IProcessor.cancel ();
    }
    
    public Enums.JobResult getResult () {
    	try {
    		m_RLock.lock ();
    		return m_Result;
    	}
    	finally {
    		m_RLock.unlock ();
    	}
    }
    
    public void setResult (Enums.JobResult result) {
    	try {
    		m_RLock.lock ();
	    	// For example, Incomplete to Success is stored. After Canceled, a later Failure is
	    	// silently dropped. Any other current value is logged and kept.
	    	switch (m_Result) {
	    	case Incomplete:
	    		m_Result = result;
	    		break;
	    	case Canceled:
	    		break;
	    	default :
	    		s_Logger.error (String.format ("Invalid current result for job.setResult call [%s]", m_Result));
	    		break;
	    	}
    	}
    	finally {
    		m_RLock.unlock ();
    	}
    }
    
    public Enums.JobState getStatus () {
    	try {
    		m_SLock.lock ();
    		return m_Status;
    	}
    	finally {
    		m_SLock.unlock ();
    	}
    }
    
    public void setStatus (Enums.JobState status) {
    	try {
    		m_SLock.lock ();
    		m_Status = status;
    		if (status == Enums.JobState.Running)
    			m_Start = new Date ();
    		else if (status == Enums.JobState.Finished)
    			m_End = new Date ();
    	}
    	finally {
    		m_SLock.unlock ();
    	}
    }

    public long getElapsed () 
    {
    	// Returns 0 unless both Running and Finished were set. A job canceled before running has
    	// an end time but no start time, so it reports 0.
    	if (m_End != null && m_Start != null)
        	return m_End.getTime () - m_Start.getTime ();
    	else
    		return 0;
    }
    
    protected Enums.JobResult m_Result = Enums.JobResult.Incomplete;
    protected Enums.JobState m_Status = Enums.JobState.Ready;
	protected Lock m_RLock = new ReentrantLock ();
	protected Lock m_SLock = new ReentrantLock ();
	private static final Logger s_Logger = Logger.getLogger (Job.class.getName ());
}
