package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.utilities.Event;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Tracks a set of jobs and raises the finished event once every one of
 * them has completed or been canceled.
 */
public class ProcessFlow implements JobCanceledEventListener, JobCompletedEventListener
{
	/**
	 * Name of the process flow.
	 */
	public String Name;
	
	/**
	 * ID of this process flow.
	 */
	public String ID;
	
	/**
	 * Raised when all jobs of this process flow have finished.
	 */
	public final Event Finished;
	
	/**
	 * Single ctor; starts the timer.
	 * @param jobs All of the jobs in this process flow.
	 */
	public ProcessFlow(String name, String id, Job[] jobs)
	{		
		Name = StringUtil.isNullOrEmpty(name) ? c_DefaultName : name;
		ID = id;
		// The counter starts at the job count, and each tracked completion or cancel takes one
		// off. The call that brings it to zero raises Finished. With no jobs nothing is ever
		// counted down, so Finished is never raised.
		m_Remaining = new AtomicInteger(jobs.length);
		m_Start = new java.util.Date();
		Finished = new Event(JobCompletedEventListener.class.getName());
		
		for(Job job : jobs)
		{
			m_Jobs.put(job.ID, job);
		}
		
		s_Logger.debug(String.format("start:\t\t%s [%s]", Name, ID));
		System.out.println(String.format("start:\t\t%s [%s]", Name, ID));
	}
	
	/**
	 *  Return the IDs of all the jobs in this process flow.
	 */
	public String[] getJobIDs()
	{
		return m_Jobs.keySet().toArray(new String[]{});
	}
	
	/**
	 * Milliseconds between start and finish, or zero when either is not set.
	 */
	public long getElapsed()
	{
		return (m_End != null && m_Start != null) ? m_End.getTime() - m_Start.getTime() : 0;
	}
	
	@Override
	public void onJobCompleted(Invoice invoice)
	{
		// Events for jobs that are not in this flow are ignored and leave the counter untouched.
		if(m_Jobs.containsKey(invoice.JobID))
		{
			// decrementAndGet is atomic, so only one caller sees zero and Finished fires once,
			// even when jobs end on different threads.
			if(m_Remaining.decrementAndGet() == 0)
			{
				// One earlier cancel makes the whole flow Canceled, even when the last job to end
				// completed.
				onFinished(m_Canceled ? Enums.JobResult.Canceled : Enums.JobResult.Success);
			}
		}
	}
	
	@Override
	public void onJobCanceled(Invoice invoice)
	{
		if(m_Jobs.containsKey(invoice.JobID))
		{
			// The flag is set before the decrement, so whichever call reaches zero sees it.
			m_Canceled = true;
			if(m_Remaining.decrementAndGet() == 0)
			{
				onFinished(Enums.JobResult.Canceled);
			}
		}
	}
	
	/**
	 * Stop the timer and raise the finished event.
	 * @param result Outcome for this process flow. 
	 */
	private void onFinished(Enums.JobResult result)
	{
		s_Logger.debug(String.format("finish:\t\t%s[%s]", Name, ID));
		System.out.println(String.format("finish:\t\t%s [%s]", Name, ID));
		m_End = new java.util.Date();
		Finished.fireEvent(new Invoice(this, Name, ID, result, getElapsed()));		
	}
	
	private ConcurrentHashMap<String, Job> m_Jobs = new ConcurrentHashMap<String, Job>();
	private static String c_DefaultName = "Process Flow";
	private AtomicInteger m_Remaining;
	private Date m_Start;
	private Date m_End;
	private volatile boolean m_Canceled;
    private static final Logger s_Logger = Logger.getLogger(ProcessFlow.class.getName());

}
