/*
 * A Spring MVC controller that maps HTTP routes under /sasexec for code submission and for
 * fetching submission output. Most handlers hand the path variable together with the raw servlet
 * request and response to the injected SubmissionProvider, which writes the status, headers and
 * body. Only the log icon, log CSS and code-formatting routes do their work here. batchsubmit also
 * parses its JSON body into a map first. Several routes share one path pattern and differ only by
 * HTTP method. Local failures are reported through an "Exception" header encoded by SASUtils,
 * usually with status 404.
 */
package com.ralnoro.ep.sascoder.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.submission.SubmissionException;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProvider;
import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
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
 * submit&#32;sas&#32;code&#46;&#32;get&#32;images&#44;&#32;log&#32;and&#32;.lst 
 */
@Controller
public class SubmissionController implements ApplicationContextAware {
	/**
	 * Set by Spring through setApplicationContext after the bean is created; no handler here reads
	 * it.
	 */
	ApplicationContext appContext;
	/**
	 * Only formatCode's error path writes to this logger.
	 */
	Logger logger = LogManager.getLogger(this.getClass());
	
	/**
	 * Field-injected provider that every route delegates to except showLogIcon, emitLogCSS and
	 * formatCode.
	 */
	@Autowired
	SubmissionProvider submissionProvider;
	
	
	public static final String MEDIATYPE_JSON = "application/json"; 
	/**
	 * This pattern matches CANCEL_SUBMISSION_URI apart from the variable name, so the HTTP method
	 * (POST or DELETE) decides which handler runs; the step and flow paths are paired the same
	 * way.
	 */
	private static final String SUBMISSION_URI = "/sasexec/sessions/{session}/submissions";
	private static final String ASUBMISSION_URI = "/sasexec/sessions/{session}/asyncSubmissions";
	private static final String STEP_SUBMISSION_URI = "/sasexec/sessions/{session}/stepSubmissions";
	private static final String FLOW_SUBMISSION_URI = "/sasexec/sessions/{session}/flowSubmissions";
	private static final String WRITE_FLOW_CODE_URI = "/sasexec/sessions/{session}/writeFlowCode";
	/**
	 * Paths under /sasexec/submissions are keyed by a submission id, while paths under
	 * /sasexec/sessions are keyed by a session id.
	 */
	private static final String GET_SUBMISSION_URI = "/sasexec/submissions/{uuid}";
	private static final String ADD_SUBMISSION_URI = "/sasexec/submissions/{uuid}/add";
	private static final String CANCEL_SUBMISSION_URI = "/sasexec/sessions/{uuid}/submissions";
	private static final String CANCEL_STEP_SUBMISSION_URI = "/sasexec/sessions/{session}/stepSubmissions";
	private static final String CANCEL_FLOW_SUBMISSION_URI = "/sasexec/sessions/{session}/flowSubmissions";
	private static final String CLOSE_SUBMISSION_URI = "/sasexec/submissions/{uuid}/close";
	private static final String GET_IMAGE_URI = "/sasexec/submissions/{uuid}/images/{image}";
	private static final String GET_CODE_URI = "/sasexec/submissions/{uuid}/code";
	/**
	 * RESET_LOG_URI and GET_LOG_URI are the same string, served as DELETE and GET; the two results
	 * paths follow the same rule.
	 */
	private static final String RESET_LOG_URI = "/sasexec/submissions/{uuid}/log"; 
	/**
	 * The literal suffixes "log.ico" and "log.css" sit beside "log" under the same submission, so
	 * they are distinct routes.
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
	private static final String CANCEL_BATCH_SUBMISSION_URI = "/sasexec/sessions/{uuid}/submissions/batch";
	private static final String BATCH_CHECK_URI = "/sasexec/sessions/{uuid}/submissions/batchcheck";
	
	@RequestMapping(value=SUBMISSION_URI, method=RequestMethod.POST)
	public @ResponseBody Submission submit(
			@PathVariable("session") String uuid,
			@RequestBody(required=false) String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		
		// A missing body is submitted as empty code
		if(null == requestBody) {
			requestBody = "";
		}
		// The provider receives the code text together with the raw request and response, so it
		// can set status and headers itself.
		return submissionProvider.createSubmit(uuid,nativeRequest,requestBody, response);
	}
	
	/**
	 * The consumes list restricts the accepted Content-Type to text/plain or JSON, and Spring
	 * rejects other types before this method runs; the provider's result string becomes the body.
	 */
	@RequestMapping(value=ASUBMISSION_URI, method=RequestMethod.POST, consumes={MediaType.TEXT_PLAIN_VALUE, MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody String asyncSubmit(
			@PathVariable("session") String uuid,
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		
		// The submit code should come in the request as 'text/plain' or 'application/json'
		return submissionProvider.createSubmitAsync(uuid,nativeRequest,requestBody, response, true);
	}		
	
	/**
	 * No checked exceptions are declared here, so whatever createStepSubmit throws reaches
	 * Spring's own exception handling.
	 */
	@RequestMapping(value=STEP_SUBMISSION_URI, method=RequestMethod.POST, consumes={MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody String stepSubmit(
			@PathVariable("session") String uuid,
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) {
		
		// The submit code should come in the request as 'application/json'
		return submissionProvider.createStepSubmit(uuid,nativeRequest,requestBody, response);
	}
	
	@RequestMapping(value=FLOW_SUBMISSION_URI, method=RequestMethod.POST, consumes={MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody String flowSubmit(
			@PathVariable("session") String uuid,
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) {
		
		// The submit code should come in the request as 'application/json'
		return submissionProvider.createFlowSubmit(uuid,nativeRequest,requestBody, response);
	}
	
	/**
	 * Returns the provider's string as a UTF-8 text/plain body rather than as JSON.
	 */
	@RequestMapping(value=WRITE_FLOW_CODE_URI, method=RequestMethod.POST, produces={"text/plain;charset=utf-8"}, consumes={MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody String writeFlowCode(
			@PathVariable("session") String uuid,
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) {
		
		// The submit code should come in the request as 'application/json'
		return submissionProvider.writeFlowCode(uuid,nativeRequest,requestBody, response);
	}
	
	/**
	 * Returns the submission as a serialized Submission object, looked up by its id.
	 */
	@RequestMapping(value=GET_SUBMISSION_URI, method=RequestMethod.GET)
	public @ResponseBody Submission getSubmission(
			@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		
		return submissionProvider.getSubmission(uuid,nativeRequest,response);
		
	}
	
	/**
	 * Returns nothing, so any output for the added code must be written to the response by
	 * augmentSubmitAsync.
	 */
	@RequestMapping(value=ADD_SUBMISSION_URI, method=RequestMethod.POST, consumes={MediaType.TEXT_PLAIN_VALUE, MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody void addSubmission(
			@PathVariable("uuid") String uuid,
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		
		// The submit code should come in the request as 'text/plain' or 'application/json'
		
		 submissionProvider.augmentSubmitAsync(uuid, nativeRequest, requestBody,response);

	}		
	
	/**
	 * DELETE on the same path that submit receives as POST; here the variable is named uuid
	 * instead of session.
	 */
	@RequestMapping(value=CANCEL_SUBMISSION_URI, method=RequestMethod.DELETE)
	public @ResponseBody void cancelSubmission(
			@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		submissionProvider.cancelSubmission(uuid,nativeRequest,response);
	}

	@RequestMapping(value=CANCEL_STEP_SUBMISSION_URI, method=RequestMethod.DELETE)
	public @ResponseBody void cancelStepSubmission(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		submissionProvider.cancelStepSubmission(uuid,nativeRequest,response);
	}
	
	@RequestMapping(value=CANCEL_FLOW_SUBMISSION_URI, method=RequestMethod.DELETE)
	public @ResponseBody void cancelFlow(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		submissionProvider.cancelFlow(uuid,nativeRequest,response);
	}
	
	/**
	 * Closing is done with GET, not DELETE, so a plain link can trigger it.
	 */
	@RequestMapping(value=CLOSE_SUBMISSION_URI, method=RequestMethod.GET)
	public @ResponseBody void closeSubmission(
			@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		submissionProvider.closeSubmit(uuid,nativeRequest,response);
		
	}
	
	/**
	 * The image name from the path is passed through unchanged; the provider streams the image
	 * into the response.
	 */
	@RequestMapping(value=GET_IMAGE_URI, method=RequestMethod.GET)
	public @ResponseBody void getImage(
			@PathVariable("uuid") String uuid,
			@PathVariable("image") String image,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		submissionProvider.getImage(uuid, image, nativeRequest, response);
	}
	
	@RequestMapping(value=GET_CODE_URI, method=RequestMethod.GET)
	public @ResponseBody void getCode(
			@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		submissionProvider.getCode(uuid, nativeRequest, response);
	}
	
	/**
	 * Unlike getLog, any failure here is caught and turned into a 404 with an encoded "Exception"
	 * header, so the client never sees a server error.
	 */
	@RequestMapping(value=RESET_LOG_URI, method=RequestMethod.DELETE) 
	public @ResponseBody void resetLog(  
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		
		try {
			submissionProvider.resetLog(uuid, nativeRequest, response);
		}
		catch(Exception e) {
			// The header must be set while the response is still uncommitted; if the provider has
			// already flushed output, it has no effect.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	/**
	 * The {uuid} path variable is not bound, so every submission gets the same icon, read from the
	 * web application's resources folder.
	 */
	@RequestMapping(value=LOG_ICON_URL, method=RequestMethod.GET) 
	public @ResponseBody void showLogIcon(  
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) {
		
		try {
			// getRealPath returns null when the container cannot map the path to a file; new
			// File(null) then throws NullPointerException, and the catch below reports it as 404.
			File f = new File(nativeRequest.getSession().getServletContext().getRealPath("./resources/log.ico"));
			response.setContentType("image/x-icon");
		    // Copies the file's bytes into the response output after the icon content type is set.
		    com.ralnoro.ep.sascoder.utilities.FileUtilities.copyStream(new FileInputStream(f), response.getOutputStream());
		    return;
		}
		catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	/**
	 * Returns a fixed style block that colours log lines by class (errors red, warnings green,
	 * notes blue), sent with a text/plain content type.
	 */
	@RequestMapping(value=LOG_CSS_URL, method=RequestMethod.GET)
	public @ResponseBody String emitLogCSS(  
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) {
		
		try {
			response.setContentType("text/plain;charset=utf-8");
			return 
					"<style>\n" +
					".sasError{color:red}\n" +
					".sasMessage{color:#000}\n" +
					".sasWarning{color:#008000}\n" +
					".sasSource{color:#000}\n" +
					".sasNote{color:#00f}\n" +
					"</style>";
		}
		catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		// Reached only when the try block throws; the body is then empty and the status is 404.
		return "";
	}
	
	/**
	 * Exceptions from getLog propagate to Spring instead of being turned into a 404 as resetLog
	 * does.
	 */
	@RequestMapping(value=GET_LOG_URI, method=RequestMethod.GET) 
	public  @ResponseBody void getLog(  
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		
		submissionProvider.getLog(uuid, nativeRequest, response);
	}
	
	/**
	 * Same error contract as resetLog: any exception becomes an "Exception" header with status
	 * 404.
	 */
	@RequestMapping(value=RESET_RESULTS_URI, method=RequestMethod.DELETE)
	public @ResponseBody void resetResults(  
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		try {
			submissionProvider.resetResults(uuid, nativeRequest, response);
		}
		catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@RequestMapping(value=GET_RESULTS_URI, method=RequestMethod.GET) 
	public @ResponseBody void getResults(  
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		submissionProvider.getResults(uuid, nativeRequest, response);
	}
	
	@RequestMapping(value=GET_PDF_URI, method=RequestMethod.GET) 
	public @ResponseBody void getPDF(  
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		submissionProvider.getPDF(uuid, nativeRequest, response);
	}
	
	@RequestMapping(value=GET_DATA_URI, method=RequestMethod.GET) 
	public  @ResponseBody void getData(  
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		submissionProvider.getData(uuid, nativeRequest, response);
	}		
	
	@RequestMapping(value=GET_RTF_URI, method=RequestMethod.GET) 
	public @ResponseBody void getRTF(  
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		submissionProvider.getRTF(uuid, nativeRequest, response);
	}
	
	/**
	 * Resolves the session that owns a submission and returns it as a serialized RestSession.
	 */
	@RequestMapping(value=GET_SESSION_URI, method=RequestMethod.GET) 
	public @ResponseBody RestSession getSession(  
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		return submissionProvider.getSession(uuid, nativeRequest, response);
	}
	
	/**
	 * The reset is triggered by GET, and the resulting session state is returned.
	 */
	@RequestMapping(value=RESET_SESSION_URI, method=RequestMethod.GET) 
	public @ResponseBody RestSession resetSession(  
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		return submissionProvider.resetSession(uuid, nativeRequest, response);
	}
	
	@RequestMapping(value=FORMAT_CODE_URI, method=RequestMethod.POST)
	public @ResponseBody void formatCode(
			@PathVariable("uuid") String uuid, 
			HttpServletRequest nativeRequest, 
			HttpServletResponse response
			) throws Exception {
		
		SessionManager sm = SessionManager.getSessionManager();
		// The id is trimmed, so stray whitespace in the path segment still finds the session.
		RestSession session = sm.getSession(uuid.trim());
		// Take the request body and format. Respond with the formatted code, or blank if none.
		try {
		
		Reader reader = null;
		try {
			// UTF-8 is the fallback; a request sent as text/plain;charset=ISO-8859-1 is decoded as
			// Latin-1 instead.
			String requestEncoding = "UTF-8";
			if(null != nativeRequest.getCharacterEncoding()) requestEncoding = nativeRequest.getCharacterEncoding();
			reader = new InputStreamReader(nativeRequest.getInputStream(), requestEncoding);
			Writer writer = null;
			try { 
				response.setCharacterEncoding("utf-8"); 
				// All formatted output is buffered first, so a failure inside format() leaves the
				// response uncommitted and the outer catch can still set the header and the 404
				// status.
				StringWriter sw = new StringWriter();
				CodeFormatter cfb = new CodeFormatter(reader, sw, session.lookupLocale());
				String warning = cfb.format();
				// A non-empty warning from the formatter is sent URI-encoded in a "Warning"
				// header, set before the body can commit the response. The formatted body is
				// still returned.
				if(null != warning && warning.length() > 0) response.setHeader("Warning", SASUtils.encodeURI(warning));
				// Closing this writer in the finally block flushes the formatted text and closes
				// the response stream.
				writer =  new OutputStreamWriter(response.getOutputStream(), "utf-8"); 
				writer.write(sw.toString());
			}
			finally{
				if(null != writer) {writer.close();} 
			}
		}
		finally {if(null != reader) {reader.close();}}
		}
		catch(Exception e) {
			// Every failure in the try block is logged with its stack trace and then reported to
			// the client as 404 with an encoded "Exception" header.
			logger.error("Unable to format code.", e);
			response.setHeader("Exception", SASUtils.encodeException(e)); 
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); 
		}
	}
	
	/**
	 * The JSON body is parsed into a generic map and passed to the provider, whose string result
	 * becomes the response body.
	 */
	@RequestMapping(value=BATCH_SUBMIT_URI, method=RequestMethod.POST, consumes={MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody String batchsubmit(
			@PathVariable("session") String uuid,
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		try {
			try {
				ObjectMapper mapper = new ObjectMapper();
				// A body that is not a JSON object, such as an array, makes readValue throw; the
				// outer catch then answers with 404.
				Map<String,Object> payload = (Map<String,Object>) mapper.readValue(requestBody, Map.class);
				return submissionProvider.batchSubmit(uuid,payload,nativeRequest,response);
			}
			catch(SubmissionException se) {
				response.setHeader("Exception", SASUtils.encodeException(se));
				response.setStatus(498);
				return se.getBatchSubmissionUUID();
			}
		}
		catch(Exception e) {
			// An exception with no message is reported with the fixed text "Missing background
			// submit parameters" instead of the encoded exception.
			if(e.getMessage()==null) {
				response.setHeader("Exception", SASUtils.encodeURI("Missing background submit parameters"));
			}
			else {
				response.setHeader("Exception", SASUtils.encodeException(e));
			}
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			// On this path the body is null and only the header and status tell the client what
			// happened.
			return null;
		}

		
	}
	
	
	/**
	 * Spring calls this once during bean setup and passes in the application context.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		 this.appContext = applicationContext;
		
	}


	/**
	 * The path session id is used to find the session's SAS user id and its remote session's
	 * MessageService, and the provider uses these to list saved batch jobs.
	 */
	@RequestMapping(value=GET_BATCH_SUBMISSION_LIST, method=RequestMethod.GET)
	public @ResponseBody Object getBatchSubmissions(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
	
		
		SessionManager sessionManager= SessionManager.getSessionManager();
		RestSession session = sessionManager.getSession(uuid);
		String userid = session.getSasSysUserId();
		RemoteSession remotesession = session.getRemoteSession();
		// MessageService is read as a public field of the remote session, not through a getter.
		MessageService messageService = remotesession.MessageService;
		Vector<BatchJob> batch_jobs = submissionProvider.getSavedBatchSubmissionList(userid, uuid, true, messageService,null);
		// The jobs are wrapped as BatchJobMedia before Spring serializes them.
		return convertToBatchJobsMedia(batch_jobs);
		
	
	}
	/**
	 * Converts one job to one wrapper in iteration order; an empty input gives an empty vector.
	 */
	private Vector<com.ralnoro.ep.sascoder.rest.representations.BatchJobMedia> convertToBatchJobsMedia(Vector<BatchJob> batch_jobs){
		Vector<com.ralnoro.ep.sascoder.rest.representations.BatchJobMedia> results = new Vector<com.ralnoro.ep.sascoder.rest.representations.BatchJobMedia>();
			for(BatchJob bj : batch_jobs){
				com.ralnoro.ep.sascoder.rest.representations.BatchJobMedia res = new com.ralnoro.ep.sascoder.rest.representations.BatchJobMedia(bj);
				results.add(res);
			}
		return results;
	}
	/**
	 * Cancels a batch submission by the id in the path; the provider sets the response status.
	 */
	@RequestMapping(value=CANCEL_BATCH_SUBMISSION_URI, method=RequestMethod.DELETE)
	@ResponseBody void cancelBatchSubmission(
			@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception {
		submissionProvider.cancelBatchSubmission(uuid,nativeRequest,response);
	}
	/**
	 * Unlike batchsubmit, the raw JSON string is passed to the provider unparsed, and the returned
	 * BatchJob is serialized as the body.
	 */
	@RequestMapping(value=BATCH_CHECK_URI, method=RequestMethod.POST, consumes={MediaType.APPLICATION_JSON_VALUE})
	@ResponseBody BatchJob checkBatchJobAssets(
			@PathVariable("uuid") String uuid,
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
	
			) throws Exception {
		return  submissionProvider.checkBatchJobAssets(uuid,requestBody,nativeRequest,response);
	}
	
	
}
