package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Job that waits while it holds outstanding dependencies and becomes
 * ready once the hold count drops below one.
 */
public class NetJob extends Job
{
	/**
	 * Single ctor
	 */
	public NetJob(Submission submission, String code, IPoolable.Priority priority, boolean streamLog)
	{
		// The dependents list starts empty.
		super(submission, code, priority, streamLog);		
		DependentJobs = new ArrayList<String>();
	}
	
	/**
	 * Add child job to array of jobs that are dependent upon this job
	 */
	public void addDependentJob(String jobID)
	{
		// Duplicate IDs are ignored so each dependent is listed once.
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
		m_SLock.lock();
		try
		{
			if(m_HoldCount.incrementAndGet() > 0)
			{
				setStatus(Enums.JobState.Waiting);
			}
		}
		finally
		{
			m_SLock.unlock();
		}
	}
	
	/**
	 * Only valid while Waiting, otherwise throws IllegalStateException. After two increments, the
	 * first decrement leaves one hold and the job waiting; the second drops it to zero and makes
	 * it Ready.
	 */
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
				setStatus(Enums.JobState.Ready);
			}
		}
		finally
		{
			m_SLock.unlock();
		}
	}
	
	private AtomicInteger m_HoldCount = new AtomicInteger();
	private Lock m_SLock = new ReentrantLock();
}
