/*
 * Serves the REST submission endpoints for a server-connected SAS environment: it turns HTTP
 * requests into Submission objects run on IOM workspaces, streams their log, results, code, PDF,
 * RTF, data and images back, and manages batch jobs. Regular code goes through createSubmitAsync,
 * which rewrites FTP placeholders and starts a SubmissionThread; interactive code gets its own
 * workspace in createInteractiveSubmit and later runs through executeInteractiveSubmit. Both
 * execute methods serialize on the session's submission lock. Batch jobs are saved as a JSON list
 * in the session's studio app data and run on a BatchSubmitThread. Most handlers report failures
 * through an "Exception" response header, usually with status 404.
 */
package com.ralnoro.ep.sascoder.service.submission;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.BatchJobStatus;
import com.ralnoro.ep.sascoder.rest.representations.BatchSession;
import com.ralnoro.ep.sascoder.rest.representations.ExecutionStatus;
import com.ralnoro.ep.sascoder.rest.representations.LogMessage;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.rest.representations.ProcessFlowSubmission;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SASStudioServerUtils;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionMode;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.WorkspaceService;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.BatchJobStatusParser;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.JspUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.IOptionService;
import com.ralnoro.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.ralnoro.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.BooleanSeqHolder;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.nls.encoding.Encoding;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Implementation of submission service provider interface for server based SAS
 * environments.
 */
public class SubmissionProviderIntegrated implements SubmissionProvider {

	/**
	 * How long cancelBatchSubmission waits for a BatchCancelThread to return from cancelSubmit. If
	 * the thread is still alive after 20000 ms, the batch workspace is killed and the job is
	 * marked cancelled anyway.
	 */
	private static final Integer BATCH_CANCEL_TIMEOUT_MS = 20000;

	private final static Logger _logger = LogManager.getLogger(SubmissionProviderIntegrated.class.getName());
	
	private static final int max_finished_batch_submissions = 10;
	
	/**
	 * Key of the studio app data entry holding the JSON array of saved BatchJob records.
	 * getSavedJobs reads it, saveBatchJobs overwrites it as a whole, and it is also handed to
	 * SASUtils.wrapBatchSASCode with the status key.
	 */
	String batchJobsKey = "sasstudio.batchJobs.key";
	/**
	 * Suffix of per-job status entries. deleteBatchJobsStatusFiles builds names as startTime + "_"
	 * + this key, and listBatchJobsStatusFiles picks names whose second underscore-separated part
	 * equals it. For example "1000_sasstudio.batchJobsStatus.key" splits into "1000" and the key,
	 * so it matches.
	 */
	String batchJobsStatusKey = "sasstudio.batchJobsStatus.key";

	private SasWorkspaceService sasWorkspaceService;

	/**
	 * Runs one batch session on its own batch-priority workspace, off the request thread. It
	 * carries the caller's Spring SecurityContext, because the holder is per thread and a new
	 * thread would otherwise run without the submitting user's authentication.
	 */
	private class BatchSubmitThread extends Thread 
	{
        private SecurityContext _securityContext;
        BatchSession bs = null;
        /**
         * Id of the RestSession that submitted the job; it is looked up again in run to reach the
         * directory service and server name.
         */
        String uuid = "";
        MessageService messageService = null;
        /**
         * SAS user id given to updateBJRecords when the job ends; it filters the saved job list to
         * this user's records.
         */
        String userid = "";
        
		public BatchSubmitThread(SecurityContext securityContext, BatchSession batchSess, MessageService ms, 
				String uid, String userId)
		{
	        	// The thread name combines the upper-cased user id and batch UUID, so userId and
	        	// the batch session's UUID must be non-null or construction throws.
	        	super("BATCH THREAD FOR " + userId.toUpperCase() + " ( " + batchSess.getBatchSubmissionUUID().toUpperCase() + " ) ");
	        	_securityContext = securityContext;
			bs = batchSess;
			messageService = ms;
			uuid = uid;
			userid = userId;
		}

		@Override
		public void run()
		{
			Server server = null;
			ISASWorkspace workspace = null;
			boolean sessionAvailableAfterProcessCompletion = false;
			try
			{
		        	// Installs the submitter's security context for this thread; the finally block
		        	// clears it again whether the job succeeds or fails.
		        	SecurityContextHolder.setContext(_securityContext);
				SessionManager sessionManager = SessionManager.getSessionManager();
				// If the session has ended by the time the thread starts, the null session causes
				// an exception here, and the catch block marks a still-queued job as failed.
				RestSession session = sessionManager.getSession(uuid);
				RemoteSession remoteSession = session.getRemoteSession();
				// Registers the remote session as current for helper code used during the job;
				// Util.clearCurrentSession in the finally block undoes it.
				Util.setCurrentSession( remoteSession );
				DirectoryService ds = remoteSession.DirectoryService;
				server = ds.getServer(session.getServerName());
				
				// With no matching server nothing runs and no completion message is sent; the
				// batch session keeps its queued status.
				if ( null != server )
				{
					// The workspace is attached to the batch session before batchSubmit, so
					// BatchCancelThread and cancelBatchSubmission can reach it through
					// getBatchWorkspace while the job runs.
					workspace = server.newWorkspace(IPoolable.Priority.Batch);
					bs.setBatchWorkspace(workspace);
					// The process id is stored and persisted before the code starts, so
					// cleanupBatchJobsAfterRestart can later ask the server for this process's
					// status if the record is still queued.
					bs.getBatchJob().setProcessId(session.getSasSysJobId());
					saveBatchJobPID(bs.getBatchJob(), session);
					workspace.createBatchImagesDirectory(session, bs );
					// The steps after this call treat its return as the end of the job: status,
					// cleanup and record updates all follow it.
					workspace.batchSubmit(bs, messageService);
					String userId = session.getSasSysUserId();
					// The submitting session may have ended during a long job, so every live
					// session is scanned for one owned by the same SAS user. The first match
					// replaces the session and enables the client messages below; with no match
					// the original session is kept and no messages are sent.
					ConcurrentHashMap<String, RestSession> allSessions = sessionManager.getSessions();
					Iterator<RestSession> itr = allSessions.values().iterator();
					while(itr.hasNext()) {
					  RestSession currSession = itr.next();
					  if(currSession.getSasSysUserId().equals(userId)) {
					    session = currSession;
					    sessionAvailableAfterProcessCompletion = true;
					    break;
					  }
		
					}
					
					remoteSession = session.getRemoteSession();
					messageService = remoteSession.MessageService;
				
					// A job already set to cancelled (by BatchCancelThread or the kill path) or
					// failed keeps that status; only other statuses are promoted to complete.
					if(bs.getBatchJob().getStatus() != MessageType.BatchJobCancelled && bs.getBatchJob().getStatus() != MessageType.BatchJobFailed)
					    bs.setStatus(MessageType.BatchJobComplete); 
					// Cleanup runs first and clears the workspace, code and wrapped code on the
					// batch session; updateBJRecords then merges the final status into the saved
					// job list.
					batchCleanup(bs, session.getId(), messageService);
					updateBJRecords(userid, session.getId(), bs.getBatchJob(), messageService, session);
					_logger.debug("Closing the workspace server: " + bs.getBatchJob().getFileURI());
					// Client messages go only to a live session of the same user, and the complete
					// message is sent only when the status was promoted above.
					if(sessionAvailableAfterProcessCompletion) {
					  if ( bs.getStatus().equals(MessageType.BatchJobComplete) )
						messageService.send(MessageType.BatchJobComplete, bs.getBatchJob(), true);
					  messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Closing the workspace server for batch submission : "
								+ bs.getBatchJob().getFileURI(), "Debug"), true);
					}
				}
			}
			catch (Exception e)
			{
				_logger.error("Error running batch submit thread.", e);
				// Only a job still queued is switched to failed, so a status of complete or
				// cancelled set before the error is not overwritten.
				if (bs.getStatus() == MessageType.BatchJobQueued)
				{
					bs.setStatus(MessageType.BatchJobFailed);
					messageService.send(MessageType.BatchJobFailed, bs.getBatchJob(), true);
				}
			}
			finally
			{
			    	SecurityContextHolder.clearContext();
				// The workspace is returned to its server on every path, including failures, as
				// long as it was created.
				if(null != workspace && null != server)
				{
					try
					{
						server.removeWorkspace(workspace);
					}
					catch (Exception ex)
					{
						_logger.error("Unable to remove workspace.", ex);
					}
				}
				Util.clearCurrentSession();
			  	// The final debug message uses the message service of the session found after
			  	// completion, and is sent only when such a session was found.
			  	if(sessionAvailableAfterProcessCompletion)
				  	messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Batch thread complete for batch submission : "
		    				+ bs.getBatchJob().getFileURI(), "Debug"), true);
			}
		}
	}
	
	/**
	 * Submits an interactive submission. 
	 * @param uuid Session ID.
	 * @param nativeRequest Http incoming request.
	 * @param requestBody Incoming body of the request.
	 * @param response Http response.
	 * @return The new interactive submission, or null on error.
	 */
	public Submission createInteractiveSubmit(String uuid, HttpServletRequest nativeRequest, String requestBody, HttpServletResponse response) {
		// Builds an interactive submission on a new, dedicated workspace, runs the autoexec and
		// start code, and prepares the log and HTML result files that later calls append to or
		// replace. Returns null after setting the Exception header and status 404 on any failure.
		try{
			String label = nativeRequest.getParameter("label");
			if (null != label){
				label = label.trim();		
				label = URLDecoder.decode(label, "UTF-8");
				// The label is trimmed, URL-decoded and made safe here, so the HTML log title
				// written below can use it without further escaping.
				label = Util.getSafeString(label);
			}
			
			// Load session.
			RestSession session  = SessionManager.getSessionManager().getSession(uuid.trim());
			// Throw an error if no session was found.
			if (null == session){
				// An unknown session id ends the request with the "Invalid session." message in
				// the Exception header.
				throw new Exception("Invalid session.");
			}
			RemoteSession remoteSession = session.getRemoteSession();
			// Set this session queuing enabled.
			remoteSession.MessageService.setQueuingEnabled(true);
			// Get the URI parameter.
			String uri = nativeRequest.getParameter("uri");
			// Get session preferences for editor and general.
			SASUtils.getPreferences(session, "SWE.optionPreferencesGeneral.key");
			Map<String,String> prefsEditor = SASUtils.getPreferences(session, "SWE.optionPreferencesEditor.key");
			// Decode URI.
			if (uri != null){
				// A missing uri parameter becomes an empty string, so setUri never receives null.
				uri = URLDecoder.decode(uri,"UTF-8");
			}else{
				uri = "";
			}
			
			String sasCode = null;
			// Get the content type.
			String ct = nativeRequest.getContentType().toLowerCase();
			
			// Get SAS connection.
			IWorkspace ws = SessionManager.getSessionManager().getSession(uuid).connect();
			// Get new IOM workspace.
			ws = ws.GetNewWorkspace();
			// A new workspace is requested from the session's connection, so interactive code does
			// not run on the session's reserved workspace. The Submission built below keeps this
			// wrapper, and later calls reach it through findActiveWorkspace.
			IOMWorkspace wsWrapper = new IOMWorkspace(ws, "", "", session.getRemoteSession(), IPoolable.Priority.Interactive);
			
			//Get the preference of ODS wrapper
			boolean showODSWrapper = false;
			// showODSWrapper stays false when editor preferences are missing, lack the key, or
			// hold a value other than "true" (case-insensitive).
			if (prefsEditor != null){
				try{
					if (prefsEditor.containsKey("showODSwrapper")){
						showODSWrapper = Boolean.parseBoolean(prefsEditor.get("showODSwrapper"));
					}
				}catch(Exception e){
					_logger.warn("Unable to retrieve option to show ODS wrapper.", e);
				}
			}
			
			// A body that is not text/plain is replaced by empty code; the blank-code check
			// further down then skips submitting it.
			if(ct.indexOf("text/plain") != -1)
				sasCode = requestBody;
			else {
				sasCode = "";
			}
			String url = nativeRequest.getRequestURL().toString();
			Submission submission = new Submission(url, uuid, sasCode, label, wsWrapper);
			submission.setUri(uri);
			
			String start = SASUtils.getInteractiveStart(submission, uuid);
			// Get path to the parent image directory.
			String imagesParentDirectory = SASUtils.generateImagesParentPath(session);
			// Get the interactive submission image directory.
			String imagesDirectory = SASUtils.generateImagesPath(session);
			// Create the interactive images parent directory (.images).
			try{
				// Any failure to create either images directory is reported as the localized
				// BadPermissions message naming the session owner and the target path.
				wsWrapper.getIFileService().MakeDirectory(imagesParentDirectory,".images");
			}catch(Exception e){
				throw new Exception(NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), imagesDirectory));
			}
			// Create the images directory for this submission.
			try{
				
				wsWrapper.getIFileService().MakeDirectory(imagesDirectory,submission.getId());				
			}catch(Exception e){
				throw new Exception(NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt",session.getOwner(), imagesDirectory + "/" + submission.getId()));
			}
		   	// The user's autoexec runs first, then the log line numbers are reset and the log
		   	// cleared, so the submission's log does not start with autoexec output.
		   	wsWrapper.getILanguageService().Submit("%include '"+session.getUserDirectory()+"/autoexec.sas' encoding='utf-8';");
		   	wsWrapper.getILanguageService().ResetLogLineNumbers();
		   	wsWrapper.clearLog();

			 // The timezone option is set only for SAS 9.4 or later and only when the session has
			 // a non-empty time zone.
			 if (session.getSasVersion() >= 9.4 && session.getTimeZone() != null && session.getTimeZone().length() > 0) {
													
				wsWrapper.getILanguageService().Submit("options timezone='" + session.getTimeZone()
						+ "';\n");
	    	 }
			
	    	wsWrapper.getILanguageService().Submit(start);

	    	// Without the ODS wrapper, the log produced by the start code is discarded; with it,
	    	// that log is kept.
	    	if(!showODSWrapper)
	    	{
	    		wsWrapper.getILanguageService().ResetLogLineNumbers();
	    		wsWrapper.clearLog();
	    	}

	    	Locale locale = session.lookupLocale();
	    	// The message text loses every "%put" and ";" and is then wrapped in one quoted %put
	    	// statement. For example "%put Hello;" becomes "Hello" and then "%put
	    	// %BQUOTE(Hello);".
	    	String experimental = NLSUtils.getResourceBundle(null, locale).getString("GoInteractive.txt");
	    	// Wrap the message text in a quoted %put statement.
			experimental = experimental.replaceAll("%put","");
			experimental = experimental.replaceAll(";","");
		    experimental = "%put %BQUOTE(" + experimental.trim() + ");";
		    wsWrapper.getILanguageService().Submit(experimental);
		
	    	// We only want to flush the top of the Interactive Submit's Log if we're not using the ODS wrapper
	    	if(! showODSWrapper) {

	    	    // Flush the submitted message from the log, measured in the session encoding.
    	    	IOptionService optionService = wsWrapper.getIOptionsService();
	    	    // Only the ENCODING system option is requested; its value is mapped to a Java
	    	    // encoding name.
	    	    String[] optNames={"ENCODING"};
	    	    DataTypeSeqHolder dataTypeHolder=new DataTypeSeqHolder();
	    	    BooleanSeqHolder isPortable = new BooleanSeqHolder();
	    	    BooleanSeqHolder isStartupOnly = new BooleanSeqHolder();
	    	    StringSeqHolder values = new StringSeqHolder();
	    	    LongSeqHolder errorIndices = new LongSeqHolder();
	    	    GetErrorSeqHolder errorCode = new GetErrorSeqHolder();
	    	    StringSeqHolder errorMsgs=new StringSeqHolder();
	    	    optionService.GetOptions(optNames, dataTypeHolder, isPortable, isStartupOnly, values, errorIndices,errorCode, errorMsgs);	
	    		String[] opts = values.value;
				String _encoding = Encoding.getJavaEncoding(opts[0]);
				// The flush size is the byte length of the %put statement in the session encoding
				// plus 12, so text with multi-byte characters is measured by bytes, not by Java
				// chars.
				wsWrapper.getILanguageService().FlushLog(experimental.getBytes(_encoding).length + 12);
		    	
		    	wsWrapper.getILanguageService().ResetLogLineNumbers();
	    	}
	    	// Only code with non-whitespace content is submitted; an empty body leaves the
	    	// workspace prepared but idle.
	    	if (sasCode.trim().length() > 0) {
				wsWrapper.getILanguageService().Submit(sasCode);
			}
			
			// Create new log file.
			String sasLogFile = SASUtils.generateResultPath(session, submission.getId(),".log");

			// The log file is created or truncated and given the HTML header; getLogInteractive
			// later appends log lines to it.
			OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile), "UTF-8");
			PrintWriter out = new PrintWriter(w);
			String title = "SAS Log";
			if (null != label){
				// label was decoded and made safe for HTML when it was read
				String logTitle = NLSUtils.getResourceBundle(NLSUtils.class,  session.lookupLocale()).getString("LogTitle.txt");
				title = logTitle + label;
			}
			out.write("<html><title>" + title + "</title><head><meta charset=\"UTF-8\"></meta></head><body class='sasLog'><pre class='sasLog' style='background-color:transparent; -webkit-user-select: text; -webkit-user-modify: read-only;-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>\n");
			w.close();
			out.close();
			
			// Save start fragment of HTML output to .start_html
				String startHtmlFile = SASUtils.generateResultPath(session, submission.getId(),".start_html");
				// The start fragment is saved to .start_html, then copied to .html so the results
				// page starts from that fragment; resetResults copies it over .html again later.
				SASUtils.createInteractiveResults(wsWrapper.getIFileService(),startHtmlFile, startHtmlFile, 0L);
				String sasHtmlFile = SASUtils.generateResultPath(session, submission.getId(),".html");
				FileInputStream is = new FileInputStream(startHtmlFile);
				FileOutputStream os = new FileOutputStream(sasHtmlFile);
				FileUtilities.copyStream(is, os);			
				 			
			return submission;
			}catch(Exception e){
			// Exceptions from any step, including the directory checks above, end here with the
			// encoded exception and status 404.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}
	
	/**
	 * Continues an interactive submission.
	 * @param uuid The unique identifier for the interactive submission.
	 * @param nativeRequest The HTTP request object for the continuation.
	 * @param requestBody The SAS code to submit.
	 * @param response An HTTP response objet.
	 */
	@Override
	public void augmentSubmitAsync(String uuid, HttpServletRequest nativeRequest, String requestBody, HttpServletResponse response){
		// Sends more code to an existing interactive submission on a SubmissionThread and returns
		// without waiting. Failures set the Exception header and status 404.
		try{
			// Get and validate submission.
			uuid = uuid.trim();
			// An unknown submission id gives a null submission, and the next call throws, so the
			// request ends in the catch block below.
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
			RestSession session = submission.findSession();
			if (session == null){
				throw new Exception("Invalid session.");
			}
			
			// Create empty code variable.
			String sasCode = null;
			
			// Get the content type.
			String ct = nativeRequest.getContentType().toLowerCase();

			// Get the SAS workspace and language service.
			IOMWorkspace wsWrapper = submission.findActiveWorkspace();
			ILanguageService ls = wsWrapper.getILanguageService();
			try{
				// If switching the language service to asynchronous mode fails, status 410 is set
				// and processing still continues; a later failure in this method replaces it with
				// 404.
				ls.Async();
			}catch(Exception e){
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(HttpServletResponse.SC_GONE);
			}
			// Throw an error if the SAS language service could not be found or if the submission is not interactive.
			if ( wsWrapper == null || ls == null || submission.getMode() != SubmissionMode.INTERACTIVE){
				throw new Exception("Submission is not interactive.");
			}
			
			// Throw an error if the body is not plain-text code.
			if(ct.indexOf("text/plain") == -1)
				throw new Exception("No code to submit.");
			
			// The request body is the code.
			sasCode = requestBody;
			
			// The first flag marks the run as interactive and the last enables asynchronous log
			// delivery; the thread runs the code after this method returns.
			SubmissionThread st = new SubmissionThread(this, true, submission, sasCode, true);
			st.start();
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	/**
	 * Wrapper for submit/async
	 * @param uuid The unique identifier for the session.
	 * @param request An HTTP request object.
	 * @param requestBody The body of the submission request.
	 * @param response An HTTP response object.
	 * @param asyncMode Whether the log is queued for asynchronous delivery.
	 * @return The submission ID as JSON, or null on error.
	 */
	@Override
	public String createSubmitAsync(String uuid, HttpServletRequest request, String requestBody, HttpServletResponse response, boolean asyncMode){
		// Creates a non-interactive submission, rewrites FTP placeholders in the code, and starts
		// a SubmissionThread. Returns the submission id as a JSON string, or null with the
		// Exception header and status 404 on failure.
		try{	
			// Get the label (if specified).
			String label = request.getParameter("label");
			if (null != label){
				label = label.trim();
				// If decoding fails, the trimmed but undecoded label is kept.
				try {
					label = URLDecoder.decode(label, "UTF-8");
				} catch (Exception e) {
					_logger.warn("Unable to retrieve submission label.", e);
				}	
			}
			
			// Get base URI.
			String uri = request.getParameter("uri");
			uri = (uri == null) ? "" : uri;
			try {
				uri = URLDecoder.decode(uri, "UTF-8");
			} catch (Exception e) {
				_logger.warn("Unable to retrieve URI", e);
			}
			
			// Trim the session id and get an existing session.
			uuid = uuid.trim();
		  RestSession session  = SessionManager.getSessionManager().getSession(uuid);
		  // Throw an exception if the session is invalid.
		  if (session == null){
		    throw new Exception("Invalid session.");
		  }
		  // Get the remote session object, and (if asynch mode) enable Queuing of log
		  RemoteSession remoteSession = session.getRemoteSession();
		  // Log queuing is enabled only in asynchronous mode; createSubmit calls this method with
		  // asyncMode false.
		  if (asyncMode) {
		  remoteSession.MessageService.setQueuingEnabled(true);
		  }
		  
		  // Get the content type and validate it,
		  String ct = request.getContentType().toLowerCase();
		  // A missing content type makes toLowerCase throw, which also ends in the catch block.
		  if(ct.indexOf("text/plain") == -1) {
		    throw new Exception("No sas code to submit.");
		  }
		  
			String sasCode = requestBody;
			
			// Replace FTP placeholders in the code with FTP filerefs.
			ApplicationContext ctxt = SessionController.getApplicationContext();
			FTPReferenceService   ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
			int ftpIdx = -1;
			
			// Replace the FILENAME placeholder with a statement that creates
			// the FTP fileref.
      String ftpFilenamePlaceholder = "FILENAME -FTP-";										
			// The FILENAME placeholder counts only when it stands on its own line, with a newline
			// before and after it. replaceFirst then swaps the placeholder and its trailing
			// newline for the statement that creates the _SWAPCSV fileref, so only the first
			// occurrence changes.
			ftpIdx = sasCode.indexOf("\n" + ftpFilenamePlaceholder + "\n");
			if (ftpIdx != -1) 
			{
				String ftpFilenameStatement = FTPReferenceService.sasCodeToCreateFtpFileref( uuid, "_SWAPCSV", label, null);
				sasCode                 = 
						sasCode.replaceFirst(ftpFilenamePlaceholder + "\n", ftpFilenameStatement );
			}
									
			
			// This is a JMP XPRT invocation, placeholder is OUTFILE=-JMP-FTP-
			// Write to a temp fileref, prepend the fileref statements to the code,
			// then copy the temp fileref to the FTP fileref after the PROC is done.
      String jmpftpOutfilePlaceholder = "OUTFILE=-JMP-FTP-";         
      ftpIdx = sasCode.indexOf( jmpftpOutfilePlaceholder );
			// This branch reads the label, so a request without a label parameter makes it throw
			// here and the request fails with 404.
			if (ftpIdx != -1) 
			{
			    // ensure label has .JMP extension
			    if ( !label.toUpperCase().endsWith(".JMP"))
				label= label + ".JMP" ;
			    
			    String ftpFilenameStatement = FTPReferenceService.sasCodeToCreateFtpFileref( uuid, "_FTPREF_", label, "RECFM=S");
			    String tmpFilenameStatement = ftpReferenceService.sasCodeToCreateTmpFileref("RECFM=N");
				sasCode                 = 
						sasCode.replaceFirst(jmpftpOutfilePlaceholder, "OUTFILE=TMP_XPRT");
				sasCode                 = 
					tmpFilenameStatement + ftpFilenameStatement + sasCode;
			    sasCode = sasCode +  
			    			"DATA _NULL_;\n" +
			    			"RC=FCOPY('TMP_XPRT', '_FTPREF_');\n" +
			    			"RUN;\n" +
			    			"FILENAME TMP_XPRT CLEAR;\n" +
			    			"FILENAME _FTPREF_ CLEAR;\n";
			    
			}
			
			// Replace the OUTFILE placeholder with an FTP fileref and prepend
			// the statement that creates it.
      String ftpOutfilePlaceholder = "OUTFILE=-FTP-";										
			// The first OUTFILE=-FTP- becomes OUTFILE=_FTPREF_. The fileref statement is put in
			// front of the code and a FILENAME CLEAR after it, so the fileref exists only for this
			// submission.
			ftpIdx = sasCode.indexOf(ftpOutfilePlaceholder);
			if (ftpIdx != -1) 
			{
				sasCode                 = 
						sasCode.replaceFirst( ftpOutfilePlaceholder, "OUTFILE=_FTPREF_" );
				String ftpFilenameStatement = FTPReferenceService.sasCodeToCreateFtpFileref(uuid, "_FTPREF_", label, null);
				sasCode                 = ftpFilenameStatement + sasCode;
				sasCode = sasCode + "FILENAME _FTPREF_ CLEAR;\n";
			}
			
			// Replace the LIBNAME placeholder with an XML libname on an FTP fileref.
      String ftpLibnamePlaceholder = "LIBNAME -FTP-";
			ftpIdx = sasCode.indexOf(ftpLibnamePlaceholder);
			if (ftpIdx != -1) 
			{
				// The first LIBNAME placeholder becomes an XML libname named SWAPXML. A fileref of
				// the same name is created before the code and cleared after it, so the libname
				// reads through the FTP fileref.
				sasCode = sasCode.replaceFirst( ftpLibnamePlaceholder, "LIBNAME SWAPXML xml" );
				
				String ftpFilenameStatement = FTPReferenceService.sasCodeToCreateFtpFileref(uuid, "SWAPXML", label, null);
				sasCode = ftpFilenameStatement + sasCode;
				sasCode = sasCode + "FILENAME SWAPXML CLEAR;\n";
			}
							
			// Replace illegal characters in code.
			sasCode = sasCode.replace('\u00a0', ' ');
			
			// Set base URL.
			String url = request.getRequestURL().toString();
			// Create submission.
			Submission submission = new Submission(url, uuid, sasCode, label);
			// The status is QUEUED before the thread starts, so createSubmit's wait loop treats
			// the new submission as not finished even before execution begins.
			submission.setStatus(SubmissionStatus.QUEUED);
			submission.setUri(uri);
			
			// PDF and RTF output are enabled unless a query parameter disables them.
			
			boolean pdfEnabled = request.getParameter("pdf") == null ? true : Boolean.parseBoolean(request.getParameter("pdf"));
			boolean rtfEnabled = request.getParameter("rtf") == null ? true : Boolean.parseBoolean(request.getParameter("rtf"));
		

			
			submission.setPdfEnabled(pdfEnabled);
			submission.setRtfEnabled(rtfEnabled);
			
			// The false flag marks the run as non-interactive; asyncMode decides whether the log
			// streams back through the message service.
			SubmissionThread st = new SubmissionThread(this, false, submission, sasCode, asyncMode);
			st.start();
			
			ObjectWriter ow = new ObjectMapper().writer();
			
			String json = null;
			try 
			{  
				// The id is written as a JSON string, so an id abc comes back as "abc" with
				// quotes; createSubmit strips them. If serialization fails, null is returned
				// without an error status.
				json = ow.writeValueAsString(submission.getId());  
			} catch(Exception e) {
				_logger.warn("Unable to serialize submission ID to JSON", e);
			}
			
			return json;
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return null;
	}
	
  /**
   * Runs one non-interactive submission on the session's reserved workspace. Submissions of the
   * same session wait for each other on the session's submission lock. The session's running flag
   * and queued count are kept up to date for the ExecutionStatus messages. When streamLog is true,
   * completion, cancel and error messages go to the client.
   */
  public void executeSubmit(Submission submission, String sasCode, boolean streamLog) throws Exception
  {
	  RestSession session = submission.findSession();
	  RemoteSession rs = session.getRemoteSession();
	  MessageService messageService = rs.MessageService;
	  // All submissions of a session share this lock, so each session runs at most one submission
	  // through this method or executeInteractiveSubmit at a time.
	  Object lock = session.findSubmissionLock();
	
	  // The running check happens before the lock is taken, so a submission that arrives while
	  // another runs is counted as queued and reported as QUEUED while it waits.
	  boolean running = session.isRunning();
	  boolean queued = false;
	  if(running) {
	    queued = true;
	    session.incrementQueued();
	    submission.setStatus(SubmissionStatus.QUEUED);
	    if(_logger.isInfoEnabled()) {
	      _logger.info("Submission for " + session.getOwner() + " queued.");
	    }
	  }
	
	  // Wait for any executing submissions to complete.
	  synchronized(lock) {
	    new ObjectMapper().writer();
	
	    // If the submission has been cancelled, then return immediately.
      if(submission.getStatus() == SubmissionStatus.CANCELLED)
      {
        submission.setStatus(SubmissionStatus.FAILED);
	    	if(streamLog)
	    	{
		        try
		        {
			          messageService.send(MessageType.SubmitCancel, submission, true);
		        }
		        catch(Exception e)
		        {
			          _logger.error("Error sending cancel message.", e);
            }
	    	}

	      return;
      }

	    submission.setStatus(SubmissionStatus.RUNNING);
	    // From here on the session counts as running until the submit returns or fails.
	    session.setRunning(true);
      if(queued)
      {
        session.decrementQueued();
      }

	    boolean workspaceKillRequested = false;
	    try
	    {
        // The reserved connection is returned through submissionDisconnectReserved in the finally
        // block, even when the submit throws.
        IOMWorkspace wsWrapper = session.submissionConnectReserved();
	      try
	      {
	    	  // Recorded before the submit, so a cancel request without an id parameter targets
	    	  // this submission while it runs.
	    	  session.setLastSubmissionID(submission.getId());
	        wsWrapper.submit(submission, sasCode, streamLog);
	        session.setRunning(false);

	        try
	        {
	        	if(streamLog)
	        	{
	        		messageService.send(MessageType.SubmitComplete, submission, true);
	        	}
	        }
	        catch(Exception e)
	        {
	          _logger.error("Error sending complete message.", e);
	        }
	        
	        try {
	        	// The counts are read after the running flag was cleared, so the client sees the
	        	// state after this submission finished.
	        	ExecutionStatus executionStatus = new ExecutionStatus(session.getTotalQueuedCount(), session.getTotalRunningCount(), "");
	        	messageService.send(MessageType.ExecutionStatusUpdate, executionStatus, true);
            } catch(Exception e) {
            	_logger.error("Error sending status update message.", e);
            }
	        
        }  
	      finally
	      {
		      // A workspace that was killed is not reported as a submission error.
	       	  workspaceKillRequested = wsWrapper.getKillRequested();
		      session.submissionDisconnectReserved(wsWrapper);
        }
	    }
	    catch(Exception e)
	    {
		try
	        {
		      // When the workspace was killed, no exception message is stored or sent, but the
		      // submission still ends as FAILED.
		      if(false == workspaceKillRequested)
		      {
	                _logger.error("Exception submitting code.", e);

	                String exceptionMessage = e.getMessage();
	
	                // Exceptions with no message get the encoded exception text instead, so the
	                // client never receives a null message.
	                if(exceptionMessage == null)
	                {
	                    exceptionMessage = SASUtils.encodeException(e);
	                }
	                submission.setExceptionMessage(exceptionMessage);
			
	                session.setRunning(false);
			if(streamLog)
			{
	                    messageService.send(MessageType.SubmitException, submission, true);
			}
		      }
		      submission.setStatus(SubmissionStatus.FAILED);
	     	}
		catch(Exception ex)
		{
			_logger.error("Exception sending submission exception.", ex);
		}
			
	    }
	  }
    }   

  /**
   * Runs code on an interactive submission's own workspace, under the same session lock and queue
   * counting as executeSubmit. Afterwards the HTML results are rebuilt and the submission returns
   * to IDLE so it can take more code.
   */
  public void executeInteractiveSubmit(Submission submission, String sasCode, boolean fAsyncLog) throws Exception
  {
	  RestSession session = submission.findSession();
	  RemoteSession rs = session.getRemoteSession();
	  MessageService messageService = rs.MessageService;
	  Object lock = session.findSubmissionLock();
	
	  boolean running = session.isRunning();
	  boolean queued = false;
	  if(running) {
	    queued = true;
	    session.incrementQueued();
	    submission.setStatus(SubmissionStatus.QUEUED);
	    if(_logger.isInfoEnabled()) {
	      _logger.info("Interactive submission for " + session.getOwner() + " queued.");
	    }
	  }
	
	  // Wait for any executing submissions to complete.
	  synchronized(lock) {
	    new ObjectMapper().writer();
    	
        // If the submission has been cancelled, then return immediately.
        if(submission.getStatus() == SubmissionStatus.CANCELLED)
        {
            submission.setStatus(SubmissionStatus.FAILED);

    	   if(fAsyncLog)
    	   {
        	       try
		       {
			   messageService.send(MessageType.SubmitCancel, submission, true);
		       }
        	       catch(Exception e)
	               {
	                    _logger.error("Error sending cancel message.", e);
    		       }
			}
	      return;
        }

	    submission.setStatus(SubmissionStatus.RUNNING);
	    session.setRunning(true);
        if(queued)
        {
            session.decrementQueued();
        }

	    try
	    {
	      IOMWorkspace wsWrapper = submission.findActiveWorkspace();
	      ILanguageService ls = wsWrapper.getILanguageService();
	      // The language service runs asynchronously and the event listener is reset before
	      // Submit; waitForSubmission then waits, and asynchronous mode is switched off once the
	      // wait returns.
	      ls.Async(true);
		wsWrapper.resetEventListener();
	      ls.Submit(sasCode);
			
	       wsWrapper.waitForSubmission();
	      ls.Async(false);
	      session.setRunning(false);
		
			
		    String sasHtmlFile = SASUtils.generateResultPath(session, submission.getId(),".html");
		    String startHtmlFile = SASUtils.generateResultPath(session, submission.getId(),".start_html");  
		    					
			// Save HTML output to .html
			SASUtils.createInteractiveResults(submission.findActiveWorkspace().getIFileService(), sasHtmlFile, startHtmlFile, submission.getOffset());	    	
	        try
	        {
	          messageService.send(MessageType.InteractiveSubmitComplete, submission, true);
	        }
	        catch(Exception e)
	        {
	          _logger.error("Error sending interactive submit complete message.", e);
	        }
	        
	        try {
	        	 ExecutionStatus executionStatus = new ExecutionStatus(session.getTotalQueuedCount(), session.getTotalRunningCount(), "");
	        	 messageService.send(MessageType.ExecutionStatusUpdate, executionStatus, true);
            } catch(Exception e) {
            	_logger.error("Error sending status update message.", e);
            }
	        
	    }
	    catch(Exception e)
	    {
	    	// On failure the running flag is cleared and the exception text is sent to the client;
	    	// the status still becomes IDLE below.
	    	session.setRunning(false);
	    	try {
	        	String exceptionMessage = e.getMessage();
	        	if(exceptionMessage == null) {
	        		exceptionMessage = SASUtils.encodeException(e);
	        	}
	        	submission.setExceptionMessage(exceptionMessage);
	      		messageService.send(MessageType.SubmitException, submission, true);
            }
		catch(Exception ex)
		{
  	          _logger.error("Error sending submission exception message.", ex);
        }
	    }
	    // Every run that was not cancelled leaves the submission IDLE, whether it succeeded or
	    // failed, so more code can be sent to it.
	    submission.setStatus(SubmissionStatus.IDLE);
	  }
  }  
  
	@Override
	public Submission createSubmit(String uuid, HttpServletRequest nativeRequest, String requestBody, HttpServletResponse response) {
	    // Synchronous submit: it either hands off to createInteractiveSubmit or creates a regular
	    // submission and blocks until it leaves INIT, RUNNING and QUEUED. On failure it sets only
	    // the Exception header and returns null, without changing the response status.
	    String label = nativeRequest.getParameter("label");
		if (null != label){
			label = label.trim();	
			try {
				label = URLDecoder.decode(label, "UTF-8");
			} catch (Exception e) {
				_logger.warn("Unable to retrieve label for submit.", e);	
			}
		}
	    
		String mode = nativeRequest.getParameter("mode");
		// Interactive mode returns right after setup, without waiting for any code to finish.
		if(mode != null && mode.equalsIgnoreCase("interactive")){		
			return createInteractiveSubmit(uuid, nativeRequest, requestBody, response);
		}
		
		try {
			RestSession session  = SessionManager.getSessionManager().getSession(uuid);
			// When the session's streaming-log setting is "true", the IOMLOGAUTOFLUSH server
			// option is set to NOIOMLOGAUTOFLUSH on the reserved workspace before the code runs.
			if (session.getSasSysStreamingLog().equalsIgnoreCase("true")){
			  IWorkspace iWorkspace = session.connectReservedEx();
			  SASStudioServerUtils.SetServerOption(iWorkspace, "IOMLOGAUTOFLUSH", "NOIOMLOGAUTOFLUSH");
			}
			// The quotes of the JSON id are turned into spaces and trimmed off: "\"abc\"" becomes
			// " abc " and then "abc". A null id makes replace throw, which ends in the catch
			// block.
			String id = createSubmitAsync(uuid, nativeRequest, requestBody, response, false);
			id = id.replace('"', ' ' );
			id = id.trim();
			
			Submission s = SessionManager.getSessionManager().getSubmission(id);
			//
			// Wait for submission to be in a terminal state
		 	//
			while(s.getStatus() == SubmissionStatus.INIT ||
					s.getStatus() == SubmissionStatus.RUNNING ||
					s.getStatus() == SubmissionStatus.QUEUED) {
				synchronized(s) {
					s.wait(2500);
				}
			}
			return s;
		} catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			return null;
		}
	}
	
	@Override
	public String createStepSubmit(String uuid, HttpServletRequest request, String requestBody, HttpServletResponse response){
		try{
			// Load existing session.
			RestSession session  = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null){
				throw new Exception("Invalid session.");
			}
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);
			// Step execution is handed to the remote session's execution service; the returned
			// submission is serialized to JSON with Jackson.
			Submission submission = remoteSession.executionService.submitStep(session, requestBody);
			StringWriter w = new StringWriter();
			ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(w, submission);
			return w.toString();
				
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return null;
	}
	
	@Override
	public String createFlowSubmit(String uuid, HttpServletRequest request, String requestBody, HttpServletResponse response){
		try{
			// Load existing session.
			RestSession session  = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null){
				throw new Exception("Invalid session.");
			}
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);
			// Same pattern as step submission, but the execution service runs a whole process flow
			// and returns a ProcessFlowSubmission.
			ProcessFlowSubmission processFlowSubmission = remoteSession.executionService.submitFlow(session, requestBody);
			StringWriter w = new StringWriter();
			ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(w, processFlowSubmission);
			return w.toString();
				
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return null;
	}
	
	public String writeFlowCode(String uuid, HttpServletRequest request, String requestBody, HttpServletResponse response){
		try{
			// Load existing session.
			RestSession session  = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null){
				throw new Exception("Invalid session.");
			}
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);
			// Returns the code generated for the flow without running it; message queuing is still
			// enabled on the session first.
			return remoteSession.executionService.writeFlowCode(session, requestBody);
				
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return null;
	}
	
	@Override
	public Submission getSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		try{
			// An unknown id returns whatever the session manager gives for it; only an exception
			// leads to the 404 path.
			return SessionManager.getSessionManager().getSubmission(uuid);
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return null;
	}
	
	/**
	 * Cancels one submission of a session: a queued one is marked CANCELLED so executeSubmit or
	 * executeInteractiveSubmit skips it once it gets the lock, and a running one is interrupted
	 * through its workspace. Other statuses are left alone.
	 */
	@Override
	public void cancelSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{		
		try{
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null){
				throw new Exception("Invalid session.");
			}
		
			// Without an id parameter, the session's last submission id is used; executeSubmit
			// sets it, so this fallback targets the most recent regular submission.
			String submissionId = nativeRequest.getParameter("id");
			if(null == submissionId)
			{
				submissionId = session.getLastSubmissionID();
			}
			Submission submission = null;
			if(null != submissionId)
			{
				submission  = SessionManager.getSessionManager().getSubmission(submissionId);
			}
			if(submission != null){
				// The queued count is decremented here, which is why the execute methods do not
				// decrement it again when they find CANCELLED.
				if(submission.getStatus() == SubmissionStatus.QUEUED) {
		            submission.setStatus(SubmissionStatus.CANCELLED);
		            session.decrementQueued();
				} else if(submission.getStatus() == SubmissionStatus.RUNNING) {
					IOMWorkspace workspace = submission.findActiveWorkspace();
					if(null != workspace)
					{
						workspace.cancelSubmit();

					}
				}
		      }
			}catch(Exception e){
			// The session is fetched again only to localize the error; if that fails too, the
			// exception is swallowed and the response stays unchanged.
			try {
				RestSession session  = SessionManager.getSessionManager().getSession(uuid.trim());
				if (session == null){
					throw new Exception("Invalid session.");
				}
				
				Locale locale = session.lookupLocale();
				response.setHeader("Exception", SASUtils.encodeExceptionWithLocale(e, locale));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			} catch (Exception e1) {
						}
		}
	}
	
	@Override
	public void cancelStepSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{	
		RestSession session  = SessionManager.getSessionManager().getSession(uuid.trim());
		if (session == null){
			throw new Exception("Invalid session.");
		}
		// The id parameter goes to the execution service as is, even when absent; failures here
		// propagate to the caller instead of setting a header.
		String id = nativeRequest.getParameter("id");
		session.getRemoteSession().executionService.cancelJob(id);

	}
	    
	@Override
	public void cancelFlow(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{	
		RestSession session  = SessionManager.getSessionManager().getSession(uuid.trim());
		if (session == null){
			throw new Exception("Invalid session.");
		}
		String id = nativeRequest.getParameter("id");
		session.getRemoteSession().executionService.cancelProcessFlow(id);

	}
	 
	/**
	 * Streams one image file of a submission from the SAS server to the response, reading it
	 * through a temporary fileref in binary chunks.
	 */
	@Override
	public void getImage(String uuid, String image, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		try{
			
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
			RestSession session = submission.findSession();
			// The image name is taken from the last path segment of the request URL, not from the
			// image argument; for ".../images/plot1.png" the file is "plot1.png" inside the
			// submission's images directory.
			URL url = new URL(nativeRequest.getRequestURL().toString());
			String upath = url.getFile();
			String parts[] = upath.split("/");
			String file = parts[parts.length-1];
			
			String path = SASUtils.generateSubmitImagesPath(session, uuid)+"/"+file;

			IWorkspace ws = session.connectReservedEx();
	
			StringHolder assignedNameHldr = new StringHolder();
			IFileService fileService = ws.FileService();
			// A blank fileref name lets the server choose one; the name it picks is read back
			// through FilerefName for UseFileref and DeassignFileref.
			IFileref fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr); 
			
			OutputStream outStream = response.getOutputStream();
			OctetSeqHolder data = null;
			IBinaryStream sasStream = null;
			
			
			try
			{
				fileRef = fileService.UseFileref(fileRef.FilerefName());
				
				sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				
				data = new OctetSeqHolder();
				// Reads up to 32767 bytes per call and writes each chunk to the response until a
				// read returns no data.
				sasStream.Read(32767, data);
				while (data.value != null &&data.value.length != 0) {
					outStream.write(data.value);
					sasStream.Read(32767, data);
				}
	
			}
			catch(Exception fe)
			{
				throw fe;
			}
			finally
			{
				// The stream is closed and the fileref released before the response stream is
				// flushed and closed; an exception here is rethrown to the outer handler.
				try
				{
					if (sasStream != null) {
						sasStream.Close();
					}
		
					fileService.DeassignFileref(fileRef.FilerefName());
		
				        outStream.flush();
					outStream.close();
				}
				catch(Exception dae)
				{
					throw dae;
				}
			}		    
			
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);		
		}
	}
	
	/**
	 * \PC matches any character outside the Unicode "Other" category, which includes control and
	 * format characters. So a header such as "attachment; filename=a\r\nb" fails the match and the
	 * request is rejected.
	 */
	private final static Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$"); // throw exception if header contains ctrl characters
	    
	public void getInteractiveResults(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		// Sends an interactive submission's current HTML results from its local .html file,
		// optionally as a download. Only submissions with an active workspace qualify.
		try{
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
			RestSession session = submission.findSession();
			IOMWorkspace wsWrapper = submission.findActiveWorkspace();
			if (wsWrapper == null){
				throw new Exception("Submission is not interactive.");
			}			
		    String s = nativeRequest.getParameter("download");					    
		    if (s == null){
		    	s = "false";
		    }
		    String n = nativeRequest.getParameter("filename");
		    // A missing or blank filename parameter falls back to "SAS.output.html"; the name is
		    // used only when download=true.
		    if (n == null || n.trim().length() == 0){
		    	n = "SAS.output.html";
		    }					    
		    if (s.equalsIgnoreCase("true")){
		    	// The filename is cleaned by StringUtil.getSafeDownloadFile before it goes into
		    	// the header, and the control-character check runs on the whole header value.
		    	String headerString = "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "Results");
		        Matcher m = noCtrlCharsPattern.matcher(headerString);
		        if (!m.matches()) // throw exception if header contains ctrl characters
		        {
		        	throw new Exception("Invalid filename");
		        }

		    	response.setHeader("Content-Disposition", headerString);
		    }					    
		    response.setContentType("text/html;charset=utf-8");
			String sasHtmlFile = SASUtils.generateResultPath(session, submission.getId(),".html");
			FileInputStream is = new FileInputStream(sasHtmlFile);
			FileUtilities.copyStream(is, response.getOutputStream());			
			
			
			
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@Override
	public void getCode(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		try{
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			submission.findSession();
			
		    if (submission.getMode() == SubmissionMode.INTERACTIVE) {
		      throw new Exception("Code not stored during interactive mode.");
		    }
		    
		    String s = nativeRequest.getParameter("download");					    
		    if (s == null){
		    	s = "false";
		    }
		    String n = nativeRequest.getParameter("filename");					    
		    // Unlike the results handlers, only a missing filename gets the default; an empty one
		    // is passed to getSafeDownloadFile as is.
		    if (n == null){
		    	n = "SAS.code.txt";
		    }
		    if (s.equalsIgnoreCase("true")){
		    	String headerString =  "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "search");
		        Matcher m = noCtrlCharsPattern.matcher(headerString);
		        if (!m.matches()) // throw exception if header contains ctrl characters
		        {
		        	throw new Exception("Invalid filename");
		        }
		    	response.setHeader("Content-Disposition", headerString);
		    }					    
		    response.setContentType("text/plain;charset=utf-8");
		    
			FileUtilities.copyStream(submission.openFile(".sas"), response.getOutputStream());
		    
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@Override
	public void getLog(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{				
		try{
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
		    if (submission.getMode() == SubmissionMode.INTERACTIVE) {
		      getLogInteractive(uuid, nativeRequest, response);
		      return;
		    }
		    String s = nativeRequest.getParameter("download");					    
		    if (s == null){
		    	s = "false";
		    }
		    String n = nativeRequest.getParameter("filename");					    
		    if (n == null){
		    	n = "SAS.log.html";
		    }
		    if (s.equalsIgnoreCase("true")){
				// The decoded and cleaned name is compared with the raw parameter. So an encoded
				// name like "a%20b" decodes to "a b", differs from the input, and takes the second
				// branch even if cleaning changed nothing.
				String safeName = URLDecoder.decode(n, "UTF-8");

				safeName = StringUtil.getSafeDownloadFile(safeName, "SASLog");

				if (safeName.equals(n)) // no edit made to given filename
				{
				    String headerString = "attachment; filename=" + safeName;
				    Matcher m = noCtrlCharsPattern.matcher(headerString);
				    if (!m.matches()) // throw exception if header contains ctrl characters
				    {
					throw new Exception("Invalid filename");
				    }
				    
				    response.setHeader("Content-Disposition", headerString);
				}
				else
				{
				    // the filename was changed, so use the safe filename and the filename* parameter

				    // escape characters that would break the header (, and ;)

				    safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");

				    // The header carries both the cleaned name and the original in filename*, with
				    // CR and LF removed and apostrophes as %27. For example a cleaned name "a,b;c"
				    // is written as "a%2Cb%3Bc".
				    String headerString = "attachment; filename=" + safeName + "; filename*=UTF-8''"
					+ StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27");

				    Matcher m = noCtrlCharsPattern.matcher(headerString);
				    if (!m.matches()) // throw exception if header contains ctrl characters
				    {
					throw new Exception("Invalid filename");
				    }
				    
				    response.setHeader("Content-Disposition", headerString);
				}			    
		    }
		    
		    response.setContentType("text/html; charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".log"), response.getOutputStream());
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@Override
	public void getResults(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		try{
		    Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
		    if (submission.getMode() == SubmissionMode.INTERACTIVE){ 			
		    	getInteractiveResults(uuid, nativeRequest, response);
		    	return;
		    }	  
		    
		    String s = nativeRequest.getParameter("download");					    
		    if (s == null){
		    	s = "false";
		    }
		    String n = nativeRequest.getParameter("filename");					    
		    if (n == null || n.trim().length() == 0){
		    	n = "SAS.output.html";
		    }
		    // The download header logic matches getLog, with "Results" given to
		    // getSafeDownloadFile instead of "SASLog".
		    if (s.equalsIgnoreCase("true")){
				String safeName = URLDecoder.decode(n, "UTF-8");
				
				safeName = StringUtil.getSafeDownloadFile(safeName, "Results");

				if (safeName.equals(n)) // no edit made to given filename
				{
				    String headerString = "attachment; filename=" + safeName;
				    Matcher m = noCtrlCharsPattern.matcher(headerString);
				    if (!m.matches()) // throw exception if header contains ctrl characters
				    {
					throw new Exception("Invalid file name");
				    }
				    
				    response.setHeader("Content-Disposition", headerString);
				}
				else
				{
				    // the filename was changed, so use the safe filename and the filename* parameter

				    // escape characters that would break the header (, and ;)
				    safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");

				    String headerString = "attachment; filename=" + safeName + "; filename*=UTF-8''"
					+ StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27");

				    Matcher m = noCtrlCharsPattern.matcher(headerString);
				    if (!m.matches()) // throw exception if header contains ctrl characters
				    {
					throw new Exception("Invalid file name");
				    }

				    response.setHeader("Content-Disposition", headerString);

				}
		    }
		    response.setContentType("text/html;charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".html"), response.getOutputStream());
		}catch(Exception e){
		    	response.setHeader("Exception", SASUtils.encodeException(e));
		    	response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
	}
	
	@Override
	public void getPDF(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		try{
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
		    if (submission.getMode() == SubmissionMode.INTERACTIVE){
		    	throw new Exception("PDF not valid during interactive mode.");
		    }	    		    					    
		    String s = nativeRequest.getParameter("download");					    
		    if (s == null){
		    	s = "false";
		    }
		    String n = nativeRequest.getParameter("filename");					    
		    if (n == null || n.trim().length() == 0){
		    	n = "SAS.output.pdf";
		    }					    
		    if (s.equalsIgnoreCase("true")){

				String safeName = URLDecoder.decode(n, "UTF-8");				    
				safeName = StringUtil.getSafeDownloadFile(safeName, "Results");
				if (safeName.equals(n)) // no edit made to origional filename
					{
					    String headerString = "attachment; filename=" + safeName;
					    Matcher m = noCtrlCharsPattern.matcher(headerString);
					    if (!m.matches()) // throw exception if header contains ctrl characters
						{
						    throw new Exception("Invalid file name");
						}
					    
					    response.setHeader("Content-Disposition", headerString);
				    	}
				else
					{
				    	// the filename was changed, so use the safe filename and the filename* parameter

				    	// escape characters that would break the header (, and ;)
				    	safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");

				    	String headerString = "attachment; filename=" + safeName + "; filename*=UTF-8''"
						+ StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27");

				    	Matcher m = noCtrlCharsPattern.matcher(headerString);
				    	if (!m.matches()) // throw exception if header contains ctrl characters
						{
						    throw new Exception("Invalid file name");
						}

				    	response.setHeader("Content-Disposition", headerString);
					}
			}		    		    					    
		    response.setContentType("application/pdf");
			FileUtilities.copyStream(submission.openFile(".pdf"), response.getOutputStream());			
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@Override
	public void getRTF(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		try{
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
		    if (submission.getMode() == SubmissionMode.INTERACTIVE){
		      throw new Exception("RTF not valid during interactive mode.");
		    }
		    response.setContentType("application/rtf");
		    String s = nativeRequest.getParameter("download");					    
		    if (s == null){
		    	s = "false";
		    }
		    String n = nativeRequest.getParameter("filename");					    
		    if (n == null || n.trim().length() == 0){
		    	n = "SAS.output.rtf";
		    }
		    if (s.equalsIgnoreCase("true")){
			String safeName = URLDecoder.decode(n, "UTF-8");		    				    
			safeName = StringUtil.getSafeDownloadFile(safeName, "Results");

			if (safeName.equals(n)) // no edit made to origional filename
			    {
				String headerString = "attachment; filename=" + safeName;
				Matcher m = noCtrlCharsPattern.matcher(headerString);
				if (!m.matches()) // throw exception if header contains ctrl characters
				    {
					throw new Exception("Invalid file name");
				    }
				
				response.setHeader("Content-Disposition", headerString);
			    }
			else
			    {
				// the filename was changed, so use the safe filename and the filename* parameter

				// escape characters that would break the header (, and ;)
				safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");					
				
				String headerString = "attachment; filename=" + safeName + "; filename*=UTF-8''"
				    + StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27");

				Matcher m = noCtrlCharsPattern.matcher(headerString);
				if (!m.matches()) // throw exception if header contains ctrl characters
				    {
					throw new Exception("Invalid file name");
				    }
				
				response.setHeader("Content-Disposition", headerString);
			    }
		    }		    		    
			FileUtilities.copyStream(submission.openFile(".rtf"), response.getOutputStream());			
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@Override
	public RestSession getSession(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		try{
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
			
			return submission.findSession();
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return null;
	}
	
	@Override
	public RestSession resetSession(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		try{
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
			// Resets the session that owns the submission and returns that same session object.
			submission.findSession().reset();
			return submission.findSession();
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return null;
	}
	/**
	 * Moves the log lines waiting in an interactive workspace into the submission's .log file as
	 * HTML div elements, then sends the whole file. Lines are flushed in batches until the server
	 * returns an empty batch.
	 */
	public void getLogInteractive(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{	
		try{
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
			IOMWorkspace wsWrapper = submission.findActiveWorkspace();
			if (wsWrapper == null){
				throw new Exception("Interactive workspace not found.");
			}
				String sasLogFile = SASUtils.generateResultPath(submission.findSession(), submission.getId(),".log");
				// Opened in append mode, so each call adds new lines after the header written by
				// createInteractiveSubmit or resetLog and after earlier flushes.
				OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile, true), "UTF-8");
				PrintWriter out = new PrintWriter(w);
				try{
					CarriageControlSeqHolder m_logCCHolder = new CarriageControlSeqHolder();
					LineTypeSeqHolder   m_logTypeHolder = new LineTypeSeqHolder();
					StringSeqHolder     m_logLinesHolder =new StringSeqHolder();
					// Each call takes up to 32767 pending log lines with their line types; the
					// loop keeps calling until no line types come back.
					wsWrapper.getILanguageService().FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);				
					LineType[] linetypes = m_logTypeHolder.value;
					String[] lines = m_logLinesHolder.value;
					int errorCount = 0, warnCount = 0, noteCount = 0;
					boolean noteWarnError = false;
					// One timestamp is taken per call, so every id written in this call shares the
					// same time suffix and differs only by its counter.
					Date date = new Date();
					while (linetypes != null && linetypes.length > 0){						
						for (int j=0; j<linetypes.length;j++){
							String cls = "sasSource";
							noteWarnError = false;
							// Map the log line type to a CSS class; type 3 lines are skipped.
							switch(linetypes[j].value()){
						        case 2:
						        		cls = "sasSource";
						        		break;
						        case 3:
						            continue;
						        case 6:
						        		cls = "sasError";
						        		noteWarnError = true;
						        		break;
						        case 7:
						             	cls = "sasWarning";
						             	noteWarnError = true;
						             	break;
						        case 8:
						        		cls = "sasNote";
						        		noteWarnError = true;
						             	break; 
						        case 9:
						             cls = "sasMessage";
						             break; 
								default:
									break;	
							}
							String line = SASUtils.escapeHTML(lines[j]);
							String dat = "";
							if (noteWarnError){
								// Only the first line of an error, warning or note, which starts
								// with a non-whitespace character, gets an id. The counters give
								// ids such as sasLogError1_<millis> and sasLogError2_<millis>;
								// indented continuation lines get only the CSS class.
								if (line.length() > 0 && line.substring(0,1).matches("\\S")){
									String id = "";
									switch (linetypes[j].value()){						      
										case 6:
												id = "sasLogError"+ ++errorCount+"_"+date.getTime();
												break;
										case 7:
												id = "sasLogWarning"+ ++warnCount+"_"+date.getTime();
												break;
										case 8:
												id = "sasLogNote"+ ++noteCount+"_"+date.getTime();
												break;	
											default:
												break;					        
									}
									dat = "<div class=\""+cls+"\" id=\""+id+"\"> " + line + "</div>";
								}else{
									dat = "<div class=\""+cls+"\"> " + line + "</div>";
								}
							}else{
								dat = "<div class=\""+cls+"\"> " + line + "</div>";
							}
							out.write(dat);							
						}				
						wsWrapper.getILanguageService().FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
						linetypes = m_logTypeHolder.value;
						lines= m_logLinesHolder.value;
					}				
				}catch(Exception e){
					_logger.error("Unable to retrieve interactive log.", e);
				}
				
				w.close();
				out.close();
			
			
		    String s = nativeRequest.getParameter("download");					    
		    if (s == null){
		    	s = "false";
		    }
		    String n = nativeRequest.getParameter("filename");					    
		    if (n == null){
		    	n = "SAS.log.html";
		    }		
		    if (s.equalsIgnoreCase("true")){
		    	String safeName = URLDecoder.decode(n, "UTF-8");
		    	
		    	safeName = StringUtil.getSafeDownloadFile(safeName, "SASLog");

			if (safeName.equals(n)) // no edit made to origional filename
			{
			    String headerString = "attachment; filename=" + safeName;
			    Matcher m = noCtrlCharsPattern.matcher(headerString);
			    if (!m.matches()) // throw exception if header contains ctrl characters
			    {
			    	throw new Exception("Invalid file name");
			    }
			    
			    response.setHeader("Content-Disposition", headerString);
			}
			else
			{
			    // the filename was changed, so use the safe filename and the filename* parameter

			    // escape characters that would break the header (, and ;)
			    safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");
			    String headerString = "attachment; filename=" + safeName + "; filename*=UTF-8''"
				+ StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27");

			    Matcher m = noCtrlCharsPattern.matcher(headerString);
			    if (!m.matches()) // throw exception if header contains ctrl characters
			    {
			    	throw new Exception("Invalid file name");
			    }
			    
			    response.setHeader("Content-Disposition", headerString);

			}			    
		    }					    
		    response.setContentType("text/html; charset=utf-8");
		    
		    FileUtilities.copyStream(submission.openFile(".log"), response.getOutputStream());
		    
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@Override
	public void getData(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		try{
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid);
			
			response.setContentType(submission.getMacros().getProperty("_DATAOUT_MIME_TYPE", "text/plain" ));
			String n = submission.getMacros().getProperty("_DATAOUT_NAME" , "Untitled.txt" );
			String safeName = StringUtil.getSafeDownloadFile(n, "Data");
		
			if (safeName.equals(n)) // no edit made to origional filename
			{
			    String headerString = "attachment; filename=" + safeName;
			    Matcher m = noCtrlCharsPattern.matcher(headerString);
			    if (!m.matches()) // throw exception if header contains ctrl characters
			    {
			    	throw new Exception("Invalid file name");
			    }
			    
			    response.setHeader("Content-Disposition", headerString);
			}
			else
			{
			    // the filename was changed, so use the safe filename and the filename* parameter
			 				    
				n = URLEncoder.encode(n, "UTF-8");			    
				n = n.replace("+", "%20"); // URLEncoder encodes spaces as '+', use %20 instead

			    String headerString = "attachment; filename=" + safeName + "; filename*=UTF-8''"
				+ StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27");
			    
			    Matcher m = noCtrlCharsPattern.matcher(headerString);
			    if (!m.matches()) // throw exception if header contains ctrl characters
			    {
			    	throw new Exception("Invalid file name");
			    }

			    response.setHeader("Content-Disposition", headerString);

			}					    
			FileUtilities.copyStream(submission.openFile(".dat"), response.getOutputStream());
	     			
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}	
	
	@Override
	public Submission closeSubmit(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response){
		try{
			Submission submission  = SessionManager.getSessionManager().getSubmission(uuid.trim());
			RestSession session = submission.findSession();
			if (session == null){
				throw new Exception("Invalid session.");
			}
			submission.close();
			return submission;
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}	
		
		return null;
	}
	
	@Override
	public void resetLog(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		Submission submission  = SessionManager.getSessionManager().getSubmission(uuid.trim());
		String label = submission.getLabel();
		String sasLogFile = SASUtils.generateResultPath(submission.findSession(), submission.getId(),".log");
		OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile), "UTF-8");
		PrintWriter out = new PrintWriter(w);
		String title = "SAS Log";
		if (null != label){
			title = "Log: " + label;
		}
		out.write("<html><title>" + title + "</title><body class='sasLog'><pre class='sasLog' style='background-color:transparent; -webkit-user-select: text; -webkit-user-modify: read-only;-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>\n");
		w.close();
		out.close();	
	}
	
	@Override
	public void resetResults(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
	    Submission submission  = SessionManager.getSessionManager().getSubmission(uuid.trim());					   
	    if (submission.getMode() != SubmissionMode.INTERACTIVE){
			throw new Exception("Result clearing only available in interactive mode.");
       	}
	    String startHtmlFile = SASUtils.generateResultPath(submission.findSession(), submission.getId(),".start_html");
	    String sasHtmlFile = SASUtils.generateResultPath(submission.findSession(), submission.getId(),".html");  
	    // push the offset.
		IOMWorkspace wsWrapper = submission.findActiveWorkspace();
		IFileService fs = wsWrapper.getIFileService();
    	IFileref ref = fs.UseFileref("_HTMLOUT");
	    IFileInfo_1_1 fileInfo = null;
	    // cast
	    fileInfo = IFileInfo_1_1Helper.narrow( ref );
	    // set the offset for next submission		
		submission.setOffset((long) fileInfo.Filesize());
		FileInputStream is = new FileInputStream(startHtmlFile);
		FileOutputStream os = new FileOutputStream(sasHtmlFile);
		FileUtilities.copyStream(is, os);	
	}
	
	/**
	 * Loads a batch job's source file through the content workspace into memory and decodes it
	 * with the user's defaultTextEncoding preference, or UTF-8 when there is none, then stores it
	 * as the batch session's code.
	 */
	private BatchSession getFileContent(SessionManager sessionManager, RestSession session, BatchSession bs, String uuid) throws Exception 
	{
		String fileURI = bs.getBatchJob().getFileURI();
		session.getSasOS();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ContentWorkspaceProviderIntegrated.readFile(session, fileURI, baos);
		//
		// Get the encoding from the general preferences
		//
		Map<String,String> prefsGeneral = SASUtils.getPreferences(session, "SWE.optionPreferencesGeneral.key");
		
		
		Object encoding = null;
		if(null != prefsGeneral)
		{
			encoding = prefsGeneral.get("defaultTextEncoding");
		}
		String encodingStr = "UTF-8";
		if(null != encoding)
		{
			encodingStr = encoding.toString();
		}
		String contents = new String(baos.toByteArray(), encodingStr);
		bs.setCode(contents);
		return bs;
	}
	
	/**
	 * Loads a batch job's source from an FTP location and stores it as the batch session's code,
	 * without any encoding preference.
	 */
	private BatchSession getFTPContent(SessionManager sessionManager, RestSession session, BatchSession bs, String uuid) throws Exception 
	{
		String fileURI = bs.getBatchJob().getFileURI();
		String contents = FTPReferenceService.getFtpFileContent(uuid, fileURI, null);
		bs.setCode(contents);
		return bs;
	}
	
	/**
	 * Runs the workspace-side batch cleanup. If the batch workspace is gone or fails its test, a
	 * workspace wrapper for the session's server is used instead. The workspace, code and wrapped
	 * code are then cleared from the batch session, which stays in the batch session map.
	 */
	private void batchCleanup(BatchSession bs, String uuid, MessageService messageService) throws Exception 
	{
		IOMWorkspace ws = (IOMWorkspace)bs.getBatchWorkspace();  								
		
		if(null == ws || false == ws.test())
		{
			SessionManager sessionManager = SessionManager.getSessionManager();
			RestSession session = sessionManager.getSession(uuid);
			ws = sessionManager.getWorkspaceWrapper(session.getServerName(), uuid);
		}		
		ws.batchCleanup(bs, messageService);
		bs.setBatchWorkspace(null);
		bs.setCode(null);
		bs.setWrappedCode(null);
	}
	
	@Override
	public Vector<BatchJob> getBatchSubmissionList(String userid, boolean doCleanup, MessageService messageService) throws Exception
	{
		SessionManager sessionManager = SessionManager.getSessionManager();

	   	ConcurrentHashMap<String, BatchSession> batch_sessions = sessionManager.getBatchSessions();

	   	Vector<BatchJob> bj_list = new Vector<BatchJob>();

	   	Enumeration keys = batch_sessions.keys();

	   	if (keys != null)
	   	{
	   	    Object key = null;

	   	    while (keys.hasMoreElements())
	   	    {
			key = keys.nextElement();
			BatchSession bs = batch_sessions.get(key);

			if (userid != null)
			{
			    if (userid.equals(bs.getUserid()))
			    {
				bj_list.add(bs.getBatchJob());
			    }
			}
			else
			{
			    bj_list.add(bs.getBatchJob());
			}
	   	    }
	   	}
	   	
		if(doCleanup)
			return cleanupBatchSessionRecords(bj_list, messageService);

	   	return bj_list;
	}
	
	/**
	 * Merges in-memory state into the saved job list. Saved jobs marked cancelled in memory become
	 * cancelled, other users' jobs are filtered out when userid is given, and the result is
	 * written back under batchJobsKey when non-empty. Synchronized with the other record-changing
	 * methods of this provider.
	 */
	public synchronized Vector<BatchJob> getSavedBatchSubmissionList(String userid, String uuid, boolean doCleanup, MessageService messageService, RestSession session) throws Exception
	{
	    	SessionManager sessionManager = SessionManager.getSessionManager();
	    	if(null == session)
		{
			// Without a session object the session is looked up by uuid; a null session then makes
			// getSavedJobs throw.
			session = sessionManager.getSession(uuid);
		}
	    	List<BatchJob> allBatchJobs = getSavedJobs(session);
	    	Vector<BatchJob> bj_list = new Vector<BatchJob>();
	    	
	    	//
	    	// Saved jobs that are marked cancelled in memory are shown as cancelled.
	    	//
	    	Vector<BatchJob> inMemoryJobs = getBatchSubmissionList(userid, false, null);
	    	List<String> cancelledJobs = new ArrayList<>();
	    	cancelledJobs = inMemoryJobs.stream()
		    .filter(job -> job.getStatus().equals(MessageType.BatchJobCancelled))
		    .map(job -> job.getBatchSubmissionUUID())
		    .collect(Collectors.toList());
			
	    	if (allBatchJobs != null && allBatchJobs.size() > 0)
	    	{
	    	   	Iterator<BatchJob> bjIterator = allBatchJobs.iterator();
	    	    	
		    while(bjIterator.hasNext())
		   	{
		    	BatchJob bj = bjIterator.next();
		    	if(cancelledJobs.contains(bj.getBatchSubmissionUUID()))
		    		bj.setStatus(MessageType.BatchJobCancelled);
		    	if (userid != null)
				{
				    if (userid == null || !userid.equals(bj.getUserId()))
				    {
				    	continue;
				    }
				}
		    	bj_list.add(bj);
		    }
	    	}
	    	if(doCleanup)
		{
		    bj_list = cleanupBatchSessionRecords(bj_list, messageService);
		}
	    	// The list written back is the filtered one, so the stored list afterwards holds only
	    	// the jobs that passed the user filter.
	    	if(bj_list.size() > 0)
	    		saveBatchJobs(new ArrayList<>(bj_list), session);
	    	return bj_list;
	}
	
	/**
	 * Only batch sessions still queued count as running, and only those of the given user; a null
	 * userid returns an empty vector.
	 */
	public Vector<BatchSession> getRunningBatchSubmissionsForUser(String userid)
	{
		Vector<BatchSession> submissions = new Vector<BatchSession>();
		
		SessionManager sessionManager = SessionManager.getSessionManager();

	   	ConcurrentHashMap<String, BatchSession> batch_sessions = sessionManager.getBatchSessions();

	   	Enumeration keys = batch_sessions.keys();

	   	if (keys != null)
	   	{
	   		Object key = null;
	   		while (keys.hasMoreElements())
	   	    {
	   			key = keys.nextElement();
	   				   			
				BatchSession bs = batch_sessions.get(key);

				if ((userid != null && userid.equals(bs.getUserid())) && (bs.getStatus() == MessageType.BatchJobQueued))
				{
					submissions.add(bs);
				}
	   	    }			
	   	}
	   	
	   	return submissions;
	}
	
	/**
	 * Asks the batch workspace to cancel its submit so cancelBatchSubmission can wait for it with
	 * a timeout. If cancelSubmit throws, the status stays unchanged, so no cancelled message is
	 * sent for that job. A batch session with no workspace is marked cancelled directly.
	 */
	private class BatchCancelThread extends Thread
	{
		private BatchSession _batchSession;
		
		public BatchCancelThread(BatchSession batchSession)
		{
	        super("Batch cancel thread ( " + batchSession.getBatchSubmissionUUID().toUpperCase() + " ) ");
			_batchSession = batchSession;
		}
	
	
		@Override
		public void run()
		{
		    IOMWorkspace workspace = (IOMWorkspace)_batchSession.getBatchWorkspace();
		    if(null != workspace) {
		      try {
		        workspace.cancelSubmit();
		        _batchSession.setStatus(MessageType.BatchJobCancelled);
		      } catch (Exception ex) {
		        _logger.error("Unable to cancel batch job.", ex);
		      }
		    } else {
		      _batchSession.setStatus(MessageType.BatchJobCancelled);  
		    }
		}
	}
	
	@Override
	public void cancelBatchSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
	{		
		SessionManager sessionManager = SessionManager.getSessionManager();
		RestSession session = sessionManager.getSession(uuid.trim());
		try {			
			if (session == null){
				throw new Exception("Invalid session.");
			}	
			String submissionId = nativeRequest.getParameter("id");
			List<BatchJob> allJobs = getSavedJobs(session);
			// Only the saved record whose UUID matches the id is checked; if none matches, the
			// in-memory map is still consulted below.
			for (BatchJob job : allJobs) {
				if (!job.getBatchSubmissionUUID().equals(submissionId)) {
					continue;
				}
				if (!job.getIpAddress().equals(getIPAddress())) {
					job.setStatus(MessageType.BatchJobUnknown);			
					updateBatchJob(job, session);
					response.setHeader("Exception", NLSUtils.formatMessage(NLSUtils.class,
							session.lookupLocale(), "BatchJobCancelError.txt", submissionId, job.getProcessId(), job.getHostName()));
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					RemoteSession remoteSession = session.getRemoteSession();
					MessageService messageService = remoteSession.MessageService;
				    messageService.send(MessageType.BatchJobUnknown, job, true);
					return;
				}
				break;
			}
			
			BatchSession bs = sessionManager.getBatchSessions().get(submissionId);
			if ( null != bs)
			{
				BatchCancelThread cancelThread = new BatchCancelThread(bs);
				cancelThread.start();
				
				// Waits at most BATCH_CANCEL_TIMEOUT_MS for the cancel; an unresponsive cancel is
				// followed by killing the batch workspace and marking the job cancelled.
				cancelThread.join(BATCH_CANCEL_TIMEOUT_MS);
				if ( cancelThread.isAlive() )
				{
				  _logger.debug("Cancel request was unresponsive. Attempting to kill workspace.");
				  ISASWorkspace workspace = bs.getBatchWorkspace();
				  workspace.kill();
				  bs.setStatus(MessageType.BatchJobCancelled);
				}
				if(bs.getStatus() == MessageType.BatchJobCancelled)
				{
					RemoteSession remoteSession = session.getRemoteSession();
					MessageService messageService = remoteSession.MessageService;
					messageService.send(MessageType.BatchJobCancelled, bs.getBatchJob(), true);
				}
				// The final status and failure code are copied into the saved record whether or
				// not the cancel took effect.
				updateBatchJob(bs.getBatchJob(), session);
			}
		}
		catch (Exception e) {
			try {			
				if (session == null){
					throw new Exception("Invalid session.");
				}						
				Locale locale = session.lookupLocale();
				response.setHeader("Exception", SASUtils.encodeExceptionWithLocale(e, locale));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			} catch (Exception e1) {
				_logger.error("Unable to set response exception.", e1);
			}
		}
	}
	
	/**
	 * Decides whether the queued batch job limit is exceeded: the per-user limit for a user id,
	 * the system limit for null. Queued jobs in the saved list are counted and the result is true
	 * once the count goes above the limit.
	 */
	private boolean enoughBatches(String userid, String uuid, MessageService messageService) throws Exception
	{
        	SasWorkspaceService sasWorkspaceService = JspUtilities.safeGetBean("sasWorkspaceService", SasWorkspaceService.class);
		
		int maxBatchesAllowed = 0;
		
		if (userid == null)
		{
            // Without a user, apply the system-wide limit.
		    maxBatchesAllowed = sasWorkspaceService.getmaxNumActiveBatchSubmissionsSystem();
		}
		else
		{
		    maxBatchesAllowed = sasWorkspaceService.getmaxNumActiveBatchSubmissions();
		}
		
		
		// The job being submitted is not saved yet at this point, since addBatchJob runs later in
		// batchSubmit. So with a limit of 2 and two queued saved jobs the count reaches 2, not
		// above it, and the result is false.
		Vector<BatchJob> bs_list = getSavedBatchSubmissionList(userid, uuid, true, messageService, null);
		
		int runningBatchCount = 0;
		
		for (int i=0; i<bs_list.size(); i++)
		{
		    BatchJob bj = bs_list.get(i);
		    
		    if (bj.getStatus() == MessageType.BatchJobQueued)
		    {
				runningBatchCount++;
		    }
		    
		    if (runningBatchCount > maxBatchesAllowed)
		    {
				return true;
		    }
		}
		
		return false;
	}
	
	/**
	 * Removes expired jobs from the in-memory batch session map and returns the same vector,
	 * sorted in place by BatchJob's natural order, with all its elements still in it.
	 */
	public Vector<BatchJob> cleanupBatchSessionRecords(Vector<BatchJob> bj_list, MessageService messageService) throws Exception
	{
		SessionManager sessionManager = SessionManager.getSessionManager();
		
		/* Let's cleanup the old batch session records */
		Date now = new Date();
		Date xAgo = new Date();

	        SasWorkspaceService sasWorkspaceService = JspUtilities.safeGetBean("sasWorkspaceService", SasWorkspaceService.class);
		
		int hoursToRetainCompletedSubmissions = sasWorkspaceService.getbatchSubmissionResultsRetentionPeriod();
		
		int minutesToRetainCompletedSubmissions = 60;

		// The cutoff is now minus the retention hours in milliseconds; with 24 hours that is 24 ×
		// 60 × 60 × 1000 = 86,400,000 ms before now.
		xAgo.setTime(now.getTime() - 1 * hoursToRetainCompletedSubmissions * minutesToRetainCompletedSubmissions * 60*1000L);

		xAgo.setTime(now.getTime() - 1 * hoursToRetainCompletedSubmissions * minutesToRetainCompletedSubmissions * 60*1000L);

		/* Sort the results by submission time */
		Collections.sort(bj_list);
		for (int i = bj_list.size() - 1; i >= 0; i--)
		{
			BatchJob bj = bj_list.get(i);

			Date endTime = bj.getEndTime();
			// Jobs without an end time, such as those still queued, never expire here; an expired
			// one is only dropped from memory and a debug message is sent.
			if (endTime != null && endTime.before(xAgo))
			{
				_logger.debug("Batch record for " + bj.getFileURI() + " has expired.   Purging record.");
    		                messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Batch record for " + bj.getFileURI() + " has expired.   Purging record.", "Debug"), false);

				String bs_id = bj.getBatchSubmissionUUID();
				
				sessionManager.removeBatchSession(bs_id);
			}
		}
		
		return bj_list;
	}
	
	/**
	 * Maps the image directory of each queued saved job to that job, so cleanupStaleBatchAssets
	 * can tell which image directories are still in use. Errors are logged and the map built so
	 * far is returned.
	 */
	public ConcurrentHashMap<String, BatchJob> getBJImageDirHash(String userid, String uuid, MessageService messageService)
	{
		ConcurrentHashMap<String, BatchJob> bj_image_dir_hash = new ConcurrentHashMap<String, BatchJob>();
		
		SessionManager.getSessionManager();

		try
		{
		    Vector bjs = getSavedBatchSubmissionList(userid, uuid, false, messageService, null);
		    
		    for (int i=0; i<bjs.size(); i++)
		    {
				BatchJob bj = (BatchJob)bjs.get(i);
				
				if (bj.getStatus() == MessageType.BatchJobQueued)
				{
				    bj_image_dir_hash.put(bj.getImageDirectory(), bj);
				}
		    }
		}
		catch (Exception e)
		{
		    _logger.error("Unable to update hash table.", e);
		}
		
		return bj_image_dir_hash;
	}
	
	@Override
	public void cleanupStaleBatchAssets(String uuid)
	{
	    SessionManager sessionManager = SessionManager.getSessionManager();

	    try
	    {
		RestSession session  = sessionManager.getSession(uuid);
		RemoteSession remoteSession = session.getRemoteSession();
		MessageService messageService = remoteSession.MessageService;
		String userid = "";
		
		_logger.debug("Cleaning up stale batch job assets.");
        	messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Cleaning up stale batch job assets.", "Debug"), false);

		cleanupBatchJobsAfterRestart(session);
		userid = session.getSasSysUserId();
		IWorkspace ws = session.connectReservedEx();
		IFileService fileService = ws.FileService();		
		ConcurrentHashMap<String, BatchJob> bj_image_dir_hash = getBJImageDirHash(userid, uuid, messageService);
			
		String batchSubmissionImagesDirectory = SASUtils.generateBatchImagesPath(session);
		
		ListFilesMode mode = ListFilesMode.ListFilesModePath;
		boolean[] fieldMask = new boolean[0];
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typeNames = new StringSeqHolder();
		TypeCategorySeqHolder typeCats = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
		StringSeqHolder engines = new StringSeqHolder();
		
		if (SASUtils.fileExists(fileService, batchSubmissionImagesDirectory))
		{
			fileService.ListFiles(batchSubmissionImagesDirectory, mode, fieldMask, listedPath, names, typeNames, typeCats, sizes, modtimes, engines);

			for (int i=0; i<names.value.length; i++)
			{
			    // Paths are combined the same way image directories are stored, so the lookup
			    // matches only when both use the same form.
			    String path = FileUtil.combinePaths(batchSubmissionImagesDirectory, names.value[i]);
			    
				BatchJob bj = bj_image_dir_hash.get(path);
				
				/* If the submission is not in our list then we know it is a stale one and we clean it up */
				if (bj == null)
				{
				    _logger.debug("Cleaning up stale batch asset: " + path);
                   	messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Cleaning up stale batch asset: " + path, "Debug"), false);
				    fileService.DeleteFile(path);
				}
			}
		}
	    }
	    catch (Exception e)
	    {
			_logger.warn("Unable to cleanup batch images.", e);
	    }
	}

	/**
	 * Reconciles saved batch records with this server after a restart. Records without an IP are
	 * dropped; this server's records are kept only if the job is still in memory; records from
	 * other hosts are kept. Status entries are matched by file name and start time, and unmatched
	 * ones are deleted.
	 */
	private synchronized void cleanupBatchJobsAfterRestart(RestSession session) {
		try {
			Vector<BatchJob> jobsInMemory = getBatchSubmissionList(null, false, null);
			List<BatchJob> storedJobs = getSavedJobs(session);
			String ipAddress = getIPAddress();
			List<BatchJob> jobsToSave = new ArrayList<>();
			List<String> jobIdsInMemory = new ArrayList<>();
			for (BatchJob bj : jobsInMemory) {
				jobIdsInMemory.add(bj.getBatchSubmissionUUID());
			}
			List<String> remainingJobs = new ArrayList<>();
			for (BatchJob bj: storedJobs) {
				// The key joins file name and start time in milliseconds, e.g. "a.sas_1000", the
				// same form updateBatchJobStatusAfterLogin and the status entries use.
				String key = bj.getFileName() + "_" + bj.getStartTime().getTime();
				if (bj.getIpAddress().equals("")) {
					continue;
				} else if (ipAddress.equals(bj.getIpAddress())) {
					// keep the record only if this server still has the job in memory
					if (jobIdsInMemory.contains(bj.getBatchSubmissionUUID())) {
						jobsToSave.add(bj);
						remainingJobs.add(key);
					}
				} else {
					jobsToSave.add(bj);
					remainingJobs.add(key);					
				}
			}
			List<BatchJobStatus> jobsStatus = getSavedJobsStatus(session);
			List<BatchJobStatus> jobsStatusToKeep = new ArrayList<>();
			List<String> jobsStatusToRemove = new ArrayList<>();
			for (BatchJobStatus bjs : jobsStatus) {
				String key = bjs.getFileName() + "_" + bjs.getStartTime();
				if (remainingJobs.contains(key)) {
					jobsStatusToKeep.add(bjs);
				} else {
					jobsStatusToRemove.add(bjs.getStartTime());
				}
			}
			// Returns false when some queued jobs found no status entry; only then is the server
			// asked about those jobs' processes.
			boolean noPendingJobs = updateBatchJobStatusAfterLogin(jobsStatusToKeep, jobsToSave, session);
			
			// For jobs still pending, ask the server for their process status
			// and mark the failed ones.
			
			if(!noPendingJobs) {
				List<String> processIds = jobsToSave.stream().filter(job -> job.getStatus().equals(MessageType.BatchJobQueued)).map(job -> job.getProcessId()).collect(Collectors.toList());
				if(processIds != null && processIds.size() > 0 ) {
					// The process ids of jobs still queued go into generated SAS code. If running
					// that code fails, the failure is logged and the results are still read from
					// the data service.
					String customSasCode = SASUtils.getSASMacroToGetProcessStatus(processIds);
					try {
					  executeCustomSasCode(session, customSasCode);
					} catch(Exception e) {
						_logger.debug("Error executing custom SAS code to get process status during logon",  e);
					}
			         IDataService ds =  session.getWorkspace().DataService();
			         Properties props = SASUtils.getProcessStatusFromWorkspace(ds);
			         
			         for(BatchJob job : jobsToSave) {
			        	 // A queued job whose process id has no entry in the returned properties
			        	 // makes equals throw on null. The outer catch then logs it and skips the
			        	 // save and delete steps.
			        	 if(job.getStatus().equals(MessageType.BatchJobQueued) 
			        			 && props.get(job.getProcessId()).equals("BatchJobFailed") ) {
			        		 job.setStatus(MessageType.BatchJobFailed);
			        	 }
			         }
				}
			}
			// The reconciled list replaces the stored one, and the status entries of dropped jobs
			// are deleted afterwards.
			saveBatchJobs(jobsToSave, session);
			deleteBatchJobsStatusFiles(jobsStatusToRemove,session);
		} catch (Exception e) {
			_logger.debug("Unable to cleanup old batch jobs.", e);
		}
	}
	
	/**
	 * Submits code on the session's connection without waiting for results;
	 * cleanupBatchJobsAfterRestart reads what it produced through the session workspace's data
	 * service.
	 */
	private void executeCustomSasCode(RestSession session, String sasCode) throws Exception {
		IWorkspace ws = session.connect();
		ILanguageService ls = ws.LanguageService();
		ls.Submit(sasCode);
	}
	
	/**
	 * Reads the saved BatchJob array from studio app data. A missing or empty entry gives an empty
	 * list, and the result is a mutable ArrayList so callers can add to it and save it back.
	 */
	private List<BatchJob> getSavedJobs(RestSession session) throws Exception {
		String jsonJobs = session.getStudioAppDataService().getStudioAppData(session, batchJobsKey);
		List<BatchJob> jobs;
		if (jsonJobs == null || jsonJobs.isEmpty()) {
			jobs = new ArrayList<>();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			BatchJob[] jobsArr = mapper.readValue(jsonJobs, BatchJob[].class);
			jobs = new ArrayList<>(Arrays.asList(jobsArr));
		}
		return jobs;
	}
	
	/**
	 * Copies status and failure code into every saved record with the same UUID and rewrites the
	 * whole list; synchronized so concurrent updates do not lose each other's changes.
	 */
	private synchronized void updateBatchJob(BatchJob bj, RestSession session) throws Exception {
		List<BatchJob> allJobs = getSavedJobs(session);
		for (BatchJob job : allJobs) {
			if (job.getBatchSubmissionUUID().equals(bj.getBatchSubmissionUUID())) {
				job.setStatus(bj.getStatus());
				job.setFailureType(bj.getFailureCode());
			}
		}
		saveBatchJobs(allJobs, session);
	}
	
	/**
	 * Stores the process id on the first saved record with the job's UUID. It relies on
	 * addBatchJob having saved that record before the batch thread started.
	 */
	private synchronized void saveBatchJobPID( BatchJob batchJob, RestSession session) throws Exception {
		List<BatchJob> jobs = getSavedJobs(session);
		for (BatchJob job : jobs) {
			if(job.getBatchSubmissionUUID().equals(batchJob.getBatchSubmissionUUID())) {
				job.setProcessId(batchJob.getProcessId());
				break;
			}
		}
		saveBatchJobs(jobs, session);
	}
	
	/**
	 * Replaces the stored list as a whole with the given jobs; the record-changing methods that
	 * call it are synchronized on this provider.
	 */
	private void saveBatchJobs(List<BatchJob> jobs, RestSession session) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		String jsonJobs = mapper.writeValueAsString(jobs);
		session.getStudioAppDataService().setStudioAppData(session, batchJobsKey, jsonJobs);			
	}
	
	/**
	 * Stamps the job with this server's IP before saving, so cleanupBatchJobsAfterRestart and
	 * cancelBatchSubmission can tell which server started it.
	 */
	private synchronized void addBatchJob(BatchJob bj, RestSession session) throws Exception {
		List<BatchJob> jobs = getSavedJobs(session);
		System.out.println(jobs.getClass().getName());
		bj.setIpAddress(getIPAddress());
		jobs.add(bj);
		saveBatchJobs(jobs, session);		
	}
	
	/**
	 * Returns the local host address, or an empty string when the host cannot be resolved; records
	 * saved with an empty IP are dropped by cleanupBatchJobsAfterRestart.
	 */
	private String getIPAddress() {
		String ipAddress = "";
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			ipAddress = inetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			_logger.warn("An error occurred: " + e.getMessage());
		}
		return ipAddress;
	}

	@Override
	public BatchJob checkBatchJobAssets(String uuid, String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) 
		throws Exception
	{
		SessionManager sessionManager = SessionManager.getSessionManager();
   		RestSession session = sessionManager.getSession(uuid);
	   	if (session == null){
			throw new Exception("Invalid session.");
	   	}
	
		ObjectMapper mapper = new ObjectMapper();
		@SuppressWarnings("unchecked")
   		Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

		String fileURI = payload.get("sasFile").toString();
		String outputLocation = payload.get("outputLocation").toString();
   		String outputChoice = payload.get("outputChoice").toString();
		String htmlFileURI = payload.get("htmlFileURI").toString();
		String logFileURI = payload.get("logFileURI").toString();

	    	return getBatchJob(uuid, outputLocation, logFileURI, htmlFileURI, outputChoice, fileURI);
	}

	/**
	 * Builds a throwaway BatchJob with the given locations, derives its output file names, and
	 * records any asset problem as its failure type; the boolean from checkBJAssets is not used.
	 */
	public BatchJob getBatchJob(String uuid, String outputLocation, String logFileURI,
		String htmlFileURI,	String outputChoice, String fileURI)
	{

		BatchJob bj = new BatchJob("");
		bj.setOutputLocation(outputLocation);
		bj.setLogFileURI(logFileURI);
		bj.setHtmlFileURI(htmlFileURI);
		bj.setOutputChoice(outputChoice);

		SASUtils.setBatchOutputFileNames(bj, fileURI, uuid);
		checkBJAssets(uuid, bj);

		return bj;
	}
	
	/**
	 * True when another queued batch session of the same user, with a different UUID, has the same
	 * source, HTML and log URIs.
	 */
	private boolean batchJobIsRunning(BatchJob bj, String uuid) throws Exception
	{
		SessionManager sessionManager = SessionManager.getSessionManager();
   		RestSession session = sessionManager.getSession(uuid);

    		String userid = session.getSasSysUserId();
		Vector<BatchSession> batch_sessions = getRunningBatchSubmissionsForUser(userid);
    	
		for (int i=0; i<batch_sessions.size(); i++)
		{
			BatchSession bs = batch_sessions.get(i);
			BatchJob bs_bj = bs.getBatchJob();
			
			if (!bj.getBatchSubmissionUUID().equalsIgnoreCase(bs_bj.getBatchSubmissionUUID()) && 
					bs_bj.getFileURI().equals(bj.getFileURI()) && 
					bs_bj.getHtmlFileURI().equals(bj.getHtmlFileURI()) && 
					bs_bj.getLogFileURI().equals(bj.getLogFileURI()))
				return true;
		}
		return false;
	}

	
	/**
	 * Tests write access by writing a one-byte buffer. An existing file is opened for appending,
	 * and only an "Insufficient authorization to access" error counts as not writable. A missing
	 * file is created and then deleted in the finally block, and any error counts as not writable
	 * and is added to the job.
	 */
	private boolean cannotWrite(BatchJob bj, String fileURI, boolean exists, String uuid)
	{
		if(exists) {
			try 
			{
				IFileref iFileref = null;
				IBinaryStream fs = null;
				IFileService fileService = null;
				try 
				{
					IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
					fileService = sasWs.FileService();
					StringHolder aName = new StringHolder();
					// A server-chosen fileref with binary encoding is assigned to the path and
					// released in the finally block, even after a failed write.
					iFileref = fileService.AssignFileref("", "DISK", fileURI, "encoding='binary'", aName);
					
					IFileInfo_1_1Helper.narrow(iFileref);
					fileService.UseFileref( iFileref.FilerefName());
					fs = iFileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForAppending);
					byte[] buffer = new byte[1];
					fs.Write(buffer);
				} finally {
					if (fs != null)
						fs.Close();
					if (iFileref != null)
						fileService.DeassignFileref(iFileref.FilerefName());
				}
			} catch (Exception e) {
				_logger.debug("Unable to determine if file is writable.", e);
				String message = e.getMessage();
				if (message.indexOf("Insufficient authorization to access") > -1)
					return true;
			}
			return false;
		} else {

			try 
			{
				IFileref iFileref = null;
				IBinaryStream fs = null;
				IFileService fileService = null;
				try 
				{
					IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
					fileService = sasWs.FileService();
					StringHolder aName = new StringHolder();		    
					iFileref = fileService.AssignFileref("", "DISK", fileURI, "encoding='binary'", aName);
												
					fileService.UseFileref( iFileref.FilerefName());
					fs = iFileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
					byte[] buffer = new byte[1];
					fs.Write(buffer);
				} finally {
					if (fs != null)
						fs.Close();
					if (iFileref != null)
						fileService.DeassignFileref(iFileref.FilerefName());
					
					// remove the file written by the test
					WorkspaceService.delete(uuid, fileURI);
				}
			} catch (Exception e) {
				_logger.debug("Unable to determine if file is writable.", e);
                        	String message = e.getMessage();
				bj.addServerExceptionMsg(message);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Records the most serious problem of a batch job as its failure type and returns true if
	 * there is any. Each check overwrites the type set before it, so AlreadyRunning wins over the
	 * cannot-write codes, and those win over the already-exists codes. Any exception gives false.
	 */
	private synchronized boolean checkBJAssets(String uuid, BatchJob bj)
	{
		try {
		    	boolean htmlFileExists = false;
			boolean logFileExists = false;

			boolean batchJobIsRunning = batchJobIsRunning(bj, uuid);
			
			// Paths starting with "FTP:" are checked as FTP locations, all others as workspace
			// files.
			htmlFileExists = WorkspaceService.fileExists(uuid, bj.getHtmlFileURI(), bj.getHtmlFileURI().startsWith("FTP:") ? true : false);
			logFileExists = WorkspaceService.fileExists(uuid, bj.getLogFileURI(), bj.getLogFileURI().startsWith("FTP:") ? true : false);
			
			if (logFileExists && htmlFileExists)
			{
			    bj.setFailureType(BatchJob.FailureCode.LogAndOutputAlreadyExist);
			}
			else if (logFileExists)
			{
			    bj.setFailureType(BatchJob.FailureCode.LogAlreadyExists);
			}
			else if (htmlFileExists)
			{
			    bj.setFailureType(BatchJob.FailureCode.OutputAlreadyExists);
			}

			boolean cannotWriteLog = cannotWrite(bj, bj.getLogFileURI(), logFileExists, uuid);
			boolean cannotWriteOutput = cannotWrite(bj, bj.getHtmlFileURI(), htmlFileExists, uuid);
			
			if (cannotWriteLog && cannotWriteOutput)
			{
			    bj.setFailureType(BatchJob.FailureCode.CannotWriteLogAndOutput);
			}
			else if (cannotWriteLog)
			{
			    bj.setFailureType(BatchJob.FailureCode.CannotWriteLog);
			}
			else if (cannotWriteOutput)
			{
			    bj.setFailureType(BatchJob.FailureCode.CannotWriteOutput);
			}
			
			if (batchJobIsRunning)
			{
			    bj.setFailureType(BatchJob.FailureCode.AlreadyRunning);
			}
			
			if (htmlFileExists || logFileExists || batchJobIsRunning ||
                cannotWriteLog || cannotWriteOutput)
			{
			    return true;
			}

	        	return false;			
		}
		catch (Exception e)
		{
	        	return false;
		}
	}
	
	/**
	 * Deletes a batch job's HTML output and log, through FTP for file type "ftp"
	 * (case-insensitive) and through the workspace otherwise. Every error, including a failed
	 * debug message, is ignored.
	 */
	private void deleteBJAssets(String uuid, BatchJob bj, MessageService messageService)
	{
		try{			
			if (bj.getFileType().equalsIgnoreCase("ftp")){
				String htmlFileName = bj.getHtmlFileURI();
				_logger.debug("Removing output file: " +htmlFileName);
        	                messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing output file: " + htmlFileName, "Debug"), false);
				FTPReferenceService.deleteFtpFile(uuid, htmlFileName, false);
				String logFileName = bj.getLogFileURI();
				_logger.debug("Removing log file: " + logFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing log file: " + logFileName, "Debug"), false);
				FTPReferenceService.deleteFtpFile(uuid, logFileName, false);
				
			}else {
				String htmlFileName = bj.getHtmlFileURI();
				_logger.debug("Removing output file: " +htmlFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing output file: " + htmlFileName, "Debug"), false);
				WorkspaceService.delete(uuid, htmlFileName);
				String logFileName = bj.getLogFileURI();
				_logger.debug("Removing log file: " +logFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing log file: "  + logFileName, "Debug"), false);
				WorkspaceService.delete(uuid, logFileName);
				
			}
		}catch(Exception e){}
	}
	
	/**
	 * Merges a finished job into the saved records; a failed job leaves them unchanged. Older jobs
	 * with the same HTML or log URI (case-insensitive) lose that URI, so only the newest job
	 * points at the shared output.
	 */
	private synchronized void updateBJRecords(String userid, String uuid, BatchJob newBJ, MessageService messageService, RestSession session)
	{			
		if (newBJ.getStatus() == MessageType.BatchJobFailed) {
		  return;
		}
	  	try 
	  	{
	  	    SessionManager.getSessionManager();
			
	  	    Vector<BatchJob> bj_list = getSavedBatchSubmissionList(userid, uuid, false, messageService, session);
			
	  	    for (int i=0; i<bj_list.size(); i++)
	  	    {
	  	    	BatchJob listBJ = bj_list.get(i);
				
	  	    	if (newBJ.getStartTime().after(listBJ.getStartTime()))
	  	    	{
	  	    		if (listBJ.getHtmlFileURI().equalsIgnoreCase(newBJ.getHtmlFileURI()))
	  	    		{
	  	    			listBJ.setHtmlFileURI("");
	  	    		}
					
	  	    		if (listBJ.getLogFileURI().equalsIgnoreCase(newBJ.getLogFileURI()))
	  	    		{
	  	    			listBJ.setLogFileURI("");
	  	    		}
	  	    	}
				
	  	    	if (newBJ.getBatchSubmissionUUID().equals(listBJ.getBatchSubmissionUUID()) && 
	  	    			!newBJ.getStatus().equals(listBJ.getStatus()))
	  	    	{
	  				// Unknown is the status set when a cancel is tried from another host, so such
	  				// a job that then completes is recorded as cancelled.
	  				if (listBJ.getStatus() == MessageType.BatchJobUnknown && newBJ.getStatus() == MessageType.BatchJobComplete) {
	  					listBJ.setStatus(MessageType.BatchJobCancelled);
	  				} else 
	  					listBJ.setStatus(newBJ.getStatus());
	  	    	}
	  	    }
			  if (bj_list.size() > 0) {
			    saveBatchJobs(new ArrayList<>(bj_list), session);
          }
	  	}catch (Exception e){
	  		_logger.debug("Unable to update batch job records.", e);
	  	}
	}
	
	@Override
	public String batchSubmit(String uuid, String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
	{
		// Parses the JSON body into a Map and hands it to the Map-based overload.
		return batchSubmit(uuid, new ObjectMapper().readValue(requestBody, Map.class), nativeRequest, response);
	}

	/**
	 * Validates and starts a batch job and returns its UUID. Failed checks send a BatchJobFailed
	 * message and return the UUID, except an already-running job, which throws
	 * SubmissionException. Passing jobs are read, wrapped, saved and run on a BatchSubmitThread.
	 */
	public String batchSubmit( String uuid, Map<String, Object> payload, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
	{
		SessionManager sessionManager = SessionManager.getSessionManager();

		RestSession session = sessionManager.getSession(uuid);
	
		if (session == null){
			throw new Exception("Invalid session.");
		}

		String forceAssetDeletion = nativeRequest.getParameter("forceAssetDeletion");
							
		session.getServerName();
		String userid = session.getSasSysUserId();
		// fileURI, outputLocation, fileType and the other payload keys must be present; a missing
		// one makes toString throw before anything is recorded.
		String fileURI = payload.get("fileURI").toString();
		String outputLocation = payload.get("outputLocation").toString();
			
		RemoteSession remoteSession = session.getRemoteSession();
		MessageService messageService = remoteSession.MessageService;
		messageService.setQueuingEnabled(true);		

		// Create a BatchSession & BatchJob object
		BatchSession bs = new BatchSession(userid);
		String bs_id = bs.getBatchSubmissionUUID();
		BatchJob bj = bs.getBatchJob();				
		
		bs.setFileType(payload.get("fileType").toString());
		bs.setFileURI(fileURI);	
		bj.setHtmlFileURI(payload.get("htmlFileURI").toString());
		bj.setLogFileURI(payload.get("logFileURI").toString());
		bj.setFileName(payload.get("fileName").toString());
		bj.setOutputChoice(payload.get("outputChoice").toString());
		bj.setFileNameRoot(payload.get("fileNameRoot").toString());
		bj.setOutputLocation(outputLocation);		
		bj.setUserId(userid);
		// The host name is lower-cased when present; a null host stays null.
		bj.setHostName((session.getSasHostForJavascript() != null) ? session.getSasHostForJavascript().toLowerCase() : session.getSasHostForJavascript());

		// Put this session in the BatchSessions list
		sessionManager.addBatchSession(bs_id, bs);
		
		/*
		 * Check to see if filename is already in submission queue
		 * */
		if (batchJobIsRunning(bs.getBatchJob(), uuid))
		{
		    bs.setStatus(MessageType.BatchJobFailed);
		    bs.getBatchJob().setFailureType(BatchJob.FailureCode.AlreadyRunning);
		    messageService.send(MessageType.BatchJobFailed, bs.getBatchJob(), true);
		    SubmissionException e = new SubmissionException("File " + fileURI + " is already running in batch mode", bs_id);
		    e.setAlreadyRunning(true);
		    throw e;
		}			
		
		/*
		 * Check to see if output file already exists and can be written to
		 */
		boolean htmlFileExists = WorkspaceService.fileExists(uuid, bj.getHtmlFileURI(), bj.getHtmlFileURI().startsWith("FTP:") ? true : false);
		boolean logFileExists =	WorkspaceService.fileExists(uuid, bj.getLogFileURI(), bj.getLogFileURI().startsWith("FTP:") ? true : false);
		boolean cannotWriteLog = cannotWrite(bj, bj.getLogFileURI(), logFileExists, uuid);		
		boolean cannotWriteOutput = cannotWrite(bj, bj.getHtmlFileURI(), htmlFileExists, uuid);		
		
		if (cannotWriteLog || cannotWriteOutput)
		{
		    bs.setStatus(MessageType.BatchJobFailed);
			if (cannotWriteLog && cannotWriteOutput)
				bj.setFailureType(BatchJob.FailureCode.CannotWriteLogAndOutput);
			else if (cannotWriteLog)
				bj.setFailureType(BatchJob.FailureCode.CannotWriteLog);
			else if (cannotWriteOutput)
				bj.setFailureType(BatchJob.FailureCode.CannotWriteOutput);
			
		    messageService.send(MessageType.BatchJobFailed, bj, true);
	        return bs.getBatchSubmissionUUID();
		}					
		
		/*
		 * Find out how many active or queued batch submissions there are
		 * for this user and overall. If there are too many,
		 * do not allow this submission and send an appropriate reply.
		 * */
		if (enoughBatches(userid, uuid, messageService))
		{
		    bs.setStatus(MessageType.BatchJobFailed);
		    bj.setFailureType(BatchJob.FailureCode.MaxJobs);
		    messageService.send(MessageType.BatchJobFailed, bj, true);
		    return bs.getBatchSubmissionUUID();
		}
		
		// The second check uses the system limit against the session's saved jobs without a user
		// filter.
		if (enoughBatches(null, uuid, messageService))
		{
		    bs.setStatus(MessageType.BatchJobFailed);
		    bj.setFailureType(BatchJob.FailureCode.MaxTotalJobs);
		    messageService.send(MessageType.BatchJobFailed, bj, true);
		    return bs.getBatchSubmissionUUID();
		}
		
		/*
		 * Either delete existing batch assets before submitting, or
		 * fail the submission if they already exist.
		 * */
		if ("true".equalsIgnoreCase(forceAssetDeletion))
		{
		    deleteBJAssets(uuid, bj, messageService);
		}
		else if ("false".equalsIgnoreCase(forceAssetDeletion))
		{
		    boolean bjAssetsExist = checkBJAssets(uuid, bj);
		    if (bjAssetsExist)
		    {
		    	bs.setStatus(MessageType.BatchJobFailed);
				messageService.send(MessageType.BatchJobFailed, bj, true);
				return bs.getBatchSubmissionUUID();
		    } 
		}
		 
		//
		// Get the content of the file that needs to be submitted from a batch perspective
		//
			
		if (fileURI.startsWith("FTP:"))
		{
			bs = getFTPContent(sessionManager, session, bs, uuid);
		}
			else
		{
			bs = getFileContent(sessionManager, session, bs, uuid);
		} 
		
		// The code is wrapped with both storage keys, so the generated code can refer to the saved
		// job list and its status entries.
		String wrappedCode = SASUtils.wrapBatchSASCode(session, uuid, bs, batchJobsKey, batchJobsStatusKey);
		bs.setWrappedCode(wrappedCode);
		
		bs.setStatus(MessageType.BatchJobQueued);
		messageService.send(MessageType.BatchJobQueued, bj, true);
		//
		// Submit the batch job
		//
		
		addBatchJob(bj, session);
		BatchSubmitThread bst = new BatchSubmitThread(SecurityContextHolder.getContext(), bs, messageService, uuid, userid);
      
		bst.start();
	
		return bs.getBatchSubmissionUUID();
	}

	/**
	 * Applies saved status entries to queued jobs. It returns true when there are no jobs, no
	 * queued jobs, or every queued job got a status, and false otherwise. For a matched job the
	 * end time is start plus timeTaken: start 1000 and timeTaken "250" give 1250.
	 */
	public boolean updateBatchJobStatusAfterLogin(List<BatchJobStatus> jobsStatus, List<BatchJob> jobs, RestSession session) throws Exception {
		if (jobs == null || jobs.isEmpty())
			return true;
		Map<String, BatchJob> jobMap = new HashMap<>();
		int totalPendingJobs = 0;
		for (BatchJob job : jobs) {
			if (job.getStatus().equals(MessageType.BatchJobQueued)) {
				String key = job.getFileName() + "_" + job.getStartTime().getTime();
				// Two queued jobs with the same file name and start time share a key, so the later
				// one replaces the earlier one in the map.
				jobMap.put(key, job);
				totalPendingJobs++;
			}
		}
		if(totalPendingJobs == 0)
			return true;
		if (jobsStatus == null || jobsStatus.isEmpty()) {
			return false;
		}
		Iterator<BatchJobStatus> iterator = jobsStatus.iterator();
		int updatedJobs = 0;
		while(iterator.hasNext()) {
			BatchJobStatus jobStatus = iterator.next();
			String key = jobStatus.getFileName() + "_" + jobStatus.getStartTime();
			BatchJob job = jobMap.get(key);
			if (job != null) {
				job.setStatus(jobStatus.getStatus());
				long startTime = job.getStartTime().getTime();
				long timeTaken = Long.parseLong(jobStatus.getTimeTaken());
				job.setEndTime(new Date(startTime + timeTaken));
				updatedJobs++;
			}
		}
		return totalPendingJobs == updatedJobs;
	}

	/**
	 * Loads and parses every status entry. Entries that do not parse to a status are skipped, and
	 * errors leave the list with what was read so far.
	 */
	private List<BatchJobStatus> getSavedJobsStatus(RestSession session) {
		List<BatchJobStatus> jobsStatus = new ArrayList<BatchJobStatus>();
		try 
		{
			List<String> jobStatusFileNames = listBatchJobsStatusFiles(session);
			for(String name : jobStatusFileNames) {
				String csvJobsStatus = session.getStudioAppDataService().getStudioAppData(session, name);
				BatchJobStatus jobStatus = BatchJobStatusParser.parseCsvToStatus(csvJobsStatus);
				if (jobStatus!=null) {
					jobsStatus.add(jobStatus);
				}
			}
		}
		catch (Exception e) 
		{
			_logger.debug("Unable to get saved job status.", e);
		}
		return jobsStatus;
	}
	
	/**
	 * Each start time names one status entry, e.g. "1000" becomes
	 * "1000_sasstudio.batchJobsStatus.key"; a failure stops the loop and is only logged.
	 */
	private void deleteBatchJobsStatusFiles(List<String> startTimes, RestSession session) {
		try {
			for (String startTime : startTimes) {
				session.getStudioAppDataService().deleteStudioAppData(session, startTime + "_" + batchJobsStatusKey);				
			}
		} catch(Exception e) {
			_logger.debug("Unable to delete stale batch status files.", e);
		}
	}

	/**
	 * Keeps names whose second underscore-separated part equals batchJobsStatusKey; the key itself
	 * contains no underscore, so a name like "1000_<key>" matches.
	 */
	private List<String> listBatchJobsStatusFiles(RestSession session) throws Exception {
		List<String> fileNames = session.getStudioAppDataService().listFilesInDirectory(session);
		List<String> jobStatusFileNames = new ArrayList<String>();
		if(fileNames != null && !fileNames.isEmpty()) {
			for(String name : fileNames) {
				if (name != null && name.split("_").length > 1 && name.split("_")[1].equals(batchJobsStatusKey))
				jobStatusFileNames.add(name);
			}
		}
		return jobStatusFileNames;
	}
	
}
