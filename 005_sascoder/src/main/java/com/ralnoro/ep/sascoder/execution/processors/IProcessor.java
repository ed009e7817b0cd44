package com.ralnoro.ep.sascoder.execution.processors;

import com.ralnoro.ep.sascoder.execution.Enums;
import com.ralnoro.ep.sascoder.execution.Manifest;

/**
 * Provides a common interface for all processors.
 */
public interface IProcessor
{
    /**
     * Run the job described by the manifest.
     * @return Resulting status of work.
     */
    public Enums.JobResult execute(Manifest manifest);
    
    /**
     * Cancel the job.
     */
    public void cancel();
}
