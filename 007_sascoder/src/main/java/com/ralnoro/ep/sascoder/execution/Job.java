/*
 * Wraps one submission's code, priority and log-streaming flag as a unit of work that takes a
 * pooled workspace from the session's default server, runs the code on it and hands it back.
 * acquireWorkspace must return true before execute is called, because execute submits through the
 * workspace it stored. Each added prerequisite raises a hold count that parks the job in Waiting
 * with its submission QUEUED. Each decrement lowers the count, and the job returns to Ready when
 * it reaches zero. Status reads and writes go through one lock so other threads can poll it while
 * execute runs.
 */
package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.execution.Enums.JobState;
import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class Job
{

	private static final Logger _logger = LogManager.getLogger(Job.class);
	
	private Server _server;
	private IOMWorkspace _workspace;
	private boolean _cancelled;
	private IPoolable.Priority _priority;
	
	private Submission _submission;
	private String     _code;
	private boolean    _streamLog;
	private ProcessFlow  _processFlow;
	
	/**
	 * Moves to Waiting when a prerequisite is added, back to Ready when all are released, to
	 * Running in execute, and to Finished after execute or on cancel.
	 */
	private JobState m_Status = JobState.Ready;
	private Lock m_SLock = new ReentrantLock();
	/**
	 * Count of prerequisites not yet released. addPrerequisiteJob raises it and decrement lowers
	 * it.
	 */
	private AtomicInteger _holdCount = new AtomicInteger();
	
	private List<String> _dependentJobs = new ArrayList<String>();
	private List<String> _prequisiteJobs = new ArrayList<String>();
	
	private SecurityContext _securityContext;
	
	public Job(Submission submission, String code, IPoolable.Priority priority, boolean streamLog)
	{
		_submission = submission;
		_code = code;
		_priority = priority;
		_streamLog = streamLog;
		
		// Captures the constructing thread's security context so that acquireWorkspace can do the
		// directory lookup under that same identity from another thread.
		_securityContext = SecurityContextHolder.getContext();
	}
	
	public void setProcessFlow(ProcessFlow processFlow)
	{
		_processFlow = processFlow;
	}
	
	public ProcessFlow getProcessFlow()
	{
		return _processFlow;
	}
	
	public IPoolable.Priority getPriority()
	{
		return _priority;
	}
	
	public boolean acquireWorkspace() throws Exception
	{
		SecurityContext originalSecurityContext = SecurityContextHolder.getContext();
		// The captured context is in place only for the lookup. The finally block puts the
		// caller's context back even when the lookup throws.
		SecurityContextHolder.setContext(_securityContext);
		
		try
		{
			Submission submission = getSubmission();
			RemoteSession rs = submission.findSession().getRemoteSession(); 
			DirectoryService ds = rs.DirectoryService;
			String serverName = ds.getDefaultServerName();
	
			_server = ds.getServer(serverName);
			if (_server == null)
			{
				throw new Exception(String.format("SAS server [%s] was not found", serverName));
			}
			
			_workspace = (IOMWorkspace)_server.getWorkspace(getPriority(), true);

			if(_workspace == null)
			{
				_logger.debug(String.format("resourcewait:\t%s [%s] server [%s]", submission.getLabel(), submission.getId(), _server.Name));
			}
			
			// A null workspace is reported as false, not as an exception, so callers can tell
			// waiting for a resource apart from a missing server.
			return (_workspace != null);
		}
		finally
		{
			SecurityContextHolder.setContext(originalSecurityContext);
		}
	}
	
	public void execute()
	{
		setStatus(JobState.Running);
		try
		{
			try
			{
				// A cancel that lands after acquisition skips the submit. The finally block still
				// returns the workspace.
				if(false == _cancelled)
				{
					_workspace.submit(getSubmission(), getCode(), getStreamLog());
				}
			}
			catch (Exception ex)
			{
				// If it's unexpected, record it in the log. Otherwise, it's due to kill or close workspace, so it's expected.
				if (false == _workspace.getKillRequested() && false == _workspace.getCloseRequested())
				{
					String exceptionMessage = ex.getMessage();
					if(exceptionMessage == null)
					{
						// Used when the exception carries no message, so the submission still
						// records something.
						exceptionMessage = SASUtils.encodeException(ex);
					}
					getSubmission().setExceptionMessage(exceptionMessage);
					getSubmission().setStatus(SubmissionStatus.FAILED);
					_logger.error("Exception submitting code.", ex);
				}
			}
		}
		finally
		{
			// Runs whether the submit succeeded, threw or was skipped, so the workspace goes back
			// to its server in every case.
			setStatus(JobState.Finished);
			if(_workspace != null)
			{
				try
				{
					_server.returnWorkspace(_workspace);
				}
				catch (Exception ex)
				{
					_logger.error("Exception returning workspace: ", ex);
				}
			}
		}
	}
	
	/**
	 * Marks the job Finished and sets the flag first, then acts on the submission status. RUNNING
	 * interrupts the submit on the workspace, INIT or QUEUED sets CANCELLED directly, and any
	 * other status is left as is.
	 */
	void cancel()
	{
		setStatus(JobState.Finished);
		SubmissionStatus status = _submission.getStatus();
		_cancelled = true;

		if(status == SubmissionStatus.RUNNING)
		{
			try
			{
				// A local copy lets the null check and the call use the same reference.
				IOMWorkspace workspace = _workspace;
				if(workspace != null)
				{
					workspace.cancelSubmit();
				}
			}
			catch (Exception ex)
			{
				_logger.error("Exception canceling submit: ", ex);
			}
		}
		else if (status == SubmissionStatus.INIT || status == SubmissionStatus.QUEUED)
		{
			_submission.setStatus(SubmissionStatus.CANCELLED);
		}
	}
	
	public Submission getSubmission()
	{
		return _submission;
	}
	
	public String getCode()
	{
		return _code;
	}
	
	public boolean getStreamLog()
	{
		return _streamLog;
	}
	
	public JobState getStatus()
	{
		m_SLock.lock();
		try
		{
			return m_Status;
		}
		finally
		{
			m_SLock.unlock();
		}
	}
	
	public void setStatus(JobState status)
	{
		m_SLock.lock();
		try
		{
			m_Status = status;
		}
		finally
		{
			m_SLock.unlock();
		}
	}
	
	public void addPrerequisiteJob(String id)
	{
		// Duplicate IDs are ignored so each prerequisite is counted once. For example, adding "a",
		// "b", "a" leaves the hold count at 2.
		if(false == _prequisiteJobs.contains(id))
		{
			_prequisiteJobs.add(id);
			
			increment();
		}
	}
	
	public void addDependentJob(String id)
	{
		if(false == _dependentJobs.contains(id))
		{
			_dependentJobs.add(id);
		}
	}
	
	private void increment()
	{
		// Any positive hold count marks the submission QUEUED. The job is put in Waiting either
		// way.
		if (_holdCount.incrementAndGet() > 0)
		{
			getSubmission().setStatus(SubmissionStatus.QUEUED);
		}
		m_Status = JobState.Waiting;
	}
	
	public void decrement()
	{
		m_SLock.lock();
		try
		{
			// Only a Waiting job may be released; Ready, Running or Finished throws. The lock is
			// reentrant, so getStatus can take it again here.
			if (getStatus() != JobState.Waiting)
				throw new IllegalStateException("Invalid job state for decrement");
			
			// With two prerequisites the count starts at 2. The first decrement leaves 1 and
			// Waiting, and the second reaches 0 and sets Ready.
			if (_holdCount.decrementAndGet() < 1)
			{
				m_Status = JobState.Ready;
			}
		}
		finally
		{
			m_SLock.unlock();
		}
	}

	public List<String> getDependentJobs()
	{
		return _dependentJobs;
	}
}
