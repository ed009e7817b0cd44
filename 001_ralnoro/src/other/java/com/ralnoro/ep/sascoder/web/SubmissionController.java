/*
 * Maps REST endpoints that submit code to a session, check or cancel work, and fetch a
 * submission's outputs: log, results, images, code, PDF, RTF and data. It also handles batch jobs.
 * Most handlers pass the path id, the raw request and the response to the injected
 * SubmissionProvider, which either returns an object that Spring serializes or writes to the
 * response itself. Paths under /sessions carry a session id, and most paths under /submissions
 * carry a submission id. Several handlers catch exceptions and report them as an "Exception"
 * header holding SASUtils-encoded text, with status 404, or 498 for a SubmissionException from
 * batch submit. formatCode and getBatchSubmissions look up the session directly through the
 * SessionManager singleton.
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
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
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
	ApplicationContext appContext;

	Logger logger = Logger.getLogger(this.getClass());

	@Autowired
	SubmissionProvider submissionProvider;

	public static final String MEDIATYPE_JSON = "application/json";

	private static final String SUBMISSION_URI = "/sasexec/sessions/{session}/submissions";
	private static final String ASUBMISSION_URI = "/sasexec/sessions/{session}/asyncSubmissions";
	private static final String STEP_SUBMISSION_URI = "/sasexec/sessions/{session}/stepSubmissions";
	private static final String FLOW_SUBMISSION_URI = "/sasexec/sessions/{session}/flowSubmissions";
	private static final String WRITE_FLOW_CODE_URI = "/sasexec/sessions/{session}/writeFlowCode";
	private static final String GET_SUBMISSION_URI = "/sasexec/submissions/{uuid}";
	private static final String ADD_SUBMISSION_URI = "/sasexec/submissions/{uuid}/add";
	/**
	 * This is the same path as SUBMISSION_URI, and only the HTTP method tells them apart: DELETE
	 * cancels, POST submits. The variable is named {uuid} here, but it still holds a session id.
	 */
	private static final String CANCEL_SUBMISSION_URI = "/sasexec/sessions/{uuid}/submissions";
	/**
	 * These reuse the step and flow submission paths. DELETE cancels, while POST, mapped above,
	 * submits.
	 */
	private static final String CANCEL_STEP_SUBMISSION_URI = "/sasexec/sessions/{session}/stepSubmissions";
	private static final String CANCEL_FLOW_SUBMISSION_URI = "/sasexec/sessions/{session}/flowSubmissions";
	private static final String CLOSE_SUBMISSION_URI = "/sasexec/submissions/{uuid}/close";
	private static final String GET_IMAGE_URI = "/sasexec/submissions/{uuid}/images/{image}";
	private static final String GET_CODE_URI = "/sasexec/submissions/{uuid}/code";
	/**
	 * The log path and the results path each serve two handlers: DELETE resets and GET reads.
	 */
	private static final String RESET_LOG_URI = "/sasexec/submissions/{uuid}/log";
	/**
	 * These two sit under a submission path, but their handlers do not bind {uuid}, so every id
	 * gets the same icon and stylesheet.
	 */
	private static final String LOG_ICON_URL = "/sasexec/submissions/{uuid}/log.ico";
	private static final String LOG_CSS_URL = "/sasexec/submissions/{uuid}/log.css";
	private static final String GET_LOG_URI = "/sasexec/submissions/{uuid}/log";
	private static final String RESET_RESULTS_URI = "/sasexec/submissions/{uuid}/results";
	private static final String GET_RESULTS_URI = "/sasexec/submissions/{uuid}/results";
	private static final String GET_PDF_URI = "/sasexec/submissions/{uuid}/pdf";
	private static final String GET_DATA_URI = "/sasexec/submissions/{uuid}/data";
	private static final String GET_RTF_URI = "/sasexec/submissions/{uuid}/rtf";
	private static final String GET_SESSION_URI = "/sasexec/submissions/{uuid}/session";
	private static final String RESET_SESSION_URI = "/sasexec/submissions/{uuid}/reset";
	private static final String FORMAT_CODE_URI = "/sasexec/submissions/{uuid}/formatcode";

	private static final String BATCH_SUBMIT_URI = "/sasexec/sessions/{session}/batchsubmit";
	private static final String GET_BATCH_SUBMISSION_LIST = "/sasexec/sessions/{session}/batchlist";
	/**
	 * Although the variable is named {uuid}, it sits under /sessions, like the cancel URI above.
	 */
	private static final String CANCEL_BATCH_SUBMISSION_URI = "/sasexec/sessions/{uuid}/submissions/batch";
	private static final String BATCH_CHECK_URI = "/sasexec/sessions/{uuid}/submissions/batchcheck";

	@RequestMapping(value = SubmissionController.SUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	Submission submit(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		// The returned Submission is written as the JSON body. Because @RequestBody has already
		// consumed the input stream, the provider receives the text as requestBody.
		return submissionProvider.createSubmit(uuid, nativeRequest,
				requestBody, response);
	}

	@RequestMapping(value = SubmissionController.ASUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	String asyncSubmit(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		// Unlike submit, this returns a plain String, which Spring writes as the body as is rather
		// than mapping it to JSON.
		return submissionProvider.createSubmitAsync(uuid, nativeRequest,
				requestBody, response, true);
	}

	@RequestMapping(value = SubmissionController.STEP_SUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	String stepSubmit(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) {

		return submissionProvider.createStepSubmit(uuid, nativeRequest,
				requestBody, response);
	}

	@RequestMapping(value = SubmissionController.FLOW_SUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	String flowSubmit(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) {

		return submissionProvider.createFlowSubmit(uuid, nativeRequest,
				requestBody, response);
	}

	/**
	 * The produces attribute makes Spring write the returned code as UTF-8 text, not in the String
	 * converter's default ISO-8859-1 charset.
	 */
	@RequestMapping(value = SubmissionController.WRITE_FLOW_CODE_URI, method = RequestMethod.POST, produces = "text/plain;charset=utf-8")
	public @ResponseBody
	String writeFlowCode(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) {

		return submissionProvider.writeFlowCode(uuid, nativeRequest,
				requestBody, response);
	}

	@RequestMapping(value = SubmissionController.GET_SUBMISSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	Submission getSubmission(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		return submissionProvider.getSubmission(uuid, nativeRequest, response);
	}

	@RequestMapping(value = SubmissionController.ADD_SUBMISSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	void addSubmission(@PathVariable("uuid") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		// The method returns void, so Spring writes nothing itself. Any body or status comes from
		// what the provider writes to the response.
		submissionProvider
				.augmentSubmitAsync(uuid, nativeRequest, requestBody, response);
	}

	// This method will cancel the task on the SAS Server. To reset the state so
	// that the SASCoder may be reused, make sure to call this method as well
	// as the closeSubmission URI below.
	@RequestMapping(value = SubmissionController.CANCEL_SUBMISSION_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void cancelSubmission(@PathVariable("uuid") String uuid, //session UUID
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		submissionProvider.cancelSubmission(uuid, nativeRequest, response);
	}

	@RequestMapping(value = SubmissionController.CANCEL_STEP_SUBMISSION_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void cancelStepSubmission(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		// The session id arrives through {session}. This handler and cancelFlow differ only in the
		// provider call they make.
		submissionProvider.cancelStepSubmission(uuid, nativeRequest, response);
	}

	@RequestMapping(value = SubmissionController.CANCEL_FLOW_SUBMISSION_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void cancelFlow(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		submissionProvider.cancelFlow(uuid, nativeRequest, response);
	}

	// This method will only cancel the current state of the SASCoder and allow
	// it to be reused. Before calling this method, make sure that you have
	// canceled the session (above). Use both to make sure you canceled off the
	// SAS Server and return the state of the SASCoder so that it may be reused.
	@RequestMapping(value = SubmissionController.CLOSE_SUBMISSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	void closeSubmission(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		submissionProvider.closeSubmit(uuid, nativeRequest, response);
	}

	// The image will be returned to the response using this method.
	// You don't want to use the requestBody (as above) in this case,
	// as the image is some binary format and it will not be captured
	// in the requestBody properly.

	@RequestMapping(value = SubmissionController.GET_IMAGE_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getImage(@PathVariable("uuid") String uuid,
			@PathVariable("image") String image, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		// The image name comes straight from the last path segment. The provider streams the
		// binary data to the response, so no body conversion takes place here.
		submissionProvider.getImage(uuid, image, nativeRequest, response);
	}

	@RequestMapping(value = SubmissionController.GET_CODE_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getCode(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		submissionProvider.getCode(uuid, nativeRequest, response);
	}

	@RequestMapping(value = SubmissionController.RESET_LOG_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void resetLog(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		// Any exception from the provider stops here and becomes an encoded "Exception" header
		// with status 404, so the client never sees a server error for a failed reset.
		try {
			submissionProvider.resetLog(uuid, nativeRequest, response);
		} catch (Exception e) {
			response.setHeader("Exception",
					SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@RequestMapping(value = SubmissionController.LOG_ICON_URL, method = RequestMethod.GET)
	public @ResponseBody void showLogIcon(HttpServletRequest nativeRequest,
		HttpServletResponse response){
		try {
			// The path is resolved against the web application root. getRealPath can return null
			// when the application is not unpacked, and new File(null) then throws a
			// NullPointerException, which the catch turns into a 404.
			File f = new File(nativeRequest.getSession().getServletContext().getRealPath("./resources/log.ico"));
			
			// The content type must be set before copying, because the copy writes body bytes and
			// can commit the response.
			response.setContentType(("image/x-icon"));
			
			FileUtilities.copyStream(new FileInputStream(f), response.getOutputStream());
			
		} catch (Exception e){
			response.setHeader("Exception",
					SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@RequestMapping(value = SubmissionController.LOG_CSS_URL, method = RequestMethod.GET)
	public @ResponseBody String emitLogCSS(HttpServletRequest nativeRequest,
			HttpServletResponse response){
		try {
			
			response.setContentType(("text/plain;charset=utf-8"));
			
			// The rules are wrapped in a <style> element so the returned text can be placed
			// directly into an HTML page. Each class gives one kind of SAS log line its colour.
			String css = "<style>\n" + 
			".sasError{color:red}\n" +
			".sasMessage{color:#000}\n" + 
			".sasWarning{color:#008000}\n" +
			".sasSource{color:#000}\n" +
			".sasNote{color:#00f}\n" +
			"</style>";
			
			return css;
			
		} catch (Exception e){
			response.setHeader("Exception",
					SASUtils.encodeException(e));
			response.setStatus(404);
			// On failure the body is an empty string, and the 404 status and header carry the
			// error.
			return "";
		}
	}

	@RequestMapping(value = SubmissionController.GET_LOG_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getLog(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		// The provider writes the log straight to the response. Exceptions here are not caught and
		// go to Spring, unlike resetLog.
		submissionProvider.getLog(uuid, nativeRequest, response);
	}

	@RequestMapping(value = SubmissionController.RESET_RESULTS_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void resetResults(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		try {
			// This uses the same catch-to-404 pattern as resetLog. getResults below, on the same
			// path, lets exceptions propagate.
			submissionProvider.resetResults(uuid, nativeRequest, response);
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
	}

	@RequestMapping(value = SubmissionController.GET_RESULTS_URI, method = RequestMethod.GET)
	public @ResponseBody
	void getResults(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		submissionProvider.getResults(uuid, nativeRequest, response);
	}

	@RequestMapping(value = SubmissionController.GET_PDF_URI, method = RequestMethod.GET)
	public @ResponseBody void getPDF(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		// The PDF, data and RTF handlers all leave content type and body to the provider.
		submissionProvider.getPDF(uuid, nativeRequest, response);
	}
	
	@RequestMapping(value = SubmissionController.GET_DATA_URI, method = RequestMethod.GET)
	public @ResponseBody void getData(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		submissionProvider.getData(uuid, nativeRequest, response);
	}
	
	@RequestMapping(value = SubmissionController.GET_RTF_URI, method = RequestMethod.GET)
	public @ResponseBody void getRTF(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		submissionProvider.getRTF(uuid, nativeRequest, response);
	}
	
	@RequestMapping(value = SubmissionController.GET_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody RestSession getSession(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		// The RestSession returned is serialized as the JSON body. resetSession does the same
		// after its reset call.
		return submissionProvider.getSession(uuid, nativeRequest,  response);
	}
	
	@RequestMapping(value = SubmissionController.RESET_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody RestSession resetSession(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		return submissionProvider.resetSession(uuid, nativeRequest,  response);
	}

	@RequestMapping(value = SubmissionController.FORMAT_CODE_URI, method = RequestMethod.POST)
	public @ResponseBody
	void formatCode(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		// This lookup runs outside the try, so an exception thrown here reaches Spring. If it
		// returns null, session.lookupLocale() below throws inside the try and the client gets a
		// 404 instead.
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

		try {
			Reader reader = null;

			try {
				// UTF-8 is used only when the client declares no charset. For example, a request
				// with "charset=ISO-8859-1" is decoded with that charset instead.
				String requestEncoding = "UTF-8";

				if (null != nativeRequest.getCharacterEncoding())
					requestEncoding = nativeRequest.getCharacterEncoding();

				// The handler reads the raw input stream, not a @RequestBody, so the declared
				// charset controls decoding.
				reader = new InputStreamReader(nativeRequest.getInputStream(),
						requestEncoding);

				Writer writer = null;

				try {
					
					// This must come before getOutputStream and any write, or it has no effect on
					// the response.
					response.setCharacterEncoding("utf-8");
					
					// The whole formatted result is buffered first because format() only returns
					// its warning after it has consumed all the input. The header can then still
					// be set before any body byte is sent.
					StringWriter sw = new StringWriter();          

					CodeFormatter formatter = 
							new CodeFormatter(reader, sw, session.lookupLocale());

					String warning = formatter.format();
					
					// The warning is URI-encoded because header values cannot carry arbitrary
					// text. It is set before the body can commit the response.
					if (null != warning && warning.length() > 0)
						response.setHeader("Warning", SASUtils.encodeURI(warning));
					
					// The body is encoded as UTF-8 to match the character encoding declared above.
					writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
					writer.write(sw.toString());
				} finally {
					// Closing the writer flushes the buffered text to the client. The outer
					// finally still closes the reader if writing fails.
					if (null != writer)
						writer.close();
				}

			} finally {
				if (null != reader)
					reader.close();
			}
		} catch (Exception e) {
			// If the failure happens after body bytes were sent, the response is already committed
			// and the header and status below no longer change it.
			e.printStackTrace();
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	@RequestMapping(value = BATCH_SUBMIT_URI, method = RequestMethod.POST)
	public @ResponseBody String batchsubmit(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			try {
				ObjectMapper mapper = new ObjectMapper();
				// Jackson parses the body into a generic Map. Text that is not valid JSON throws
				// here and falls through to the outer catch as a 404.
				Map<String, Object> payload = mapper.readValue(requestBody,
						Map.class);

				return submissionProvider.batchSubmit(uuid, payload, nativeRequest,
						response);
			} catch (SubmissionException e) {
				response.setHeader("Exception",
						SASUtils.encodeException(e));
				// Status 498 marks a failed batch submission. The body still carries the batch
				// submission UUID taken from the exception, so the client can refer to that job.
				response.setStatus(498);
				return e.getBatchSubmissionUUID();
			}
		} catch(Exception e){
			// An exception without a message, such as a bare NullPointerException, would encode to
			// nothing useful, so a fixed encoded text is sent instead.
			if(e.getMessage() == null){
				response.setHeader("Exception", SASUtils.encodeURI("Missing background submit parameters"));
			} else {
				response.setHeader("Exception", SASUtils.encodeException(e));
			}
			response.setStatus(404);
			// In every failure path except the 498 case, the body is null and the client gets only
			// the header and the status.
			return null;
		}
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Spring calls this once when it creates the bean. appContext is assigned only here.
		this.appContext = applicationContext;
	}
	
	@RequestMapping(value = SubmissionController.GET_BATCH_SUBMISSION_LIST, method = RequestMethod.GET)
	public @ResponseBody Object getBatchSubmissions(@PathVariable("session") String uuid, 
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
		SessionManager sessionManager = SessionManager.getSessionManager();
		// None of this chain is guarded. An unknown session, or a session without a remote
		// session, throws to Spring rather than being reported in a header.
		RestSession session = sessionManager.getSession(uuid);
		String userid = session.getSasSysUserId();
		RemoteSession remoteSession = session.getRemoteSession();
		MessageService messageService = remoteSession.MessageService;
		// The jobs are listed for the session's SAS system user id, using the MessageService field
		// of that session's remote session.
		Vector<BatchJob> batch_jobs = submissionProvider.getBatchSubmissionList(userid, true, messageService);
		// The declared return type is Object, but Spring serializes the actual Vector as a JSON
		// array of BatchJob entries.
		return batch_jobs;
	
	}

	@RequestMapping(value = SubmissionController.CANCEL_BATCH_SUBMISSION_URI, method = RequestMethod.DELETE)
	@ResponseBody void cancelBatchSubmission(@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
		// As the URI shows, the id here comes from a /sessions path.
		submissionProvider.cancelBatchSubmission(uuid, nativeRequest, response);
		
	}
	
	@RequestMapping(value = SubmissionController.BATCH_CHECK_URI, method = RequestMethod.POST)
	@ResponseBody BatchJob checkBatchJobAssets(@PathVariable("uuid") String uuid, 
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		
		// The request body goes to the provider as unparsed text, and the BatchJob it returns
		// becomes the JSON response body.
		return submissionProvider.checkBatchJobAssets(uuid, requestBody, nativeRequest, response);
		 
	}
	
}
