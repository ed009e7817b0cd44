package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.execution.Enums.JobState;
import com.ralnoro.ep.sascoder.rest.representations.ProcessFlowSubmission;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProviderIntegrated;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SimpleThreadFactory;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * The Class FlowWriteService.  This class takes a list of jobs, orders them by their dependencies and
 * collects the code of each job into a single process flow source.
 */
public class FlowWriteService
{
	private Lock _readyQueueLock 					= new ReentrantLock();
	private ArrayList<Job> _readyQueue 				= new ArrayList<Job>();
	private ConcurrentHashMap<String, Job> _waitingQueue 	= new ConcurrentHashMap<String, Job>();

	private ConcurrentHashMap<String, Job> _jobs 			= new ConcurrentHashMap<String, Job>();
	
	private static ExecutorService _threadPool 				= Executors.newCachedThreadPool(new SimpleThreadFactory("ExecutionService"));
	private String fileContent = "";
	private volatile boolean finished = false;
	private final static Logger _logger 		= Logger.getLogger(SubmissionProviderIntegrated.class.getName());
	private boolean includeLabel = true;
	private RestSession session = null;
	
	public FlowWriteService( RestSession session ) {
		this.fileContent = "";
		this.session = session;
	}
	
	public void onProcessFlowWriteCompleted(ProcessFlowSubmission processFlowSubmission)
	{
		this.finished = true;
	}
	
	/**
	 * The Monitor thread callback.
	 */
	class MonitorCallback implements Runnable
	{
		Job m_FinishedJob;
		
		/**
		 * Instantiates a new MonitorCallback
		 * 
		 * @param finishedJob Job that we are going to monitor
		 */
		public MonitorCallback(Job finishedJob)
		{
			m_FinishedJob = finishedJob;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			try
			{
				monitor(m_FinishedJob);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Update job net.
	 * 
	 * Decrement each dependent job that is still waiting and queue those that became ready.
	 * 
	 * @param finishedJob the finished job
	 */
	private void updateJobNet(Job finishedJob)
	{
		for (String id : finishedJob.getDependentJobs())
		{
			if (_waitingQueue.containsKey(id))
			{
				Job target = _waitingQueue.get(id);

				if (target != null)
				{
					target.decrement();

					// A job leaves the waiting map only once its count brings it to Ready, and
					// only then is it queued for dispatch.
					if (target.getStatus() == JobState.Ready && _waitingQueue.remove(id, target))
					{
						enqueueReady(target);
					}
				}
			}
		}
	}

	/**
	 * Monitor a finished job so that other jobs might be executed.
	 * 
	 * @param finishedJob the finished job
	 */
	void monitor(Job finishedJob)
	{
		updateJobNet(finishedJob);
		dispatcher(finishedJob);
	}
	
	private void finished(Job job)
	{
		// Removing the job from _jobs makes completion happen once per id. A second call for the
		// same job finds nothing, so it neither monitors again nor notifies the process flow
		// again.
		Job jobRemoved = _jobs.remove(job.getSubmission().getId());
		
		if (null != jobRemoved)
		{
			// Dependents are released on a pool thread, so this call returns without waiting for
			// the next jobs to be queued.
			_threadPool.submit(new MonitorCallback (job));
			
			// Indicate the job is finished to the PF orchestrator.
			try
			{
				if (null != job.getProcessFlow())
				{
					ProcessFlowSubmission processFlowCompleteSubmisson = job.getProcessFlow().onJobCompleted(job.getSubmission().getId());
					if ( null != processFlowCompleteSubmisson) {
						onProcessFlowWriteCompleted(processFlowCompleteSubmisson);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Synchronized so that appends from concurrent pool threads do not interleave inside
	 * fileContent. Job blocks appear in the order in which they are written.
	 */
	private synchronized void writeJobContent( Job job )
	{
		//Append the submission label to the code block
		Submission sub = job.getSubmission();
		String label = sub.getLabel();
		String labelString = "";
		try{
			labelString = "/* " + NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("LabelColon.fmt") + " */\n";
		}catch(Exception e){
			// Fallback for when the bundle or locale lookup throws. The {0} placeholder is still
			// replaced with the label below.
			labelString = "/* Label: {0} */\n"; //default to English 
		}
		labelString = labelString.replace("{0}", label);
		
		if(includeLabel)
		{
			fileContent += labelString;
		}
		
		fileContent += job.getCode() + "\n\n";
		
	}
	/**
	 * Appends the code of the job to the flow content and then marks the job as finished.
	 * 
	 * @param job Job that needs to be submitted
	 */
	void execute(Job job)
	{
		writeJobContent( job);
		
		try
		{
			finished(job);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The Execution thread callback.
	 */
	class ExecuteCallback implements Runnable
	{
		Job m_Job;
		
		public ExecuteCallback(Job job)
		{
			m_Job = job;
		}

		public void run()
		{
			execute(m_Job);
		}
	}
	
	/**
	 * The job dispatcher.  Every job in the ready queue that is still active is handed to the
	 * thread pool; all handled jobs are removed from the ready queue.
	 * 
	 * @param finishedJob
	 */
	void dispatcher(Job finishedJob)
	{
		// Handled jobs are collected here and removed from _readyQueue after the loop.
		ArrayList<Job> removeList = new ArrayList<Job>(); 
		
		_readyQueueLock.lock();
		
		try
		{
			for (int i = 0; i < _readyQueue.size(); i++)
			{
				Job job = _readyQueue.get(i);
				// A ready job that is missing from _jobs is no longer active, so it is dropped
				// without running.
				Job activeJob = _jobs.get(job.getSubmission().getId());
				
				// Job was canceled... Remove from queue
				if (null == activeJob)
				{
					removeList.add(job);
				}
				else
				{
					removeList.add(job);
					_threadPool.execute(new ExecuteCallback(job));
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Removal happens after the loop so that the index-based iteration never skips
			// entries. It stays under the lock so enqueueReady cannot add entries in between.
			for (Job j : removeList)
			{
				_readyQueue.remove(j);
			}
			
			_readyQueueLock.unlock();
		}
		
		return;
	}

	/**
	 *	The dispatcher thread callback.
	 *
	 */
	class DispatcherCallback implements Runnable 
	{
		Job m_FinishedJob;
		
		public DispatcherCallback(Job finishedJob)
		{
			m_FinishedJob = finishedJob;
		}
		
		public void run()
		{
			try
			{
				dispatcher(m_FinishedJob);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Enqueue ready job queue to be executed.
	 * 
	 * @param job This object will be stored in queue for execution.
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
	 * Handles queueing of the jobs whose code is to be written.  Then returns the generated code.
	 * 
	 * @param jobs
	 * @return content of generated process flow source code
	 * @throws Exception
	 */
	public String flowWrite(Job [] jobs) throws Exception
	{
		// Ready jobs go straight to the ready queue. All others wait, keyed by submission id,
		// until updateJobNet counts their prerequisites down. Every job is also registered in
		// _jobs, which is how the dispatcher tells that it is still active.
		for(Job job : jobs)
		{
			if (job.getStatus() == JobState.Ready)
			{
				enqueueReady(job);
			}
			else
			{
				_waitingQueue.put(job.getSubmission().getId(), job);
			}
			
			_jobs.put(job.getSubmission().getId(), job);
	
		}
		
		//Start the process
		_threadPool.submit( new DispatcherCallback(null) );
		
		// Spins until onProcessFlowWriteCompleted sets the volatile flag or every job has been
		// written and removed from _jobs, so the returned content is whatever has been appended by then.
		while(!this.finished && !_jobs.isEmpty())
		{
			_logger.debug("Writing process flow code. ");
		}
				
		return this.fileContent;
	}
}
