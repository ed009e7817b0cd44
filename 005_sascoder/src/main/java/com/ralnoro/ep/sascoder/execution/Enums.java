/*
 * Groups the state, queue, result and claim-check type enums. Only the last two are marked for
 * transfer.
 */
package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

public class Enums {
	public enum JobState
	{
		Finished,
		Ready,
		Running,
		Waiting
	}

	public enum QueueType
	{
		Normal,
		Net,
		Sequential
	}

	@Remoting(Remoting.Level.TRANSFER)
	public enum JobResult
	{
		Canceled,
		Failure,
		Incomplete,
		Success,
		Warning
	}

	@Remoting(Remoting.Level.TRANSFER)
	public enum ClaimCheckType
	{
		Job,
		ProcessFlow
	}
}
