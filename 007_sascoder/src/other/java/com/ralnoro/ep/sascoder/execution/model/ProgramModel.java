/*
 * Models one program step. It reads code, server, streamLog and uri from the step's "parameters"
 * object and turns them into a Submission wrapped in a Job. Output preferences turn RTF and PDF on
 * or off, and both default to on. As a leaf, it adds its one job to whichever job lists the caller
 * supplies.
 */
package com.ralnoro.ep.sascoder.execution.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.execution.Job;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProgramModel extends StepModel
{
	private String _code;
	private String _server;
	private Boolean _streamLog;
	private String _uri;
	
	public ProgramModel(HashMap<String, Object> map)
	{
		super(map);
    	
        @SuppressWarnings("unchecked")
        HashMap<String, Object> parameters = (HashMap<String, Object>)map.get("parameters");
        _code = (String)parameters.get("code");
        _server = (String)parameters.get("server");
        // Left null when the JSON has no streamLog. createJob then treats it as false.
        _streamLog = (Boolean)parameters.get("streamLog");
        _uri = (String)parameters.get("uri");
	}

	public static ProgramModel createFromJson(String json) throws Exception
	{
        ObjectMapper mapper = new ObjectMapper(); 
        // Jackson's LinkedHashMap is a HashMap subclass, so the cast holds.
        HashMap<String, Object> map = (HashMap<String,Object>)mapper.readValue(json, LinkedHashMap.class);

		return new ProgramModel(map);
	}

	public String getCode()
	{
		return _code;
	}

	public String getServer()
	{
		return _server;
	}
	
	public Boolean getStreamLog()
	{
		return _streamLog;
	}
	
	public String getUri()
	{
		return _uri;
	}

	public Job createJob(RestSession restSession, Map<String, String> preferences, IPoolable.Priority priority) throws Exception
	{
		boolean streamLog = false;
		if(null != getStreamLog())
		{
			streamLog = getStreamLog();
		}
		
		Submission submission = new Submission(restSession.getRemoteSession().RootURL, restSession.getId(), getCode(), getLabel());
		// Only an explicit "false" preference turns RTF or PDF output off.
		submission.setRtfEnabled(retrieveBooleanValue(preferences, "produceRTF", true));
		submission.setPdfEnabled(retrieveBooleanValue(preferences, "producePDF", true));
		// The step's ID travels as client data, so a submission can be traced back to its step.
		submission.setClientData(getId());
		if(false == StringUtil.isNullOrEmpty(getUri()))
		{
			submission.setUri(getUri());
		}
		
		Job job = new Job(submission, getCode(), priority, streamLog);
		
		return job;
	}

	
	@Override
	public void createJobs(RestSession restSession, Map<String, String> preferences, IPoolable.Priority priority, List<Job>jobList, List<Job>jobsWithIndegreeZero, List<Job>jobsWithOutdegreeZero) throws Exception
	{
		Job job = createJob(restSession, preferences, priority);
		
		jobList.add(job);
		
		// A lone program has no internal edges, so it is both an entry job and an exit job. A null
		// list means the caller does not track that role.
		if(null != jobsWithIndegreeZero)
		{
			jobsWithIndegreeZero.add(job);
		}
		if(null != jobsWithOutdegreeZero)
		{
			jobsWithOutdegreeZero.add(job);
		}
	}
	
	private boolean retrieveBooleanValue(Map<String, String> prefs, String key, boolean defaultValue)
	{
		// Only "true" or "false", in any case, override the default. For example, "yes" or a null
		// value keeps true.
		boolean returnValue = defaultValue;
		if (prefs.containsKey(key))
		{
			String actualValue = prefs.get(key);
			if (actualValue != null)
			{
				if (actualValue.equalsIgnoreCase("true"))
					returnValue = true;
				else if (actualValue.equalsIgnoreCase("false"))
					returnValue = false;
			}
		}
		
		return returnValue;
	}
}
