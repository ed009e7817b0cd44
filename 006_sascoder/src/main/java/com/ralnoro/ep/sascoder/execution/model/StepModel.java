package com.ralnoro.ep.sascoder.execution.model;

import com.ralnoro.ep.sascoder.execution.Job;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// using ObjectMapper, each json representation of the StepModel available to this microservice becomes a new Map
// of String's to Object, often a String value, but as StepModel's have arrays and nested maps (such as steps),
// the value sometimes needs to be cast to HashMap<String,Object> and HashMap<String,Object> is recursively scanned for data
public abstract class StepModel
{
    private int _version;
    private String _id;
    private String _label;
    private List<String> _dependencies;

    protected StepModel(final Map<String,Object> node)
    {
        // A missing "version" throws NullPointerException when unboxed to int, and a non-integer
        // value throws ClassCastException.
        _version = (Integer) node.get("version");
        _id = (String) node.get("id");
        _label = (String) node.get("label");

        // "parameters" must be present, since containsKey is called on it without a null check.
        final HashMap<String, Object> parameters = (HashMap<String, Object>) node.get("parameters");
        if (parameters.containsKey("dependencies"))
        {
            _dependencies = (List<String>) parameters.get("dependencies");
        }
        // Dependencies are never null afterwards, so callers can iterate them without checking; a
        // key mapped to null also ends up as an empty list.
        if (_dependencies == null)
        {
            _dependencies = new ArrayList<>();
        }
    }

    public int getVersion()
    {
        return _version;
    }

    public String getId()
    {
        return _id;
    }

    public String getLabel()
    {
        return _label;
    }

    public List<String> getDependencies()
    {
        return _dependencies;
    }

    public boolean isSubFlow()
    {
        return false;
    }

    public abstract void createJobs(final RestSession restSession, final Map<String, String> preferences, final IPoolable.Priority priority, final List<Job> jobList,
                                    final List<Job> jobsWithIndegreeZero, final List<Job> jobsWithOutdegreeZero)
            throws Exception;
}
