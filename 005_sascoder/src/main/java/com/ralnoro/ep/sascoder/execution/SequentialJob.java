package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

/**
 * Job that starts out in the waiting state.
 */
public class SequentialJob extends Job
{
	public SequentialJob(String jobID, IPoolable.Priority priority)
	{
		super(jobID, priority);
		setStatus(Enums.JobState.Waiting);
	}
}
