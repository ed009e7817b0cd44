/*
 * Carries the outcome of one job or process flow as an event object, with the sender as the event
 * source. It holds the name, ID, result, elapsed time, and an optional output map or return data.
 * Its fields are marked for transfer through Remoting. Its three constructors cover completed runs
 * with output, runs without output, and dispatch notices.
 */
package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

import java.util.EventObject;
import java.util.HashMap;

@Remoting (Remoting.Level.CREATE)
public class Invoice extends EventObject
{
    @Remoting (Remoting.Level.TRANSFER) public String JobName;
    @Remoting (Remoting.Level.TRANSFER) public String JobID;
    @Remoting (Remoting.Level.TRANSFER) public Enums.JobResult JobResult;
    @Remoting (Remoting.Level.TRANSFER) public String ReturnData;
    @Remoting (Remoting.Level.TRANSFER) public long Elapsed;
    @Remoting (Remoting.Level.TRANSFER) public HashMap<String, String> Output;

    // Keeps the given output map reference and leaves ReturnData null.
    public Invoice (Object sender, String jobName, String jobID, Enums.JobResult jobResult, long elapsed, HashMap<String, String> output) {
        super (sender);
        JobName = jobName;
        JobID = jobID;
        JobResult = jobResult;
        Elapsed = elapsed;
        Output = output;

    }

    // Output is set to null, so listeners must null-check it before reading.
    public Invoice (Object sender, String jobName, String jobID, Enums.JobResult jobResult, long elapsed) {
        super (sender);
        JobName = jobName;
        JobID = jobID;
        JobResult = jobResult;
        Elapsed = elapsed;
        Output = null;
    }

    // The dispatcher uses this form to announce a job. The result is fixed at Incomplete and
    // Elapsed at 0, and only ReturnData carries the caller's data.
    public Invoice (Object sender, String jobName, String jobID, String returnData) {
        super (sender);
        JobName = jobName;
        JobID = jobID;
        JobResult = Enums.JobResult.Incomplete;
        ReturnData = returnData;
        Elapsed = 0;
        Output = null;
    }
}
