package com.ralnoro.ep.sascoder.execution.model;

import com.ralnoro.ep.sascoder.execution.Job;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

// using ObjectMapper, each json representation of the ProcessFlowModel available to this microservice becomes a new Map
// of String's to Object, often a String value, but as ProcessFlowModel's have arrays and nested maps (such as steps),
// the value sometimes needs to be cast to HashMap<String,Object> and HashMap<String,Object> is recursively scanned for data
public class ProcessFlowModel extends SubFlowModel
{
    private IPoolable.Priority _priority;

    private ProcessFlowModel(final Map<String,Object> node)
    {
        super(node);

        final HashMap<String, Object> parameters = (HashMap<String, Object>) node.get("parameters");
        // The priority is Normal only when parameters holds "priority" equal to "Normal" in any
        // case; a missing key or any other text gives Reserved. A missing "parameters" map throws
        // NullPointerException here.
        if (parameters.containsKey("priority") && ("Normal".equalsIgnoreCase((String) parameters.get("priority"))))
        {
            _priority = IPoolable.Priority.Normal;
        }
        else
        {
            _priority = IPoolable.Priority.Reserved;
        }
    }

    public static ProcessFlowModel createProcessFlowFromJson(final String json)
            throws Exception
    {
        final ObjectMapper mapper = new ObjectMapper();
        // Jackson parses the whole flow into nested maps and lists; the superclass constructor
        // then builds the step tree recursively from "steps".
        final Map<String, Object> jsonNode = mapper.readValue(json, Map.class);
        return new ProcessFlowModel(jsonNode);
    }

    public IPoolable.Priority getPriority()
    {
        return _priority;
    }

    public Job[] createJobs(final RestSession restSession, final Map<String, String> preferences)
            throws Exception
    {
        final ArrayList<Job> jobList = new ArrayList<>();
        // Passing null for both degree lists tells the subflow that no enclosing flow needs its
        // entry or exit jobs.
        createJobs(restSession, preferences, getPriority(), jobList, null, null);
        return jobList.toArray(new Job[jobList.size()]);
    }

}
