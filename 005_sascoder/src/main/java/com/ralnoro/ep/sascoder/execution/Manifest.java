package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.utilities.collections.NameValueCollection;

import java.util.HashMap;

/**
 * Maintains information about a child job and any results output
 * by the processor.  The processor may update values to inform the
 * parent job of its status.
 */
public class Manifest
{
	/**
	 * Name of the processor that handles the job.
	 */
	public String Processor;
	
	/**
	 * Collection of any helper objects needed by the processor.
	 */
	public HashMap<String, Object> Helpers;
	
	/**
	 * Inputs to the processor/job.
	 */
	public NameValueCollection Input;
	
	/**
	 * Results output by the processor.
	 */
	public NameValueCollection Output;
	
	/**
	 * Constructor
	 * @param processor Name of the processor that handles the job.
	 */
	public Manifest(String processor)
	{
		// All three collections start empty rather than null, so processors can add to Helpers,
		// Input and Output without checking.
		Processor = processor;
		Helpers = new HashMap<String, Object>();
		Input = new NameValueCollection();
		Output = new NameValueCollection();
	}
}
