package com.ralnoro.ep.sascoder.service.submission;

import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.BatchSession;
import com.ralnoro.ep.sascoder.rest.representations.ExecutionStatus;
import com.ralnoro.ep.sascoder.rest.representations.LogMessage;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.rest.representations.ProcessFlowSubmission;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionMode;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.WorkspaceService;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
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
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Integrated implementation of the submission provider. It manages the lifecycle
 * of processing a submit including getting access to a connection (workspace).
 * The submit is the execution of SAS code against a SAS workspace server via IOM.
 * 
 * @see Submission
 * @see SubmissionProvider
 */
public class SubmissionProviderIntegrated implements SubmissionProvider {
	/**
	 * Upper bound, 20000 ms or 20 seconds, that cancelBatchSubmission waits for the cancel thread
	 * before killing the batch workspace directly.
	 */
	private static final Integer BATCH_CANCEL_TIMEOUT_MS = 20000;
	
	private static final Logger _logger = Logger.getLogger(SubmissionProviderIntegrated.class.getName());
	
	private static final int max_finished_batch_submissions = 10;
	
	private SasWorkspaceService sasWorkspaceService;
	
	/**
	 * Create an interactive submission and execute it by submitting SAS code to a new workspace. This
	 * method connects to a workspace within this thread.
	 * 
	 * @param uuid session id
	 * @param nativeRequest HttpServletRequest
	 * @param requestBody request payload
	 * @param response HttpServletResponse
	 * @return Submission object encapsulating details regarding the request.
	 */
	public Submission createInteractiveSubmit(String uuid, HttpServletRequest nativeRequest, @RequestBody String requestBody, HttpServletResponse response) {
		try {
			// get optional identifier (not used for processing)
			String label = nativeRequest.getParameter("label");
			label = Util.getSafeString(label);
			if (null != label) {
				label = label.trim();
			}
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			
			if(null == session) {
				throw new Exception("Invalid session.");
			}
			
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);
			
			String uri = nativeRequest.getParameter("uri");
			Map<String, String> prefsGeneral = SASUtils.getPreferences(session, "SWE.optionPreferencesGeneral.key");
			if (null == uri) {
				uri = "";
			}
			session.validateSomething(nativeRequest);
			
			// get code as the payload (requestBody)
			String sasCode = null;
			// A request without a content type is treated like one that is not text/plain: the
			// workspace is still set up, but no user code is submitted.
			String ct = nativeRequest.getContentType() == null ? "" : nativeRequest.getContentType().toLowerCase();
			
			// create the workspace that instance of submit will be using
			IWorkspace ws = SessionManager.getSessionManager().getSession(uuid).connect();
			// Each interactive submission gets its own new workspace from the session connection;
			// its wrapper is passed into the Submission below.
			ws = ws.GetNewWorkspace();
			IOMWorkspace wsWrapper = new IOMWorkspace(ws, "", "", session.getRemoteSession());
			
			boolean showODSWrapper = false;
			if (null != prefsGeneral) {
				try {
					if (prefsGeneral.containsKey("showODSwrapper")) {
						showODSWrapper = Boolean.parseBoolean(prefsGeneral.get("showODSwrapper"));
					}
				}
				catch (Exception e) {
					_logger.warn("Unable to retrieve option to show ODS wrapper.", e);
				}
			}

			
			if (ct.indexOf("text/plain") != -1) {
				sasCode = requestBody;
			}
			else {
				sasCode = "";
			}
			
			// create the submission object
			String url = nativeRequest.getRequestURL().toString();
			Submission submission = new Submission(url, uuid, sasCode, label, wsWrapper);
			submission.setUri(uri);
			
			// Populate submission with images path result properties
			String start = SASUtils.getInteractiveStart(submission, uuid);
			
			String imagesParentDirectory = SASUtils.generateImagesParentPath(session);
			String imagesDirectory = SASUtils.generateImagesPath(session);
			
			// Two levels are created in order: ".images" under the images parent, then a folder
			// named after the submission id in the images path. Either failure is rethrown as a
			// localized permissions message naming the directory.
			try {
				wsWrapper.getIFileService().MakeDirectory(imagesParentDirectory, ".images");
			}
			catch (Exception e) {
				throw new Exception(NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), imagesDirectory));
			}
			
			try {
				wsWrapper.getIFileService().MakeDirectory(imagesDirectory, submission.getId());
			}
			catch (Exception e) {
				throw new Exception(NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), imagesDirectory + "/" + submission.getId()));
			}
			
			// Order matters from here: the autoexec runs first, then the log and its line numbers
			// are reset, so the autoexec output is dropped from the log the user sees.
			wsWrapper.getILanguageService().Submit("%include '" + session.getUserDirectory() + "/autoexec.sas' encoding='utf-8';");
			wsWrapper.getILanguageService().ResetLogLineNumbers();
			wsWrapper.clearLog();
			
			if (session.getSasVersion() >= 9.4) {
				if (session.getTimeZone() != null && session.getTimeZone().length() > 0) {
					wsWrapper.getILanguageService().Submit("options timezone='" + session.getTimeZone() + "';\n");
				}
			}
			
			wsWrapper.getILanguageService().Submit(start);
			
			// Unless the showODSwrapper preference is true, the log from the start code is
			// discarded as well.
			if (!showODSWrapper) {
				wsWrapper.getILanguageService().ResetLogLineNumbers();
				wsWrapper.clearLog();
			}
			
			// Write the localized interactive mode message to the log before user code executes.
			Locale locale = session.lookupLocale();
	        // The resource text loses every "%put" and every ";" and is rewrapped, so a text of
	        // "%put Interactive mode;" is submitted as "%put %BQUOTE(Interactive mode);". A ";"
	        // inside the message itself is removed too.
	        String experimental = NLSUtils.getResourceBundle(null, locale).getString("GoInteractive.txt");
	        experimental = experimental.replaceAll("%put", "");
	        experimental = experimental.replaceAll(";", "");
	        experimental = "%put %BQUOTE(" + experimental.trim() + ");";
			wsWrapper.getILanguageService().Submit(experimental);
			
			if (!showODSWrapper) {
				IOptionService optionService = wsWrapper.getIOptionsService();
				String[] optNames = new String[]{"ENCODING"};
				
				DataTypeSeqHolder dataTypeHolder = new DataTypeSeqHolder();
				BooleanSeqHolder isPortable = new BooleanSeqHolder();
				BooleanSeqHolder isStartupOnly = new BooleanSeqHolder();
				StringSeqHolder values = new StringSeqHolder();
				LongSeqHolder errorIndices = new LongSeqHolder();
				GetErrorSeqHolder errorCode = new GetErrorSeqHolder();
				StringSeqHolder errorMsgs = new StringSeqHolder();
				optionService.GetOptions(optNames, dataTypeHolder, isPortable, isStartupOnly, values, errorIndices, errorCode, errorMsgs);
				
				// Drop the echoed message from the log, measured in the session encoding
				String[] opts = values.value;
				// Only the first value is read, matching the single option name requested.
				String _encoding = Encoding.getJavaEncoding(opts[0]);
				// Removes the echo of that message from the log: the count is the statement's
				// length in bytes of the ENCODING option's charset, not in Java characters, plus
				// 12, so a 40-byte statement flushes 52 bytes.
				wsWrapper.getILanguageService().FlushLog(experimental.getBytes(_encoding).length + 12);
				wsWrapper.getILanguageService().ResetLogLineNumbers();
			}
			
			// Empty or whitespace-only code is not submitted; the submission is still created and
			// returned.
			if (sasCode.trim().length() > 0) {
				wsWrapper.getILanguageService().Submit(sasCode);
			}
			
			// create the PrintWriter output
			String sasLogFile = SASUtils.generateResultPath(session, submission.getId(), ".log");
			// Writes only the HTML head of the log file and replaces any earlier file;
			// getLogInteractive later appends the log lines to it.
			OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile), "UTF-8");
			PrintWriter out = new PrintWriter(w);
			// write the start of output
			String title = "SAS Log";
			if(null != label) {
				// The label went through Util.getSafeString above and is URL-decoded only now, for
				// the title, where it is HTML-escaped.
				label = URLDecoder.decode(label, "UTF-8");
				String logTitle = NLSUtils.getResourceBundle(NLSUtils.class, session.lookupLocale()).getString("LogTitle.txt");
				title = logTitle + SASUtils.escapeHTML(label);
			}
			out.write("<html><title>"
					+ title
					+ "</title><head><meta charset=\"UTF-8\"></meta></head><body class='sasLog'><pre class='sasLog' style='background-color:transparent; -webkit-user-select: text; -webkit-user-modify: read-only;-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>\n");
			w.close();
			out.close();
			
			String startHtmlFile = SASUtils.generateResultPath(session, submission.getId(), ".start_html");
			
			// Create the initial results file from the output on the SAS server.
			SASUtils.createInteractiveResults(wsWrapper.getIFileService(), startHtmlFile, startHtmlFile, 0L);
			String sasHtmlFile = SASUtils.generateResultPath(session, submission.getId(), ".html");
			
			FileInputStream is = new FileInputStream(startHtmlFile);
			FileOutputStream os = new FileOutputStream(sasHtmlFile);
			
			FileUtilities.copyStream(is, os);
			
			return submission;
		}
		catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
		return null;
	}
	
	/**
	 * Create a submission and execute it by submitting SAS code to an available workspace. This
	 * method starts a thread that connects to a workspace and it returns a submission id while
	 * the submission is active in the background. The client manages the process of checking for
	 * completion.
	 * 
	 * @param uuid session id
	 * @param request HttpServletRequest
	 * @param requestBody request payload
	 * @param response HttpServletResponse
	 * @param asyncMode whether messages are queued for the client
	 * @return String representation of the submission id. 
	 */
	@Override
	public String createSubmitAsync(String uuid, HttpServletRequest request, String requestBody, HttpServletResponse response, boolean asyncMode) {
		try {
			// get optional identifier (not used for processing)
			String label = request.getParameter("label");
			if (null != label) {
				label = label.trim();
				try {
					label = URLDecoder.decode(label, "UTF-8");
				}
				catch (Exception e) {
					_logger.warn("Unable to retrieve submission label.", e);
				}
			}
			
			String uri = request.getParameter("uri");
			uri = (null == uri ? "" : uri);
			try {
				uri = URLDecoder.decode(uri, "UTF-8");
			}
			catch (Exception e) {
				_logger.warn("Unable to retrieve URI", e);
			}

			uuid = uuid.trim();
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			if(null == session) {
				throw new Exception("Invalid session.");
			}
			session.validateSomething(request);
			RemoteSession remoteSession = session.getRemoteSession();
			if (asyncMode)
				remoteSession.MessageService.setQueuingEnabled(true);
			
			// get code as the payload (requestBody)
			String ct = request.getContentType().toLowerCase();
			// The body must be sent as text/plain; any other content type ends with status 404,
			// and no thread is started.
			if(ct.indexOf("text/plain") == -1) {
				throw new Exception("No sas code to submit.");
			}
			
			String sasCode = requestBody;
			
			ApplicationContext ctxt = SessionController.getApplicationContext();

			FTPReferenceService ftpReferenceService = (FTPReferenceService)ctxt.getBean("ftpReferenceService");
			
			int ftpIdx = -1;
			
			String ftpFilenamePlaceholder = "FILENAME -FTP-";
			// The FILENAME placeholder is matched only on a line of its own, with a newline before
			// and after, and only its first occurrence is replaced by a statement built from the
			// label.
			ftpIdx = sasCode.indexOf("\n"+ftpFilenamePlaceholder + "\n");
			if (-1 != ftpIdx) {
				String ftpFilenameStatement = FTPReferenceService.sasCodeToCreateFtpFileref(uuid, "_SWAPCSV", label, null);
				sasCode = sasCode.replaceFirst(ftpFilenamePlaceholder+"\n", ftpFilenameStatement);
			}
			
			String jmpftpOutfilePlaceholder = "OUTFILE=-JMP-FTP-";
			// For OUTFILE=-JMP-FTP- the output first goes to the TMP_XPRT fileref and is copied to
			// _FTPREF_ with FCOPY afterwards; both filerefs are assigned before the user code and
			// cleared after it. The label gets a ".JMP" suffix unless it already ends with one,
			// ignoring case.
			ftpIdx = sasCode.indexOf(jmpftpOutfilePlaceholder);
			if (-1 != ftpIdx) {
				if (!label.toUpperCase().endsWith(".JMP")) {
					label = label + ".JMP";
				}
				
				String ftpFilenameStatement = FTPReferenceService.sasCodeToCreateFtpFileref(uuid, "_FTPREF_", label, "RECFM=S");
				String tmpFilenameStatement = ftpReferenceService.sasCodeToCreateTmpFileref("RECFM=N");
				
				sasCode = sasCode.replaceFirst(jmpftpOutfilePlaceholder, "OUTFILE=TMP_XPRT");
				
				sasCode = tmpFilenameStatement + ftpFilenameStatement + sasCode;
				
				sasCode += "DATA _NULL_;\n";
				sasCode += "RC=FCOPY('TMP_XPRT', '_FTPREF_');\n";
				sasCode += "RUN;\n";
				
				sasCode += "FILENAME TMP_XPRT CLEAR;\n";
				sasCode += "FILENAME _FTPREF_ CLEAR;\n";
			}
			
			// "OUTFILE=-JMP-FTP-" does not contain this text, so a -JMP-FTP- statement is never
			// rewritten here.
			String ftpOutfilePlaceholder = "OUTFILE=-FTP-";
			ftpIdx = sasCode.indexOf(ftpOutfilePlaceholder);
			if (-1 != ftpIdx) {
				sasCode = sasCode.replaceFirst(ftpOutfilePlaceholder, "OUTFILE=_FTPREF_");
				
				String ftpFilenameStatement = FTPReferenceService.sasCodeToCreateFtpFileref(uuid, "_FTPREF_", label, null);
				
				sasCode = ftpFilenameStatement + sasCode;
				
				sasCode += "FILENAME _FTPREF_ CLEAR;\n";
			}
			
			// Replace the FTP libname placeholder with an XML libname whose fileref
			// points to the FTP location given by the label.
			String ftpLibnamePlaceholder = "LIBNAME -FTP-";
			ftpIdx = sasCode.indexOf(ftpLibnamePlaceholder);
			if (-1 != ftpIdx) {
				sasCode = sasCode.replaceFirst(ftpLibnamePlaceholder, "LIBNAME SWAPXML xml");
				
				String ftpFilenameStatement = FTPReferenceService.sasCodeToCreateFtpFileref(uuid, "SWAPXML", label, null);
				
				sasCode = ftpFilenameStatement + sasCode;
				
				sasCode += "FILENAME SWAPXML CLEAR;\n";
			}
			
			// Non-breaking spaces, character 160, become plain spaces before the code is stored
			// and submitted.
			sasCode = sasCode.replace((char)160, ' ');
			
			// create the submission object
			String url = request.getRequestURL().toString();
			Submission submission = new Submission(url, uuid, sasCode, label);
			// Set to QUEUED before the thread starts, so createSubmit's wait loop and
			// cancelSubmission see it as pending at once.
			submission.setStatus(SubmissionStatus.QUEUED);
			submission.setUri(uri);
			// PDF and RTF output stay on unless the parameter is present with a value other than
			// "true", ignoring case; pdf=no turns PDF off.
			boolean pdfEnabled = request.getParameter("pdf") == null ? true : Boolean.parseBoolean(request.getParameter("pdf"));
			boolean rtfEnabled = request.getParameter("rtf") == null ? true : Boolean.parseBoolean(request.getParameter("rtf"));
			submission.setPdfEnabled(pdfEnabled);
			submission.setRtfEnabled(rtfEnabled);
			
			// build the thread to process the submit and start the thread
			SubmissionThread st = new SubmissionThread(this, false, submission, sasCode, asyncMode);
			st.start();
			
			ObjectWriter ow = new ObjectMapper().writer();
			String json = null;
			
			try {
				// If serialization fails, the method returns null without an error header.
				json = ow.writeValueAsString(submission.getId());
			}
			catch (Exception e) {
				_logger.warn("Unable to serialize submission ID to JSON", e);
			}
			
			return json;
		}
		catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
		return null;
	}
	
	/**
	 * Runs one submission on a reserved workspace of the session. All submissions of a session
	 * enter the session's submission lock, so they run one at a time; the status moves from QUEUED
	 * to RUNNING inside the lock and ends FAILED on cancel or error. Client messages are sent only
	 * when streamLog is true.
	 */
	public void executeSubmit(Submission submission, String sasCode, boolean streamLog) throws Exception {
		RestSession session = submission.findSession();
		RemoteSession rs = session.getRemoteSession();
		MessageService messageService = rs.MessageService;
		Object lock = session.findSubmissionLock();

		// Was submission running?
		boolean running = session.isRunning();
		boolean queued = false;
		if (running) {
			queued = true;
			// Increment the queue count to prevent a race condition with executionStatus request
			session.incrementQueued();
			submission.setStatus(SubmissionStatus.QUEUED);
			if (_logger.isInfoEnabled()) {
				_logger.info("Submission for " + session.getOwner() + " queued.");
			}
		}

		synchronized(lock) {
			new ObjectMapper().writer();
			// Check for cancel
			if (submission.getStatus() == SubmissionStatus.CANCELLED) {
				submission.setStatus(SubmissionStatus.FAILED);
				if(streamLog) {
					try {
						messageService.send(MessageType.SubmitCancel , submission);
					}
					catch (Exception e) {
						_logger.error("Error sending cancel message.", e);
					}
				}
				return;
			}
			submission.setStatus(SubmissionStatus.RUNNING);
			session.setRunning(true);
			if (queued) {
				// Decrement the queue count here when submission becomes actually running
				session.decrementQueued();
			}

			boolean workspaceKillRequested = false;
			// submit the code
			try {
				// If reserving the workspace throws, the inner finally never runs, so
				// workspaceKillRequested stays false and the failure is reported.
				IOMWorkspace wsWrapper = session.submissionConnectReserved();
				try {
					session.setLastSubmissionID(submission.getId());
					
					wsWrapper.submit(submission, sasCode, streamLog);
					
					// Cleared before the messages below are built, so they are produced after this
					// session is no longer marked running.
					session.setRunning(false);
					try {
						if(streamLog) {
							messageService.send(MessageType.SubmitComplete , submission);
						}
					}
					catch (Exception e) {
						_logger.error("Error sending complete message.", e);
					}

					try {
						String running1_0 = "";
						ExecutionStatus executionStatus = new ExecutionStatus(session.getTotalQueuedCount(), session.getTotalRunningCount(), running1_0);
						messageService.send(MessageType.ExecutionStatusUpdate, executionStatus);
					}
					catch (Exception e) {
						_logger.error("Error sending status update message.", e);
					}
				}
				finally {
					// Remember whether the workspace was killed before releasing it
					workspaceKillRequested = wsWrapper.getKillRequested();
					session.submissionDisconnectReserved(wsWrapper);
				}
			}
			catch(Exception e) {
				try {
					// If the workspace was killed then no exception is reported
					if (false == workspaceKillRequested) {
						_logger.error("Exception submitting code.", e);
						
						String exceptionMessage = e.getMessage();

						if (null == exceptionMessage) {
							exceptionMessage = SASUtils.encodeException(e);
						}
						// if there is an error in sending the SubmitException
						// message, do not attempt to send data about that
						submission.setExceptionMessage(exceptionMessage);
						session.setRunning(false);
						if(streamLog) {
							messageService.send(MessageType.SubmitException, submission);
						}
					}
					// Set even when the workspace was killed, so a killed submission ends FAILED
					// without an exception message being sent.
					submission.setStatus(SubmissionStatus.FAILED);
				}
				catch (Exception ex) {
					_logger.error("Exception sending submission exception.", ex);
				}
			}
		}
	}
	
	/**
	 * Runs more code on the submission's own interactive workspace under the same session
	 * submission lock as executeSubmit, so it waits for any submission of the session already
	 * holding the lock. The language service is asynchronous only for the wait, and results are
	 * rebuilt from the submission's offset into the HTML output.
	 */
	public void executeInteractiveSubmit(Submission submission, String sasCode, boolean fAsyncLog) throws Exception{
		RestSession session = submission.findSession();
		RemoteSession rs = session.getRemoteSession();
		MessageService messageService = rs.MessageService;
		Object lock = session.findSubmissionLock();

		// Was submission running?
		boolean running = session.isRunning();
		boolean queued = false;
		if (running) {
			queued = true;
			// Increment the queue count to prevent a race condition with executionStatus request
			session.incrementQueued();
			submission.setStatus(SubmissionStatus.QUEUED);
			if (_logger.isInfoEnabled()) {
				_logger.info("Interactive submission for " + session.getOwner() + " queued.");
			}
		}

		synchronized(lock) {
			new ObjectMapper().writer();
			// Check for cancel
			if (submission.getStatus() == SubmissionStatus.CANCELLED) {
				submission.setStatus(SubmissionStatus.FAILED);
				// fAsyncLog gates only the cancel message; the complete and exception messages
				// below are always sent.
				if(fAsyncLog) {
					try {
						messageService.send(MessageType.SubmitCancel , submission);
					}
					catch (Exception e) {
						_logger.error("Error sending cancel message.", e);
					}
				}
				return;
			}
			submission.setStatus(SubmissionStatus.RUNNING);
			session.setRunning(true);
			if (queued) {
				// Decrement the queue count here when submission becomes actually running
				session.decrementQueued();
			}

			try {
				IOMWorkspace wsWrapper = submission.findActiveWorkspace();
				ILanguageService ls = wsWrapper.getILanguageService();
				ls.Async(true);

				wsWrapper.resetEventListener();
				ls.Submit(sasCode);
				wsWrapper.waitForSubmission();
				
				ls.Async(false);
				
				session.setRunning(false);

				String sasHtmlFile = SASUtils.generateResultPath(session, submission.getId(), ".html");
				String startHtmlFile = SASUtils.generateResultPath(session, submission.getId(), ".start_html");
				SASUtils.createInteractiveResults(submission.findActiveWorkspace().getIFileService(), sasHtmlFile, startHtmlFile, submission.getOffset());
				try {
					messageService.send(MessageType.InteractiveSubmitComplete , submission);
				}
				catch (Exception e) {
					_logger.error("Error sending interactive submit complete message.", e);
				}

				try {
					String running1_0 = "";
					ExecutionStatus executionStatus = new ExecutionStatus(session.getTotalQueuedCount(), session.getTotalRunningCount(), running1_0);
					messageService.send(MessageType.ExecutionStatusUpdate, executionStatus);
				}
				catch (Exception e) {
					_logger.error("Error sending status update message.", e);
				}
			}
			catch(Exception e) {
				session.setRunning(false);
				try {
					String exceptionMessage = e.getMessage();

					if (null == exceptionMessage) {
						exceptionMessage = SASUtils.encodeException(e);
					}
					// if there is an error in sending the SubmitException
					// message, do not attempt to send data about that
					submission.setExceptionMessage(exceptionMessage);
					messageService.send(MessageType.SubmitException, submission);
				}
				catch (Exception ex) {
					_logger.error("Error sending submission exception message.", ex);
				}
			}

			// Reached after success and failure alike, so the status always ends IDLE except on
			// the cancel path above, which returns with FAILED.
			submission.setStatus(SubmissionStatus.IDLE);
		}
	}
	
	/**
	 * Sends more code to an existing interactive submission; the uuid here is a submission id, not
	 * a session id. The code runs on its own thread through executeInteractiveSubmit, always with
	 * asynchronous log handling.
	 */
	@Override
	public void augmentSubmitAsync(String uuid, HttpServletRequest nativeRequest, String requestBody, HttpServletResponse response) {
		try {
			uuid = uuid.trim();
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			RestSession session = submission.findSession();
			if(null == session) {
				throw new Exception("Invalid session.");
			}
			session.validateSomething(nativeRequest);

			// get code as the payload (requestBody)
			String sasCode = null;
			String ct = nativeRequest.getContentType().toLowerCase();
			
			IOMWorkspace wsWrapper = submission.findActiveWorkspace();
			ILanguageService ls = wsWrapper.getILanguageService();
			
			// A failing Async() call only sets status 410, and the method carries on; the checks
			// below may replace it with 404.
			try {
				ls.Async();
			} catch (Exception e) {
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(410);
			}
			
			// Only submissions created in interactive mode accept more code; others end with
			// status 404.
			if(wsWrapper == null || ls == null || submission.getMode() != SubmissionMode.INTERACTIVE) {
				throw new Exception("Submission is not interactive.");
			}
			
			if(ct.indexOf("text/plain") == -1) {
				throw new Exception("No code to submit.");
			}
			sasCode = requestBody;
			
			// build the thread to process the submit and start the thread
			SubmissionThread st = new SubmissionThread(this, true, submission, sasCode, true);
			st.start();
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	@Override
	public Submission createSubmit(String uuid,
			HttpServletRequest nativeRequest, @RequestBody String requestBody,
			HttpServletResponse response) {
		String label = nativeRequest.getParameter("label");
		if (null != label) {
			label = label.trim();
			try {
				label = URLDecoder.decode(label, "UTF-8");
			}
			catch (Exception e) {
				_logger.warn("Unable to retrieve label for submit.", e);
			}
		}

		// Check mode
		String mode = nativeRequest.getParameter("mode");
		if (mode != null && mode.equalsIgnoreCase("interactive")) { // Interactive
			return createInteractiveSubmit(uuid, nativeRequest, requestBody, response);
		}
		else {
			String id = createSubmitAsync(uuid, nativeRequest, requestBody, response, false);
			try {
				// The id arrives as a JSON string such as "\"abc\""; replacing the quotes with
				// spaces and trimming gives abc. A failed async create returns null, which lands
				// in the catch below.
				id = id.replace('"', ' ');
				id = id.trim();
				Submission s = SessionManager.getSessionManager().getSubmission(id);
				while (s.getStatus() == SubmissionStatus.INIT || s.getStatus() == SubmissionStatus.RUNNING || s.getStatus() == SubmissionStatus.QUEUED) {
					// Waits on the submission's monitor with a 2.5 second timeout, so the status
					// is checked again at least every 2.5 seconds even if nothing notifies it.
					synchronized (s) {
						// Wait until the submission finishes
						s.wait(2500);
					}
				}
				return s;
			}
			catch (Exception e) {
				response.setHeader("Exception", SASUtils.encodeException(e));
			}
		}
		return null;
	}
	
	/**
	 * Submit a single step with all its parameters and return the result as JSON.
	 * 
	 * @param uuid The session ID
	 * @param request The HTTP request
	 * @param requestBody The step data to submit
	 * @param response The HTTP response
	 * @return The result as JSON
	 */
	@Override
	public String createStepSubmit(String uuid, HttpServletRequest request, String requestBody, HttpServletResponse response) {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (null == session) {
				throw new Exception("Invalid session.");
			}
			
			// Validate session
			session.validateSomething(request);
			
			// Get remote session
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);
			
			// Submit the step
			Submission submission = remoteSession.ExecutionService_2.submitStep(session, requestBody);
			
			// Convert the JSON to return result to a string
			StringWriter w = new StringWriter();
			ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(w, submission);
			
			return w.toString();
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
		return null;
	}
	
	/**
	 * Submit a process flow and return the result as JSON.
	 * 
	 * @param uuid The session ID
	 * @param request The HTTP request
	 * @param requestBody The flow to submit
	 * @param response The HTTP response
	 * @return The process flow submission as JSON
	 */
	@Override
	public String createFlowSubmit(String uuid, HttpServletRequest request, String requestBody, HttpServletResponse response) {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (null == session) {
				throw new Exception("Invalid session.");
			}
			
			// Validate session
			session.validateSomething(request);
			
			// Get remote session
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);
			
			// Submit the flow
			ProcessFlowSubmission processFlowSubmission = remoteSession.ExecutionService_2.submitFlow(session, requestBody);
			
			// Convert the JSON to return result to a string
			StringWriter w = new StringWriter();
			ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(w, processFlowSubmission);
			
			return w.toString();
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
		return null;
	}

	/**
	 * Generate SAS code for a process flow from a document defining the flow.
	 * 
	 * @param uuid The session ID
	 * @param request The HTTP request
	 * @param requestBody The flow definition in JSON format
	 * @param response The HTTP response
	 * @return the SAS code of the flow
	 */
	@Override
	public String writeFlowCode(String uuid, HttpServletRequest request, String requestBody, HttpServletResponse response) {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (null == session) {
				throw new Exception("Invalid session.");
			}
			
			// Validate session
			session.validateSomething(request);
			
			// Get remote session
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);
			
			// Generate the flow code
			String code = remoteSession.ExecutionService_2.writeFlowCode(session, requestBody);
			
			return code;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
		return null;
	}

	@Override
	public Submission getSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			submission.findSession().validateSomething(nativeRequest);
			
			return submission;
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
		return null;
	}
	
	/**
	 * Request cancellation of a queued or running submission.
	 * @param uuid SessionProvider UUID
	 * @param nativeRequest HTTP servlet request
	 * @param response HTTP servlet response
	 * @throws Exception 
	 */
	@Override
	public void cancelSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (null == session) {
				throw new Exception("Invalid session.");
			}
			session.validateSomething(nativeRequest);
			
			String submissionId = nativeRequest.getParameter("id");
			
			// Without an id, the session's last submission is cancelled, the one executeSubmit
			// recorded when it began running.
			if (null == submissionId) {
				submissionId = session.getLastSubmissionID();
			}
			
			Submission submission = null;
			
			if (null != submissionId) {
				submission = SessionManager.getSessionManager().getSubmission(submissionId);
			}
			
			if (submission != null) {
				// Only QUEUED and RUNNING submissions are acted on; any other status, or an
				// unknown id, is ignored without an error.
				if (submission.getStatus() == SubmissionStatus.QUEUED) { // Not running yet
					// Cancel immediately by setting status. executeSubmit checks for this status once it holds the submission lock.
					submission.setStatus(SubmissionStatus.CANCELLED);
					session.decrementQueued(); // Decrement the count of submissions in queue since we are cancelling one
				}
				else if (submission.getStatus() == SubmissionStatus.RUNNING) { // Running
					// Ask the active workspace to cancel the running code
					IOMWorkspace workspace = submission.findActiveWorkspace();
					if (null != workspace) {
						workspace.cancelSubmit();
					}
				}
			}
		} catch(Exception e) {
			// The session is looked up again only to localize the message; if that fails, the
			// response is left unchanged.
			try {
				RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
				if (session == null) {
					throw new Exception("Invalid session.");
				}
				Locale locale = session.lookupLocale();
				response.setHeader("Exception", SASUtils.encodeExceptionWithLocale(e, locale));
				response.setStatus(404);
			}
			catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Cancel a running step submission.
	 * @param uuid Session UUID
	 * @param nativeRequest HTTP servlet request
	 * @param response HTTP servlet response
	 */
	@Override
	public void cancelStepSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        // Unlike the other cancel methods, errors here propagate to the caller instead of becoming
        // an Exception header.
        RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        if (null == session) {
            throw new Exception("Invalid session.");
        }
        session.validateSomething(nativeRequest);
        
        String id = nativeRequest.getParameter("id");
        
        session.getRemoteSession().ExecutionService_2.cancelJob(id);
	}
	
	/**
	 * Cancel a running process flow.
	 * @param uuid Session UUID
	 * @param nativeRequest HTTP servlet request
	 * @param response HTTP servlet response
	 */
	@Override
	public void cancelFlow(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        if (null == session) {
            throw new Exception("Invalid session.");
        }
        session.validateSomething(nativeRequest);
        
        String id = nativeRequest.getParameter("id");
        
        session.getRemoteSession().ExecutionService_2.cancelProcessFlow(id);
	}
	
	@Override
	public void getImage(String uuid, String image, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			RestSession session = submission.findSession();
			session.validateSomething(nativeRequest);

			// Only the last segment of the request URL is used as the file name, so the image is
			// always read directly from the submission's images directory; a URL ending in
			// "/images/plot1.png" reads plot1.png.
			URL url = new URL(nativeRequest.getRequestURL().toString());
			String upath = url.getFile();
			String[] parts = upath.split("/");
			String file = parts[parts.length - 1];
			String path = SASUtils.generateSubmitImagesPath(session, uuid) + "/" + file;
			IWorkspace ws = session.connectReservedEx();
			StringHolder assignedNameHldr = new StringHolder();

			// actual aFileRef name and device name unknown so pass blanks
			// holder for returned assigned name
			IFileService fileService = ws.FileService();
			IFileref fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr);
			
			// init outputstream and write the binary stream into it with 32k chunks
			OutputStream outStream = response.getOutputStream();
			OctetSeqHolder data = null;
			
			IBinaryStream sasStream = null;
			try {
				// open the filref with a SAS stream
				fileRef = fileService.UseFileref(fileRef.FilerefName());
				sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				data = new OctetSeqHolder();
				// Copies chunks of up to 32767 bytes until an empty or null chunk, straight to the
				// response, so the image is never held whole in memory.
				sasStream.Read(32767, data);
				while (data.value != null && data.value.length != 0) {
					outStream.write(data.value);
					sasStream.Read(32767, data);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				try {
					if (sasStream != null) {
						sasStream.Close();
					}
					// de assign the fileRef
					fileService.DeassignFileref(fileRef.FilerefName());

					// flush and close outStream
					outStream.flush();
					// The response stream is closed here even on success, so nothing more can be
					// written to the body.
					outStream.close();
				} catch (Exception e) {
					throw e;
				}
			}
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	/**
	 * Stream the interactive results to the caller.
	 * 
	 * @param uuid submission id
	 * @param nativeRequest HTTP servlet request
	 * @param response HTTP servlet response
	 */
	public void getInteractiveResults(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			RestSession session = submission.findSession();
			session.validateSomething(nativeRequest);
			IOMWorkspace wsWrapper = submission.findActiveWorkspace();
            if(wsWrapper == null) {
            	throw new Exception("Submission is not interactive.");
            }
            
			String s = nativeRequest.getParameter("download");
			if (null == s) {
				s = "false";
			}

			String n = nativeRequest.getParameter("filename");
			if ((null == n) || 0 == n.trim().length()) {
				n = "SAS.output.html";
			}
			
			if (s.equalsIgnoreCase("true")) {
				response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(n,"Results"));
			}

			response.setContentType("text/html;charset=utf-8");
			
			String sasHtmlFile = SASUtils.generateResultPath(session, submission.getId(), ".html");
			
			FileInputStream is = new FileInputStream(sasHtmlFile);
			FileUtilities.copyStream(is, response.getOutputStream());
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@Override
	public void getCode(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			RestSession session = submission.findSession();
			session.validateSomething(nativeRequest);
			if(submission.getMode() == SubmissionMode.INTERACTIVE) {
				throw new Exception("Code not stored during interactive mode.");
			}
			String s = nativeRequest.getParameter("download");
			if(null == s) {
				s = "false";
			}
			
			String n = nativeRequest.getParameter("filename");
			if(null == n) {
				n = "SAS.code.txt";
			}
			if(s.equalsIgnoreCase("true")) {
				response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(n,"search"));
			}

			response.setContentType("text/plain;charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".sas"), response.getOutputStream());
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@Override
	public void getLog(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			submission.findSession().validateSomething(nativeRequest);
			// Interactive submissions are served by getLogInteractive, which first appends the log
			// lines produced since the last call.
			if (submission.getMode() == SubmissionMode.INTERACTIVE) {
				getLogInteractive(uuid, nativeRequest, response);
				return;
			}
			String s = nativeRequest.getParameter("download");
			if (null == s) {
				s = "false";
			}
			
			String n = nativeRequest.getParameter("filename");
			if (null == n) {
				n = "SAS.log.html";
			}
			if (s.equalsIgnoreCase("true")) {
				// The filename parameter is treated as URL-encoded: it is decoded before
				// sanitizing. A name that sanitizing changes gets a plain fallback, with "," and
				// ";" percent-encoded because they separate header parameters, plus a filename*
				// value built from the raw parameter.
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName,"SASLog");
				if (safeName.equals(n)) {
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName);
				}
				else {
					safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName + "; filename*=UTF-8''" + StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27"));
				}
			}
			response.setContentType("text/html; charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".log"), response.getOutputStream());
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@Override
	public void getResults(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			// The interactive branch runs before validation here; getInteractiveResults validates
			// the request itself.
			if (submission.getMode() == SubmissionMode.INTERACTIVE) {
				getInteractiveResults(uuid, nativeRequest, response);
				return;
			}
			submission.findSession().validateSomething(nativeRequest);
			String s = nativeRequest.getParameter("download");
			if(null == s) {
				s = "false";
			}
			
			String n = nativeRequest.getParameter("filename");
			// Blank names fall back to the default as well as missing ones, unlike getLog and
			// getCode, where only a missing name does.
			if ((null == n) || 0 == n.trim().length())  {
				n = "SAS.output.html";
			}
			
			if(s.equalsIgnoreCase("true")) {
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName, "Results");
				if (safeName.equals(n)) {
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName);
				}
				else {
					safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName + "; filename*=UTF-8''" + StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27"));
				}
			}
			
			response.setContentType("text/html;charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".html"), response.getOutputStream());
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@Override
	public void getPDF(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			submission.findSession().validateSomething(nativeRequest);
			if(submission.getMode() == SubmissionMode.INTERACTIVE) {
				throw new Exception("PDF not valid during interactive mode.");
			}
			String s = nativeRequest.getParameter("download");
			if(null == s) {
				s = "false";
			}
			
			String n = nativeRequest.getParameter("filename");
			if ((null == n) || 0 == n.trim().length()) {
				n = "SAS.output.pdf";
			}
			
			if(s.equalsIgnoreCase("true")) {
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName,"Results");
				if (safeName.equals(n)) {
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName);
				}
				else {
					safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName + "; filename*=UTF-8''" + StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27"));
				}
			}
			
			response.setContentType("application/pdf");
			FileUtilities.copyStream(submission.openFile(".pdf"), response.getOutputStream());
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@Override
	public void getRTF(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			submission.findSession().validateSomething(nativeRequest);
			if(submission.getMode() == SubmissionMode.INTERACTIVE) {
				throw new Exception("RTF not valid during interactive mode.");
			}
			response.setContentType("application/rtf");
			String s = nativeRequest.getParameter("download");
			if(null == s) {
				s = "false";
			}
			
			String n = nativeRequest.getParameter("filename");
			if ((null == n) || 0 == n.trim().length()) {
				n = "SAS.output.rtf";}
			
			if(s.equalsIgnoreCase("true")) {
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName, "Results");
				if (safeName.equals(n)) {
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName);
				}
				else {
					safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName + "; filename*=UTF-8''" + StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27"));
				}
			}
			FileUtilities.copyStream(submission.openFile(".rtf"), response.getOutputStream());
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@Override
	public RestSession getSession(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			submission.findSession().validateSomething(nativeRequest);
			
			return submission.findSession();
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
		return null;
	}
	
	@Override
	public RestSession resetSession(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			submission.findSession().validateSomething(nativeRequest);
			submission.findSession().reset();
			return submission.findSession();
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}

	/**
	 * Drains all pending log lines from the interactive workspace, appends them as HTML divs to
	 * the submission's log file, then serves the whole file. Each call appends only lines flushed
	 * since the previous call, so the file grows across calls until resetLog starts it over.
	 */
	public void getLogInteractive(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			submission.findSession().validateSomething(nativeRequest);
            IOMWorkspace wsWrapper = submission.findActiveWorkspace();
            if(wsWrapper == null) {
            	throw new Exception("Interactive workspace not found.");
            }
            
			// create the PrintWriter output
			String sasLogFile = SASUtils.generateResultPath(submission.findSession(), submission.getId(), ".log");
			// Append mode keeps the head written by createInteractiveSubmit or resetLog in front.
			OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile, true), "UTF-8");
			PrintWriter out = new PrintWriter(w);
            try {
				CarriageControlSeqHolder m_logCCHolder = new CarriageControlSeqHolder();
				LineTypeSeqHolder m_logTypeHolder = new LineTypeSeqHolder();
				StringSeqHolder m_logLinesHolder = new StringSeqHolder();
				// Up to 32767 lines per call; the loop stops when a call returns no line types.
				wsWrapper.getILanguageService().FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
				LineType[] linetypes = m_logTypeHolder.value;
				String[] lines = m_logLinesHolder.value;
				int errorCount = 0;
				int warnCount = 0;
				int noteCount = 0;
				boolean noteWarnError = false;
				// One timestamp per call goes into every anchor id, so ids from different calls
				// stay distinct even though the counters restart at zero, for example
				// sasLogError1_ followed by the time.
				Date date = new Date();
				while(linetypes != null && linetypes.length > 0) {
					for (int i = 0; i < linetypes.length; ++i) {
						String cls = "sasSource";
						noteWarnError = false;
						// Line types map to CSS classes by numeric value; type 3 lines are left
						// out, and unknown types keep the sasSource class.
						switch (linetypes[i].value()) {
	            			case 6:
	                			cls = "sasError";
	                			noteWarnError = true;
	                			break;
	            			case 9:
	                			cls = "sasMessage";
	                			break;
							case 2:
	                			cls = "sasSource";
	                			break;
	            			case 8:
	                			cls = "sasNote";
	                			noteWarnError = true;
	                			break;
							case 3:
	                			continue;
	            			case 7:
	                			cls = "sasWarning";
	                			noteWarnError = true;
	                			break;
	            			default:
	            				break;
						}
						
						String line = SASUtils.escapeHTML(lines[i]);
						String dat = "";
						if(noteWarnError) {
							// Only lines starting with a non-whitespace character get an anchor
							// id; indented lines of the same type get the class but no id and are
							// not counted.
							if(line.length() > 0 && line.substring(0, 1).matches("\\S"))
							{
								String id = "";
		            			switch (linetypes[i].value()) {
		            			case 6:
		                			id = "sasLogError" + ++errorCount + "_" + date.getTime();
		                			break;
		            			case 7:
		                			id = "sasLogWarning" + ++warnCount + "_" + date.getTime();
		                			break;
		            			case 8:
		                			id = "sasLogNote" + ++noteCount + "_" + date.getTime();
		                			break;
		            			default:
		            				break;
		            			}
		            			dat = "<div class=\"" + cls + "\" id=\"" + id + "\"> " + line + "</div>";
		            		}
		            		else {
		            			dat = "<div class=\"" + cls + "\"> " + line + "</div>";
		            		}
						}
						else {
							dat = "<div class=\"" + cls + "\"> " + line + "</div>";
						}
						out.write(dat);
					}
					wsWrapper.getILanguageService().FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
					linetypes = m_logTypeHolder.value;
					lines = m_logLinesHolder.value;
				}
			} catch (Exception e) {
				// A failure while draining is only logged; lines already written are kept, and the
				// file is still served below.
				_logger.error("Unable to retrieve interactive log.", e);
			}
            
            w.close();
			out.close();
			
			String s = nativeRequest.getParameter("download");
			if(null == s) {
				s = "false";
			}
			
			String n = nativeRequest.getParameter("filename");
			if(null == n) {
				n = "SAS.log.html";
			}
			if(s.equalsIgnoreCase("true")) {
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName,"SASLog");
				if (safeName.equals(n)) {
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName);
				}
				else {
					safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");
					response.setHeader("Content-Disposition", "attachment; filename=" + safeName + "; filename*=UTF-8''" + StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27"));
				}
			}
			response.setContentType("text/html; charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".log"), response.getOutputStream());
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@Override
	public void getData(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
			submission.findSession().validateSomething(nativeRequest);
			
			// Type and name come from the submission's _DATAOUT_MIME_TYPE and _DATAOUT_NAME macro
			// values, with text/plain and Untitled.txt when they are absent.
			response.setContentType(submission.getMacros().getProperty("_DATAOUT_MIME_TYPE", "text/plain"));
			
			String n = submission.getMacros().getProperty("_DATAOUT_NAME", "Untitled.txt");
			String safeName = StringUtil.getSafeDownloadFile(n, "Data");
			// Unlike the other downloads, this name is not URL-encoded on arrival, so it is
			// encoded before it goes into filename*.
			if (safeName.equals(n)) {
				response.setHeader("Content-Disposition", "attachment; filename=" + safeName);
			}
			else {
				// URIs need to be encoded when they describe names for browser downloads.
				// Otherwise non-ASCII characters will appear corrupted.
				n = URLEncoder.encode(n, "UTF-8");
				// URLEncoder encodes spaces as '+', so replace them with %20.
				n = n.replace("+", "%20");
				response.setHeader("Content-Disposition", "attachment; filename=" + safeName + "; filename*=UTF-8''" + StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27"));
			}
			
			FileUtilities.copyStream(submission.openFile(".dat"), response.getOutputStream());
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	
	@Override
	public Submission closeSubmit(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			Submission submission = SessionManager.getSessionManager().getSubmission(uuid.trim());
			RestSession session = submission.findSession();
			if(null == session) {
				throw new Exception("Invalid session.");
			}
			session.validateSomething(nativeRequest);
			submission.close();
			return submission;
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		
		return null;
	}

	/**
	 * Starts the interactive log file over with only its HTML head; lines already flushed from the
	 * workspace are not written again.
	 */
	@Override
	public void resetLog(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		Submission submission = SessionManager.getSessionManager().getSubmission(uuid.trim());
		submission.findSession().validateSomething(nativeRequest);

		String label = submission.getLabel();
		label = Util.getSafeString(label);
		
		if (submission.getMode() != SubmissionMode.INTERACTIVE) {
			throw new Exception("Log clearing only available in interactive mode.");
		}
		
		// create the PrintWriter output
		String sasLogFile = SASUtils.generateResultPath(submission.findSession(), submission.getId(), ".log");
		// Not opened in append mode, so the earlier contents are replaced.
		OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile), "UTF-8");
		PrintWriter out = new PrintWriter(w);
		// write the start of output
		String title = "SAS Log";
		if(null != label) {
			title = "Log: " + SASUtils.escapeHTML(label);
		}
		out.write("<html><title>" + title + "</title><body class='sasLog'><pre class='sasLog' style='background-color:transparent; -webkit-user-select: text; -webkit-user-modify: read-only;-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>\n");
		w.close();
		out.close();
	}

	@Override
	public void resetResults(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		Submission submission = SessionManager.getSessionManager().getSubmission(uuid.trim());
		submission.findSession().validateSomething(nativeRequest);
		
		if (submission.getMode() != SubmissionMode.INTERACTIVE) {
			throw new Exception("Result clearing only available in interactive mode.");
		}
		
		String startHtmlFile = SASUtils.generateResultPath(submission.findSession(), submission.getId(), ".start_html");
		String sasHtmlFile = SASUtils.generateResultPath(submission.findSession(), submission.getId(), ".html");

        IOMWorkspace wsWrapper = submission.findActiveWorkspace();
		IFileService fs = wsWrapper.getIFileService();
        IFileref ref = fs.UseFileref("_HTMLOUT");
        IFileInfo_1_1 fileInfo = null;
    	fileInfo = IFileInfo_1_1Helper.narrow(ref);
        // Records the current size of the _HTMLOUT output as the new offset, so later interactive
        // submits build results only from output produced after this point.
        submission.setOffset((long) fileInfo.Filesize());

		// The .html file is reset to the start page; with the new offset, output from before the
		// reset does not reappear.
		FileInputStream is = new FileInputStream(startHtmlFile);
		FileOutputStream os = new FileOutputStream(sasHtmlFile);
		
		FileUtilities.copyStream(is, os);
	}
	
	/**
	 * Submit the SAS code of a file as a batch job.
	 * @param uuid
	 * @param payload Map containing required input attributes for batch submission
	 * @param nativeRequest
	 * @param response
	 * @return String UUID of batch submission request (passed back to client)
	 * @throws Exception
	 */
	@Override
	public String batchSubmit(String uuid, Map<String,Object> payload, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();
		RestSession session = sessionManager.getSession(uuid);
		if(null == session) {
			throw new Exception("Invalid session.");
		}
		
		session.validateSomething(nativeRequest);
		
		String forceAssetDeletion = nativeRequest.getParameter("forceAssetDeletion");
		
		session.getServerName();
		String userid = session.getSasSysUserId();
		// Each payload entry read here and below is required; a missing one throws before the
		// batch session is cached.
		String fileURI = payload.get("fileURI").toString();
		String outputLocation = payload.get("outputLocation").toString();
		
		RemoteSession remoteSession = session.getRemoteSession();
		MessageService messageService = remoteSession.MessageService;
		messageService.setQueuingEnabled(true);
		
		// Objects to keep track of this new batch submission request (batch session, job)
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
		
		// Cached before any check, so a job that fails a check still appears in the batch list
		// with status BatchJobFailed, and its id is returned to the client.
		sessionManager.addBatchSession(bs_id, bs); // Cache this batch session in sessionManager
		
		// Perform various checks to ensure we can start running the requested job...
		
		if (batchJobIsRunning(bs.getBatchJob(), uuid)) { // Cannot have more than one batch job running on same fileURI
			bs.setStatus(MessageType.BatchJobFailed);
			bs.getBatchJob().setFailureType(BatchJob.FailureCode.AlreadyRunning);
			messageService.send(MessageType.BatchJobFailed, bs.getBatchJob());
			SubmissionException e = new SubmissionException("File " + fileURI + " is already running in batch mode", bs_id); 
			e.setAlreadyRunning(true);
			throw e;
		}
		
		// Does the requested HTML output file already exist?
		// Does the requested SAS Log output file already exist?
		boolean htmlFileExists = WorkspaceService.fileExists(uuid, bj.getHtmlFileURI(), bj.getHtmlFileURI().startsWith("FTP:"));
		boolean logFileExists = WorkspaceService.fileExists(uuid, bj.getLogFileURI(), bj.getLogFileURI().startsWith("FTP:"));
		
		boolean cannotWriteLog = cannotWrite(bj, bj.getLogFileURI(), logFileExists, uuid);
		boolean cannotWriteOutput = cannotWrite(bj, bj.getHtmlFileURI(), htmlFileExists, uuid);
		
		if (cannotWriteLog || cannotWriteOutput) {
			bs.setStatus(MessageType.BatchJobFailed);
			
			if (cannotWriteLog && cannotWriteOutput) {
				bj.setFailureType(BatchJob.FailureCode.CannotWriteLogAndOutput);
			}
			else if (cannotWriteLog) {
				bj.setFailureType(BatchJob.FailureCode.CannotWriteLog);
			}
			else if (cannotWriteOutput) {
				bj.setFailureType(BatchJob.FailureCode.CannotWriteOutput);
			}
			
			messageService.send(MessageType.BatchJobFailed, bj);
			return bs.getBatchSubmissionUUID();
		}
		
		//Check running list to see if there are too many batches running.
		boolean enoughBatchesForUser = enoughBatches(userid, messageService);
		if(enoughBatchesForUser) {
			bs.setStatus(MessageType.BatchJobFailed);
			bj.setFailureType(BatchJob.FailureCode.MaxJobs);
			messageService.send(MessageType.BatchJobFailed, bj);
			return bs.getBatchSubmissionUUID();
		}
		
		//Check running list to see if there are too many batches running.
		boolean enoughBatches = enoughBatches(null, messageService);
		if(enoughBatches) {
			bs.setStatus(MessageType.BatchJobFailed);
			bj.setFailureType(BatchJob.FailureCode.MaxTotalJobs);
			messageService.send(MessageType.BatchJobFailed, bj);
			return bs.getBatchSubmissionUUID();
		}
		
		//if they've forced asset deletion, let's do it.
		if ("true".equalsIgnoreCase(forceAssetDeletion)) {
			deleteBJAssets(uuid, bj, messageService);
		}
		else if ("false".equalsIgnoreCase(forceAssetDeletion)) {
			// With "false", an existing output or log file, or a job already running on them,
			// fails the request; the failure type set by checkBJAssets goes out with the message.
			boolean bjAssetsExist = checkBJAssets(uuid, bj);
			if(bjAssetsExist) {
				bs.setStatus(MessageType.BatchJobFailed);
				messageService.send(MessageType.BatchJobFailed, bj);
				return bs.getBatchSubmissionUUID();
			}
		}
		// When we get this far, we're safe to start a new batch job
		
		// Read the SAS code to submit
		if (fileURI.startsWith("FTP:")) {
			bs = getFTPContent(sessionManager, session, bs, uuid);
		}
		else {
			bs = getFileContent(sessionManager, session, bs, uuid);
		}
		
		// A 'batch session' has been created to keep track of this batch submission
		// after this method returns to the client to perform polling for status.
		
		String wrappedCode = SASUtils.wrapBatchSASCode(session, uuid, bs);
		bs.setWrappedCode(wrappedCode); // Store wrapped code with batch submission for logging
		
		bs.setStatus(MessageType.BatchJobQueued);
		messageService.send(MessageType.BatchJobQueued, bj);
		// The Spring security context is bound to the current thread, so the caller's context is
		// captured here and installed on the batch thread, which clears it when done.
		BatchSubmitThread bst = new BatchSubmitThread(SecurityContextHolder.getContext(), bs, messageService, uuid, userid);
		bst.start();
		
		return bs.getBatchSubmissionUUID();
	}
	
	@Override
	public BatchJob checkBatchJobAssets(String uuid, String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();
		RestSession session = sessionManager.getSession(uuid);
		if(null == session) {
			throw new Exception("Invalid session.");
		}
		session.validateSomething(nativeRequest);
		
		ObjectMapper mapper = new ObjectMapper();
		@SuppressWarnings("unchecked")
		Map<String,Object> payload = mapper.readValue(requestBody, Map.class);
		String fileURI = payload.get("sasFile").toString();
		String outputLocation = payload.get("outputLocation").toString();
		String outputChoice = payload.get("outputChoice").toString();
		String htmlFileURI = payload.get("htmlFileURI").toString();
		String logFileURI = payload.get("logFileURI").toString();
		
		return getBatchJob(uuid, outputLocation, logFileURI, htmlFileURI, outputChoice, fileURI);
	}
	
	/**
	 * Build a batch job for the given locations and record any conflicts with its assets.
	 */
	public BatchJob getBatchJob(String uuid, String outputLocation, String logFileURI, String htmlFileURI, String outputChoice, String fileURI) {
		// The job gets an empty id, so batchJobIsRunning treats every queued job of the user as a
		// different job.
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
	 * Whether another queued batch job of the same user runs on the same files.
	 */
	private boolean batchJobIsRunning(BatchJob bj, String uuid) throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();
		RestSession session = sessionManager.getSession(uuid);
		String userid = session.getSasSysUserId();
		// Only jobs of the same user still in BatchJobQueued status count as running.
		Vector<BatchSession> batch_sessions = getRunningBatchSubmissionsForUser(userid);
		
		// Check if another batch job is already running on the requested fileURI.
		for (int i = 0; i < batch_sessions.size(); i++) {
			BatchSession bs = batch_sessions.get(i);
			BatchJob bs_bj = bs.getBatchJob();
			// A job conflicts only if the source, output and log files all match exactly; ids are
			// compared ignoring case, so a job never conflicts with itself.
			if (!bj.getBatchSubmissionUUID().equalsIgnoreCase(bs_bj.getBatchSubmissionUUID())) { // Catch currently running jobs other than this one.
				if (bs_bj.getFileURI().equals(bj.getFileURI())) {
					if (bs_bj.getHtmlFileURI().equals(bj.getHtmlFileURI())) {
						if (bs_bj.getLogFileURI().equals(bj.getLogFileURI())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Whether the given file cannot be written by writing a test byte to it.
	 */
	private boolean cannotWrite(BatchJob bj, String fileURI, boolean exists, String uuid) {
		// If the requested file already exists, check that it can be appended to
		if (exists) {
            // For an existing file, the probe appends one zero byte to it. Only an exception whose
            // message contains "Insufficient authorization to access" counts as not writable; any
            // other failure returns false.
            try {
	        	IFileref iFileref = null;
	            IBinaryStream fs = null;
	        	IFileService fileService = null;
	            try {
	                IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
	            	fileService = sasWs.FileService();
	    	        StringHolder aName = new StringHolder();

	            	iFileref = fileService.AssignFileref("", "DISK", fileURI, "encoding='binary'", aName);
	            	IFileInfo_1_1Helper.narrow(iFileref);
	            	fileService.UseFileref(iFileref.FilerefName());
	        		fs = iFileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForAppending);
	            	byte[] buffer = new byte[1];
	            	fs.Write(buffer);
	            }
	            finally {
	            	if (fs != null)
	            		fs.Close();
		        	
	            	if (iFileref != null)
		        		fileService.DeassignFileref(iFileref.FilerefName());
	            }
            }
            catch (Exception e) {
            	e.printStackTrace();
            	String message = e.getMessage();
            	if (message != null && message.indexOf("Insufficient authorization to access") > -1) {
            		return true;
				}
            }
            return false;
		}
		
		// Otherwise check that the file can be created, then delete it again
		try {
        	IFileref iFileref = null;
            IBinaryStream fs = null;
        	IFileService fileService = null;
            try {
                IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
            	fileService = sasWs.FileService();
    	        StringHolder aName = new StringHolder();

            	// For a new file, the probe creates it with one byte and deletes it in the
            	// finally, even if writing failed. Any exception, including one from the delete,
            	// returns true, and its message is recorded on the job.
            	iFileref = fileService.AssignFileref("", "DISK", fileURI, "encoding='binary'", aName);
            	fileService.UseFileref(iFileref.FilerefName());
        		fs = iFileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
            	byte[] buffer = new byte[1];
            	fs.Write(buffer);
            }
            finally {
            	if (fs != null)
            		fs.Close();
	        	
            	if (iFileref != null)
	        		fileService.DeassignFileref(iFileref.FilerefName());
	        	
            	WorkspaceService.delete(uuid, fileURI);
            }
            return false;
		}
        catch (Exception e) {
        	e.printStackTrace();
        	String message = e.getMessage();
        	bj.addServerExceptionMsg(message);
            return true;
        }
	}
	
	/**
	 * Record on the batch job why its assets conflict with the request.
	 * @return whether any asset conflicts
	 */
	private synchronized boolean checkBJAssets(String uuid, BatchJob bj) {
		// Synchronized on the provider instance, so concurrent checks, write probes included, run
		// one at a time.
		try {
			boolean htmlFileExists = false;
			boolean logFileExists = false;
			
			boolean batchJobIsRunning = batchJobIsRunning(bj, uuid);
			
			// Does the requested HTML output file already exist?
			htmlFileExists = WorkspaceService.fileExists(uuid, bj.getHtmlFileURI(), bj.getHtmlFileURI().startsWith("FTP:"));
			
			// Does the requested SAS Log output file already exist?
			logFileExists = WorkspaceService.fileExists(uuid, bj.getLogFileURI(), bj.getLogFileURI().startsWith("FTP:"));
			
			// The failure type is overwritten step by step, so when several problems hold the job
			// reports the last: AlreadyRunning over the write checks, and those over the
			// already-exists codes.
			if (logFileExists && htmlFileExists) {
				bj.setFailureType(BatchJob.FailureCode.LogAndOutputAlreadyExist);
			}
			else if (logFileExists) {
				bj.setFailureType(BatchJob.FailureCode.LogAlreadyExists);
			}
			else if (htmlFileExists) {
				bj.setFailureType(BatchJob.FailureCode.OutputAlreadyExists);
			}
			
			boolean cannotWriteLog = cannotWrite(bj, bj.getLogFileURI(), logFileExists, uuid);
			boolean cannotWriteOutput = cannotWrite(bj, bj.getHtmlFileURI(), htmlFileExists, uuid);
			
			if (cannotWriteLog && cannotWriteOutput) {
				bj.setFailureType(BatchJob.FailureCode.CannotWriteLogAndOutput);
			}
			else if (cannotWriteLog) {
				bj.setFailureType(BatchJob.FailureCode.CannotWriteLog);
			}
			else if (cannotWriteOutput) {
				bj.setFailureType(BatchJob.FailureCode.CannotWriteOutput);
			}
			
			if (batchJobIsRunning) {
				bj.setFailureType(BatchJob.FailureCode.AlreadyRunning);
			}
			
			if (htmlFileExists || logFileExists || batchJobIsRunning || cannotWriteLog || cannotWriteOutput) {
				return true;
			}
		}
		catch (Exception e) {
			// Any exception ends the check with false, so no conflict is reported.
			return false;
		}
		return false;
	}
	
	/**
	 * Delete the output and log files of the batch job.
	 */
	private void deleteBJAssets(String uuid, BatchJob bj, MessageService messageService) {
		// The file type picks FTP or workspace deletion for both files; any failure, including one
		// from the first delete, silently skips the rest.
		try{
			if (bj.getFileType().equalsIgnoreCase("ftp")) {
				String htmlFileName = bj.getHtmlFileURI();
				_logger.debug("Removing output file: " + htmlFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing output file: " + htmlFileName, "Debug"));
				FTPReferenceService.deleteFtpFile(uuid, htmlFileName, false);
				
				String logFileName = bj.getLogFileURI();
				_logger.debug("Removing log file: " + logFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing log file: " + logFileName, "Debug"));
				FTPReferenceService.deleteFtpFile(uuid, logFileName, false);
			}
			else {
				String htmlFileName = bj.getHtmlFileURI();
				_logger.debug("Removing output file: " + htmlFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing output file: " + htmlFileName, "Debug"));
				WorkspaceService.delete(uuid, htmlFileName);
				
				String logFileName = bj.getLogFileURI();
				_logger.debug("Removing log file: " + logFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing log file: " + logFileName, "Debug"));
				WorkspaceService.delete(uuid, logFileName);
			}
		}
		catch (Exception e) {
			// DO NOTHING
		}
	}
	
	/**
	 * Clear the output and log file references of older batch jobs
	 * that use the same files as the given job.
	 * 
	 * @param userid
	 * @param newBJ
	 * @param messageService
	 */
	private void updateBJRecords(String userid, BatchJob newBJ, MessageService messageService) {
		if (newBJ.getStatus() == MessageType.BatchJobFailed) { // A failed job has no impact on existing jobs
			return;
		}
		
		try {
			Vector<BatchJob> bj_list = this.getBatchSubmissionList(userid, false, messageService);
			for (int i = 0; i < bj_list.size(); i++) {
				BatchJob listBJ = bj_list.get(i);
				
				// The job we are comparing with is older than the most recent status-changed job
				if (newBJ.getStartTime().after(listBJ.getStartTime())) {
					if (listBJ.getHtmlFileURI().equalsIgnoreCase(newBJ.getHtmlFileURI())) {
						listBJ.setHtmlFileURI("");
					}
					
					if (listBJ.getLogFileURI().equalsIgnoreCase(newBJ.getLogFileURI())) {
						listBJ.setLogFileURI("");
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Read the SAS code of the batch job's file.
	 *
	 * @param sessionManager 
	 * @param session
	 * @param bs
	 * @param uuid
	 * @return BatchSession object
	 * @throws Exception 
	 */
	private BatchSession getFileContent(SessionManager sessionManager, RestSession session, BatchSession bs, String uuid) throws Exception {
		//Get SAS code from file
		
		String fileURI = bs.getBatchJob().getFileURI();
		
		session.getSasOS();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		ContentWorkspaceProviderIntegrated.readFile(session, fileURI, baos);
		
		Map prefsGeneral = SASUtils.getPreferences(session, "SWE.optionPreferencesGeneral.key");
		
		Object encoding = null;
		
		if(null != prefsGeneral) {
			encoding = prefsGeneral.get("defaultTextEncoding");
		}
		
		// The text is decoded with the defaultTextEncoding preference, or UTF-8 when the
		// preferences or that entry are absent.
		String encodingStr = "UTF-8";
		if(null != encoding) {
			encodingStr = encoding.toString();
		}
		
		String contents = new String(baos.toByteArray(),encodingStr);
		
		bs.setCode(contents);
		
		return bs;
	}
	
	/**
	 * Retrieve SAS code contents on FTP server.
	 * 
	 * @param sessionManager 
	 * @param session
	 * @param bs
	 * @param uuid
	 * @return BatchSession object
	 * @throws Exception 
	 */
	private BatchSession getFTPContent(SessionManager sessionManager, RestSession session, BatchSession bs, String uuid) throws Exception {
		//Get SAS code from file
		
		String fileURI = bs.getBatchJob().getFileURI();
		
		String contents = FTPReferenceService.getFtpFileContent(uuid, fileURI, null);
		
		bs.setCode(contents);
		
		return bs;
	}
	
	/**
	 * Cleanup any active workspaces and/or background images.
	 * 
	 * @param bs
	 * @param uuid
	 * @param messageService
	 * @throws Exception 
	 */
	private void batchCleanup(BatchSession bs, String uuid, MessageService messageService) throws Exception {
		IOMWorkspace ws = (IOMWorkspace)bs.getBatchWorkspace();
		// If the job never got a workspace, or it no longer passes test, cleanup runs on a wrapper
		// from the session manager for the session's server instead.
		if ((null == ws) || (false == ws.test())) {
			SessionManager sessionManager = SessionManager.getSessionManager();
			RestSession session = sessionManager.getSession(uuid);
			ws = sessionManager.getWorkspaceWrapper(session.getServerName(), uuid);
		}
		ws.batchCleanup(bs, messageService);
	}

	/**
	 * Returns a vector of the batch jobs of a user, or of all users if userid is null.
	 * The batch job info is stored in the session manager so it is shared among sessions.
	 * 
	 * @param userid String userid for the user.
	 * @return Vector <BatchJob> object.
	 * @throws Exception 
	 */
	@Override
	public Vector<BatchJob> getBatchSubmissionList(String userid, boolean doCleanup, MessageService messageService) throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager(); // Always get latest batch session info
		
		// Batch sessions live in the session manager, so the list spans all sessions of the user;
		// a null userid takes every user.
		ConcurrentHashMap<String, BatchSession> batch_sessions = sessionManager.getBatchSessions();
		Vector<BatchJob> bj_list = new Vector<BatchJob>();
		
		Enumeration keys = batch_sessions.keys();
		
		if( keys != null) {
			Object key = null;
			while ( keys.hasMoreElements() ) {
				key = keys.nextElement();
				BatchSession bs = batch_sessions.get(key);
				
				if(userid != null) {
					if (userid.equals(bs.getUserid())) {
						bj_list.add(bs.getBatchJob());
					}
				}
				else {
					bj_list.add(bs.getBatchJob());
				}
			}
		}
		// With doCleanup, the list is sorted and expired records are purged from the session
		// manager as a side effect.
		if (doCleanup) {
			return cleanupBatchSessionRecords(bj_list, messageService);
		} else {
			return bj_list;
		}
	}
	/**
	 * returns all of the running batch submissions for a given SAS username
	 * @param userid
	 * @return Vector<BatchSession> running batch submissions for a user
	 */
	
	public Vector<BatchSession> getRunningBatchSubmissionsForUser(String userid) {
		Vector<BatchSession> submissions=  new Vector<BatchSession>();
		SessionManager sessionManager = SessionManager.getSessionManager(); // Always get latest batch session info
		
		ConcurrentHashMap<String, BatchSession> batch_sessions = sessionManager.getBatchSessions();
		
		Enumeration keys = batch_sessions.keys();
		if (keys != null) {
			Object key = null;
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				BatchSession bs = batch_sessions.get(key);
				
				// Only queued batch jobs of the given user count as running
				if (userid != null	&& userid.equals(bs.getUserid())) {
					if (bs.getStatus() == MessageType.BatchJobQueued) {
						submissions.add(bs);
					}
				}
			}
		}
		
		
		return submissions;
	}
	
	/**
	 * Runs the actual cancellation request in another thread, so
	 *  that exceptions don't leave us hanging and so that we can
	 *  set a timeout.
	 *  
	 * @see SubmissionProviderIntegrated#cancelBatchSubmission
	 * 
	 */
	private class BatchCancelThread extends Thread {
		private BatchSession _batchSession;
		
		public BatchCancelThread(BatchSession batchSession) {
			super("Batch cancel thread ( " + batchSession.getBatchSubmissionUUID().toUpperCase() + " ) "); 
			_batchSession = batchSession;
		}
		
		@Override
		public void run() {
			IOMWorkspace workspace = (IOMWorkspace)_batchSession.getBatchWorkspace();
			if (null != workspace) {
				try {
					workspace.cancelSubmit();
					_batchSession.setStatus(MessageType.BatchJobCancelled);
				} catch (Exception ex) {
					_logger.error("Unable to cancel batch job.", ex);
				}
			} else {
				_batchSession.setStatus(MessageType.BatchJobCancelled); // No workspace yet, flag the request
			}
		}
	}
	
	/**
	 * Cancel a batch submission.
	 * 
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @throws Exception 
	 */
	@Override
	public void cancelBatchSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();
		RestSession session = sessionManager.getSession(uuid.trim());

		try {
			if (null == session) {
				throw new Exception("Invalid session.");
			}
			session.validateSomething(nativeRequest);
			String submissionId = nativeRequest.getParameter("id"); // batch session uuid
			
			// An unknown id has no effect and sets no error header.
			BatchSession bs = sessionManager.getBatchSessions().get(submissionId);
			if (bs != null) {
				BatchCancelThread cancelThread = new BatchCancelThread(bs);
				cancelThread.start();
				
				// Waits at most 20 seconds; if the cancel call is still blocked, the workspace is
				// killed directly and the job is marked cancelled.
				cancelThread.join(BATCH_CANCEL_TIMEOUT_MS); // Give the thread time to respond to request
				
				if (cancelThread.isAlive()) { // If the thread didn't safely cancel, attempt to kill the workspace directly
					_logger.debug("Cancel request was unresponsive. Attempting to kill workspace.");
					ISASWorkspace workspace = bs.getBatchWorkspace();
					workspace.kill();
					bs.setStatus(MessageType.BatchJobCancelled);
				}
				// The cancelled message goes out only when cancellation took effect; a cancel
				// thread that failed with an exception leaves the status unchanged, and nothing is
				// sent.
				if (bs.getStatus() == MessageType.BatchJobCancelled) {
					RemoteSession remoteSession = session.getRemoteSession();
					MessageService messageService = remoteSession.MessageService;
					messageService.send(MessageType.BatchJobCancelled, bs.getBatchJob());
				}
			}
		} catch(Exception e) {
			try {
				if (session == null) {
					throw new Exception("Invalid session.");
				}
				Locale locale = session.lookupLocale();
				response.setHeader("Exception", SASUtils.encodeExceptionWithLocale(e, locale));
				response.setStatus(404);
			} catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Return whether or not a user has an excessive number of active Batch
	 * submissions.
	 * 
	 * @param userid
	 *            The user to be validated, or null to check all users
	 * @param messageService
	 *            The message service to use to send messages if necessary
	 * @return True if too many batch submissions are running
	 * @throws Exception
	 */
	private boolean enoughBatches(String userid, MessageService messageService) throws Exception {
		SasWorkspaceService sasWorkspaceService = JspUtilities.safeGetBean("sasWorkspaceService", SasWorkspaceService.class);
		int maxBatchesAllowed = 0;
		
		if (userid == null) {
			maxBatchesAllowed = sasWorkspaceService.getmaxNumActiveBatchSubmissionsSystem();
		}
		else {
			maxBatchesAllowed = sasWorkspaceService.getmaxNumActiveBatchSubmissions();
		}
		
		// Uses the cleaning variant of the list, so checking the limit also purges expired
		// records.
		Vector<BatchJob> bs_list = this.getBatchSubmissionList(userid, true, messageService);
		
		int runningBatchCount = 0;
		
		for (int i = 0;  i < bs_list.size();  i++) {
			BatchJob bj = bs_list.get(i);
			
			if (bj.getStatus() == MessageType.BatchJobQueued) {
				runningBatchCount++;
			}
			// True as soon as the queued count exceeds the maximum: with a maximum of 3, it takes
			// a fourth queued job.
			if (runningBatchCount > maxBatchesAllowed) {
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Removes expired batch sessions from the session manager and returns the
	 * given list of batch jobs, sorted.
	 * 
	 * @param bj_list
	 * @param messageService
	 * @return Vector<BatchJob> the sorted list of batch jobs
	 * @throws Exception
	 */
	public Vector<BatchJob> cleanupBatchSessionRecords(Vector<BatchJob> bj_list, MessageService messageService) throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();

		Date now = new Date();
		Date xAgo = new Date();

		SasWorkspaceService sasWorkspaceService = JspUtilities.safeGetBean("sasWorkspaceService", SasWorkspaceService.class);
		int hoursToRetainCompletedSubmissions = sasWorkspaceService
				.getbatchSubmissionResultsRetentionPeriod();
		int minutesToRetainCompletedSubmissions = 60;

		// The cutoff is now minus hours times 60 minutes times 60 seconds times 1000 ms; 24 hours
		// gives 86,400,000 ms. The product is int arithmetic and stays within int range up to 596
		// hours.
		xAgo.setTime(now.getTime()
				- (1 * hoursToRetainCompletedSubmissions
						* minutesToRetainCompletedSubmissions * 60 * 1000));

		xAgo.setTime(now.getTime()
				- (1 * hoursToRetainCompletedSubmissions
						* minutesToRetainCompletedSubmissions * 60 * 1000));

		Collections.sort(bj_list);
		
		// Records are removed only from the session manager, so purged jobs still appear in the
		// returned list. Jobs without an end time are never purged.
		for (int i=bj_list.size() - 1; i>=0; i--) {
			BatchJob bj = bj_list.get(i);
			Date endTime = bj.getEndTime();
			
			if ((endTime != null) 
					&& (endTime.before(xAgo))) { 
				// The batch session is older than the retention period... time to delete it
				_logger.debug("Batch record for " + bj.getFileURI() + " has expired.   Purging record.");
				messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug","Batch record for " + bj.getFileURI() + " has expired.   Purging record.", "Debug"));
				String bs_id = bj.getBatchSubmissionUUID(); 
				sessionManager.removeBatchSession(bs_id);
			}
		}
		
		return bj_list;
	}
	
	/**
	 * Gets a hashmap of running BatchJob objects that keys on the 
	 * path to the image directory for those respective BatchJob objects.
	 * 
	 * @param userid the String userid for the user whose 
	 * batch images we're looking up
	 * @return a hashmap of batch job objects keyed on respective
	 * image paths
	 */
	public ConcurrentHashMap<String,BatchJob> getBJImageDirHash(String userid, MessageService messageService) {
		ConcurrentHashMap<String,BatchJob> bj_image_dir_hash = new ConcurrentHashMap<String,BatchJob>();
		
		SessionManager.getSessionManager();
		
		try {
			Vector bjs = this.getBatchSubmissionList(userid, false, messageService);
			for (int i = 0;  i < bjs.size();  i++) {
				BatchJob bj = (BatchJob)bjs.get(i);
				// Only queued jobs are included, so the image directories of finished or failed
				// jobs count as stale.
				if (bj.getStatus() == MessageType.BatchJobQueued) {
					bj_image_dir_hash.put(bj.getImageDirectory(), bj);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return bj_image_dir_hash;
	}
	
	@Override
	public void cleanupStaleBatchAssets(String uuid) {
		SessionManager sessionManager = SessionManager.getSessionManager();
		
		try {
			RestSession session = sessionManager.getSession(uuid);
			RemoteSession remoteSession = session.getRemoteSession();
			MessageService messageService = remoteSession.MessageService;
			
			_logger.debug("Cleaning up stale batch job assets.");
			messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug","Cleaning up stale batch job assets.", "Debug"));
			String userid = session.getSasSysUserId();
			
			IWorkspace ws = session.connectReservedEx();
			IFileService fileService = ws.FileService();
			
			ConcurrentHashMap<String,BatchJob> bj_image_dir_hash = getBJImageDirHash(userid, messageService);
			String batchSubmissionImagesDirectory = SASUtils.generateBatchImagesPath(session);

			// Get a list of file names
			ListFilesMode mode = ListFilesMode.ListFilesModePath;
			boolean[] fieldMask = new boolean[0];
			StringHolder listedPath = new StringHolder();
			StringSeqHolder names = new StringSeqHolder();
			StringSeqHolder typeNames = new StringSeqHolder();
			TypeCategorySeqHolder typeCats = new TypeCategorySeqHolder();
			LongSeqHolder sizes = new LongSeqHolder();
			DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
			StringSeqHolder engines = new StringSeqHolder();

			fileService.ListFiles(batchSubmissionImagesDirectory, mode, fieldMask, listedPath, names, typeNames, typeCats, sizes, modtimes, engines);
			
			for (int i = 0;  i < names.value.length;  i++) {
				String path = FileUtil.combinePaths(batchSubmissionImagesDirectory, names.value[i]);
				// Every entry in the batch images directory whose combined path is not the image
				// directory of a queued job is deleted; the lookup matches only if
				// getImageDirectory builds paths the same way as FileUtil.combinePaths here.
				BatchJob bj = bj_image_dir_hash.get(path);
				if (bj == null) {
					_logger.debug("Cleaning up stale batch asset: " + path);
					messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug","Cleaning up stale batch asset: " + path, "Debug"));
					fileService.DeleteFile(path);
				}
			}
		}
		catch (Exception e) {
			// Any failure ends the cleanup after logging; entries not yet reached stay in place.
			_logger.error(e);
		}
	}

	/**
	 * Background thread to run actual batch submission.
	 *
	 */
	private class BatchSubmitThread extends Thread {
		private SecurityContext _securityContext;
		
		BatchSession bs = null;
		String uuid = "";
		MessageService messageService = null;
		String userid = "";
		
		public BatchSubmitThread(SecurityContext securityContext, BatchSession batchSess, MessageService ms, String uid, String userId) {
			super("BATCH THREAD FOR " + userId.toUpperCase() + " ( " + batchSess.getBatchSubmissionUUID().toUpperCase() + " ) "); 
			_securityContext = securityContext;
			bs = batchSess;
			messageService = ms;
			uuid = uid;
			userid = userId;
		}
		
		@Override
		public void run() {
			ISASWorkspace workspace = null;
			Server server = null;
			
			try {
				// The thread runs with the submitting request's security context and session, both
				// set here and cleared in the finally.
				SecurityContextHolder.setContext(_securityContext);
				
				SessionManager sessionManager = SessionManager.getSessionManager();
				RestSession session = sessionManager.getSession(uuid);
				RemoteSession remoteSession = session.getRemoteSession();
				Util.setCurrentSession(remoteSession);
				
				DirectoryService ds = remoteSession.DirectoryService;
				
				server = ds.getServer(session.getServerName());
				
				// With no server of the session's name, nothing runs, and the job keeps its queued
				// status.
				if (null != server) {
					workspace = server.newWorkspace(IPoolable.Priority.Batch);
					
					bs.setBatchWorkspace(workspace);
					workspace.createBatchImagesDirectory(session, bs);
					workspace.batchSubmit(bs, messageService);
						
					// final steps...
					if (bs.getBatchJob().getStatus() != MessageType.BatchJobCancelled
							&& bs.getBatchJob().getStatus() != MessageType.BatchJobFailed) {
						bs.setStatus(MessageType.BatchJobComplete);
						messageService.send(MessageType.BatchJobComplete, bs.getBatchJob());
					}
					
					batchCleanup(bs, uuid, messageService);
					_logger.debug("Closing the workspace server: " + bs.getBatchJob().getFileURI());
					messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Closing the workspace server for batch submission : " + bs.getBatchJob().getFileURI(), "Debug"));
					
					updateBJRecords(userid, bs.getBatchJob(), messageService);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Only a job still queued is marked failed, so a cancelled job keeps its status
				// when the run throws.
				if (bs.getStatus() == MessageType.BatchJobQueued) {
					bs.setStatus(MessageType.BatchJobFailed);
					messageService.send(MessageType.BatchJobFailed, bs.getBatchJob());
					try {
						batchCleanup(bs, uuid, messageService);
					} catch (Exception ex) {
						_logger.error("Unable to clean up batch job.", ex);
					}
				}
			} finally {
				SecurityContextHolder.clearContext();
				// The workspace is removed from the server whether or not the run succeeded.
				if ((null != workspace) && (null != server)) {
					try {
						server.removeWorkspace(workspace);
					} catch (Exception ex) {
						_logger.error("Unable to remove workspace.", ex);
					}
				}
				Util.clearCurrentSession();
				
				messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Batch thread complete for batch submission : " + bs.getBatchJob().getFileURI(), "Debug"));
			}
		}
	}
}
