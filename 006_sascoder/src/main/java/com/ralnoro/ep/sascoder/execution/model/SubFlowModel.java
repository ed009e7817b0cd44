package com.ralnoro.ep.sascoder.execution.model;

import com.ralnoro.ep.sascoder.execution.Job;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// using ObjectMapper, each json representation of the SubFlowModel available to this microservice becomes a new Map
// of String's to Object, often a String value, but as SubFlowModel's have arrays and nested maps (such as steps),
// the value sometimes needs to be cast to HashMap<String,Object> and HashMap<String,Object> is recursively scanned for data
public class SubFlowModel extends StepModel
{
    private List<StepModel> _steps = new ArrayList<>();

    public SubFlowModel(final Map<String,Object> node)
    {
        super(node);

        if (node.get("steps") != null)
        {
            // Each element must be a JSON object; anything else fails the cast while iterating.
            final List<HashMap<String, Object>> subNodes = (List<HashMap<String, Object>>) node.get("steps");
            for (final HashMap<String, Object> subNode : subNodes)
            {
                _steps.add(StepFactory.createStepModel(subNode));
            }
        }
    }

    public List<StepModel> getSteps()
    {
        return _steps;
    }

    @Override
    public boolean isSubFlow()
    {
        return true;
    }

    @Override
    public void createJobs(final RestSession restSession, final Map<String, String> preferences, final IPoolable.Priority priority, final List<Job> jobList,
                           final List<Job> jobsWithIndegreeZero, final List<Job> jobsWithOutdegreeZero) throws Exception
    {
        // for each subflow, find all top level 'steps' in its collection of immediate children
        final LinkedHashMap<String, List<Job>> modelIdToIndegreeZeroJobList = new LinkedHashMap<>();
        final LinkedHashMap<String, List<Job>> modelIdToOutdegreeZeroList = new LinkedHashMap<>();
        final LinkedHashMap<String, Boolean> modelIdHasIndegreeZero = new LinkedHashMap<>();
        final LinkedHashMap<String, Boolean> modelIdHasOutdegreeZero = new LinkedHashMap<>();
        // First pass: build every child's jobs and record its own entry and exit jobs under the
        // child's id. Every child starts as both an entry and an exit of this subflow.
        for (final StepModel stepModel : _steps)
        {
            final ArrayList<Job> subFlowIndegreeZeroList = new ArrayList<>();
            final ArrayList<Job> subFlowOutdegreeZeroList = new ArrayList<>();
            stepModel.createJobs(restSession, preferences, priority, jobList, subFlowIndegreeZeroList, subFlowOutdegreeZeroList);

            // initially all top level steps for the subflow have indegree zero and outdegree zero
            // this information is discovered during 'stepModel.createJobs' which returns a list of models with indegree zero and a list of models with outdegree zero
            modelIdToIndegreeZeroJobList.put(stepModel.getId(), subFlowIndegreeZeroList);
            modelIdToOutdegreeZeroList.put(stepModel.getId(), subFlowOutdegreeZeroList);
            modelIdHasIndegreeZero.put(stepModel.getId(), true);
            modelIdHasOutdegreeZero.put(stepModel.getId(), true);
        }

        // indegree zero steps will get their prerequisites (dependencies) set
        // also the top level steps for the subflow that have prerequisites (dependencies) are removed from the above two Maps
        for (final StepModel subFlowModel : _steps)
        {
            // Second pass: wire dependencies. A child with any dependency is no longer an entry,
            // and each child it depends on is no longer an exit. With B depending on A, every exit
            // job of A becomes a prerequisite of every entry job of B.
            final List<Job> currentJobList = modelIdToIndegreeZeroJobList.get(subFlowModel.getId());

            for (String dependentModelId : subFlowModel.getDependencies())
            {
                modelIdHasIndegreeZero.remove(subFlowModel.getId());
                modelIdHasOutdegreeZero.remove(dependentModelId);

                // A dependency id that names no sibling in this subflow returns null here and
                // throws NullPointerException.
                for (Job prerequisiteJob : modelIdToOutdegreeZeroList.get(dependentModelId))
                {
                    for (Job currentJob : currentJobList)
                    {
                        currentJob.addPrerequisiteJob(prerequisiteJob.getSubmission().getId());
                        prerequisiteJob.addDependentJob(currentJob.getSubmission().getId());
                    }
                }
            }
        }

        // Only children still marked are reported upward, so the parent links to this subflow's
        // true entry and exit jobs; LinkedHashMap keeps them in step order.
        if (null != jobsWithOutdegreeZero)
        {
            for (String id : modelIdHasIndegreeZero.keySet())
            {
                jobsWithIndegreeZero.addAll(modelIdToIndegreeZeroJobList.get(id));
            }
        }

        if (null != jobsWithOutdegreeZero)
        {
            for (String id : modelIdHasOutdegreeZero.keySet())
            {
                jobsWithOutdegreeZero.addAll(modelIdToOutdegreeZeroList.get(id));
            }
        }
    }
}
