/*
 * Turns one program step of a flow description into a single executable Job. The constructor reads
 * the step's JSON parameters (code, server, streamLog, uri) on top of the common fields from
 * StepModel. createJob combines them with the session and caller preferences into a Submission.
 * createJobs adds the resulting Job to the lists a parent subflow uses to wire dependencies.
 */
package com.ralnoro.ep.sascoder.execution.model;

import com.ralnoro.ep.sascoder.execution.Job;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

// using ObjectMapper, each json representation of the ProgramModel available to this microservice becomes a new Map
// of String's to Object, often a String value, but as ProgramModel's have nested maps (such as parameters),
// the value sometimes needs to be cast to HashMap<String,Object> and HashMap<String,Object> is scanned for data
public class ProgramModel extends StepModel
{
    private String _code;
    private String _server;
    private Boolean _streamLog;
    private String _uri;

    public ProgramModel(final HashMap<String, Object> node)
    {
        super(node);

        // The node must carry a parameters map or this line fails. Absent keys leave the matching
        // field null, and a value of another JSON type makes the cast throw ClassCastException.
        final HashMap<String, Object> parameters = (HashMap<String, Object>) node.get("parameters");
        _code = (String) parameters.get("code");
        _server = (String) parameters.get("server");
        _streamLog = (Boolean) parameters.get("streamLog");
        _uri = (String) parameters.get("uri");
    }

    public static ProgramModel createFromJson(final String json)
            throws Exception
    {
        final ObjectMapper mapper = new ObjectMapper();
        // Jackson builds nested JSON objects as LinkedHashMap too, a HashMap subclass, so this map
        // and its parameters map both satisfy the HashMap casts in the constructors.
        final HashMap<String, Object> jsonMap = mapper.readValue(json, LinkedHashMap.class);
        return new ProgramModel(jsonMap);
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

    public Job createJob(final RestSession restSession, final Map<String, String> preferences, final IPoolable.Priority priority)
            throws Exception
    {
        // A missing streamLog parameter means no log streaming.
        boolean streamLog = false;
        if (null != getStreamLog())
        {
            streamLog = getStreamLog().booleanValue();
        }

        final Submission submission = new Submission(restSession.getRemoteSession().RootURL, restSession.getId(), getCode(), getLabel());
        // Both outputs stay on unless the preferences hold the text false, ignoring case.
        submission.setRtfEnabled(this.retrieveBooleanValue(preferences, "produceRTF", true));
        submission.setPdfEnabled(this.retrieveBooleanValue(preferences, "producePDF", true));
        submission.setClientData(getId());
        // A null or empty uri leaves the submission's uri untouched.
        if (false == StringUtil.isNullOrEmpty(getUri()))
        {
            submission.setUri(getUri());
        }

        return new Job(submission, getCode(), priority, streamLog);
    }

    @Override
    public void createJobs(final RestSession restSession, final Map<String, String> preferences, final IPoolable.Priority priority, final List<Job> jobList,
                           final List<Job> jobsWithIndegreeZero, final List<Job> jobsWithOutdegreeZero)
            throws Exception
    {
        // A program step yields exactly one Job, which is both a start and an end of its own
        // one-node graph, so it goes into each boundary list the caller supplies; null lists are
        // skipped.
        final Job job = createJob(restSession, preferences, priority);

        jobList.add(job);
        if (null != jobsWithIndegreeZero) jobsWithIndegreeZero.add(job);
        if (null != jobsWithOutdegreeZero) jobsWithOutdegreeZero.add(job);
    }

    private boolean retrieveBooleanValue(final Map<String, String> prefs, final String key, final boolean defaultValue)
    {
        // Only a case-insensitive true or false overrides the default: TRUE gives true, while no,
        // a missing key or a null value all keep defaultValue.
        boolean returnValue = defaultValue;

        if (prefs.containsKey(key))
        {
            final String actualValue = prefs.get(key);
            if (actualValue != null)
            {
                if (actualValue.equalsIgnoreCase("true"))
                {
                    returnValue = true;
                }
                else if (actualValue.equalsIgnoreCase("false"))
                {
                    returnValue = false;
                }
            }
        }

        return returnValue;
    }
}
