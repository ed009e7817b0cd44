/*
 * Exposes the HTTP endpoints under /sasexec for creating, inspecting, cancelling and closing code
 * submissions on a session, and for fetching their code, log, results, images and exported
 * documents. Nearly every handler is a thin wrapper that turns a missing body into an empty string
 * and hands the request and response to the injected SubmissionProvider. The provider either
 * returns an object that Spring serialises, or writes to the response itself. On any exception the
 * handler sets an encoded "Exception" header and status 404. Several resources share one path and
 * differ only by HTTP method. formatCode, batchsubmit and the log icon and CSS handlers do their
 * own work rather than delegating to the provider.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.submission.SubmissionException;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProvider;
import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.sascode.CodeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SubmissionController implements ApplicationContextAware {

	/**
	 * Set by setApplicationContext when Spring initialises this bean; no handler here reads it.
	 */
	ApplicationContext appContext;

	/**
	 * Keyed to the runtime class of the instance; formatCode is the only handler that writes to
	 * it.
	 */
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Field-injected by Spring. Every handler that delegates calls it without a null check, so the
	 * controller depends on the bean being wired.
	 */
	@Autowired
	SubmissionProvider submissionProvider;

	public static final String MEDIATYPE_JSON = "application/json";

	private static final String SUBMISSION_URI   					   = "/sasexec/sessions/{session}/submissions";
	private static final String ASUBMISSION_URI 					   = "/sasexec/sessions/{session}/asyncSubmissions";
	private static final String STEP_SUBMISSION_URI 				   = "/sasexec/sessions/{session}/stepSubmissions";
	private static final String FLOW_SUBMISSION_URI 				   = "/sasexec/sessions/{session}/flowSubmissions";
	private static final String GET_SUBMISSION_URI 					   = "/sasexec/submissions/{uuid}";
	private static final String ADD_SUBMISSION_URI 					   = "/sasexec/submissions/{uuid}/add";
	/**
	 * Same path shape as SUBMISSION_URI, but the placeholder is named uuid and it is mapped to
	 * DELETE, so it does not collide with the POST submit handler.
	 */
	private static final String CANCEL_SUBMISSION_URI   			   = "/sasexec/sessions/{uuid}/submissions";
	/**
	 * These strings are identical to STEP_SUBMISSION_URI and FLOW_SUBMISSION_URI; POST starts a
	 * run and DELETE cancels it.
	 */
	private static final String CANCEL_STEP_SUBMISSION_URI   		   = "/sasexec/sessions/{session}/stepSubmissions";
	private static final String CANCEL_FLOW_SUBMISSION_URI   		   = "/sasexec/sessions/{session}/flowSubmissions";
	private static final String CLOSE_SUBMISSION_URI                   = "/sasexec/submissions/{uuid}/close";
	private static final String GET_IMAGE_URI                 		   = "/sasexec/submissions/{uuid}/images/{image}";
	private static final String GET_CODE_URI                  		   = "/sasexec/submissions/{uuid}/code";
	/**
	 * RESET_LOG_URI and GET_LOG_URI are the same path: DELETE resets the log and GET reads it.
	 * RESET_RESULTS_URI and GET_RESULTS_URI pair up the same way.
	 */
	private static final String RESET_LOG_URI                 		   = "/sasexec/submissions/{uuid}/log";
	/**
	 * The {uuid} segment here is not bound by the icon and CSS handlers, so every submission id
	 * gets the same icon and stylesheet.
	 */
	private static final String LOG_ICON_URL                  		   = "/sasexec/submissions/{uuid}/log.ico";
	private static final String LOG_CSS_URL                   		   = "/sasexec/submissions/{uuid}/log.css";
	private static final String GET_LOG_URI                   		   = "/sasexec/submissions/{uuid}/log";
	private static final String RESET_RESULTS_URI             		   = "/sasexec/submissions/{uuid}/results";
	private static final String GET_RESULTS_URI               		   = "/sasexec/submissions/{uuid}/results";
	private static final String GET_PDF_URI                   		   = "/sasexec/submissions/{uuid}/pdf";
	private static final String GET_DATA_URI                   		   = "/sasexec/submissions/{uuid}/data";
	private static final String GET_RTF_URI                   		   = "/sasexec/submissions/{uuid}/rtf";	
	private static final String GET_SESSION_URI   					   = "/sasexec/submissions/{uuid}/session";
	private static final String RESET_SESSION_URI                      = "/sasexec/submissions/{uuid}/reset";
	private static final String FORMAT_CODE_URI                  	   = "/sasexec/submissions/{uuid}/formatcode";
	private static final String BATCH_SUBMIT_URI					   = "/sasexec/sessions/{session}/batchsubmit";
	private static final String GET_BATCH_SUBMISSION_LIST			   = "/sasexec/sessions/{session}/batchlist";	
	/**
	 * Batch cancel and check hang off the session path but name their placeholder uuid; both
	 * handlers bind it as "uuid".
	 */
	private static final String CANCEL_BATCH_SUBMISSION_URI			   = "/sasexec/sessions/{uuid}/submissions/batch";
	private static final String BATCH_CHECK_URI						   = "/sasexec/sessions/{uuid}/submissions/batchcheck";				

	/**
	 * Returns the Submission built by the provider as the response body. On failure it returns
	 * null, so the client sees status 404 and the "Exception" header instead.
	 */
	@RequestMapping(value = SUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	Submission submit(@PathVariable("session") String uuid,
			@RequestBody(required = false) String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			// The body is optional. A POST with no body reaches the provider as "" rather than
			// null, so the provider never sees a null body.
			if( null == requestBody ){
				requestBody = "";
			} 
			return submissionProvider.createSubmit(uuid, nativeRequest, requestBody, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return null;
	}
	
	/**
	 * Same flow as submit, but the provider's createSubmitAsync receives a trailing true and its
	 * String result is the body.
	 */
	@RequestMapping(value = ASUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	String asyncSubmit(@PathVariable("session") String uuid,
			@RequestBody(required = false) String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			if( null == requestBody ){
				requestBody = "";
			}
			return submissionProvider.createSubmitAsync(uuid, nativeRequest, requestBody, response, true);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return null;
	}
	
	
	/**
	 * Unlike submit, this handler declares no throws clause; the catch block absorbs every
	 * Exception from the provider.
	 */
	@RequestMapping(value = STEP_SUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	String stepSubmit(@PathVariable("session") String uuid,
			@RequestBody(required = false) String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response)  {

		try {
			if( null == requestBody ) {
				requestBody = "";
			}
			return submissionProvider.createStepSubmit(uuid, nativeRequest, requestBody, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return null;
	}

	/**
	 * Mirrors stepSubmit, delegating to createFlowSubmit.
	 */
	@RequestMapping(value = FLOW_SUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	String flowSubmit(@PathVariable("session") String uuid,
			@RequestBody(required = false) String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) {

		try {
			if( null == requestBody ) {
				requestBody = "";
			}
			return submissionProvider.createFlowSubmit(uuid, nativeRequest, requestBody, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return null;
	}

	/**
	 * Reads a submission by its own uuid rather than by session. A provider failure becomes 404
	 * with a null body.
	 */
	@RequestMapping(value = GET_SUBMISSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	Submission getSubmission(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			return submissionProvider.getSubmission(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return null;
	} 

	/**
	 * Adds more body text to an existing submission through augmentSubmitAsync. The method is
	 * void, so any response body comes from the provider writing to the response.
	 */
	@RequestMapping(value = ADD_SUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	void addSubmission(@PathVariable("uuid") String uuid,
			@RequestBody(required = false) String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			if( null == requestBody ){
				requestBody = "";
			}
			submissionProvider.augmentSubmitAsync(uuid, nativeRequest, requestBody, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		
	}

	/**
	 * DELETE on the session's submissions path. The path segment is passed on as the uuid
	 * argument.
	 */
	@RequestMapping(value = CANCEL_SUBMISSION_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void cancelSubmission(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {
		try {
			submissionProvider.cancelSubmission(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@RequestMapping(value = CANCEL_STEP_SUBMISSION_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void cancelStepSubmission(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {
		try {
			submissionProvider.cancelStepSubmission(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	@RequestMapping(value = CANCEL_FLOW_SUBMISSION_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void cancelFlow(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {
		try {
			submissionProvider.cancelFlow(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}


	/**
	 * Closing is mapped to GET, not DELETE, so a plain link or fetch triggers it.
	 */
	@RequestMapping(value = CLOSE_SUBMISSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	void closeSubmission(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			submissionProvider.closeSubmit(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		
	} 

	/**
	 * Both the submission uuid and the image name come from the path and go to the provider
	 * unchanged. The provider streams the image.
	 */
	@RequestMapping(value = GET_IMAGE_URI, method = RequestMethod.GET) 
	public @ResponseBody
	void getImage(@PathVariable("uuid") String uuid,
			@PathVariable("image") String image,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {
		
		try {
			submissionProvider.getImage(uuid, image, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
	}
	
	/**
	 * The provider writes the submission's code to the response directly.
	 */
	@RequestMapping(value = GET_CODE_URI, method = RequestMethod.GET) 
	public @ResponseBody
	void getCode(@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {


		try {
			submissionProvider.getCode(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
	} 

	/**
	 * Pairs with getLog on the same path. DELETE clears the log, GET reads it.
	 */
	@RequestMapping(value = RESET_LOG_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void resetLog(@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			submissionProvider.resetLog(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		} 

		
	}

	/**
	 * Resolves the icon against the web application's real path. If getRealPath yields null, or
	 * the file is absent, the exception is caught and the client gets 404.
	 */
	@RequestMapping(value = LOG_ICON_URL, method = RequestMethod.GET)
	public @ResponseBody
	void showLogIcon(
			HttpServletRequest nativeRequest, HttpServletResponse response)  {

		try {
			File logIcon = new File(nativeRequest.getSession().getServletContext().getRealPath("/resources/log.ico")); 
			// The content type must be set before copying, because once bytes are written the
			// headers are committed.
			response.setContentType("image/x-icon");				
			FileUtilities.copyStream(new FileInputStream(logIcon), response.getOutputStream());
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
	} 

	
	/**
	 * Returns a fixed style block that colours log lines by kind: errors red, warnings green,
	 * notes blue, source and messages black. It is sent as text/plain, not text/css.
	 */
	@RequestMapping(value = LOG_CSS_URL, method = RequestMethod.GET)
	public @ResponseBody
	String emitLogCSS(
			HttpServletRequest nativeRequest, HttpServletResponse response)  {

		try {
			response.setContentType("text/plain;charset=utf-8");
			String css = "<style>\n" + 
					".sasError{color:red}\n" + 
					".sasMessage{color:#000}\n" + 
					".sasWarning{color:#008000}\n" + 
					".sasSource{color:#000}\n" + 
					".sasNote{color:#00f}\n" + 
					"</style>";
			return css;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		// Reached only if setting the content type throws. An empty string is then returned with
		// the 404 status.
		return "";
	} 

	
	/**
	 * The provider writes the log to the response. Errors follow the usual header and 404 path.
	 */
	@RequestMapping(value = GET_LOG_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getLog(@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			submissionProvider.getLog(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * DELETE counterpart to getResults on the same path.
	 */
	@RequestMapping(value = RESET_RESULTS_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void resetResults(@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			submissionProvider.resetResults(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * The provider writes the results to the response.
	 */
	@RequestMapping(value = GET_RESULTS_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getResults(@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			submissionProvider.getResults(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
	}

	 

	/**
	 * Like the RTF and data handlers, this hands the response to the provider, which chooses the
	 * content type and writes the bytes.
	 */
	@RequestMapping(value = GET_PDF_URI, method = RequestMethod.GET) 
	public @ResponseBody
	void getPDF(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		
		try {
			submissionProvider.getPDF(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * The provider streams the submission's data to the response.
	 */
	@RequestMapping(value = GET_DATA_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getData(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

	
		try {
			submissionProvider.getData(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}		
		
	}

	/**
	 * The provider streams the submission's RTF output to the response.
	 */
	@RequestMapping(value = GET_RTF_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getRTF(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {
	
		try {
			submissionProvider.getRTF(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}		

			
	}
	
	/**
	 * Looks up the session that owns the submission uuid. The RestSession is serialised as the
	 * body.
	 */
	@RequestMapping(value = GET_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	RestSession getSession(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		try {
			return submissionProvider.getSession(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return null;
	}
	
	/**
	 * Resetting is mapped to GET and returns the RestSession after the reset.
	 */
	@RequestMapping(value = RESET_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	RestSession resetSession(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		
		try {
			return submissionProvider.resetSession(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return null;

	}
	
	/**
	 * Reads the request body as code, formats it with CodeFormatter using the session's locale,
	 * and writes the result back as UTF-8. Any formatter warning goes in a "Warning" header.
	 */
	@RequestMapping(value = FORMAT_CODE_URI, method = RequestMethod.POST)
	public @ResponseBody
	void formatCode(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// This lookup runs outside the try, so an exception thrown here escapes to Spring. A null
		// session only fails later at lookupLocale, inside the try, and becomes a logged 404.
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		
		try {
			Reader reader = null;
			try {
				// Falls back to UTF-8 when the client declares no charset, for example a
				// Content-Type of text/plain with no charset parameter.
				String requestEncoding = "UTF-8";
				if( null != nativeRequest.getCharacterEncoding() ){
					requestEncoding = nativeRequest.getCharacterEncoding();
				}
				reader = new InputStreamReader(nativeRequest.getInputStream(),requestEncoding);
				
				Writer writer = null;
				try {
					// The encoding is set before getOutputStream is used, and the writer below
					// also encodes in utf-8, so the bytes and the declared charset agree.
					response.setCharacterEncoding("utf-8");
					// Format into a buffer first, then copy it to the response
					StringWriter sw = new StringWriter();
					CodeFormatter formatter = new CodeFormatter(reader, sw, session.lookupLocale());
					// format returns warning text, or null or empty when there is nothing to
					// report. Only non-empty text produces a header.
					String warning = formatter.format();
					if( null != warning && warning.length() > 0 ){
						// This header is set before the body is written, while the response is
						// not yet committed.
						response.setHeader("Warning", SASUtils.encodeURI(warning));
					}
					// The formatted text is written only after formatting succeeded. A formatter
					// exception therefore leaves the body empty, and the 404 status can still be
					// set.
					writer = new OutputStreamWriter(response.getOutputStream(),"utf-8"); 
					writer.write(sw.toString());
					
				} finally {
					// Closing the OutputStreamWriter flushes its buffer to the response. The outer
					// finally then closes the reader even if writing failed.
					if( null != writer ) {
						writer.close();
					}
				}
			} finally {
				if (null != reader) {
					reader.close();
				}
			}

		} catch (Exception e) {
			// The only handler that logs the failure as well as reporting it in the header.
			logger.error("Unable to format code.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);			
		}

		
	}
	
	/**
	 * Only SubmissionException is caught here. Any other exception propagates out of the method to
	 * Spring's error handling, with no "Exception" header.
	 */
	@RequestMapping(value = BATCH_SUBMIT_URI, method = RequestMethod.POST)
	public @ResponseBody
	String batchsubmit(@PathVariable("session") String uuid,
			@RequestBody(required = false) String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {

		try {
			if( null == requestBody ){
				requestBody = "";
			} 
			return submissionProvider.batchSubmit(uuid, requestBody, nativeRequest, response);
		} catch (SubmissionException e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			// 498 marks a controlled submission error; the batch submission
			// UUID is still returned in the body
			response.setStatus(498);
			// The exception carries the batch submission UUID, so a client that gets 498 can still
			// track the job that was created.
			return e.getBatchSubmissionUUID();
		}
	}
	
	/**
	 * Called once by Spring as part of ApplicationContextAware; it just stores the reference.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appContext = applicationContext; 
		
	} 

	/**
	 * Walks from the session id to its user id and its remote session's MessageService, then asks
	 * the provider for that user's batch jobs. A null anywhere in the chain throws inside the try
	 * and becomes 404.
	 */
	@RequestMapping(value = GET_BATCH_SUBMISSION_LIST, method = RequestMethod.GET)
	public @ResponseBody
	Object getBatchSubmissions(@PathVariable("session") String uuid,  HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		try {
			SessionManager sessionManager = SessionManager.getSessionManager();
			
			RestSession session = sessionManager.getSession(uuid);
			String userid = session.getSasSysUserId();
			RemoteSession remoteSession = session.getRemoteSession();
			// MessageService is read as a public field of RemoteSession, not through a getter.
			MessageService messageService = remoteSession.MessageService;
			// The list is keyed by the session's system user id, not the session id. The true flag
			// is passed as given, and the Vector is serialised as the body.
			Vector<BatchJob> batch_jobs = submissionProvider.getBatchSubmissionList(userid, true, messageService);
			return batch_jobs;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return null;
	}
	
	/**
	 * The provider resolves and cancels the batch job named by the path id.
	 */
	@RequestMapping(value = CANCEL_BATCH_SUBMISSION_URI, method = RequestMethod.DELETE)
	@ResponseBody
	void cancelBatchSubmission(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {
		try {
			submissionProvider.cancelBatchSubmission(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	/**
	 * Returns the BatchJob the provider builds from the id and body. The body becomes "" when
	 * absent, and errors give a null body with 404.
	 */
	@RequestMapping(value = BATCH_CHECK_URI, method = RequestMethod.POST)
	@ResponseBody
	BatchJob checkBatchJobAssets(@PathVariable("uuid") String uuid, @RequestBody(required = false) String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response)
					throws Exception {
		try {
			if( null == requestBody ){
				requestBody = "";
			} 
			return submissionProvider.checkBatchJobAssets(uuid, requestBody, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return null;
	}
}
