/*
 * Defines a kind of job whose status is set to waiting while it is being constructed.
 */
package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

/**
 * Job that starts out in the waiting state.
 */
public class SequentialJob extends Job
{
	public SequentialJob(Submission submission, String code, IPoolable.Priority priority, boolean streamLog)
	{
		super(submission, code, priority, streamLog);
		// This runs after the base constructor, so waiting replaces any status that constructor
		// set.
		setStatus(Enums.JobState.Waiting);
	}
}
