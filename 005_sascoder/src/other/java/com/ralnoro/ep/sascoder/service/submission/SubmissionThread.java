/*
 * Makes one delegate call on its own thread, with the remote session set through Util as this
 * thread's current session for the length of that call. The delegate gets the remote session, REST
 * session, submission, code and async-log flag in that order.
 */
package com.ralnoro.ep.sascoder.service.submission;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.Delegate;
import com.ralnoro.ep.sascoder.utilities.Util;

/**
 * spawn a separate Thread to handle block and async data and log
 */
class SubmissionThread extends Thread {
	Delegate method;
	RemoteSession rs;
	RestSession session;
	Submission submission;
	String sasCode;
	Boolean fAsyncLog;
	
	SubmissionThread(Delegate method, RemoteSession rs, RestSession session,  Submission submission, String sasCode, boolean fAsyncLog){
		super("SubmissionThread");
		this.method=method;
		this.rs=rs;
		this.session=session;
		this.submission=submission;
		this.sasCode=sasCode;	
		this.fAsyncLog=fAsyncLog;
	}
	public void run() 
	{
		try {
			//Set CurrentSession for this thread
			Util.setCurrentSession(rs);
			//call the delegate
			method.invoke(rs, session, submission, sasCode, fAsyncLog);
		
			// Runs only when invoke returns normally; an exception goes straight to the catch
			// below.
			Util.clearCurrentSession();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
