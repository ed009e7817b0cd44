/*
 * Ticket for a finished or pending unit of work whose public fields are marked for transfer. The
 * constructor used decides Type.
 */
package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

public class ClaimCheck {
	
	@Remoting(Remoting.Level.TRANSFER)
	public String JobName;
	@Remoting(Remoting.Level.TRANSFER)
	public String JobID;
	@Remoting(Remoting.Level.TRANSFER)
	public Enums.JobResult JobResult;
	@Remoting(Remoting.Level.TRANSFER)
	public String ReturnData;
	@Remoting(Remoting.Level.TRANSFER)
	public Enums.ClaimCheckType Type;

	public ClaimCheck(String jobName, String jobID, Enums.JobResult jobResult, String returnData) {
		super();
		JobName = jobName;
		JobID = jobID;
		JobResult = jobResult;
		ReturnData = returnData;
		this.Type = Enums.ClaimCheckType.Job;
	}
	/**
	 * Process-flow form: the name and id go into the job fields, and the result is fixed at
	 * Incomplete.
	 */
	public ClaimCheck(String pfName, String pfID, String returnData) {
		super();
		JobName = pfName;
		JobID = pfID;
		JobResult = Enums.JobResult.Incomplete;
		ReturnData = returnData;
		this.Type = Enums.ClaimCheckType.ProcessFlow;
	}
}
