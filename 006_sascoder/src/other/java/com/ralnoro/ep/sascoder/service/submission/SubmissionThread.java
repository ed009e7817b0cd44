/*
 * Runs one submission on its own thread, passing the SAS code and the log-streaming flag to either
 * the provider's interactive or its non-interactive execute method, depending on the flag fixed at
 * construction.
 */
package com.ralnoro.ep.sascoder.service.submission;

import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.utilities.Util;

import org.apache.log4j.Logger;

class SubmissionThread extends Thread {
	private static Logger _logger=Logger.getLogger(SubmissionThread.class);
	private boolean interactive;
	private SubmissionProviderIntegrated provider;
	private Submission submission;
	private String sasCode;
	private Boolean streamLog;
	
	SubmissionThread(SubmissionProviderIntegrated provider, boolean interactive, Submission submission, String sasCode, boolean streamLog) {
		super("SubmissionThread");
		this.provider = provider;
		this.interactive = interactive;
		this.submission = submission;
		this.sasCode = sasCode;
		this.streamLog = streamLog;
	}
	
	public void run() {
		
		try { 
			// The submission's remote session is registered through Util before execution and
			// cleared in finally, so it is unset even when execution throws; exceptions are only
			// logged and never reach whoever started the thread.
			Util.setCurrentSession(submission.findSession().getRemoteSession());
			if (interactive) {
				provider.executeInteractiveSubmit(submission, sasCode, streamLog);
			}
			else {
				provider.executeSubmit(submission, sasCode, streamLog);
			}
		} 
		catch (Exception e) {
			_logger.error("Exception executing submit.",e);
		}
		finally {
			Util.clearCurrentSession();
		}
		
	}
}
