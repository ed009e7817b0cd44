package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job that waits while it holds outstanding dependencies and becomes
 * ready once the hold count drops below one.
 */
public class NetJob extends Job
{
	/**
	 * Single ctor
	 */
	public NetJob(String id, IPoolable.Priority priority)
	{
		super(id, priority);		
		DependentJobs = new ArrayList<String>();
	}
	
	/**
	 * Add child job to array of jobs that are dependent upon this job
	 */
	public void addDependentJob(String jobID)
	{
		if(!DependentJobs.contains(jobID))
		{
			DependentJobs.add(jobID);
		}
	}
	
	/**
	 * IDs of the jobs that are dependent upon this job.
	 */
	public List<String> DependentJobs;
	
	/**
	 * increment() raises the hold count by one and puts the job into the
	 * waiting state; decrement() lowers it by one, and when the count drops
	 * below one the job becomes ready.
	 */
	public void increment()
	{
		if(m_HoldCount.incrementAndGet() > 0)
		{
			m_Status = Enums.JobState.Waiting;
		}
	}
	
	public void decrement()
	{
		if(getStatus() != Enums.JobState.Waiting)
		{
			throw new IllegalStateException("Invalid job state for decrement");
		}
		try
		{
			m_SLock.lock();
			if(m_HoldCount.decrementAndGet() < 1)
			{
				m_Status = Enums.JobState.Ready;
			}
		}
		finally
		{
			m_SLock.unlock();
		}
	}
	
	private AtomicInteger m_HoldCount = new AtomicInteger();
}
