/*
 * Declares the service contract behind code submission. It covers starting submissions
 * (synchronously, asynchronously, as a step or as a flow), closing and cancelling them, and
 * fetching their log, code, results, images, PDF, RTF and data. It also manages the backing
 * session and runs batch jobs. Most operations are keyed by a UUID string and take the servlet
 * request and response. The many getters that return void still take the response, so whatever
 * they produce has to reach the caller through it.
 */
package com.ralnoro.ep.sascoder.service.submission;

import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.session.MessageService;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SubmissionProvider {

	/**
	 * Returns the created Submission object itself, whereas the async, step and flow variants
	 * return only a String.
	 */
	public Submission createSubmit(String sessionUUID, HttpServletRequest request, String name, HttpServletResponse response);

	/**
	 * Takes the same parameters as createSubmit plus the interactive flag, but returns a String
	 * rather than a Submission.
	 */
	public String createSubmitAsync(String sessionUUID, HttpServletRequest request, String name, HttpServletResponse response, boolean interactive);
	
	public void augmentSubmitAsync(String uuid, HttpServletRequest nativeRequest,String step, HttpServletResponse nativeResponse);
	
	public String createStepSubmit(String sessionUUID, HttpServletRequest request, String name, HttpServletResponse response);

	public String createFlowSubmit(String sessionUUID, HttpServletRequest request, String name, HttpServletResponse response);

	public Submission closeSubmit(String submissionUUID, HttpServletRequest request, HttpServletResponse response);

	/**
	 * From here on, the lookup, cancel and fetch methods declare throws Exception, so callers must
	 * handle checked failures.
	 */
	public Submission getSubmission(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void cancelSubmission(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void cancelStepSubmission(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void cancelFlow(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void getImage(String submissionUUID, String imageUUID,HttpServletRequest request,
			HttpServletResponse response) throws Exception;
	
	public void getCode(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void getLog(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void getResults(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void resetLog(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void resetResults(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void getPDF(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void getRTF(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public void getData(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public RestSession getSession(String submissionUUID, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public RestSession resetSession(String submissionUUID, HttpServletRequest request,
			HttpServletResponse nativeResponse) throws Exception;

	/**
	 * batchSubmit is overloaded: this form takes a submission name, while the one below takes a
	 * key-value payload map instead; both return a String.
	 */
	public String batchSubmit(String uuid, String submissionName, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse)
			throws Exception;

	public Vector<BatchJob> getBatchSubmissionList(String uuid, boolean loadJobs, MessageService messageService) throws Exception;

	public String batchSubmit(String uuid, java.util.Map<String, Object> payload, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse)
			throws Exception;

	/**
	 * Unlike getBatchSubmissionList, this one also takes a user id, a cleanup flag and the
	 * RestSession.
	 */
	public Vector<BatchJob> getSavedBatchSubmissionList(String userid, String uuid, boolean doCleanup, MessageService messageService, RestSession session) throws Exception;

	/**
	 * Receives the request body as a separate String parameter rather than reading it from the
	 * request.
	 */
	public String writeFlowCode(String uuid, HttpServletRequest request, String requestBody, HttpServletResponse response);

	public void cancelBatchSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse)
			throws Exception;

	/**
	 * Takes only the batch UUID, needs no request or response and declares no checked exception,
	 * so it can be called outside an HTTP request.
	 */
	public void cleanupStaleBatchAssets(String batchUuid);

	public BatchJob checkBatchJobAssets(String uuid, String batchSubmissionUUId, HttpServletRequest nativeRequest,
			HttpServletResponse nativeResponse) throws Exception;



	
}
