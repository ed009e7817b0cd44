/*
 * Declares the operations for code submitted in a session identified by uuid. Synchronous
 * submission returns a Submission and the async, step and flow forms return a String. The many
 * void methods that take the servlet response fetch or reset a session's output, such as the log,
 * results, image, PDF, RTF and data. Batch jobs have their own group: submit with a parameter map,
 * list, cancel by job id, clean up by job name and check assets. Most methods declare a checked
 * Exception, while the create and write methods do not.
 */
package com.ralnoro.ep.sascoder.service.submission;

import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.session.MessageService;

import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SubmissionProvider {
	
	
	public Submission createSubmit(String uuid, HttpServletRequest nativeRequest,
			String code, HttpServletResponse response);

	/**
	 * Like createSubmit but returns a String and takes an explicit async flag.
	 */
	public String createSubmitAsync(String uuid, HttpServletRequest nativeRequest,
			String code, HttpServletResponse response, boolean async);
	
	/**
	 * Returns nothing, so any outcome must be seen through the response or the session.
	 */
	public void augmentSubmitAsync(String uuid, HttpServletRequest nativeRequest,
			String code, HttpServletResponse response);
		
	public String createStepSubmit(String uuid, HttpServletRequest nativeRequest,
			String code, HttpServletResponse response);
	
	
	public String createFlowSubmit(String uuid, HttpServletRequest nativeRequest, 
			String code, HttpServletResponse response);
	
	
	public String writeFlowCode(String uuid, HttpServletRequest nativeRequest, 
			String code, HttpServletResponse response);
	
	
	public Submission closeSubmit(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response);
	
	
	/**
	 * From here on most methods declare Exception, so callers must handle or propagate it.
	 */
	public Submission getSubmission(String uuid, HttpServletRequest nativeRequest,	HttpServletResponse response) throws Exception;
	
	
	public void cancelSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public void cancelStepSubmission(String uuid, HttpServletRequest nativeRequest,	HttpServletResponse response) throws Exception;
	
	
	public void cancelFlow(String uuid, HttpServletRequest nativeRequest,	HttpServletResponse response) throws Exception;
	
	
	public void getImage(String uuid, String img, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public void getCode(String uuid,  HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public void getLog(String uuid,  HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public void getResults(String uuid,  HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public void resetLog(String uuid,  HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public void resetResults(String uuid,  HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;

	
	public void getPDF(String uuid,  HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public void getRTF(String uuid,  HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public void getData(String uuid,  HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public RestSession getSession(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	public RestSession resetSession(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	/**
	 * Batch parameters arrive as a name to Object map rather than as a request body string.
	 */
	public String batchSubmit(String uuid, Map<String, Object> params,HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
	/**
	 * Takes no servlet objects; the showAll flag and the MessageService are the only inputs
	 * besides the session id.
	 */
	public Vector<BatchJob> getBatchSubmissionList(String uuid, boolean showAll,MessageService jobDataObject) throws Exception;
	
	
	/**
	 * Cancellation is keyed by job id alone, without a session uuid.
	 */
	public void cancelBatchSubmission(String jobId,HttpServletRequest nativeRequest,HttpServletResponse response) throws Exception;

	/**
	 * The only method here with neither a request nor a response nor a declared checked exception,
	 * so it can be called outside an HTTP request.
	 */
	public void cleanupStaleBatchAssets(String jobName);
		
	public BatchJob checkBatchJobAssets(String uuid,String jobId,HttpServletRequest nativeRequest,HttpServletResponse response) throws Exception;
}
