package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.execution.Enums.JobState;
import com.ralnoro.ep.sascoder.execution.model.ProcessFlowModel;
import com.ralnoro.ep.sascoder.execution.model.ProgramModel;
import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.rest.representations.ExecutionStatus;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.rest.representations.ProcessFlowSubmission;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;
import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SimpleThreadFactory;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The ExecutionService class contains the logic for job batch and dispatch queues.
 */
public class ExecutionService extends RemoteObject 
{
	// Thread pool.
	private static ExecutorService _threadPool = Executors.newCachedThreadPool(new SimpleThreadFactory("ExecutionService"));

	// Logger.
	private static final Logger _logger = Logger.getLogger(ExecutionService.class);
	
	// Running job count.
	private AtomicInteger _runningCount = new AtomicInteger();
	
	// Ready queue.
	private ArrayList<Job> _readyQueue = new ArrayList<Job>();
	
	// Waiting queue.
	private ConcurrentHashMap<String, Job> _waitingQueue = new ConcurrentHashMap<String, Job>();
	
	// All jobs being executed by the server.
	private ConcurrentHashMap<String, Job> _jobs = new ConcurrentHashMap<String, Job>();
	
	// Process flows.
	private ConcurrentHashMap<String, ProcessFlow> _processFlows = new ConcurrentHashMap<String, ProcessFlow>();
	
	// Lock used to protect the job lists.
	private Lock _readyQueueLock = new ReentrantLock();
	
	// MessageService.
	private MessageService _messageService;
	
	/**
	 * Constructor.
	 */
	public ExecutionService(MessageService messageService) 
	{
		_messageService = messageService;
	}
	
	/**
	 * Returns the running job count.
	 * @return Running job count.
	 */
	public int getRunningCount() 
	{
		return _runningCount.get();
	}
	
	/**
	 * Returns the queued job count.
	 * @return Queued job count.
	 */
	public int getQueuedCount() 
	{
		_readyQueueLock.lock();
		try
		{
			// Ready and waiting jobs are summed; running jobs are not counted here.
			return _readyQueue.size() + _waitingQueue.size();
		}
		finally
		{
			_readyQueueLock.unlock();
		}
	}
	
	/**
	 * Submits a step for execution.
	 * @param restSession RestSession.
	 * @param json Job content.
	 * @returns Submission class.
	 * @throws Exception
	 */
	public Submission submitStep(RestSession restSession, String json) throws Exception 
	{
		// Copy the user preferences into a hashmap.
		Map<String, String> preferences = retrieveCurrentPreferences(restSession);

		// Create the ProgramModel.
		ProgramModel programModel = ProgramModel.createFromJson(json);

		// Create the job.
		Job job = programModel.createJob(restSession, preferences, IPoolable.Priority.Reserved);
	
		// Submit the job.
		submitJobs(new Job[] { job });
		// Dispatch has already been scheduled on the pool, so the status of the returned
		// submission may already have moved past queued.
		return job.getSubmission();
	}
	
	/**
	 * Submits a process flow for execution.
	 * @param restSession RestSession.
	 * @param json Job content.
	 * @returns ProcessFlowSubmission class.
	 * @throws Exception
	 */
	public ProcessFlowSubmission submitFlow(RestSession restSession, String json) throws Exception
	{
		//Copy the user preferences into a hashmap.
		Map<String, String> preferences = retrieveCurrentPreferences(restSession);

		//Create the flow model.
		ProcessFlowModel processFlowModel = ProcessFlowModel.createProcessFlowFromJson(json);

		//Create the jobs.
		Job[] jobArray = processFlowModel.createJobs(restSession, preferences);
	
		//Create the process flow.
		ProcessFlowSubmission processFlowSubmission = createProcessFlow(processFlowModel, jobArray);

		//Submit the jobs.                    
		submitJobs(jobArray);
	
		return processFlowSubmission;
	}
	
	/**
	 * Writes the flow program code.
	 * @param restSession RestSession.
	 * @param json Job content.
	 * @returns Flow program code.
	 * @throws Exception
	 */
	public String writeFlowCode(RestSession restSession, String json) throws Exception
	{
		//Copy the user preferences into a hashmap.
		Map<String, String> preferences = retrieveCurrentPreferences(restSession);

		//Create the flow model.
		ProcessFlowModel processFlowModel = ProcessFlowModel.createProcessFlowFromJson(json);

		//Create the jobs.
		Job[] jobArray = processFlowModel.createJobs(restSession, preferences);
	
		//Create the process flow.
		createProcessFlow(processFlowModel, jobArray);

		//Write the flow.                    
		FlowWriteService fw = new FlowWriteService(restSession);                    
		return fw.flowWrite(jobArray);                     
	}
	
	/**
	 * Retrieves the current user preferences.
	 * @param restSession RestSession.
	 * @returns Map containing the user preferences.
	 * @throws Exception
	 */
	private Map<String,String> retrieveCurrentPreferences(RestSession restSession) throws Exception
	{
	    RemoteSession rs = restSession.getRemoteSession();
		StorageManager sm = rs.StorageManager;
		Map<String,String> prefs = new HashMap<String,String>();
		// Results preferences are applied after general ones and replace any entries with the same
		// key.
		Map<String,String> prefsGeneral = sm.getPreferences("SWE.optionPreferencesGeneral.key");
		Map<String,String> prefsResults = sm.getPreferences("SWE.optionPreferencesResults.key");
		if (prefsGeneral != null) 
			prefs.putAll(prefsGeneral);
		if (prefsResults != null) 
			prefs.putAll(prefsResults);
		
		return prefs;

	}
	
	/**
	 * Cancels a job.
	 * @param jobID
	 */
	public void cancelJob(String jobID) 
	{
		_logger.debug(String.format("cancel:\t\tJob [%s]", jobID));
	
		try
		{
			Job job = _jobs.get(jobID);
			if (null != job)
			{
				//Save the original submission status.
				SubmissionStatus originalStatus = job.getSubmission().getStatus();
				try
				{
					//Cancel the job.
					job.cancel();
				}
				finally
				{
					//A Queued job needs to be finished to appropriately dequeue,
					//so check the status from before the cancel.
					if (originalStatus == SubmissionStatus.QUEUED)
					{
						// A queued job never reaches execute(), so nothing else would call
						// finished() for it. Running jobs are finished by execute() once
						// job.execute() returns. A repeated call is harmless because finished()
						// does nothing when the id is no longer in _jobs.
						finished(job);
					}
				}
			}
		}
		catch (Throwable t)
		{
			_logger.error("Exception cancelling job: ", t);
		}
	}
	
	/**
	 * Cancels a process flow.
	 * @param pfID
	 */
	public void cancelProcessFlow(String pfID) 
	{
		_logger.debug(String.format("cancel:\t\tProcess Flow [%s]", pfID));
	    
		ProcessFlow pf = _processFlows.get(pfID);
		if (pf == null)
			return;
	    
		// Each job is cancelled on its own; a failure on one is logged in cancelJob and does not
		// stop the others.
		for (String jobID : pf.getJobIDs())
		{
			cancelJob(jobID);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject#getKey()
	 */
	@Override
	public String getKey() 
	{
		return String.format("%s%s", this.getClass().getName(), IID);
	}
	
	/**
	 * Shuts down the thread pool(s). 
	 */
	public static void shutdown()
	{
		// The pool is static, so this stops dispatching and execution for every ExecutionService
		// instance.
		_threadPool.shutdownNow();
		
	}
	
	/**
	 * Executes a job.
	 * @param job
	 */
	void execute(Job job)
	{
		_logger.debug(String.format("execute:\t%s [%s]", job.getSubmission().getLabel(), job.getSubmission().getId()));
	    
		try
		{	
			// Set the remote session.
			Util.setCurrentSession(job.getSubmission().findSession()
					.getRemoteSession());
			
			//Increment the run count.
			_runningCount.incrementAndGet();

			//Execute.
			job.execute();
		}
		catch (Exception e)
		{
			_logger.error(String.format("Exception running job %s [%s]: ",job.getSubmission().getLabel(), job.getSubmission().getId()), e);
		}
		finally
		{
			//Decrement the run count.
			_runningCount.decrementAndGet();
		}

		//Finish the job.
		try
		{
			// finished() runs even when execution threw, so the job is always removed from _jobs
			// and monitored.
			finished(job);
		}
		catch (Exception e)
		{
			_logger.error(String.format("Exception finishing job %s [%s]: ",job.getSubmission().getLabel(), job.getSubmission().getId()), e);
		}
		finally
        {
              // Pool threads are reused, so the security context and current session are cleared
              // before this thread takes other work.
              SecurityContextHolder.clearContext();
              Util.clearCurrentSession();
        }
	}
	
	/**
	 * Monitors job completion.
	 * @param finishedJob
	 */
	void monitor(Job finishedJob)
	{
		//Get the job submission.
		Submission submission = finishedJob.getSubmission();
		
		//Find the job status.
		switch (submission.getStatus())
		{
			case COMPLETED:
			{
				// A job that completes with errors is treated like a failure, and its dependents
				// are cancelled rather than released.
				if (submission.getHasError())
					cancelDependentJobs(finishedJob);
				else
					updateJobNet(finishedJob);
			}
			break;
			case FAILED:
			case CANCELLED:
				cancelDependentJobs(finishedJob);
				break;
			default:
			{
				_logger.error(String.format("Invalid state for completed job [%s]", finishedJob.getSubmission().getStatus()));
				break;
			}
		}
		
		// Dispatch any jobs that are ready.
		dispatcher(finishedJob);
	}
	
	/**
	 * Callback executed when a workspace has been returned to a pool.  Used to
	 * dispatch the next job.
	 */
	public void workspaceReturned()
	{
		// A returned workspace may let a queued job run, so a dispatch pass is scheduled on the
		// pool.
		_threadPool.submit(new DispatcherCallback(null));
	}
	
	/**
	 * Dispatches a job.
	 * @param finishedJob null if newly queued, otherwise executed job
	 */
	void dispatcher(Job finishedJob)
	{
		//Removal list to avoid using iterator involved remove.
        ArrayList<Job> removeList = new ArrayList<Job>();
        
        //Save the current remote session.
        RemoteSession originalSession = Util.getCurrentSession();
        
        //Lock.
        _readyQueueLock.lock();
        try 
        {
            //Loop through the jobs.
            for (int i = 0; i < _readyQueue.size(); i++) 
            {
                //Get the job.
                Job job = _readyQueue.get(i);

                //Get the active job with this name since it may be canceled.
                Job activeJob = _jobs.get(job.getSubmission().getId());
                // Absence from _jobs means the job was cancelled or finished before dispatch, so
                // it is dropped from the ready queue.
                if (null == activeJob)
                {
                    //Job was canceled prior to dispatched skip it.
                    removeList.add(job);
                }
                else
                {
                    //Set the remote session.
                	Util.setCurrentSession(job.getSubmission().findSession().getRemoteSession());
                    
                    //See if job can run.
                    boolean fReady = false;
                    try
                    {
                        // When no workspace is available, the job stays in the ready queue and is
                        // retried on the next dispatch pass, for example after
                        // workspaceReturned().
                        fReady = job.acquireWorkspace();
                    }
                    catch (Exception ex)
                    {
                        //Remove the job from the list.
                        removeList.add(job);
                        
                        //Set the exception message and fail the job.
                        _logger.error("Exception calling IProcessor.canExecute: ", ex);
                        job.getSubmission().setStatus(SubmissionStatus.FAILED);
                        String exceptionMessage = ex.getMessage();
                        if (exceptionMessage == null)
                            exceptionMessage = SASUtils.encodeException(ex);
                        job.getSubmission().setExceptionMessage(exceptionMessage);
                        
                        //Finish the job.
                        finished(job);
                    }
                    
                    //Is the job ready?
                    if (fReady)
                    {
                        //Remove the job from the list.
                        removeList.add(job);
    
                        //Execute the job.
                        _logger.debug(String.format("dispatch:\t%s[%s]", job.getSubmission().getLabel(), job.getSubmission().getId()));
                        // Execution runs on a pool thread so the dispatch loop does not hold the
                        // lock while jobs run.
                        _threadPool.execute(new ExecuteCallback(job));
                        
                        //Send dispatch message.
                        _messageService.send(MessageType.JobDispatched, job.getSubmission(), true);
                    }
                }
            }
        }
        catch (Exception ex) 
        {
            _logger.error("Exception dispatching job: ", ex);
        }
        finally
        {
            //Remove the jobs.
            for (Job j : removeList)
                _readyQueue.remove(j);
            
            //Unlock.
            _readyQueueLock.unlock();
            
            //Restore the session.
            Util.setCurrentSession(originalSession);
        }
	}
	
	/**
	 * Immediately cancels the provided job and sends the cancel notifications.
	 * The running count is not changed here.
	 * @param job Job.
	 */
	private void _internalCancelJob(Job job)
	{
		_logger.debug(String.format("cancel:\t%s [%s]", job.getSubmission().getLabel(), job.getSubmission().getId()));
		
		//Cancel the job.
		job.cancel();
		
		//Send the message for job cancel.
		_messageService.send(MessageType.JobCanceled, job.getSubmission(), true);
		
		//See if the process flow was completed as a result of this cancelation.
		if (null != job.getProcessFlow())
		{
			ProcessFlowSubmission processFlowCompleteSubmission = job
					.getProcessFlow().onJobCanceled(
							job.getSubmission().getId());
			if (null != processFlowCompleteSubmission)
			{
				onProcessFlowCompleted(processFlowCompleteSubmission);
			}
		}
	}
	
	/**
	 * Submits one or more jobs.
	 * @param jobs
	 */
	private void submitJobs(Job[] jobs) throws Exception
	{
		//Add the job to the proper list.
		for (Job job : jobs)
		{
			//Add the job to the collection of all the jobs before a dispatcher can see it.
			_jobs.put(job.getSubmission().getId(), job);

			// Only jobs in the Ready state enter the ready queue. The rest wait by id until
			// updateJobNet moves them.
			if (job.getStatus() == JobState.Ready)
				enqueueReady(job);
			else 
				_waitingQueue.put(job.getSubmission().getId(), job);
			
			//Send the message.
			try
			{
				_messageService.send(MessageType.JobQueued, job.getSubmission(), true);			
			}
			catch (Exception ex)
			{
				_logger.error("Error sending JobQueued event.", ex);
			}
		}
		
		//Execute dispatcher.
		_threadPool.submit(new DispatcherCallback(null));		
	}
	
	/**
	 * Adds a job to the ready queue.
	 * @param job
	 */
	private void enqueueReady(Job job)
	{
		_readyQueueLock.lock();
		try
		{
			_readyQueue.add(job);
		}
		finally
		{
			_readyQueueLock.unlock();
		}		
	}
	
	/**
	 * Finished job processing.
	 * @param job Job.
	 */
	private void finished(Job job) 
	{
	 	// remove() makes this idempotent: only the first caller gets the job back and does the
	 	// completion work.
	 	Job jobRemoved = _jobs.remove(job.getSubmission().getId());
	 	if (null != jobRemoved)
	 	{
	 		//When null is returned the job has already been finished, no need to process further.
	 		Submission submission = job.getSubmission();
	 		_logger.debug(String.format("finish:\t\t%s [%s] %s", submission.getLabel(), submission.getId(), submission.getStatus()));

			//Monitor the job completion.
			_threadPool.submit(new MonitorCallback(job));
				
			//Completed.		 			
	 		try
	 		{
	 			//Send job completed message.
	 			_messageService.send(MessageType.JobCompleted, job.getSubmission(), true);

	 			//Notify process flow of job completion.
			    if (null != job.getProcessFlow())
			    {
			    	ProcessFlowSubmission processFlowCompleteSubmisson = job.getProcessFlow().onJobCompleted(job.getSubmission().getId());
			    	if (null != processFlowCompleteSubmisson)
			    	{
			    		onProcessFlowCompleted(processFlowCompleteSubmisson);
			    	}
			    }
			    
			    //Send the execution status message.
			    ExecutionStatus executionStatus = new ExecutionStatus(job.getSubmission().findSession().getTotalQueuedCount(), 
			    		job.getSubmission().findSession().getTotalRunningCount(),
			    		"");
			    _messageService.send(MessageType.ExecutionStatusUpdate, executionStatus, true);
			}
	 		catch (Exception e) 
	 		{
	 	  		_logger.error("Exception during invoice create/job complete processing: ", e);
			}
	 	}
	}
	
	/**
     * Updates the job net.
     * @param finishedJob
     */
    private void updateJobNet(Job finishedJob)
    {
      	//Loop through the list of dependent jobs.
    	for (String id : finishedJob.getDependentJobs())
		{
			//Find the job in the waiting queue.
    		if (_waitingQueue.containsKey(id))
    		{
    			// The entry can be removed between containsKey and get by another thread, hence
    			// the null check.
    			Job target = _waitingQueue.get(id);
    			if (target != null)
    			{
    				//Decrement the dependency count.
    				target.decrement();
    	        
    				//See if the job is ready.
    				if (target.getStatus() == JobState.Ready)
    				{
    					//Remove the job from the waitingQueue and add it to the readyQueue.
    					_waitingQueue.remove(id);
    					// The id is removed from the waiting queue before the job is enqueued, so
    					// a job is never in both queues at once.
    					enqueueReady(target);
    				}
    			}
			}
		}
    }
    
    /**
	 * Pulls all jobs from the hold queue that are dependent on the targetJob. Also performs the same logic recursively on the dependent
	 * jobs of the targetJob.
	 * @param targetJob
	 */
	private void cancelDependentJobs(Job targetJob)
	{
		//Loop through the list of dependent jobs.
		for (String id : targetJob.getDependentJobs())
		{
			//Remove the job from the list.
    		Job job = _waitingQueue.remove(id);
    		// The job is removed before it is cancelled, so a job reachable through several paths
    		// is cancelled only once. Recursion depth follows the length of the dependency chain.
    		if (job != null)
    		{
    			//Cancel the job
    			_internalCancelJob(job);
    			cancelDependentJobs(job);
			}
		}
	}
	
	/**
	 * Creates a process flow.
	 * @param processFlowModel
	 * @param jobs
	 * @return ProcessFlowSubmission.
	 */
	private ProcessFlowSubmission createProcessFlow(ProcessFlowModel processFlowModel, Job[] jobs)
	{
		//Create the process flow.
		ProcessFlow pf = new ProcessFlow(processFlowModel.getLabel(), processFlowModel.getId(), jobs);
		// Flows are keyed by the submission id so cancelProcessFlow and onProcessFlowCompleted can
		// find them.
		_processFlows.put(pf.getProcessFlowSubmission().getId(), pf);
		
		//Return the process flow submission object.
		return pf.getProcessFlowSubmission();
	}
		
	/**
	 * Deletes the process flow after it has been processed.
	 */
	public void onProcessFlowCompleted(ProcessFlowSubmission processFlowSubmission)
	{
		//Remove the process flow.
		ProcessFlow pf = _processFlows.remove(processFlowSubmission.getId());
		// Only the caller that actually removed the flow sends the completed message, so it is
		// sent at most once per flow.
		if (pf != null)
		{
			//Send the process flow completed message.
			_messageService.send(MessageType.ProcessFlowCompleted, processFlowSubmission, true);
		}
	}
	
	/**
	 * Monitor callback Runnable.  
	 */
	class MonitorCallback implements Runnable
	{
		Job m_FinishedJob;

		public MonitorCallback(Job finishedJob)
		{
			m_FinishedJob = finishedJob;
		}

		@Override
		public void run()
		{
			try
			{
				//Monitor for job results.
				monitor(m_FinishedJob);
			}
			catch (Exception e)
			{
				_logger.error("Exception during monitor: ", e);
			}
		}
	}
	
	/**
	 * DispatcherCallback Runnable
	 */
	class DispatcherCallback implements Runnable
	{
		Job m_FinishedJob;

		public DispatcherCallback(Job finishedJob) 
		{
			m_FinishedJob = finishedJob;
		}

		@Override
		public void run()
		{
			try
			{
				//Execute the dispatcher.
				dispatcher(m_FinishedJob);
			}
			catch (Exception e)
			{
				_logger.error("Exception during dispatcher: ", e);
			}
		}
	}

	/**
	 * ExecuteCallback Runnable.
	 */
	class ExecuteCallback implements Runnable
	{
		Job m_Job;

		public ExecuteCallback(Job job)
		{
			m_Job = job;
		}

		@Override
		public void run()
		{
			//Execute the job.
			execute(m_Job);
		}
	}
}
