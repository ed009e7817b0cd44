/*
 * Handles background SAS submission. createSession logs on through the authentication provider and
 * returns the new REST session id. executeJob turns request parameters into a batch-job payload
 * and hands it to the integrated submission provider, and terminateSession logs a session out.
 * authProvider has no injection annotation, so it must be set through its setter before either
 * session method runs; the workspace service is autowired. The two session methods never throw:
 * failures come back as message strings where a result would be.
 */
package com.ralnoro.ep.sascoder.service.backgroundsubmit;

import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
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

public class BackgroundSubmitService {

	@Autowired
	SasWorkspaceService sasWorkspaceService;

	AuthenticationProvider authProvider;

	/**
	 * Created directly rather than injected, so each service instance owns its own submission
	 * provider.
	 */
	SubmissionProviderIntegrated submissionProviderIntegrated = new SubmissionProviderIntegrated();

  Logger logger = Logger.getLogger(getClass());

	public String createSession(HttpServletRequest backgroundSubmitRequest, HttpServletResponse response) {
		String returnMsg = "session creation failed. ";
		// A fresh key from the negotiator is stored on the request as attribute "key" before
		// logon, so the provider sees it on the same request object.
		Negotiation n = Negotiation.getNegotiator();
		Terms t = n.mutate();
		backgroundSubmitRequest.setAttribute("key", t.getKey());

		Result authResult;
		try {
			authResult = authProvider.logon(backgroundSubmitRequest, response);
			// The id and the failure text are both plain strings, so a caller can tell them apart
			// only by content.
			return authResult.getRestSession().getId();
		} catch (SasPasswordEncodingException e) {
			e.printStackTrace();
			// Both catch branches append the exception message, giving text like "session creation
			// failed. " followed by the message.
			returnMsg += e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			returnMsg += e.getMessage();
		}
		return returnMsg;
	}

	public String terminateSession (String uuid, HttpServletRequest backgroundSubmitRequest,HttpServletResponse response) {
		// The success text is built before logout runs and is replaced outright on failure, so an
		// exception with no message makes this return null.
		String returnMsg = "session with id" + uuid + " is terminated.";
		try {
			authProvider.logout(uuid, backgroundSubmitRequest);
		} catch (SasPasswordEncodingException e) {
			e.printStackTrace();
			returnMsg = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			returnMsg = e.getMessage();
		}
		return returnMsg;
	}

	/**
	 * Each of the five parameters is null when absent; the map copies eight BatchJob fields,
	 * including file type, file name and name root, none of which are read from the request here.
	 */
	public Map<String, Object> getBatchJobMap (HttpServletRequest nativeRequest, String uuid) {
		String fileURI = nativeRequest.getParameter("fileURI");
		String outputLocation = nativeRequest.getParameter("outputLocation");
		String logFileURI = nativeRequest.getParameter("logFileURI");
		String htmlFileURI = nativeRequest.getParameter("htmlFileURI");
		String outputChoice = nativeRequest.getParameter("outputChoice");

		// getBatchJob takes fileURI as its last argument, not in the order the parameters were
		// read.
		BatchJob newJob = submissionProviderIntegrated.getBatchJob(uuid, outputLocation,
				logFileURI, htmlFileURI, outputChoice, fileURI);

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

	public String executeJob(String uuid, HttpServletRequest nativeRequest,HttpServletResponse response) throws Exception {
		Map<String, Object> payload = getBatchJobMap(nativeRequest, uuid);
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
