/*
 * Groups jobs into one flow, builds a ProcessFlowSubmission over their submissions and counts how
 * many are still unfinished. Each job is reported once through onJobCompleted or onJobCanceled.
 * Removing it from the unfinished map turns repeated or unknown IDs into no-ops. The report that
 * takes the count to zero stamps the end time, final status and elapsed time, and returns the flow
 * submission; every earlier report returns null.
 */
package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.rest.representations.ProcessFlowSubmission;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessFlow
{

	private static final Logger _logger = LogManager.getLogger(ProcessFlow.class.getName());
	
	private ProcessFlowSubmission _processFlowSubmission;
	private Date m_Start;
	private Date m_End;
	private AtomicInteger m_Remaining;
	/**
	 * Every job keyed by submission ID, kept for the life of the flow. m_UnfinishedJobs shrinks as
	 * jobs report in.
	 */
	private ConcurrentHashMap<String, Job> m_Jobs = new ConcurrentHashMap<String, Job>();
	private ConcurrentHashMap<String, Job> m_UnfinishedJobs = new ConcurrentHashMap<String, Job>(); 
	private volatile boolean m_Canceled;

	public ProcessFlow(String name, String clientData, Job[] jobs)
	{
		Submission[] submissions = new Submission[jobs.length];
		for (int i = 0; i < jobs.length; i++)
		{
			submissions[i] = jobs[i].getSubmission();
		}
		_processFlowSubmission = new ProcessFlowSubmission(name, clientData, submissions);

		m_Remaining = new AtomicInteger(jobs.length);
		
		m_Start = new Date();

		for(Job job : jobs)
		{
			m_Jobs.put(job.getSubmission().getId(), job);
			m_UnfinishedJobs.put(job.getSubmission().getId(), job);
			// Gives each job a link back to this flow.
			job.setProcessFlow(this);
		}
		
		_logger.debug(String.format("start:\t\t%s [%s]", getProcessFlowSubmission().getLabel(), getProcessFlowSubmission().getId()));

	}

	public String[] getJobIDs()
	{
		return m_Jobs.keySet().toArray(new String[0]);
	}

	public long getElapsed()
	{
		// Stays 0 until onFinished has set the end time.
		if (m_End != null && m_Start != null)
		{
			return (m_End.getTime() - m_Start.getTime());
		}
		else
		{
			return 0;
		}
	}

	public ProcessFlowSubmission getProcessFlowSubmission()
	{
		return _processFlowSubmission;
	}

	public ProcessFlowSubmission onJobCompleted(String submissionId)
	{
		ProcessFlowSubmission processFlowSubmission = null;
		// ConcurrentHashMap.remove yields the job to only one caller per ID, so a job is counted
		// once even under concurrent reports. With three jobs, only the third distinct report
		// returns the flow submission.
		Job completedJob = m_UnfinishedJobs.remove(submissionId);
		if(null != completedJob)
		{
			if(m_Remaining.decrementAndGet() == 0)
			{
				// m_Canceled is volatile, so a cancel reported on another thread is seen here.
				onFinished(m_Canceled ? SubmissionStatus.CANCELLED : SubmissionStatus.COMPLETED);
				processFlowSubmission = _processFlowSubmission;
			}
		}
		
		return processFlowSubmission;
	}

	/**
	 * Same counting as onJobCompleted. A flow with a cancelled job ends CANCELLED, whichever job is
	 * reported last.
	 */
	public ProcessFlowSubmission onJobCanceled(String submissionId)
	{
		ProcessFlowSubmission processFlowSubmission = null;
		Job completedJob = m_UnfinishedJobs.remove(submissionId);
		
		if(null != completedJob)
		{
			// Set before the decrement, so a completion that finishes the flow later still ends it
			// CANCELLED.
			m_Canceled = true;
			if(m_Remaining.decrementAndGet() == 0)
			{
				onFinished(SubmissionStatus.CANCELLED);
				processFlowSubmission = _processFlowSubmission;
			}
		}
		return processFlowSubmission;
	}

	private void onFinished(SubmissionStatus status)
	{
		_logger.debug(String.format("finish:\t\t%s[%s]", getProcessFlowSubmission().getLabel(), getProcessFlowSubmission().getId()));

		m_End = new Date();
		// Elapsed is computed after m_End is set, so it is the full start-to-finish span.
		_processFlowSubmission.setStatus(status);
		_processFlowSubmission.setElapsed(getElapsed());
	}
}
