/*
 * Spring MVC controller that exposes REST endpoints under /sasexec for running code in a session
 * and fetching what a run produces. Submissions can be plain, asynchronous, step, flow or batch,
 * and outputs include the log, results, images, PDF, RTF, data and source code. Most handlers
 * delegate straight to the injected SubmissionProvider and pass it the servlet request and
 * response, so the provider sets status, headers and body. Some handlers first pass the path id
 * through SanitizeUtil.sanitizeSessionId or HTML escaping, and others hand it on unchanged. The
 * handlers that catch errors report them as an encoded "Exception" response header plus status
 * 404, or 498 for a failed batch submit, instead of throwing. formatCode and getBatchSubmissions
 * look up the RestSession through the SessionManager singleton themselves.
 */
package com.ralnoro.ep.sascoder.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.BatchJobMedia;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.submission.SubmissionException;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProvider;
import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SanitizeUtil;
import com.ralnoro.ep.sascoder.utilities.sascode.CodeFormatter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Class providing end points for managing submissions within a session.
 */
@Controller
public class SubmissionController implements ApplicationContextAware {

	/**
	 * Set by Spring through setApplicationContext when the bean is initialised; no handler in this
	 * class reads it.
	 */
	ApplicationContext appContext;
	/**
	 * Uses the runtime class as the logger name; only formatCode writes to it.
	 */
	Logger logger  = LogManager.getLogger(getClass());

	/**
	 * Injected by Spring. Every endpoint except showLogIcon, emitLogCSS and formatCode ends in a
	 * call on this provider.
	 */
	@Autowired
	SubmissionProvider submissionProvider;

	/**
	 * Same text as MediaType.APPLICATION_JSON_VALUE; used in the consumes clauses so those
	 * handlers only match JSON request bodies.
	 */
	public static final String MEDIATYPE_JSON = "application/json";

	/**
	 * Shares its path with CANCEL_SUBMISSION_URI. Spring tells the two apart by HTTP method, POST
	 * here and DELETE there.
	 */
	private static final String SUBMISSION_URI = "/sasexec/sessions/{session}/submissions";

	private static final String ASUBMISSION_URI = "/sasexec/sessions/{session}/asyncSubmissions";

	private static final String STEP_SUBMISSION_URI = "/sasexec/sessions/{session}/stepSubmissions";

	private static final String FLOW_SUBMISSION_URI = "/sasexec/sessions/{session}/flowSubmissions";

	private static final String WRITE_FLOW_CODE_URI = "/sasexec/sessions/{session}/writeFlowCode";

	private static final String GET_SUBMISSION_URI = "/sasexec/submissions/{uuid}";

	private static final String ADD_SUBMISSION_URI = "/sasexec/submissions/{uuid}/add";

	/**
	 * The template matches SUBMISSION_URI, but it binds the segment as "uuid" instead of
	 * "session"; cancelSubmission reads it under that name.
	 */
	private static final String CANCEL_SUBMISSION_URI = "/sasexec/sessions/{uuid}/submissions";

	/**
	 * Same path as STEP_SUBMISSION_URI. The mapping differs only by method: DELETE cancels and
	 * POST submits.
	 */
	private static final String CANCEL_STEP_SUBMISSION_URI = "/sasexec/sessions/{session}/stepSubmissions";

	/**
	 * Same path as FLOW_SUBMISSION_URI, routed to cancelFlow by the DELETE method.
	 */
	private static final String CANCEL_FLOW_SUBMISSION_URI = "/sasexec/sessions/{session}/flowSubmissions";

	private static final String CLOSE_SUBMISSION_URI = "/sasexec/submissions/{uuid}/close";

	private static final String GET_IMAGE_URI = "/sasexec/submissions/{uuid}/images/{image}";

	private static final String GET_CODE_URI = "/sasexec/submissions/{uuid}/code";

	/**
	 * Identical to GET_LOG_URI. A DELETE clears the log and a GET reads it.
	 */
	private static final String RESET_LOG_URI = "/sasexec/submissions/{uuid}/log";

	/**
	 * The {uuid} segment lets the icon be addressed per submission, but showLogIcon does not bind
	 * it, so every submission gets the same file.
	 */
	private static final String LOG_ICON_URL = "/sasexec/submissions/{uuid}/log.ico";

	/**
	 * Like LOG_ICON_URL, the {uuid} is not bound; emitLogCSS returns the same style block for any
	 * submission.
	 */
	private static final String LOG_CSS_URL = "/sasexec/submissions/{uuid}/log.css";

	private static final String GET_LOG_URI = "/sasexec/submissions/{uuid}/log";
	
	/**
	 * Identical to GET_RESULTS_URI; DELETE routes to resetResults and GET routes to getResults.
	 */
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

	private static final String CANCEL_BATCH_SUBMISSION_URI = "/sasexec/sessions/{uuid}/submissions/batch";

	private static final String BATCH_CHECK_URI = "/sasexec/sessions/{uuid}/submissions/batchcheck";

	/**
	 * Submit code to the SAS session to be executed. The
	 * code may be presented as a single line or multiple lines.
	 * 
	 * @param uuid  string of the unique session id.
	 * @param requestBody code to be submitted; an empty body is treated as empty code.
	 * @param nativeRequest the native http servlet.
	 * @param response the servlet response.
	 * 
	 * @return A newly generated Submission object.
	 * 
	 * @throws Exception any service failure.
	 */
	@RequestMapping(value = {SUBMISSION_URI},
			method = RequestMethod.POST)
	public @ResponseBody Submission submit(	@PathVariable ("session") String uuid, 
						@RequestBody (required=false) String requestBody, 
						HttpServletRequest nativeRequest, 
						HttpServletResponse response) throws Exception {
		// The body is optional here, so Spring passes null when it is absent. The provider then
		// receives an empty string instead of null.
		if (null==requestBody) requestBody="";
		// The session id is sanitized before it reaches the provider, and the sanitized value
		// replaces the path variable.
		uuid=SanitizeUtil.sanitizeSessionId(uuid);
		return this.submissionProvider.createSubmit(uuid, nativeRequest, requestBody, response);
	}

	/**
	 * Submit code to the session. The submission is executed asynchronously. The
	 * code may be presented as a single line or multiple lines.
	 * 
	 * @param uuid string of the unique session id.
	 * @param requestBody the code to be submitted.
	 * @param nativeRequest the native http servlet.
	 * @param response the servlet response.
	 * 
	 * @return the result of the asynchronous submission.
	 * 
	 * @throws Exception any communication failure.
	 */

	@RequestMapping(value = {ASUBMISSION_URI},
			consumes = {MediaType.TEXT_PLAIN_VALUE,MEDIATYPE_JSON},
			method = RequestMethod.POST)
	public @ResponseBody String asyncSubmit(@PathVariable("session") String uuid,
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		uuid=SanitizeUtil.sanitizeSessionId(uuid);
		// The id is sanitized and then HTML-escaped before it is handed on. The trailing true is
		// passed through unchanged to createSubmitAsync.
		return this.submissionProvider.createSubmitAsync(StringEscapeUtils.escapeHtml4(uuid), nativeRequest, requestBody, response,true);
	}

	/**
	 * Step submission that accepts JSON only. The session id is HTML-escaped but not run through
	 * sanitizeSessionId, and the provider's string is returned as the body.
	 */
	@RequestMapping(value = { STEP_SUBMISSION_URI }, 
			method = RequestMethod.POST, 
			consumes = MEDIATYPE_JSON
			)
	public @ResponseBody String stepSubmit(
			@PathVariable("session") String uuid, 
			@RequestBody String requestBody, 
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {

		return this.submissionProvider.createStepSubmit(StringEscapeUtils.escapeHtml4(uuid), nativeRequest, requestBody, response);

	}
	
	/**
	 * Flow submission, handled the same way as stepSubmit: JSON body, HTML-escaped session id, and
	 * the provider's string result becomes the response.
	 */
	@RequestMapping(value = { FLOW_SUBMISSION_URI }, 
			method = RequestMethod.POST, 
			consumes = MEDIATYPE_JSON
			)
	public @ResponseBody String flowSubmit(
			@PathVariable("session") String uuid, 
			@RequestBody String requestBody, 
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {

		return this.submissionProvider.createFlowSubmit(StringEscapeUtils.escapeHtml4(uuid), nativeRequest, requestBody, response);

	}
	
	/**
	 * Declares a UTF-8 plain-text response, so the string the provider returns is written as text
	 * rather than JSON. The session id reaches the provider exactly as it arrived in the path.
	 */
	@RequestMapping(value = { WRITE_FLOW_CODE_URI }, 
			method = RequestMethod.POST,
			produces = "text/plain;charset=utf-8",			 
			consumes = MEDIATYPE_JSON
			)
	public @ResponseBody String writeFlowCode(
			@PathVariable("session") String uuid, 
			@RequestBody String requestBody, 
			HttpServletRequest nativeRequest, final HttpServletResponse response){

		return this.submissionProvider.writeFlowCode(uuid, nativeRequest, requestBody, response);

	}
	
	/**
	 * Here the path variable is a submission id, not a session id. It goes to the provider
	 * unchanged, and the provider's Submission is serialized as the response.
	 */
	@RequestMapping(value = { GET_SUBMISSION_URI }, method = RequestMethod.GET)
	public @ResponseBody Submission getSubmission(@PathVariable("uuid") final String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		return this.submissionProvider.getSubmission(uuid, nativeRequest, response);
	}

	@RequestMapping(value = { ADD_SUBMISSION_URI },
			consumes = {MediaType.TEXT_PLAIN_VALUE,MEDIATYPE_JSON},
			method = RequestMethod.POST)
	public @ResponseBody void addSubmission(@PathVariable("uuid") String uuid,
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		// The submission id goes through the same sanitizer that the session endpoints use before
		// the extra code is appended.
		uuid=SanitizeUtil.sanitizeSessionId(uuid);
		this.submissionProvider.augmentSubmitAsync(uuid, nativeRequest, requestBody, response);
	}

	@RequestMapping(value = { CANCEL_SUBMISSION_URI }, method = RequestMethod.DELETE)
	public @ResponseBody void cancelSubmission(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// The id comes from the session-scoped path and is sanitized before the provider cancels
		// the submission.
		uuid=SanitizeUtil.sanitizeSessionId(uuid);
		this.submissionProvider.cancelSubmission(uuid, nativeRequest, response);
	}

	@RequestMapping(value = { CANCEL_STEP_SUBMISSION_URI }, method = RequestMethod.DELETE)
	public @ResponseBody void cancelStepSubmission(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// The session id goes to the provider unsanitized; the provider writes any status into the
		// response.
		this.submissionProvider.cancelStepSubmission(uuid, nativeRequest, response);
	}

	@RequestMapping(value = { CANCEL_FLOW_SUBMISSION_URI }, method = RequestMethod.DELETE)
	public @ResponseBody void cancelFlow(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		this.submissionProvider.cancelFlow(uuid, nativeRequest, response);
	}
	
	/**
	 * Closing is mapped to GET, not DELETE or POST, so a plain link or browser fetch can trigger
	 * it.
	 */
	@RequestMapping(value = { CLOSE_SUBMISSION_URI }, method = RequestMethod.GET)
	public @ResponseBody void closeSubmission(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		this.submissionProvider.closeSubmit(uuid, nativeRequest, response);
	}
	
	@RequestMapping(value = { GET_IMAGE_URI }, method = RequestMethod.GET)
	public @ResponseBody void getImage(@PathVariable("uuid") String uuid, @PathVariable("image") String image,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// Both the submission id and the image name go to the provider unchanged. The provider
		// streams the image into the response itself, which is why this method returns void.
		this.submissionProvider.getImage(uuid, image, nativeRequest, response);
	}
	
	@RequestMapping(value = { GET_CODE_URI }, method = RequestMethod.GET)
	public @ResponseBody void getCode(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		this.submissionProvider.getCode(uuid, nativeRequest, response);
	}

	@RequestMapping(value = { RESET_LOG_URI }, method = RequestMethod.DELETE)
	public @ResponseBody void resetLog(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// Any failure, including one from sanitizing, is caught here. The client gets an encoded
		// Exception header and a 404, and no exception reaches Spring.
		try {
			uuid=SanitizeUtil.sanitizeSessionId(uuid);
			this.submissionProvider.resetLog(uuid, nativeRequest, response);
		} catch (final Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@RequestMapping(value = { LOG_ICON_URL }, method = RequestMethod.GET)
	public @ResponseBody void showLogIcon(HttpServletRequest nativeRequest, final HttpServletResponse response) {
		try {
			// getRealPath maps the relative resource path onto the file system of the deployed web
			// application. If it cannot do so it returns null, new File then throws a
			// NullPointerException, and the catch below turns that into a 404.
			final File f = new File(nativeRequest.getSession().getServletContext()
					.getRealPath("./resources/log.ico"));
			// The content type is set before the first byte is copied, because headers can no
			// longer change once the output stream is committed.
			response.setContentType("image/x-icon");
			FileUtilities.copyStream(new FileInputStream(f), response.getOutputStream());

		} catch (final Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);

		}
	}
	
	@RequestMapping(value = { LOG_CSS_URL }, method = RequestMethod.GET)
	public @ResponseBody String emitLogCSS(HttpServletRequest nativeRequest,
			final HttpServletResponse response) {
		try {
			response.setContentType("text/plain;charset=utf-8");
			// Builds an HTML style element with one colour rule per log message class (error,
			// message, warning, source, note), meant to be placed into HTML log output.
			final String css = "<style>\n" 
		            + ".sasError{color:red}\n"
		            + ".sasMessage{color:#000}\n"
		            + ".sasWarning{color:#008000}\n"
		            + ".sasSource{color:#000}\n"
		            + ".sasNote{color:#00f}\n"
		            + "</style>";		            
	        return css;
 
		} catch (final Exception e) {
			// A failure here is reported as a header and a 404, with an empty body.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return "";
		}
	}


	@RequestMapping(value = { GET_LOG_URI }, method = RequestMethod.GET)
	public @ResponseBody void getLog(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		uuid=SanitizeUtil.sanitizeSessionId(uuid);
		// Only the id is sanitized; the provider writes the log content into the response
		// directly.
		this.submissionProvider.getLog(uuid, nativeRequest, response);
	}

	@RequestMapping(value = { RESET_RESULTS_URI }, method = RequestMethod.DELETE)
	public @ResponseBody void resetResults(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// Mirrors resetLog: any failure becomes an encoded Exception header and a 404, and the
		// method returns normally.
		try {
			uuid=SanitizeUtil.sanitizeSessionId(uuid);
			this.submissionProvider.resetResults(uuid, nativeRequest, response);
		} catch (final Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@RequestMapping(value = { GET_RESULTS_URI }, method = RequestMethod.GET)
	public @ResponseBody void getResults(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		uuid=SanitizeUtil.sanitizeSessionId(uuid);
		this.submissionProvider.getResults(uuid, nativeRequest, response);
	}

	@RequestMapping(value = { GET_PDF_URI }, method = RequestMethod.GET)
	public @ResponseBody void getPDF(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// The submission id is passed unsanitized, and the provider streams the PDF into the
		// response.
		this.submissionProvider.getPDF(uuid, nativeRequest, response);
	}

	@RequestMapping(value = { GET_DATA_URI }, method = RequestMethod.GET)
	public @ResponseBody void getData(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		uuid=SanitizeUtil.sanitizeSessionId(uuid);
		// Sanitized like getLog and getResults before the provider writes the data to the
		// response.
		this.submissionProvider.getData(uuid, nativeRequest, response);
	}

	@RequestMapping(value = { GET_RTF_URI }, method = RequestMethod.GET)
	public @ResponseBody void getRTF(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// The id is passed unsanitized, as in getPDF; the provider writes the RTF content.
		this.submissionProvider.getRTF(uuid, nativeRequest, response);
	}
	

	@RequestMapping(value = { GET_SESSION_URI }, method = RequestMethod.GET)
	public @ResponseBody RestSession getSession(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// Returns the provider's RestSession for a submission id; Spring serializes it into the
		// response body.
		return this.submissionProvider.getSession(uuid, nativeRequest, response);
	}

	@RequestMapping(value = { RESET_SESSION_URI }, method = RequestMethod.GET)
	public @ResponseBody RestSession resetSession(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// Reset is mapped to GET and returns the session as it stands after the provider resets
		// it.
		return this.submissionProvider.resetSession(uuid, nativeRequest, response);
	}
	
	@RequestMapping(value = { FORMAT_CODE_URI }, method = RequestMethod.POST)
	public @ResponseBody void formatCode(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest,
			final HttpServletResponse response) throws Exception {
		// This lookup sits outside the try block, so an exception it throws propagates to Spring.
		// A null session only fails later, at lookupLocale, inside the try, and that ends as a
		// 404.
		final RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		try {			
			Reader reader=null; 
			try {
				// UTF-8 is the fallback when the request declares no charset; otherwise the
				// declared encoding is used to decode the body.
				String requestEncoding = "UTF-8";
				if (null!=nativeRequest.getCharacterEncoding()) {
					requestEncoding=nativeRequest.getCharacterEncoding();					
				}
				reader=new InputStreamReader(nativeRequest.getInputStream(),requestEncoding);
				Writer writer=null;
				try {
					// The response charset is set before the output stream is opened, so the
					// declared encoding matches the UTF-8 writer created below.
					response.setCharacterEncoding("utf-8");
					// The whole formatting result is buffered in memory first. If format() throws,
					// nothing has been written yet, so the catch block can still set headers and a
					// 404 status.
					StringWriter sw = new StringWriter();
					// The session's locale is passed to the formatter. A null session fails here
					// with a NullPointerException, which is caught below.
					CodeFormatter formatter=new CodeFormatter(reader, sw, session.lookupLocale()); 
					String warning=formatter.format();
					if (null != warning && warning.length() > 0) {
						// A non-empty formatter warning is sent in a URI-encoded header, separate
						// from the formatted code in the body and set before it.
						response.setHeader("Warning", SASUtils.encodeURI(warning));
					}					
					// The writer encodes as UTF-8 explicitly, consistent with the character
					// encoding declared on the response.
					writer=new OutputStreamWriter(response.getOutputStream(),"utf-8");
					writer.write(sw.toString());

				} finally {
					// The inner finally closes, and so flushes, the writer before the outer
					// finally closes the reader, even when writing fails.
					if ( null!=writer) {writer.close();}
				}
			} finally {
				if ( null!=reader) {reader.close();}
			}

		} catch (final Exception e) {
			// The failure is logged with its stack trace, then reported to the client through the
			// header and a 404.
			logger.error("Unable to format code.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} 
	}
	
	/**
	 * Submit code to be executed by a batch server. This method returns the UUID of the
	 * batch submission, not the results of its run.
	 * 
	 * @param uuid is the UUID of the session.
	 * @param requestBody the JSON payload.
	 * @param nativeRequest native request.
	 * @param response native response.
	 * @throws Exception any failure.
	 * @return string of UUID for batch job
	 * 
	 * <p>Returned error codes: <ul>
	 * <li>404 the payload could not be read or the submission failed.</li>
	 * <li>498 the submission failed; the batch submission UUID is still returned.</li>
	 * </ul></p>
	 */
	@RequestMapping(value = {BATCH_SUBMIT_URI}, 
				consumes=MEDIATYPE_JSON,  
				method = RequestMethod.POST)
	public @ResponseBody String batchsubmit(@PathVariable("session") String uuid, 
			@RequestBody String requestBody, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response) throws Exception {
		try {
			try {
				// A new mapper is created on every call, and the body is parsed into an untyped
				// Map. Malformed JSON throws here and ends in the outer catch as a 404.
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
				// The session id is HTML-escaped, not sanitized, before the provider starts the
				// batch run and returns the batch submission UUID.
				return this.submissionProvider.batchSubmit(StringEscapeUtils.escapeHtml4(uuid), payload, nativeRequest, response);
			} catch (SubmissionException e) {
				// A SubmissionException is caught by this inner handler, so it never reaches the
				// outer catch. The response gets status 498 together with whatever batch UUID the
				// exception carries, so the client can still identify the attempted run.
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(498);
				return e.getBatchSubmissionUUID();
			}
		}  catch (Exception e) {
			// An exception with no message, such as a NullPointerException thrown without text,
			// gets a fixed URI-encoded explanation instead of an encoding of the exception itself.
			if (null==e.getMessage()) {
				response.setHeader("Exception", SASUtils.encodeURI("Missing background submit parameters"));

			} else {
				response.setHeader("Exception", SASUtils.encodeException(e));
			}
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} 
		// Reached only after the outer catch has set the 404, so the response body is empty.
		return null;
	}
 
	/**
	 * Spring calls this once, during bean initialisation, because the class implements
	 * ApplicationContextAware.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) 
	    throws BeansException {
	   this.appContext = applicationContext;
	}
	
	/**
	 * Returns a list of the saved batch jobs for the session's user.
	 * 
	 * @param uuid is the UUID of the session.
	 * @param nativeRequest native request.
	 * @param response servlet response.
	 * 
	 * @return a list of {@link BatchJobMedia}.
	 */
	@RequestMapping(value = {GET_BATCH_SUBMISSION_LIST}, method = RequestMethod.GET)
	public @ResponseBody Object getBatchSubmissions(@PathVariable("session") String uuid, 
                        HttpServletRequest nativeRequest, 
                        HttpServletResponse response) throws Exception {
		
		SessionManager sessionManager = SessionManager.getSessionManager();
		// There are no null checks along this chain. An unknown session id causes a
		// NullPointerException that propagates out of the handler, because nothing here catches
		// it.
		RestSession session = sessionManager.getSession(uuid);
		String userid = session.getSasSysUserId();
		RemoteSession remoteSession = session.getRemoteSession();
		// MessageService is read as a public field of the remote session and passed to the
		// provider, which uses it to build the list.
		MessageService messageService = remoteSession.MessageService;
		// The provider receives the user id, the unsanitized session id, true and null; the list
		// it returns is converted below.
		Vector<BatchJob> batch_jobs = submissionProvider.getSavedBatchSubmissionList(userid, uuid, true,messageService,null);
		Vector<BatchJobMedia> results=convertToBatchJobsMedia(batch_jobs);

		// The return type is Object, so Spring serializes whatever the Vector holds; after
		// conversion it holds only BatchJobMedia items.
		return results;
	}
	
	/**
	 * Wraps each BatchJob in a BatchJobMedia, keeping the input order. An empty input gives an
	 * empty Vector, and a null input throws a NullPointerException from the for loop.
	 */
	private  Vector<BatchJobMedia> convertToBatchJobsMedia(Vector<BatchJob> batch_jobs){
		Vector<BatchJobMedia> results=new Vector<>();
		for (BatchJob bj : batch_jobs) {
			BatchJobMedia res=new BatchJobMedia(bj);
			results.add(res);
		}
		return results;
	}
	
	/**
	 * Cancel batch submissions for a session.
	 * 
	 * @param uuid of the session.
	 * @param nativeRequest native http request.
	 * @param response servlet.
	 * 
	 * @throws Exception any failure.
	 */
	@RequestMapping(value = { CANCEL_BATCH_SUBMISSION_URI }, method = RequestMethod.DELETE)
	@ResponseBody void cancelBatchSubmission(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, final HttpServletResponse response) throws Exception {
		// The session id is sanitized before the provider cancels that session's batch submissions
		// and writes the outcome into the response.
		uuid=SanitizeUtil.sanitizeSessionId(uuid);
		this.submissionProvider.cancelBatchSubmission(uuid, nativeRequest, response);
	}
	
	/**
	 * Performs a test to determine if the assets of a batch job exist.
	 * 
	 * @param uuid of the session.
	 * @param requestBody The JSON payload.
	 * @param nativeRequest native http request.
	 * @param response servlet.
	 * 
	 * @return BatchJob the new object.
	 * 
	 * @throws Exception any failure.
	 */
	@RequestMapping(value = {BATCH_CHECK_URI}, 
					consumes=MEDIATYPE_JSON, 
					method = RequestMethod.POST)
	@ResponseBody BatchJob checkBatchJobAssets(@PathVariable("uuid") String uuid,
					@RequestBody String requestBody,
					HttpServletRequest nativeRequest,
			        HttpServletResponse response) throws Exception {
		// Unlike batchsubmit, the JSON body is not parsed here; the raw string goes to the
		// provider, and the BatchJob it returns is serialized back.
		return this.submissionProvider.checkBatchJobAssets(uuid,requestBody, nativeRequest,response);
	}
}
