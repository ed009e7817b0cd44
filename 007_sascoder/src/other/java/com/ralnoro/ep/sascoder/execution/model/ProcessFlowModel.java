/*
 * Parses a process-flow JSON document into a map and hands it to SubFlowModel. It also reads the
 * flow's priority from its "parameters" object. createJobs flattens the whole model into an array
 * of Jobs, passing that priority down to every step it creates.
 */
package com.ralnoro.ep.sascoder.execution.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.execution.Job;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//Represents the entire ProcessFlow.

public class ProcessFlowModel extends SubFlowModel
{
	private IPoolable.Priority _priority;
	private ProcessFlowModel(Map<String, Object> map)
	{
		super(map);
		
		@SuppressWarnings("unchecked")
        HashMap<String, Object> parameters = (HashMap<String, Object>)map.get("parameters");
		// The map must hold a "parameters" object. Only a "priority" of "Normal", in any case,
		// gives Normal; a missing key or any other string gives Reserved.
		if (parameters.containsKey("priority") && "Normal".equalsIgnoreCase((String)parameters.get("priority")))
		{
			_priority = IPoolable.Priority.Normal;
		}
		else
		{
			_priority = IPoolable.Priority.Reserved;
		}
	}
	
	public static ProcessFlowModel createProcessFlowFromJson(String json) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper(); 
		@SuppressWarnings("unchecked")
        Map<String,Object> map = (Map<String,Object>)mapper.readValue(json, Map.class);
		return new ProcessFlowModel(map);		
	}

	public IPoolable.Priority getPriority()
	{
		return _priority;
	}

	public Job[] createJobs(RestSession restSession, Map<String, String> preferences) throws Exception
	{
		ArrayList<Job> jobList = new ArrayList<Job>();
		
		// The entry and exit lists are null because the top-level flow needs only the flat job
		// list.
		createJobs(restSession, preferences, getPriority(), jobList, null, null);

		return jobList.toArray(new Job[jobList.size()]);
	}
}
