/*
 * Runs background submission for HTTP requests. It logs on through the authentication provider to
 * get a session id and builds a batch-job payload from request parameters. It submits that payload
 * through an integrated submission provider and logs out by session id. Callers create a session
 * first and pass its id to executeJob and terminateSession. The session methods report failure as
 * returned text, while executeJob lets submission errors propagate.
 */
package com.ralnoro.ep.sascoder.service.backgroundsubmit;

import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProviderIntegrated;
import com.ralnoro.ep.sascoder.utilities.Negotiation;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.ep.sascoder.utilities.Terms;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.util.SasPasswordEncodingException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Wraps the session and batch submission service calls used for background
 * submission.
 *
 */

public class BackgroundSubmitService {
	/**
	 * Injected by Spring, while authProvider has no annotation and must be set through
	 * setAuthProvider; otherwise logon and logout hit a null reference, which the catch blocks
	 * turn into a returned message.
	 */
	@Autowired
	SasWorkspaceService sasWorkspaceService;
	AuthenticationProvider authProvider;

	/**
	 * Created per service instance rather than injected, and shared by getBatchJobMap and
	 * executeJob.
	 */
	SubmissionProviderIntegrated submissionProviderIntegrated = new SubmissionProviderIntegrated();
	Logger logger = Logger.getLogger(getClass());

	public String createSession(HttpServletRequest backgroundSubmitRequest, LoginRequest loginRequest,
			HttpServletResponse response) {
		// On success the session id is returned instead; on failure the exception text is
		// appended, so a message "bad password" yields "session creation failed. bad password".
		String returnMsg = "session creation failed. ";
		Negotiation n = Negotiation.getNegotiator();
		Terms t = n.mutate();
		// A fresh key from the negotiator is stored as request attribute "key" before logon runs.
		backgroundSubmitRequest.setAttribute("key", t.getKey());
		try {
			Result authResult = authProvider.logon(backgroundSubmitRequest, loginRequest, response);
			return authResult.getRestSession().getId();

		} catch (SasPasswordEncodingException e) {
			logger.debug("Unable to decode password.", e);
			returnMsg += e.getMessage();

		} catch (Exception e) {
			logger.debug("Unable to logon", e);
			returnMsg += e.getMessage();
		}
		return returnMsg;
	}

	public String terminateSession(String uuid, HttpServletRequest backgroundSubmitRequest,
			HttpServletResponse response) {
		// The preset success text is replaced wholesale by the exception message on failure, so
		// the returned string carries no fixed marker of success.
		String returnMsg = "session with id" + uuid + " is terminated.";
		try {
			authProvider.logout(uuid, backgroundSubmitRequest);

		} catch (SasPasswordEncodingException e) {
			logger.debug("Unable to decode password.", e);
			returnMsg = e.getMessage();
		} catch (Exception e) {
			logger.debug("Unable to logout.", e);
			returnMsg = e.getMessage();
		}
		return returnMsg;
	}

	/**
	 * Reads five job parameters from the request and lets the submission provider build a BatchJob
	 * from them. It then copies eight of that job's fields into a map keyed by property name,
	 * including fileType, fileName and fileNameRoot, which the request does not supply.
	 */
	public Map<String, Object> getBatchJobMap(HttpServletRequest nativeRequest, String uuid) {
		String fileURI = nativeRequest.getParameter("fileURI");
		String outputLocation = nativeRequest.getParameter("outputLocation");
		String logFileURI = nativeRequest.getParameter("logFileURI");
		String htmlFileURI = nativeRequest.getParameter("htmlFileURI");
		String outputChoice = nativeRequest.getParameter("outputChoice");
		BatchJob newJob = submissionProviderIntegrated.getBatchJob(uuid, outputLocation, logFileURI, htmlFileURI,
				outputChoice, fileURI);

		Map<String, Object> payload = new HashMap<String, Object>();
		payload.put("fileURI", newJob.getFileURI());
		payload.put("outputLocation", newJob.getOutputLocation());
		payload.put("fileType", newJob.getFileType());
		payload.put("htmlFileURI", newJob.getHtmlFileURI());
		payload.put("logFileURI", newJob.getLogFileURI());
		payload.put("fileName", newJob.getFileName());
		payload.put("outputChoice", newJob.getOutputChoice());
		payload.put("fileNameRoot", newJob.getFileNameRoot());
		return payload;
	}

	public String executeJob(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		/* prepare BatchJob payload map for batch submit */
		Map<String, Object> payload = getBatchJobMap(nativeRequest, uuid);
		// Submission exceptions are not caught here and reach the caller.
		return submissionProviderIntegrated.batchSubmit(uuid, payload, nativeRequest, response);
	}

	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}

	public AuthenticationProvider getAuthProvider() {
		return authProvider;
	}

	public void setAuthProvider(AuthenticationProvider authProvider) {
		this.authProvider = authProvider;
	}
}
