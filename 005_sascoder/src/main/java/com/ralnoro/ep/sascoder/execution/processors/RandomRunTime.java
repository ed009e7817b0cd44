package com.ralnoro.ep.sascoder.execution.processors;

import com.ralnoro.ep.sascoder.execution.Enums;
import com.ralnoro.ep.sascoder.execution.Manifest;

import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Processor that sleeps for a random number of seconds and fails when
 * the run time exceeds a given limit.
 */
public class RandomRunTime implements IProcessor
{
    /**
     * Pick a run time between MinSeconds and MaxSeconds, sleep for it and
     * fail if it exceeds FailSeconds.
     * @return Resulting status of work.
     */
    @Override
    public Enums.JobResult execute(Manifest manifestPath)
    {
    	int min = Integer.parseInt(manifestPath.Input.get("MinSeconds"));
    	int max = Integer.parseInt(manifestPath.Input.get("MaxSeconds"));
    	int fail = Integer.parseInt(manifestPath.Input.get("FailSeconds"));
    	int runTime;
    	
    	// Redraws until the value is at least min, a uniform pick in [min, max]; min must not
    	// exceed max or this never ends.
    	do
    	{
    		runTime = s_Random.nextInt(max + 1);
    	}
    	while(runTime < min);
    	
    	try
		{
    		// Seconds to milliseconds, e.g. 7 becomes 7000.
    		Thread.sleep(runTime * 1000);
		}
		catch (InterruptedException ex)
		{
			_logger.error("Exception, thread interrupted: ", ex);
		}
    	
        // An interrupted sleep is still judged on the drawn run time.
        if(runTime > fail)
        {
            return Enums.JobResult.Failure;
        }
        else
        {
            return Enums.JobResult.Success;
        }
    }
    
    @Override
    public void cancel()
    {
    	// This processor does not support a cancel
    }

    Random s_Random = new Random();
    private static final Logger _logger = Logger.getLogger(RandomRunTime.class.getName());
}
