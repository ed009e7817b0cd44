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

import java.io.ByteArrayInputStream;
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
 * This class is used to deploy the REST services in-server. It depends on IOM
 * in the server.
 */
public class SubmissionProviderIntegrated implements SubmissionProvider {
	/**
	 * The limit is 20 seconds. cancelBatchSubmission waits this long for the cancel thread before
	 * it kills the batch workspace.
	 */
	private static final Integer BATCH_CANCEL_TIMEOUT_MS = 20000;
	private static final Logger _logger = Logger
			.getLogger(SubmissionProviderIntegrated.class.getName());
	private static final int max_finished_batch_submissions = 10;
	private SasWorkspaceService sasWorkspaceService;

	/**
	 * Construct the representation of the interactive submission.
	 * 
	 * @param uuid
	 *            The session ID
	 * @param nativeRequest
	 *            The HttpServletRequest
	 * @param requestBody
	 *            The representation is a SAS or JSON object based on the type.
	 *            The type is either text/plain to convey the SAS program used
	 *            to open the connection or application/json.
	 * @return Submission. A new submission (with an ID) based on the session ID
	 *         and the SAS program (if any) used to open the connection.
	 */
	public Submission createInteractiveSubmit(String uuid,
			HttpServletRequest nativeRequest, @RequestBody String requestBody,
			HttpServletResponse response) {
		try {
			// The label is only trimmed here. It is decoded later, twice, before it goes into the
			// log title.
			String label = nativeRequest.getParameter("label");
			if (label != null) {
				label = label.trim();
			}

			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);

			if (session == null)
				throw new Exception("Invalid session.");

			String uri = nativeRequest.getParameter("uri");
			Map<String, String> prefsGeneral = SASUtils.getPreferences(session,
					"SWE.optionPreferencesGeneral.key");
			if (uri == null)
				uri = "";
			session.validateCookie(nativeRequest);

			String sasCode = null;
			String ct = nativeRequest.getContentType().toLowerCase();

			IWorkspace ws = SessionManager.getSessionManager()
					.getSession(uuid).connect();
			// A new workspace is taken from the connected one and wrapped. The submission keeps
			// this wrapper, and later interactive submits reuse it through findActiveWorkspace.
			ws = ws.GetNewWorkspace();

			IOMWorkspace wsWrapper = new IOMWorkspace(ws, "", "",
					session.getRemoteSession());
			
			// Stays false unless the preference parses as true. Boolean.parseBoolean ignores case
			// and treats every other value, including null, as false.
			boolean showODSWrapper = false;
			if (prefsGeneral != null) {
				try {
					if (prefsGeneral.containsKey("showODSwrapper")) {
						showODSWrapper = Boolean
								.parseBoolean(prefsGeneral
										.get("showODSwrapper"));
					}
				} catch (Exception e) {
					_logger.warn("Unable to retrieve option to show ODS wrapper.", e);
				}
			}
			
			// Any content type containing "text/plain", such as "text/plain;charset=utf-8",
			// supplies initial SAS code. Every other type starts the session with no code.
			if (ct.indexOf("text/plain") != -1) {
				sasCode = requestBody;
			} else {
				sasCode = "";
			}

			String url = nativeRequest.getRequestURL().toString();
			Submission submission = new Submission(url, uuid, sasCode, label,
					wsWrapper);
			submission.setUri(uri);

			String start = SASUtils.getInteractiveStart(submission, uuid);

			String imagesParentDirectory = SASUtils
					.generateImagesParentPath(session);
			String imagesDirectory = SASUtils.generateImagesPath(session);
			// A failure to create the ".images" folder is reported as a permission error naming
			// the owner and the images path.
			try {
				wsWrapper
						.getIFileService()
						.MakeDirectory(imagesParentDirectory,
								".images");
			} catch (Exception e) {
				throw new Exception(NLSUtils.formatMessage(NLSUtils.class,
						session.lookupLocale(), "BadPermissions.fmt",
						session.getOwner(), imagesDirectory));
			}
			// Each submission gets its own images folder, named by the submission id, under the
			// images path.
			try {
				wsWrapper.getIFileService().MakeDirectory(imagesDirectory,
						submission.getId());
			} catch (Exception e) {
				throw new Exception(NLSUtils.formatMessage(NLSUtils.class,
						session.lookupLocale(), "BadPermissions.fmt",
						session.getOwner(),
						imagesDirectory + "/" + submission.getId()));
			}

			// Submit the autoexec so any prefs can be used while initializing,
			// this can also exec external code as well.
			// We need to do this before result style is executed since the
			// user may have set a custom result style and needs executed before
			// result style.
			wsWrapper.getILanguageService().Submit(
					"%include '" + session.getUserDirectory()
							+ "/autoexec.sas' encoding='utf-8';");

			// Reset the log cache and clear the log, so we remove the
			// autoexec output and only show the SAS Code
			wsWrapper.getILanguageService().ResetLogLineNumbers();
			// Clearing after the autoexec keeps its output out of the log the client sees.
			wsWrapper.clearLog();

			// Set the session's time zone (SAS 9.4 and later)
			if (session.getSasVersion() >= 9.4
					&& session.getTimeZone() != null
					&& session.getTimeZone().length() > 0) {
				// The time zone option is submitted only for SAS 9.4 and later, and only when the
				// session has a non-empty time zone.
				wsWrapper
						.getILanguageService()
						.Submit("options timezone='" + session.getTimeZone()
								+ "';\n");
			}

			// Set the ODS Results Format
			wsWrapper.getILanguageService().Submit(start);

			// If we display the ODS wrapper, we can skip this step, otherwise
			// we need to process it so we can strip out the string for
			// displaying in the log edit window.
			if (!showODSWrapper) {
				// Reset the log cache and clear the log, so we remove the ODS start
				wsWrapper.getILanguageService().ResetLogLineNumbers();
				// This clear runs only when the ODS wrapper is hidden. With the wrapper shown, the
				// ODS start code stays in the log.
				wsWrapper.clearLog();
			}

			// Assign and write log to output stream
			Locale locale = session.lookupLocale();
			String experimental = NLSUtils.getResourceBundle(null, locale)
					.getString("GoInteractive.txt");
			// "%put" and ";" are stripped, and the rest is wrapped in one quoted %put. For
			// example, text "%put Hello world;" becomes "%put %BQUOTE(Hello world);".
			experimental = experimental.replaceAll("%put", "");
			experimental = experimental.replaceAll(";", "");
			experimental = "%put %BQUOTE(" + experimental.trim() + ");";

			// Submit the string
			wsWrapper.getILanguageService().Submit(experimental);

			// If we display the ODS wrapper, we can skip this step, otherwise
			// we need to process it so we can strip out the string for
			// displaying in the log edit window.
			// ENCODING value needed so we can flush the log with the proper
			// length so we can parse the log into our results window.
			if (!showODSWrapper) {
				// The session's ENCODING option is read so the %put line's length can be measured
				// in the bytes the server uses.
				IOptionService optionService = wsWrapper.getIOptionsService();
				String[] optNames = { "ENCODING" };
				DataTypeSeqHolder dataTypeHolder = new DataTypeSeqHolder();
				BooleanSeqHolder isPortable = new BooleanSeqHolder();
				BooleanSeqHolder isStartupOnly = new BooleanSeqHolder();
				StringSeqHolder values = new StringSeqHolder();
				LongSeqHolder errorIndices = new LongSeqHolder();
				GetErrorSeqHolder errorCode = new GetErrorSeqHolder();
				StringSeqHolder errorMsgs = new StringSeqHolder();
				optionService.GetOptions(optNames, dataTypeHolder, isPortable,
						isStartupOnly, values, errorIndices, errorCode,
						errorMsgs);
				String[] opts = values.value;
				String _encoding = Encoding.getJavaEncoding(opts[0]);
				// The flush length is the %put line's byte length in that encoding plus 12. A
				// 40-byte line flushes 52 bytes.
				wsWrapper.getILanguageService().FlushLog(
						experimental.getBytes(_encoding).length + 12);
				wsWrapper.getILanguageService().ResetLogLineNumbers();
			}

			// A blank or empty body submits nothing beyond the setup code above.
			if (sasCode.trim().length() > 0) {
				wsWrapper.getILanguageService().Submit(sasCode);
			}

			String sasLogFile = SASUtils.generateResultPath(session,
					submission.getId(), ".log");
			OutputStreamWriter w = new OutputStreamWriter(
					new FileOutputStream(sasLogFile), "UTF-8");
			PrintWriter out = new PrintWriter(w);

			// The label arrives encoded twice, so it is decoded twice.
			String title = "SAS Log";
			if (label != null) {
				label = URLDecoder.decode(label, "UTF-8");
				label = URLDecoder.decode(label, "UTF-8");
				String logTitle = NLSUtils
						.getResourceBundle(NLSUtils.class,
								session.lookupLocale()).getString("LogTitle.txt");
				// The label is HTML-escaped before it is placed in the title element.
				title = logTitle + SASUtils.escapeHTML(label);
			}

			// Only the opening markup is written. The body and pre elements are left open so
			// getLogInteractive can append log lines to this same file.
			out.write("<html><title>"
					+ title
					+ "</title><head><meta charset=\"UTF-8\"></meta></head><body class='sasLog'><pre class='sasLog' "
					+ "style='background-color:transparent; "
					+ "-webkit-user-select: text; -webkit-user-modify: read-only;"
					+ "-webkit-touch-callout: default;" + "border-top-width: 0px;"
					+ "border-bottom-width: 0px'>\n");
			w.close();
			out.close();

			String startHtmlFile = SASUtils.generateResultPath(session,
					submission.getId(), ".start_html");
			// Offset 0 builds the start results from the beginning of the output.
			SASUtils.createInteractiveResults(wsWrapper.getIFileService(),
					startHtmlFile, startHtmlFile, 0L);

			String sasHtmlFile = SASUtils.generateResultPath(session,
					submission.getId(), ".html");
			// The .html results start as a copy of .start_html. resetResults makes the same copy
			// to clear them.
			FileInputStream is = new FileInputStream(startHtmlFile);
			FileOutputStream os = new FileOutputStream(sasHtmlFile);
			FileUtilities.copyStream(is, os);

			return submission;
		} catch (Exception e) {
			// Any failure sets 404 with the encoded exception, and the method returns null.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}

	/**
	 * Construct the representation of the submission.
	 * 
	 * @param uuid
	 *            The session ID
	 * @param request
	 *            The HttpServletRequest
	 * @param requestBody
	 *            The representation is a SAS or JSON object based on the type.
	 *            The type is either text/plain to convey the SAS program used
	 *            to open the connection or application/json.
	 * @return a String containing the submission ID to check the status.
	 */
	@Override
	public String createSubmitAsync(String uuid, HttpServletRequest request,
			String requestBody, HttpServletResponse response, boolean asyncMode) {
		try {
			String label = request.getParameter("label");
			if (label != null) {
				label = label.trim();
				try {
					// If decoding fails, the trimmed, undecoded label is kept.
					label = URLDecoder.decode(label, "UTF-8");
				} catch (Exception e) {
					_logger.warn("Unable to retrieve submission label.", e);
				}
			}

			String uri = request.getParameter("uri");
			// uri is optional
			uri = uri == null ? "" : uri;

			try {
				// An empty uri decodes to an empty string. A decoding failure keeps the value as
				// received.
				uri = URLDecoder.decode(uri, "UTF-8");
			} catch (Exception e) {
				_logger.warn("Unable to retrieve URI", e);
			}

			uuid = uuid.trim();
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid);
			if (session == null)
				throw new Exception("Invalid session.");
			session.validateCookie(request);
			RemoteSession remoteSession = session.getRemoteSession();
			// Message queuing is turned on only for async callers. createSubmit passes false.
			if (asyncMode) {
				remoteSession.MessageService.setQueuingEnabled(true);
			}

			String sasCode = null;
			String ct = request.getContentType().toLowerCase();
			// Only a body whose content type contains "text/plain" is accepted. Any other type
			// becomes a 404 through the catch.
			if (ct.indexOf("text/plain") != -1) {
				sasCode = requestBody;
			} else {
				throw new Exception("No sas code to submit.");
			}

			// Search for ftp reference in sasCode
			ApplicationContext ctxt = SessionController
					.getApplicationContext();
			FTPReferenceService ftpReferenceService = (FTPReferenceService) ctxt
					.getBean("ftpReferenceService");

			int ftpIdx = -1;

			// 1. Look-up pre-configured FTP Filename placeholder
			String ftpFilenamePlaceholder = "FILENAME -FTP-";
			// The placeholder is found only as a whole line between two newlines, so one on the
			// very first line is not matched. replaceFirst then removes the placeholder and its
			// newline and inserts the statement.
			ftpIdx = sasCode.indexOf("\n" + ftpFilenamePlaceholder + "\n");
			if (ftpIdx != -1) {
				String ftpFilenameStatement = FTPReferenceService
						.sasCodeToCreateFtpFileref(uuid, "_SWAPCSV", label, null);
				sasCode = sasCode.replaceFirst(ftpFilenamePlaceholder + "\n",
						ftpFilenameStatement);
			}

			// 2. Look-up a JMP Transport Outfile placeholder
			String jmpftpOutfilePlaceholder = "OUTFILE=-JMP-FTP-";
			ftpIdx = sasCode.indexOf(jmpftpOutfilePlaceholder);
			if (ftpIdx != -1) {
				// ".JMP" is appended unless the label already ends with it in any case, so "cars"
				// becomes "cars.JMP".
				if (!label.toUpperCase().endsWith(".JMP")) {
					label = label + ".JMP";
				}

				String ftpFilenameStatement = FTPReferenceService
						.sasCodeToCreateFtpFileref(uuid, "_FTPREF_", label,
								"RECFM=S");

				// The export is written first to a temporary fileref with RECFM=N. The FTP fileref
				// uses RECFM=S.
				String tmpFilenameStatement = ftpReferenceService
						.sasCodeToCreateTmpFileref("RECFM=N");

				sasCode = sasCode.replaceFirst(jmpftpOutfilePlaceholder,
						"OUTFILE=TMP_XPRT");
				sasCode = tmpFilenameStatement + ftpFilenameStatement
						+ sasCode;
				// After the user's code, a DATA step copies TMP_XPRT to _FTPREF_ with FCOPY, and
				// then both filerefs are cleared.
				sasCode += "DATA _NULL_;\n";
				sasCode += "RC=FCOPY('TMP_XPRT', '_FTPREF_');\n";
				sasCode += "RUN;\n";
				sasCode += "FILENAME TMP_XPRT CLEAR;\n";
				sasCode += "FILENAME _FTPREF_ CLEAR;\n";
			}

			// Look-up a Transport Outfile placeholder
			String ftpOutfilePlaceholder = "OUTFILE=-FTP-";
			ftpIdx = sasCode.indexOf(ftpOutfilePlaceholder);
			if (ftpIdx != -1) {
				// Create the filename
				sasCode = sasCode.replaceFirst(ftpOutfilePlaceholder,
						"OUTFILE=_FTPREF_");

				String ftpFilenameStatement = FTPReferenceService
						.sasCodeToCreateFtpFileref(uuid, "_FTPREF_", label,
								null);
				sasCode = ftpFilenameStatement + sasCode;
				sasCode += "FILENAME _FTPREF_ CLEAR;\n";
			}

			// Find & replace libname
			String ftpLibnamePlaceholder = "LIBNAME -FTP-";
			ftpIdx = sasCode.indexOf(ftpLibnamePlaceholder);
			if (ftpIdx != -1) {
				// The placeholder becomes an XML libname, SWAPXML, backed by an FTP fileref of the
				// same name.
				sasCode = sasCode.replaceFirst(ftpLibnamePlaceholder,
						"LIBNAME SWAPXML xml");
				String ftpFilenameStatement = FTPReferenceService
						.sasCodeToCreateFtpFileref(uuid,
								"SWAPXML", label,
								null);
				// Each matched block prepends its statement, so the statement from the last
				// matched placeholder ends up first in the code.
				sasCode = ftpFilenameStatement + sasCode;
				sasCode += "FILENAME SWAPXML CLEAR;\n";
			}

			// The browser may send non-breaking spaces; replace them with
			// regular spaces so the SAS code is processed properly.
			sasCode = sasCode.replace('\u00A0', ' ');

			String url = request.getRequestURL().toString();
			Submission submission = new Submission(url, uuid, sasCode, label);
			submission.setStatus(SubmissionStatus.QUEUED);
			submission.setUri(uri);
			// PDF and RTF output default to on when the parameter is absent. Any value other than
			// "true", in any case, turns them off.
			boolean pdfEnabled = request
					.getParameter("pdf") == null ? true
					: Boolean.parseBoolean(request
							.getParameter("pdf"));
			boolean rtfEnabled = request
					.getParameter("rtf") == null ? true
					: Boolean.parseBoolean(request
							.getParameter("rtf"));
			submission.setPdfEnabled(pdfEnabled);
			submission.setRtfEnabled(rtfEnabled);

			SubmissionThread st = new SubmissionThread(this, false, submission,
					sasCode, asyncMode);
			// The submission runs on its own thread, and this method returns right away with only
			// the id.
			st.start();

			ObjectWriter ow = new ObjectMapper().writer();
			String json = null;
			try {
				// The id is serialized as a JSON string, quotes included, which createSubmit
				// strips. If serialization fails, the method returns null.
				json = ow.writeValueAsString(submission.getId());
			} catch (Exception e) {
				_logger.warn("Unable to serialize submission ID to JSON", e);
			}
			return json;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}

	/**
	 * Execute a SAS submit thread.
	 * 
	 * @param submission
	 * @param sasCode
	 * @param streamLog
	 *            True if the log should be streamed via the messaging thread.
	 * @throws Exception
	 */
	public void executeSubmit(Submission submission, String sasCode,
			boolean streamLog) throws Exception {
		RestSession session = submission.findSession();
		RemoteSession rs = session.getRemoteSession();
		MessageService messageService = rs.MessageService;
		Object lock = session.findSubmissionLock();
		// The running flag is read before the lock is taken. A submission that finds one already
		// running counts as queued until it enters the lock.
		boolean running = session.isRunning();
		boolean queued = false;
		if (running) {
			queued = true;
			session.incrementQueued();
			submission.setStatus(SubmissionStatus.QUEUED);
			if (_logger.isInfoEnabled())
				_logger.info("Submission for " + session.getOwner() + " queued.");
		}

		// The session's submission lock lets only one submission per session run at a time.
		synchronized (lock) {
			ObjectWriter writer = new ObjectMapper().writer();
			// A submission cancelled while queued is marked FAILED and never submitted.
			// cancelSubmission has already decremented the queue count, so it is not decremented
			// here.
			if (submission.getStatus() == SubmissionStatus.CANCELLED) {
				submission.setStatus(SubmissionStatus.FAILED);
				if (streamLog) {
					try {
						messageService.send(MessageType.SubmitCancel,
								submission);
					} catch (Exception e) {
						_logger.error("Error sending cancel message.", e);
					}
				}
				return;
			}
			submission.setStatus(SubmissionStatus.RUNNING);
			session.setRunning(true);
			if (queued)
				session.decrementQueued();

			boolean workspaceKillRequested = false;
			try {
				// create or attach to workspace
				IOMWorkspace wsWrapper = session.submissionConnectReserved();
				try {
					// Recording the id lets cancelSubmission target this submission when no id is
					// given.
					session.setLastSubmissionID(submission.getId());

					wsWrapper.submit(submission, sasCode, streamLog);

					// Save state - submission is now complete
					session.setRunning(false);

					try {
						if (streamLog) {
							messageService.send(MessageType.SubmitComplete,
									submission);
						}
					} catch (Exception e) {
						_logger.error("Error sending complete message.", e);
					}
					try {
						ExecutionStatus executionStatus = new ExecutionStatus(
								session.getTotalQueuedCount(),
								session.getTotalRunningCount(), "");
						messageService.send(MessageType.ExecutionStatusUpdate,
								executionStatus);
					} catch (Exception e) {
						_logger.error("Error sending status update message.", e);
					}
				} finally {
					// The kill flag is read before the workspace is released. The release runs
					// whether or not the submit succeeded.
					workspaceKillRequested = wsWrapper.getKillRequested();
					session.submissionDisconnectReserved(wsWrapper);
				}
			} catch (Exception e) {
				try {
					// A failure that follows a requested kill is neither logged nor sent to the
					// client. The submission is still marked FAILED.
					if (false == workspaceKillRequested) {
						_logger.error("Exception submitting code.", e);
						String exceptionMessage = e.getMessage();
						// An exception without a message is reported by its encoded form.
						if (exceptionMessage == null)
							exceptionMessage = SASUtils.encodeException(e);
						submission.setExceptionMessage(exceptionMessage);
						session.setRunning(false);
						if (streamLog) {
							messageService.send(
									MessageType.SubmitException, submission);
						}
					}
					submission.setStatus(SubmissionStatus.FAILED);
				} catch (Exception ex) {
					_logger.error("Exception sending submission exception.", ex);
				}
			}
		}
	}

	/**
	 * Execute an interactive SAS submit thread.
	 * 
	 * @param submission
	 * @param sasCode
	 * @param fAsyncLog
	 *            True if a cancel message should be sent via the messaging
	 *            thread.
	 * @throws Exception
	 */
	public void executeInteractiveSubmit(Submission submission, String sasCode,
			boolean fAsyncLog) throws Exception {
		RestSession session = submission.findSession();
		RemoteSession rs = session.getRemoteSession();
		MessageService messageService = rs.MessageService;
		Object lock = session.findSubmissionLock();
		boolean running = session.isRunning();
		boolean queued = false;
		if (running) {
			queued = true;
			session.incrementQueued();
			submission.setStatus(SubmissionStatus.QUEUED);
			if (_logger.isInfoEnabled())
				_logger.info("Interactive submission for "
						+ session.getOwner() + " queued.");
		}

		synchronized (lock) {
			ObjectWriter writer = new ObjectMapper().writer();
			if (submission.getStatus() == SubmissionStatus.CANCELLED) {
				submission.setStatus(SubmissionStatus.FAILED);
				if (fAsyncLog) {
					try {
						messageService.send(MessageType.SubmitCancel,
								submission);
					} catch (Exception e) {
						_logger.error("Error sending cancel message.", e);
					}
				}
				return;
			}
			submission.setStatus(SubmissionStatus.RUNNING);
			session.setRunning(true);
			if (queued)
				session.decrementQueued();

			try {
				// attach to workspace
				IOMWorkspace wsWrapper = submission
						.findActiveWorkspace();
				ILanguageService ls = wsWrapper.getILanguageService();
				// In async mode Submit returns at once. waitForSubmission blocks until the code
				// finishes, and sync mode is then restored.
				ls.Async(true);
				wsWrapper.resetEventListener();

				// submit
				ls.Submit(sasCode);

				// Wait on submission to finish
				wsWrapper.waitForSubmission();
				ls.Async(false);

				// Save state - submission is now complete
				session.setRunning(false);

				String sasHtmlFile = SASUtils.generateResultPath(session,
						submission.getId(), ".html");
				String startHtmlFile = SASUtils.generateResultPath(session,
						submission.getId(), ".start_html");
				// Results are built from the submission's offset, so output before the last
				// resetResults is left out.
				SASUtils.createInteractiveResults(submission
						.findActiveWorkspace().getIFileService(), sasHtmlFile,
						startHtmlFile, submission.getOffset());
				try {
					messageService.send(MessageType.InteractiveSubmitComplete,
							submission);
				} catch (Exception e) {
					_logger.error(
							"Error sending interactive submit complete message.",
							e);
				}
				try {
					ExecutionStatus executionStatus = new ExecutionStatus(
							session.getTotalQueuedCount(),
							session.getTotalRunningCount(), "");
					messageService.send(MessageType.ExecutionStatusUpdate,
							executionStatus);
				} catch (Exception e) {
					_logger.error("Error sending status update message.", e);
				}
			} catch (Exception e) {
				try {
					String exceptionMessage = e.getMessage();
					if (exceptionMessage == null)
						exceptionMessage = SASUtils.encodeException(e);
					submission.setExceptionMessage(exceptionMessage);
					// The exception message is sent whether or not fAsyncLog is set.
					messageService
							.send(MessageType.SubmitException, submission);
				} catch (Exception ex) {
					_logger.error(
							"Error sending submission exception message.", ex);
				}
			}
			// Every run ends IDLE, success or failure, so the interactive submission can take more
			// code.
			submission.setStatus(SubmissionStatus.IDLE);
		}
	}

	/**
	 * Submit more code to an active interactive submission.
	 * 
	 * @param uuid
	 *            The submission ID
	 * @param nativeRequest
	 *            The HttpServletRequest
	 * @param requestBody
	 *            The SAS code to submit (text/plain).
	 */
	@Override
	public void augmentSubmitAsync(String uuid,
			HttpServletRequest nativeRequest, String requestBody,
			HttpServletResponse response) {
		try {
			uuid = uuid.trim();
			// This uuid is a submission id, not a session id.
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);

			RestSession session = submission.findSession();
			if (session == null)
				throw new Exception("Invalid session.");

			session.validateCookie(nativeRequest);

			String sasCode = null;
			String ct = nativeRequest.getContentType().toLowerCase();

			IOMWorkspace wsWrapper = submission
					.findActiveWorkspace();
			ILanguageService ls = wsWrapper.getILanguageService();
			try {
				// If Async() throws, the response gets 410 with the exception header, and the
				// checks below still run.
				ls.Async();
			} catch (Exception e) {
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(410);
			}
			if (wsWrapper == null || ls == null
					|| submission.getMode() != SubmissionMode.INTERACTIVE) {
				throw new Exception("Submission is not interactive.");
			}

			if (ct.indexOf("text/plain") != -1) {
				sasCode = requestBody;
			} else {
				throw new Exception("No code to submit.");
			}

			SubmissionThread st = new SubmissionThread(this, true, submission,
					sasCode, true);
			st.start();
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Submit SAS code to SAS using our session connector. This creates a
	 * session and submits the code. The log and results are then sent to the
	 * client.
	 * 
	 * @param uuid
	 *            The session ID
	 * @param nativeRequest
	 *            The HttpServletRequest
	 * @param requestBody
	 *            The representation is a SAS or JSON object based on the type.
	 *            The type is either text/plain to convey the SAS program used
	 *            to open the connection or application/json.
	 * @return Submission. A new submission (with an ID).
	 */
	@Override
	public Submission createSubmit(String uuid,
			HttpServletRequest nativeRequest, @RequestBody String requestBody,
			HttpServletResponse response) {
		String label = nativeRequest.getParameter("label");
		if (label != null) {
			label = label.trim();
			try {
				label = URLDecoder.decode(label, "UTF-8");
			} catch (Exception e) {
				_logger.warn("Unable to retrieve label for submit.", e);
			}
		}

		String mode = nativeRequest.getParameter("mode");
		// mode=interactive, in any case, goes to the interactive path and skips the polling below.
		if (mode != null && mode.equalsIgnoreCase("interactive")) {
			return createInteractiveSubmit(uuid, nativeRequest, requestBody,
					response);
		}

		// Do an async submit, then poll
		String id = createSubmitAsync(uuid, nativeRequest, requestBody,
				response, false);

		try {
			// Quotes are replaced with spaces and then trimmed, so "\"abc\"" becomes "abc".
			id = id.replace('"', ' ');
			id = id.trim();
			Submission s = SessionManager.getSessionManager().getSubmission(id);

			// Poll on s.getStatus() until the submission is finished
			while (s.getStatus() == SubmissionStatus.INIT
					|| s.getStatus() == SubmissionStatus.RUNNING
					|| s.getStatus() == SubmissionStatus.QUEUED) {
				// Wait
				synchronized (s) {
					// Each wait lasts at most 2.5 seconds on the submission's monitor and ends
					// early if it is notified. Any status other than INIT, RUNNING or QUEUED ends
					// the loop.
					s.wait(2500L);
				}
			}
			return s;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			return null;
		}
	}

	/**
	 * Submit a step to SAS using our session connector. The submission is
	 * returned as JSON.
	 * 
	 * @param uuid
	 *            The session ID
	 * @param request
	 *            The HttpServletRequest
	 * @param requestBody
	 *            The step to submit.
	 * @return Submission. A new submission (with an ID).
	 */
	@Override
	public String createStepSubmit(String uuid, HttpServletRequest request,
			String requestBody, HttpServletResponse response) {
		try {
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");
			session.validateCookie(request);
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);
			// Queuing is enabled before the step runs, so its messages are held for the client.
			Submission submission = remoteSession.ExecutionService_2
					.submitStep(session, requestBody);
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
	 * Submit a process flow to IOM. The response is the process flow
	 * submission.
	 * 
	 * @param uuid
	 *            The session ID
	 * @param request
	 *            The HttpServletRequest
	 * @param requestBody
	 *            The process flow as a JSON object.
	 * @return ProcessFlowSubmission
	 */
	@Override
	public String createFlowSubmit(String uuid, HttpServletRequest request,
			String requestBody, HttpServletResponse response) {
		try {
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");
			session.validateCookie(request);
			RemoteSession remoteSession = session.getRemoteSession();
			remoteSession.MessageService.setQueuingEnabled(true);
			ProcessFlowSubmission processFlowSubmission = remoteSession.ExecutionService_2
					.submitFlow(session, requestBody);
			StringWriter w = new StringWriter();
			ObjectMapper mapper = new ObjectMapper();
			// The flow submission is serialized with Jackson into the returned JSON string.
			mapper.writeValue(w, processFlowSubmission);
			return w.toString();
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}

	/**
	 * Return the representation of the submission. Retrieve the stored results.
	 * The representation here is a JSON object based on an instance of
	 * Submission.
	 * 
	 * @param uuid
	 *            The submission ID
	 * @param nativeRequest
	 *            The HttpServletRequest
	 * @return Submission instance
	 */
	@Override
	public Submission getSubmission(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		// Get Submission from Session Manager
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			// The cookie is checked against the session that owns the submission.
			submission.findSession().validateCookie(nativeRequest);
			return submission;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}

	/**
	 * Cancel the current submission if it is in a queued or running state.
	 * 
	 * @param uuid
	 *            The session ID
	 * @param nativeRequest
	 *            The HttpServletRequest. A cookie is provided.
	 * @return No response content, look for the status code being 200 on
	 *         success.
	 */
	@Override
	public void cancelSubmission(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");
			session.validateCookie(nativeRequest);

			String submissionId = nativeRequest
					.getParameter("id");
			// With no id parameter, the session's last submission is targeted.
			if (null == submissionId) {
				submissionId = session.getLastSubmissionID();
			}

			Submission submission = null;
			if (null != submissionId) {
				submission = SessionManager.getSessionManager().getSubmission(
						submissionId);
			}
			if (submission != null) {
				// A queued submission is only marked CANCELLED, and executeSubmit skips it once it
				// gets the lock. A running one is cancelled in its workspace. Any other state is
				// left alone.
				if (submission.getStatus() == SubmissionStatus.QUEUED) {
					submission.setStatus(SubmissionStatus.CANCELLED);
					session.decrementQueued();
				} else if (submission.getStatus() == SubmissionStatus.RUNNING) {
					IOMWorkspace workspace = submission
							.findActiveWorkspace();
					if (null != workspace)
						workspace.cancelSubmit();
				}
			}
		} catch (Exception e) {
			try {
				// The session is looked up again only for its locale. If that fails too, the
				// response is left unchanged.
				RestSession session = SessionManager.getSessionManager()
						.getSession(uuid.trim());
				if (session == null)
					throw new Exception("Invalid session.");
				Locale locale = session.lookupLocale();
				response.setHeader("Exception",
						SASUtils.encodeExceptionWithLocale(e, locale));
				response.setStatus(404);
			} catch (Exception e2) {
				// pass
			}
		}
	}

	/**
	 * Cancel a running step.
	 * 
	 * @param uuid
	 *            The session ID
	 * @param nativeRequest
	 *            The HttpServletRequest. A cookie is provided.
	 * @param response
	 *            The HttpServletResponse
	 */
	@Override
	public void cancelStepSubmission(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid.trim());
		if (session == null)
			throw new Exception("Invalid session.");
		session.validateCookie(nativeRequest);
		String id = nativeRequest.getParameter("id");
		// There is no catch here, so a missing session or a rejected cookie propagates to the
		// caller. A missing id is passed on as null.
		session.getRemoteSession().ExecutionService_2.cancelJob(id);
	}

	/**
	 * Cancel a running process flow.
	 * 
	 * @param uuid
	 *            The session ID
	 * @param nativeRequest
	 *            The HttpServletRequest. A cookie is provided.
	 * @param response
	 *            The HttpServletResponse
	 */
	@Override
	public void cancelFlow(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid.trim());
		if (session == null)
			throw new Exception("Invalid session.");
		session.validateCookie(nativeRequest);
		String id = nativeRequest.getParameter("id");
		session.getRemoteSession().ExecutionService_2.cancelProcessFlow(id);
	}

	/**
	 * Return an image that is associated with the specified Submission, whether
	 * that Submission has been completed (Report Center) or is active
	 * (Interactive).
	 * 
	 * @param uuid
	 *            The submission ID
	 * @param image
	 *            The image name
	 * @param nativeRequest
	 *            The HttpServletRequest
	 */
	@Override
	public void getImage(String uuid, String image,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			RestSession session = submission.findSession();

			session.validateCookie(nativeRequest);

			URL url = new URL(nativeRequest.getRequestURL().toString());
			String upath = url.getFile();
			String[] parts = upath.split("/");
			// The last segment of the request URL is taken as the image file name inside this
			// submission's images folder.
			String file = parts[parts.length - 1];

			String path = SASUtils.generateSubmitImagesPath(session, uuid)
					+ "/" + file;

			IWorkspace ws = session.connectReservedEx();
			StringHolder assignedNameHldr = new StringHolder();
			IFileService fileService = ws.FileService();
			IFileref fileRef = fileService
					.AssignFileref(
							"        ",
							"DISK",
							path,
							"", assignedNameHldr);

			OutputStream outStream = response.getOutputStream();
			OctetSeqHolder data = null;

			IBinaryStream sasStream = null;
			try {
				// The fileref is fetched again by the name the server reports for the assigned
				// one.
				fileRef = fileService.UseFileref(fileRef.FilerefName());
				sasStream = fileRef
						.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				// Up to 32767 bytes are read per call until an empty or null read.
				int bufsize = 32767;
				data = new OctetSeqHolder();
				sasStream.Read(bufsize, data);
				while (data.value != null && data.value.length != 0) {
					outStream.write(data.value);
					sasStream.Read(bufsize, data);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				// Closing the stream, deassigning the fileref and closing the output always run. A
				// failure here reaches the outer catch and becomes a 404.
				try {
					if (sasStream != null) {
						sasStream.Close();
					}
					fileService.DeassignFileref(fileRef.FilerefName());

					outStream.flush();
					outStream.close();
				} catch (Exception e) {
					throw e;
				}
			}
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Used to return the interactive results for a given submission.
	 */
	public void getInteractiveResults(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			RestSession session = submission.findSession();
			session.validateCookie(nativeRequest);
			IOMWorkspace wsWrapper = submission.findActiveWorkspace();
			// A submission with no active workspace is treated as non-interactive.
			if (wsWrapper == null) {
				throw new Exception(
						"Submission is not interactive.");
			}

			String s = nativeRequest.getParameter("download");
			if (s == null) {
				s = "false";
			}
			String n = nativeRequest.getParameter("filename");
			if (n == null || n.trim().length() == 0) {
				n = "SAS.output.html";
			}
			// An attachment header is added only when download is "true" in any case. Otherwise
			// the HTML is sent inline.
			if (s.equalsIgnoreCase("true")) {
				response.setHeader("Content-Disposition", "attachment; filename="
						+ StringUtil.getSafeDownloadFile(n, "Results"));
			}

			// It's all in the interactive results stored in .html
			response.setContentType("text/html;charset=utf-8");
			String sasHtmlFile = SASUtils.generateResultPath(session,
					submission.getId(), ".html");
			FileInputStream is = new FileInputStream(sasHtmlFile);
			FileUtilities.copyStream(is, response.getOutputStream());
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Used to return the code for a given submission.
	 */
	@Override
	public void getCode(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			submission.findSession().validateCookie(nativeRequest);

			// No source code saved during interactive mode.
			if (submission.getMode() == SubmissionMode.INTERACTIVE) {
				throw new Exception(
						"Code not stored during interactive mode.");
			}

			String s = nativeRequest.getParameter("download");
			if (s == null)
				s = "false";
			String n = nativeRequest.getParameter("filename");
			// Only a missing filename gets the default here. An empty one is passed on as is.
			if (n == null)
				n = "SAS.code.txt";
			if (s.equalsIgnoreCase("true"))
				response.setHeader("Content-Disposition", "attachment; filename="
						+ StringUtil.getSafeDownloadFile(n, "search"));
			response.setContentType("text/plain;charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".sas"),
					response.getOutputStream());
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Used to return the log for a given submission.
	 */
	@Override
	public void getLog(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			submission.findSession().validateCookie(nativeRequest);

			// Interactive submissions are delegated after the cookie check, so the log is flushed
			// from the live workspace.
			if (submission.getMode() == SubmissionMode.INTERACTIVE) {
				getLogInteractive(uuid, nativeRequest, response);
				return;
			}

			String s = nativeRequest.getParameter("download");
			if (s == null)
				s = "false";
			String n = nativeRequest.getParameter("filename");
			if (n == null)
				n = "SAS.log.html";
			if (s.equalsIgnoreCase("true")) {
				// The decoded, sanitized name is compared with the raw parameter. When they
				// differ, the raw parameter, still encoded as received, goes into filename* with
				// CR and LF removed and apostrophes as %27.
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName, "SASLog");
				if (safeName.equals(n))
					response.setHeader("Content-Disposition", "attachment; filename="
							+ safeName);
				else
					response.setHeader(
							"Content-Disposition",
							"attachment; filename="
									+ safeName
									+ "; filename*=UTF-8''"
									+ StringUtil.removeReturnAndNewline(n)
											.replaceAll("'", "%27"));
			}

			response.setContentType("text/html; charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".log"),
					response.getOutputStream());
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Used to retrieve the content of an HTM file created by the submission.
	 * 
	 * @param uuid
	 *            The submission ID
	 */
	@Override
	public void getResults(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			submission.findSession().validateCookie(nativeRequest);

			// If interactive mode, just return the interactive results
			if (submission.getMode() == SubmissionMode.INTERACTIVE) {
				getInteractiveResults(uuid, nativeRequest, response);
				return;
			}

			String s = nativeRequest.getParameter("download");
			if (s == null)
				s = "false";
			String n = nativeRequest.getParameter("filename");
			if (n == null || n.trim().length() == 0)
				n = "SAS.output.html";
			if (s.equalsIgnoreCase("true")) {
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName, "Results");
				if (safeName.equals(n))
					response.setHeader("Content-Disposition", "attachment; filename="
							+ safeName);
				else
					response.setHeader(
							"Content-Disposition",
							"attachment; filename="
									+ safeName
									+ "; filename*=UTF-8''"
									+ StringUtil.removeReturnAndNewline(n)
											.replaceAll("'", "%27"));
			}
			response.setContentType("text/html;charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".html"),
					response.getOutputStream());
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Used to retrieve the content of a PDF created by the submission.
	 */
	@Override
	public void getPDF(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			submission.findSession().validateCookie(nativeRequest);

			// No PDF pages in interactive mode
			if (submission.getMode() == SubmissionMode.INTERACTIVE) {
				throw new Exception(
						"PDF not valid during interactive mode.");
			}

			String s = nativeRequest.getParameter("download");
			if (s == null)
				s = "false";
			String n = nativeRequest.getParameter("filename");
			if (n == null || n.trim().length() == 0)
				n = "SAS.output.pdf";
			if (s.equalsIgnoreCase("true")) {
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName, "Results");
				if (safeName.equals(n))
					response.setHeader("Content-Disposition", "attachment; filename="
							+ safeName);
				else
					response.setHeader(
							"Content-Disposition",
							"attachment; filename="
									+ safeName
									+ "; filename*=UTF-8''"
									+ StringUtil.removeReturnAndNewline(n)
											.replaceAll("'", "%27"));
			}
			response.setContentType("application/pdf");
			FileUtilities.copyStream(submission.openFile(".pdf"),
					response.getOutputStream());
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Used to retrieve the content of an RTF file created by the submission.
	 */
	@Override
	public void getRTF(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			submission.findSession().validateCookie(nativeRequest);

			// No RTF pages in interactive mode
			if (submission.getMode() == SubmissionMode.INTERACTIVE) {
				throw new Exception(
						"RTF not valid during interactive mode.");
			}

			response.setContentType("application/rtf");
			String s = nativeRequest.getParameter("download");
			if (s == null)
				s = "false";
			String n = nativeRequest.getParameter("filename");
			if (n == null || n.trim().length() == 0)
				n = "SAS.output.rtf";
			if (s.equalsIgnoreCase("true")) {
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName, "Results");
				if (safeName.equals(n))
					response.setHeader("Content-Disposition", "attachment; filename="
							+ safeName);
				else
					response.setHeader(
							"Content-Disposition",
							"attachment; filename="
									+ safeName
									+ "; filename*=UTF-8''"
									+ StringUtil.removeReturnAndNewline(n)
											.replaceAll("'", "%27"));
			}
			FileUtilities.copyStream(submission.openFile(".rtf"),
					response.getOutputStream());
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Used to return the RestSession for a given Submission.
	 */
	@Override
	public RestSession getSession(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			submission.findSession().validateCookie(nativeRequest);
			return submission.findSession();
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}

	/**
	 * Used to reset the RestSession for a given Submission.
	 */
	@Override
	public RestSession resetSession(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			submission.findSession().validateCookie(nativeRequest);
			submission.findSession().reset();
			return submission.findSession();
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}

	/**
	 * Used to return interactive logs
	 *
	 */
	public void getLogInteractive(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			submission.findSession().validateCookie(nativeRequest);
			IOMWorkspace wsWrapper = submission.findActiveWorkspace();
			if (wsWrapper == null) {
				throw new Exception("Interactive workspace not found.");
			}

			String sasLogFile = SASUtils.generateResultPath(
					submission.findSession(), submission.getId(), ".log");
			// The file is opened in append mode, so lines are added after the header written by
			// createInteractiveSubmit or resetLog.
			OutputStreamWriter w = new OutputStreamWriter(
					new FileOutputStream(sasLogFile, true), "UTF-8");
			PrintWriter out = new PrintWriter(w);
			try {

				CarriageControlSeqHolder m_logCCHolder = new CarriageControlSeqHolder();
				LineTypeSeqHolder m_logTypeHolder = new LineTypeSeqHolder();
				StringSeqHolder m_logLinesHolder = new StringSeqHolder();
				// Each call returns up to 32767 log lines. The loop repeats until a call returns
				// none.
				wsWrapper
						.getILanguageService()
						.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder,
								m_logLinesHolder);

				LineType[] linetypes = m_logTypeHolder.value;
				String[] lines = m_logLinesHolder.value;
				int errorCount = 0;
				int warnCount = 0;
				int noteCount = 0;
				boolean noteWarnError = false;

				Date date = new Date();
				while (linetypes != null && linetypes.length > 0) {
					for (int i = 0; i < linetypes.length; i++) {
						String cls = "sasSource";
						noteWarnError = false;
						// Map the IOM line type to a CSS class
						switch (linetypes[i].value()) {
						// Type 6 maps to error, 8 to note, 7 to warning, 9 to message and 2 to
						// source. Any other type keeps the sasSource class.
						case 6:
							cls = "sasError";
							noteWarnError = true;
							break;
						case 8:
							noteWarnError = true;
							cls = "sasNote";
							break;
						case 9:
							cls = "sasMessage";
							break;
						case 2:
							cls = "sasSource";
							break;
						case 7:
							cls = "sasWarning";
							noteWarnError = true;
							break;
						case 3:
							// Type 3 lines are skipped entirely and never written.
							continue;
						default:
							break;
						}
						String line = SASUtils.escapeHTML(lines[i]);
						String dat = "";
						if (noteWarnError) {
							// Only note, warning and error lines that start with a non-space
							// character get an id. Indented continuation lines get just the class.
							if (line.length() > 0
									&& line.substring(0, 1).matches("\\S")) {
								String id = "";
								switch (linetypes[i].value()) {
								case 6: {
									// The counters restart on each request, and the request's
									// timestamp keeps ids unique across requests, for example
									// "sasLogError1_<millis>".
									id = "sasLogError" + ++errorCount + "_"
											+ date.getTime();
									break;
								}
								case 8: {
									id = "sasLogNote" + ++noteCount + "_"
											+ date.getTime();
									break;
								}
								case 7: {
									id = "sasLogWarning" + ++warnCount + "_"
											+ date.getTime();
									break;
								}
								default:
									break;
								}
								dat = "<div class=\"" + cls + "\" id=\"" + id
										+ "\"> " + line + "</div>";
							} else {
								dat = "<div class=\"" + cls + "\"> " + line
										+ "</div>";
							}
						} else {
							dat = "<div class=\"" + cls + "\"> " + line
									+ "</div>";
						}
						out.write(dat);
					}
					wsWrapper
							.getILanguageService()
							.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder,
									m_logLinesHolder);
					linetypes = m_logTypeHolder.value;
					lines = m_logLinesHolder.value;
				}
			} catch (Exception e) {
				// A failure while flushing is logged only. The lines already written are still
				// served.
				_logger.error("Unable to retrieve interactive log.", e);
			}
			w.close();
			out.close();

			String s = nativeRequest.getParameter("download");
			if (s == null)
				s = "false";
			String n = nativeRequest.getParameter("filename");
			if (n == null)
				n = "SAS.log.html";
			if (s.equalsIgnoreCase("true")) {
				String safeName = URLDecoder.decode(n, "UTF-8");
				safeName = StringUtil.getSafeDownloadFile(safeName, "SASLog");
				if (safeName.equals(n))
					response.setHeader("Content-Disposition", "attachment; filename="
							+ safeName);
				else
					response.setHeader(
							"Content-Disposition",
							"attachment; filename="
									+ safeName
									+ "; filename*=UTF-8''"
									+ StringUtil.removeReturnAndNewline(n)
											.replaceAll("'", "%27"));
			}

			response.setContentType("text/html; charset=utf-8");
			FileUtilities.copyStream(submission.openFile(".log"),
					response.getOutputStream());
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Get the contents of the "local" result *.dat file.
	 * 
	 * @param uuid
	 *            The ID of the Submission object.
	 */
	@Override
	public void getData(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid);
			submission.findSession().validateCookie(nativeRequest);
			// The MIME type and file name come from the submission's _DATAOUT_MIME_TYPE and
			// _DATAOUT_NAME macros. The data is always sent as an attachment.
			response.setContentType(submission.getMacros().getProperty(
					"_DATAOUT_MIME_TYPE", "text/plain"));
			String n = submission.getMacros().getProperty("_DATAOUT_NAME",
					"Untitled.txt");
			String safeName = StringUtil.getSafeDownloadFile(n, "Data");
			if (safeName.equals(n))
				response.setHeader("Content-Disposition", "attachment; filename="
						+ safeName);
			else {
				// Percent-encode the original name for the filename* parameter
				n = URLEncoder.encode(n, "UTF-8");
				// URLEncoder writes a space as "+". It is changed to %20 for filename*, so "my
				// data.csv" becomes "my%20data.csv".
				n = n.replace("+", "%20");
				response.setHeader(
						"Content-Disposition",
						"attachment; filename="
								+ safeName
								+ "; filename*=UTF-8''"
								+ StringUtil.removeReturnAndNewline(n)
										.replaceAll("'", "%27"));
			}
			FileUtilities.copyStream(submission.openFile(".dat"),
					response.getOutputStream());
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Closes a submission. Should ONLY call this once a submission has finished
	 * uploading a file, etc.
	 * 
	 * @param uuid
	 *            The submission ID
	 * @param nativeRequest
	 *            The HttpServletRequest. A cookie is provided.
	 * @return The closed submission, or null on failure.
	 */
	@Override
	public Submission closeSubmit(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			Submission submission = SessionManager.getSessionManager()
					.getSubmission(uuid.trim());
			RestSession session = submission.findSession();
			if (session == null)
				throw new Exception("Invalid session.");
			session.validateCookie(nativeRequest);

			submission.close();
			return submission;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}

	@Override
	public void resetLog(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		// There is no catch here, so lookup, cookie and mode failures propagate to the caller.
		Submission submission = SessionManager.getSessionManager()
				.getSubmission(uuid.trim());
		submission.findSession().validateCookie(nativeRequest);
		String label = submission.getLabel();

		if (submission.getMode() != SubmissionMode.INTERACTIVE)
			throw new Exception("Log clearing only available in interactive mode.");

		String sasLogFile = SASUtils.generateResultPath(
				submission.findSession(), submission.getId(), ".log");
		// The file is opened without append, so the log file is replaced by a fresh header and
		// earlier lines are dropped.
		OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(
				sasLogFile), "UTF-8");
		PrintWriter out = new PrintWriter(w);

		String title = "SAS Log";
		if (label != null)
			title = "Log: " + SASUtils.escapeHTML(label);
		out.write("<html><title>"
				+ title
				+ "</title><body class='sasLog'><pre class='sasLog' "
				+ "style='background-color:transparent; "
				+ "-webkit-user-select: text; -webkit-user-modify: read-only;"
				+ "-webkit-touch-callout: default;" + "border-top-width: 0px;"
				+ "border-bottom-width: 0px'>\n");
		w.close();
		out.close();
	}

	@Override
	public void resetResults(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		Submission submission = SessionManager.getSessionManager()
				.getSubmission(uuid.trim());

		submission.findSession().validateCookie(nativeRequest);

		if (submission.getMode() != SubmissionMode.INTERACTIVE)
			throw new Exception("Result clearing only available in interactive mode.");

		String startHtmlFile = SASUtils.generateResultPath(
				submission.findSession(), submission.getId(), ".start_html");
		String sasHtmlFile = SASUtils.generateResultPath(
				submission.findSession(), submission.getId(), ".html");

		IOMWorkspace wsWrapper = submission.findActiveWorkspace();
		IFileService fs = wsWrapper.getIFileService();

		IFileref ref = fs.UseFileref("_HTMLOUT");
		IFileInfo_1_1 fileInfo = null;
		fileInfo = IFileInfo_1_1Helper.narrow(ref);
		// The offset becomes the current size of _HTMLOUT. If it is 5000 bytes, the next results
		// are built from byte 5000 onward.
		submission.setOffset((long) fileInfo.Filesize());

		FileInputStream is = new FileInputStream(startHtmlFile);
		// Copying .start_html over .html clears the shown results back to the starting page.
		FileOutputStream os = new FileOutputStream(sasHtmlFile);
		FileUtilities.copyStream(is, os);
	}

	/*
	 * Batch submission
	 */
	private class BatchSubmitThread extends Thread {

		/**
		 * Spring's security context is normally bound to the request thread, so it is captured
		 * here and installed at the start of run.
		 */
		private SecurityContext _securityContext; // spring security context
		BatchSession bs = null;
		String uuid = "";
		MessageService messageService = null;
		String userid = "";

		public BatchSubmitThread(SecurityContext securityContext,
				BatchSession batchSess, MessageService ms, String uid,
				String userId) {
			super("BATCH THREAD FOR " + userId.toUpperCase() + " ( "
					+ batchSess.getBatchSubmissionUUID().toUpperCase() + " ) ");
			_securityContext = securityContext;
			this.bs = batchSess;
			messageService = ms;
			uuid = uid;
			userid = userId;
		}

		@Override
		public void run() {
			ISASWorkspace workspace = null;
			Server server = null;
			try {

				SecurityContextHolder.setContext(_securityContext);
				SessionManager sessionManager = SessionManager
						.getSessionManager();
				RestSession session = sessionManager.getSession(uuid);
				RemoteSession remoteSession = session.getRemoteSession();
				// The current session is set for this thread and cleared in the finally block.
				Util.setCurrentSession(remoteSession);

				// Find server
				DirectoryService ds = remoteSession.DirectoryService;
				server = ds.getServer(session.getServerName());
				// Without a matching server nothing is submitted, but the finally block still runs
				// and sends the completion message.
				if (null != server){
					workspace = server.newWorkspace(IPoolable.Priority.Batch);
					bs.setBatchWorkspace(workspace);
					workspace.createBatchImagesDirectory(session, bs);

					// Run the batch job; status updates go through the
					// message service
					workspace.batchSubmit(bs, messageService);

					// Make one last check,   make sure the job completed successfully before allowing it to be marked as complete
					if ((bs.getBatchJob().getStatus() != MessageType.BatchJobCancelled) && (bs.getBatchJob().getStatus() != MessageType.BatchJobFailed)) {
						// The job is marked complete only if the batch run did not leave it
						// cancelled or failed.
						bs.setStatus(MessageType.BatchJobComplete);
						messageService.send(MessageType.BatchJobComplete,
								bs.getBatchJob());
					}

					// now we have output files and can do cleanup
					batchCleanup(bs, uuid, messageService);

					_logger.debug("Closing the workspace server: "
							+ bs.getBatchJob().getFileURI());
					messageService
					.send(MessageType.ServerMessage,
							new LogMessage(
									"BatchDebug",
									"Closing the workspace server for batch submission : "
											+ bs.getBatchJob().getFileURI(),
											"Debug"));
					// Older records pointing at the same output files are cleared only after
					// cleanup has run.
					updateBJRecords(userid, bs.getBatchJob(), messageService);

				}

			} catch (Exception e) {
				e.printStackTrace();
				// Only a job still marked Queued is failed and cleaned up here. Cancelled or
				// failed jobs keep their status.
				if (bs.getBatchJob().getStatus() == MessageType.BatchJobQueued) {
					bs.setStatus(MessageType.BatchJobFailed);
					messageService.send(MessageType.BatchJobFailed,
							bs.getBatchJob());
					try {
						batchCleanup(bs, uuid, messageService);
					} catch (Exception ex) {
						_logger.error("Unable to clean up batch job.", ex);
					}
				}
			} finally {
				SecurityContextHolder.clearContext();
				// A workspace created for the batch is always removed from its server, success or
				// failure.
				if (null != workspace && null != server) {
					try {
						server.removeWorkspace(workspace);
					} catch (Exception e) {
						_logger.error("Unable to remove workspace.", e);
					}
				}
				Util.clearCurrentSession();
				messageService.send(MessageType.ServerMessage, new LogMessage(
						"BatchDebug",
						"Batch thread complete for batch submission : "
								+ this.bs.getBatchJob().getFileURI(), "Debug"));

			}
		}

	}

	@Override
	public String batchSubmit(String uuid, String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();
		// get the rest session
		RestSession session = sessionManager.getSession(uuid);
		if (session == null)
			throw new Exception("Invalid session.");
		session.validateCookie(nativeRequest);

		String forceAssetDeletion = nativeRequest
				.getParameter("forceAssetDeletion");

		String serverName = session.getServerName();
		String userid = session.getSasSysUserId();
		// get the code
		String fileURI = requestBody;
		RemoteSession remoteSession = session.getRemoteSession();
		MessageService messageService = remoteSession.MessageService;
		messageService.setQueuingEnabled(true);

		// create the batchsubmission record
		BatchSession bs = new BatchSession(userid);
		String bs_id = bs.getBatchSubmissionUUID();
		// The record is registered before any check, so jobs that fail the checks below still
		// appear in the batch list.
		sessionManager.addBatchSession(bs_id, bs);
		setBatchFileAttributes(bs.getBatchJob(), fileURI);

		// check to see if .sas.lck file exists for the batch session
		doLockCheck(session, bs, uuid);

		// If max number of concurrent batch jobs has been reached then fail
		// the job.
		if (enoughBatches(userid, messageService)) {
			// The per-user limit is checked first, then the system-wide limit with a null user.
			bs.setStatus(MessageType.BatchJobFailed);
			bs.getBatchJob().setFailureType(BatchJob.FailureCode.MaxJobs);
			messageService
					.send(MessageType.BatchJobFailed, bs.getBatchJob());
			return bs.getBatchSubmissionUUID();
		}

		// Ok, the user is allowed to submit this job, but has this system-wide
		// batch job limit been reached?
		if (enoughBatches(null, messageService)) {
			bs.setStatus(MessageType.BatchJobFailed);
			bs.getBatchJob()
					.setFailureType(BatchJob.FailureCode.MaxTotalJobs);
			messageService
					.send(MessageType.BatchJobFailed, bs.getBatchJob());
			return bs.getBatchSubmissionUUID();
		}

		// create the batch log and batch list file names
		SASUtils.setBatchOutputFileNames(bs.getBatchJob());

		// Check to see if log/results/list files already exist
		if ("true".equalsIgnoreCase(forceAssetDeletion)) {
			// forceAssetDeletion "true" deletes existing output and log files. "false" fails the
			// job if any exist. Any other value, or none, does neither.
			deleteBJAssets(uuid, bs.getBatchJob(), messageService);
		} else if ("false".equalsIgnoreCase(forceAssetDeletion)) {
			// Fail the job if any of the files exist....
			boolean bjAssetsExist = bjAssetsAlreadyExist(uuid, bs.getBatchJob());
			if (bjAssetsExist) {
				bs.setStatus(MessageType.BatchJobFailed);
				messageService
						.send(MessageType.BatchJobFailed, bs.getBatchJob());
				return bs.getBatchSubmissionUUID();
			}
		}

		// create the lock file and read the code
		if (fileURI.startsWith("FTP:")) {
			// A fileURI with the "FTP:" prefix takes the FTP lock and read path. Every other value
			// uses the workspace file path.
			bs = setupLockAndGetFTPContent(sessionManager, session, bs, uuid);
		} else {
			bs = setupLockAndGetFileContent(sessionManager, session, bs, uuid);
		}

		// get the wrapper sas code
		String wrappedCode = SASUtils.wrapBatchSASCode(session, uuid, bs);
		bs.setWrappedCode(wrappedCode);
		// Queued is set only here, after the limit checks, and enoughBatches counts only Queued
		// jobs.
		bs.setStatus(MessageType.BatchJobQueued);
		messageService.send(MessageType.BatchJobQueued, bs.getBatchJob());

		// submit on a separate thread
		BatchSubmitThread bst = new BatchSubmitThread(
				SecurityContextHolder.getContext(), bs, messageService, uuid,
				userid);
		// The job runs on its own thread, and the caller gets back only the batch submission id.
		bst.start();

		return bs.getBatchSubmissionUUID();
	}

	@Override
	public BatchJob checkBatchJobAssets(String uuid, String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();
		// get the rest session
		RestSession session = sessionManager.getSession(uuid);
		if (session == null)
			throw new Exception("Invalid session.");
		session.validateCookie(nativeRequest);

		// get the code
		String fileURI = requestBody;
		// This BatchJob has an empty id and is never registered. It carries only the check's
		// result.
		BatchJob bj = new BatchJob("");
		setBatchFileAttributes(bj, fileURI);

		// create the batch log and batch list file names
		SASUtils.setBatchOutputFileNames(bj);

		// The boolean is not used. The failure type set on bj is what reaches the caller.
		bjAssetsAlreadyExist(uuid, bj);
		return bj;
	}

	/**
	 * Check to see if assets for the batch job already exist.
	 * 
	 * @param uuid
	 * @param bj
	 * @return true if the output, log or lock file exists
	 */
	private boolean bjAssetsAlreadyExist(String uuid, BatchJob bj) {
		try {
		
			boolean htmlFileExists = false;
			boolean logFileExists = false;
			boolean lockFileExists = false;
	
			boolean isFTP = false;
			if (bj.getFileType().equalsIgnoreCase("ftp")) 
				isFTP = true;
	
			String lockFileName = bj.getFileURI() + ".lck";
	
			htmlFileExists = WorkspaceService.fileExists(uuid, bj.getHtmlFileURI(),
					isFTP);
			logFileExists = WorkspaceService.fileExists(uuid, bj.getLogFileURI(),
					isFTP);
			lockFileExists = WorkspaceService.fileExists(uuid, lockFileName, isFTP);
	
			if (logFileExists && htmlFileExists) 
				bj.setFailureType(BatchJob.FailureCode.LogAndOutputAlreadyExist);
			else if (logFileExists) 
				bj.setFailureType(BatchJob.FailureCode.LogAlreadyExists);
			else if (htmlFileExists) 
				bj.setFailureType(BatchJob.FailureCode.OutputAlreadyExists);
			
			// A lock file takes precedence over the log and output failure types.
			if (lockFileExists)
				bj.setFailureType(BatchJob.FailureCode.AlreadyRunning);

			if (htmlFileExists || logFileExists || lockFileExists)
				return true;
			else
				return false;
		} catch (Exception e) {
			// if error checking if assets exist, return false so the user can try to submit the job and receive the failure
			return false;
		}

	}

	private void deleteBJAssets(String uuid, BatchJob bj,
			MessageService messageService) {
		try {
			// Only the output and log files are deleted here. The lock file is left in place, and
			// any error is swallowed.
			if (bj.getFileType().equalsIgnoreCase("ftp")) {
				String htmlFileName = bj.getHtmlFileURI();
				this._logger.debug("Removing output file: " + htmlFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage(
						"BatchDebug", "Removing output file: " + htmlFileName,
						"Debug"));
				FTPReferenceService.deleteFtpFile(uuid, htmlFileName, false);

				String logFileName = bj.getLogFileURI();
				this._logger.debug("Removing log file: " + logFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage(
						"BatchDebug", "Removing log file: " + logFileName,
						"Debug"));
				FTPReferenceService.deleteFtpFile(uuid, logFileName, false);

			} else {
				String htmlFileName = bj.getHtmlFileURI();
				this._logger.debug("Removing output file: " + htmlFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage(
						"BatchDebug", "Removing output file: " + htmlFileName,
						"Debug"));
				WorkspaceService.delete(uuid, htmlFileName);

				String logFileName = bj.getLogFileURI();
				this._logger.debug("Removing log file: " + logFileName);
				messageService.send(MessageType.ServerMessage, new LogMessage(
						"BatchDebug", "Removing log file: " + logFileName,
						"Debug"));
				WorkspaceService.delete(uuid, logFileName);

			}

		} catch (Exception e) {
			// Don't do anything - just consume the error if thrown
		}

	}

	/**
	 * Since we can force deletion of existing files and run jobs, we need to go
	 * through the currently registered jobs and clear the file names in older
	 * jobs that point at the same files, so the user can't attempt to open a
	 * file that doesn't exist anymore.
	 * */
	private void updateBJRecords(String userid, BatchJob newBJ,
			MessageService messageService) {

		// A failed job does not clear the links of older jobs.
		if (newBJ.getStatus() == MessageType.BatchJobFailed)
			return;

		try {
			Vector<BatchJob> bj_list = getBatchSubmissionList(userid, false,
					messageService);
			for (int i = 0; i < bj_list.size(); i++) {
				BatchJob listBJ = bj_list.get(i);
				// if listBJ started before newBJ then clear its matching
				// link fields
				if (newBJ.getStartTime().after(listBJ.getStartTime())) {
					// Only jobs that started earlier than newBJ are blanked. newBJ never matches
					// itself because its start time is not after its own.
					if (listBJ.getHtmlFileURI().equalsIgnoreCase(
							newBJ.getHtmlFileURI()))
						listBJ.setHtmlFileURI("");
					if (listBJ.getLogFileURI().equalsIgnoreCase(
							newBJ.getLogFileURI()))
						listBJ.setLogFileURI("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pass in batch job bean and populate some items such as file type, file
	 * URI, and file name
	 * 
	 * @param bj
	 * @param fileURI
	 */
	private void setBatchFileAttributes(BatchJob bj, String fileURI) {

		if (fileURI.startsWith("FTP:")) {
			bj.setFileType("ftp");
			// The four-character "FTP:" prefix is removed, so "FTP:/home/u/prog.sas" stores
			// "/home/u/prog.sas" with file name "prog.sas".
			fileURI = fileURI.substring(4);
			bj.setFileURI(fileURI);
		} else {
			bj.setFileType("file");
			bj.setFileURI(fileURI);
		}
		int lastSlash = fileURI.lastIndexOf('/');
		String programName = "";
		// A URI with no slash uses the whole string as the program name.
		if (lastSlash > -1)
			programName = fileURI.substring(lastSlash + 1);
		else
			programName = fileURI;

		bj.setFileName(programName);

	}

	/**
	 * check to see if the .lck file exists... if not then it is ok to run the
	 * batch session
	 * 
	 * @param session
	 * @param bs
	 * @throws Exception
	 */
	private void doLockCheck(RestSession session, BatchSession bs, String uuid)
			throws Exception {

		String bs_id = bs.getBatchSubmissionUUID();
		String fileURI = bs.getBatchJob().getFileURI();
		// The lock sits next to the program as "<fileURI>.lck", for example
		// "/home/u/prog.sas.lck".
		String lockFileName = fileURI + ".lck";

		boolean isFTP = false;
		if (bs.getBatchJob().getFileType().equalsIgnoreCase("ftp"))
			isFTP = true;

		boolean lockFile = WorkspaceService.fileExists(uuid, lockFileName, isFTP);

		if (lockFile == true) {
			// send update that file is already running

			RemoteSession remoteSession = session.getRemoteSession();
			MessageService messageService = remoteSession.MessageService;
			bs.setStatus(MessageType.BatchJobFailed);
			bs.getBatchJob().setFailureType(
					BatchJob.FailureCode.AlreadyRunning);
			messageService
					.send(MessageType.BatchJobFailed, bs.getBatchJob());
			SubmissionException e = new SubmissionException("File " + fileURI
					+ " is already running in batch mode", bs_id);
			e.setAlreadyRunning(true);
			// The exception carries the batch id and the already-running flag. batchSubmit has no
			// catch, so it reaches the caller.
			throw e;
		}
	}

	private BatchSession setupLockAndGetFileContent(
			SessionManager sessionManager, RestSession session, BatchSession bs,
			String uuid) throws Exception {
		RemoteSession remoteSession = session.getRemoteSession();
		MessageService messageService = remoteSession.MessageService;

		String bs_id = bs.getBatchSubmissionUUID();
		String fileURI = bs.getBatchJob().getFileURI();
		String lockFileName = fileURI + ".lck";

		String url = fileURI;

		// make sure we can create a .lck file before issuing the submit
		// if we can't create the lck file then notify client that we can't
		try {
			// Send server side debug message
			messageService.send(MessageType.ServerMessage, new LogMessage(
					"BatchDebug", "Creating lock file: " + lockFileName,
					"Debug"));

			// Attempt to create file
			WorkspaceService.createFile(url, uuid, lockFileName, "text/plain",
					bs_id, "UTF-8", false);

			// Send server side debug message
			messageService.send(MessageType.ServerMessage, new LogMessage(
					"BatchDebug", "Successfully created lock file: "
							+ lockFileName, "Debug"));
		} catch (Exception e) {
			// Any failure creating the lock is reported as AlreadyRunning and rethrown.
			bs.setStatus(MessageType.BatchJobFailed);
			bs.getBatchJob().setFailureType(
					BatchJob.FailureCode.AlreadyRunning);
			messageService
					.send(MessageType.BatchJobFailed, bs.getBatchJob());

			throw e;
		}

		session.getSasOS();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ContentWorkspaceProviderIntegrated.readFile(session, fileURI, baos);
		// Convert from byte[] to String with a specific encoding (the
		// preferred text encoding, or UTF-8)
		Map prefsGeneral = SASUtils.getPreferences(session,
				"SWE.optionPreferencesGeneral.key");
		Object encoding = null;
		if (prefsGeneral != null) {
			encoding = prefsGeneral.get("defaultTextEncoding");
		}
		// The program is decoded with the defaultTextEncoding preference when one is set,
		// otherwise UTF-8. An unknown encoding name throws here.
		String encodingStr = "UTF-8";
		if (encoding != null) {
			encodingStr = encoding.toString();
		}
		String contents = new String(baos.toByteArray(), encodingStr);
		bs.setCode(contents);

		return bs;
	}

	/**
	 * Create the lock file on the FTP server and read the program's content.
	 * 
	 * @param sessionManager
	 * @param session
	 * @param bs
	 * @param uuid
	 * @return the batch session with its code set
	 * @throws Exception
	 */
	private BatchSession setupLockAndGetFTPContent(
			SessionManager sessionManager, RestSession session, BatchSession bs,
			String uuid) throws Exception {

		String bs_id = bs.getBatchSubmissionUUID();
		String fileURI = bs.getBatchJob().getFileURI();
		String lockFileName = fileURI + ".lck";

		// make sure we can create a .lck file before issuing the submit
		// if we can't create the lck file then notify client that we can't
		try {
			// The FTP lock file holds the batch submission id in UTF-8.
			ByteArrayInputStream is = new ByteArrayInputStream(
					bs_id.getBytes("UTF8"));
			FTPReferenceService.createFtpFile(uuid, null, lockFileName, is,
					"UTF-8", null);
		} catch (Exception e2) {
			// Any FTP failure while writing the lock is reported as already running in batch mode.
			RemoteSession remoteSession = session.getRemoteSession();
			MessageService messageService = remoteSession.MessageService;
			bs.setStatus(MessageType.BatchJobFailed);
			bs.getBatchJob().setFailureType(
					BatchJob.FailureCode.AlreadyRunning);
			messageService
					.send(MessageType.BatchJobFailed, bs.getBatchJob());

			SubmissionException e = new SubmissionException("File " + fileURI
					+ " is already running in batch mode", bs_id);
			e.setAlreadyRunning(true);
			throw e;
		}

		String contents = FTPReferenceService.getFtpFileContent(uuid, fileURI,
				null);
		bs.setCode(contents);
		return bs;
	}

	/**
	 * Clean up temp files
	 * 
	 * @param bs
	 * @throws Exception
	 */
	private void batchCleanup(BatchSession bs, String uuid,
			MessageService messageService) throws Exception {
		String lockFileName = bs.getBatchJob().getFileURI() + ".lck";
		// A lock file is deleted here only for FTP jobs.
		if (bs.getBatchJob().getFileType().equalsIgnoreCase("ftp")) {
			this._logger.debug("Removing lock file: " + lockFileName);
			messageService.send(MessageType.ServerMessage, new LogMessage(
					"BatchDebug", "Removing lock file: " + lockFileName,
					"Debug"));
			FTPReferenceService.deleteFtpFile(uuid, lockFileName, false);
		}

		IOMWorkspace ws = (IOMWorkspace) bs.getBatchWorkspace();
		// The workspace may be null if it was never attached.
		if (null == ws || false == ws.test()) {
			SessionManager sessionManager = SessionManager.getSessionManager();
			RestSession session = sessionManager.getSession(uuid);
			ws = sessionManager.getWorkspaceWrapper(
							session.getServerName(), uuid);
		}
		ws.batchCleanup(bs, messageService);

	}

	@Override
	public Vector<BatchJob> getBatchSubmissionList(String userid,
			boolean doCleanup, MessageService messageService) throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();
		ConcurrentHashMap<String, BatchSession> batch_sessions = sessionManager
				.getBatchSessions();

		Vector<BatchJob> bj_list = new Vector<BatchJob>();
		// The keys of a ConcurrentHashMap enumerate without throwing while other threads add or
		// remove sessions.
		Enumeration keys = batch_sessions.keys();
		BatchSession bs;
		if (keys != null) {
			Object key = null;

			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				bs = batch_sessions.get(key);
				// A null userid returns every user's jobs.
				if (userid != null) {
					if (userid.equals(bs.getUserid()))
						bj_list.add(bs.getBatchJob());
				} else {
					bj_list.add(bs.getBatchJob());
				}
			}
		}

		// Cleanup removes expired sessions from the manager, but the list it returns still
		// contains those records.
		if (doCleanup)
			return cleanupBatchSessionRecords(bj_list, messageService);
		else
			return bj_list;
	}
	
	/**
	 * User's click cancel. Spin off a thread and join it with a timeout so that user request won't hang.
	 *
	 */
	private class BatchCancelThread extends Thread {
		
		private BatchSession _batchSession;

		public BatchCancelThread(BatchSession batchSession) {
			super("Batch cancel thread ( "
					+ batchSession.getBatchSubmissionUUID().toUpperCase() + " ) ");
			_batchSession = batchSession;
		}

		@Override
		public void run() {
			// A null workspace means the job never got one, so it is marked cancelled directly.
			IOMWorkspace workspace = (IOMWorkspace) _batchSession.getBatchWorkspace();
			if (null != workspace) {
				try {
					workspace.cancelSubmit();
					// The job is marked cancelled only if cancelSubmit returns normally.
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
	public void cancelBatchSubmission(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();

		RestSession session = sessionManager.getSession(uuid.trim());
		try {
			if (session == null)
				throw new Exception("Invalid session.");
			session.validateCookie(nativeRequest);

			String submissionId = nativeRequest.getParameter("id");
			BatchSession bs = sessionManager.getBatchSessions().get(
					submissionId);

			if (bs != null) {
				// Spin off a thread so that user's click cancel won't hang.
				BatchCancelThread cancelThread = new BatchCancelThread(bs);
				cancelThread.start();
				// The wait lasts at most BATCH_CANCEL_TIMEOUT_MS, and a finished cancel returns
				// earlier.
				cancelThread.join(BATCH_CANCEL_TIMEOUT_MS);
				
				// A cancel thread still running after the wait leads to killing the batch
				// workspace and marking the job cancelled.
				if (cancelThread.isAlive()) {
					// In some cases, cancel seems to be unresponsive.  Try to kill the workspace.
					_logger.debug("Cancel request was unresponsive. Attempting to kill workspace.");
					ISASWorkspace workspace = bs.getBatchWorkspace();
					workspace.kill();
					bs.setStatus(MessageType.BatchJobCancelled);
				}

				// The client is told only when the job actually reached the cancelled state.
				if (bs.getStatus() == MessageType.BatchJobCancelled) {
					RemoteSession remoteSession = session.getRemoteSession();
					MessageService messageService = remoteSession.MessageService;
					// only resend if we successfully get the cancel command
					// submitted
					messageService.send(MessageType.BatchJobCancelled,
							bs.getBatchJob());
				}
			}

		} catch (Exception e) {
			try {

				if (session == null)
					throw new Exception("Invalid session.");
				Locale locale = session.lookupLocale();
				response.setHeader("Exception",
						SASUtils.encodeExceptionWithLocale(e, locale));
				response.setStatus(404);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}

	/**
	 * Check the number of queued batch submissions against the allowed
	 * maximum (per user, or system-wide when userid is null).
	 * 
	 * @param userid
	 * @return true if the number of allowed submissions is exceeded
	 */
	private boolean enoughBatches(String userid, MessageService messageService)
			throws Exception {
		// Get max value from Config object
		int maxBatchesAllowed = 0;

		SasWorkspaceService sasWorkspaceService = JspUtilities
				.safeGetBean("sasWorkspaceService", SasWorkspaceService.class);

		// A null userid selects the system-wide maximum. Any other userid selects the per-user
		// maximum.
		if (userid == null)
			maxBatchesAllowed = sasWorkspaceService
					.getmaxNumActiveBatchSubmissionsSystem();
		else
			maxBatchesAllowed = sasWorkspaceService
					.getmaxNumActiveBatchSubmissions();

		// get list of user's batch sessions
		Vector<BatchJob> bs_list = getBatchSubmissionList(userid, true,
				messageService);

		// get the counts from the list.
		int runningBatchCount = 0;

		BatchJob bj;
		for (int i = 0; i < bs_list.size(); i++) {
			bj = bs_list.get(i);

			if (bj.getStatus() == MessageType.BatchJobQueued) {
				runningBatchCount++;
			}

			// The result is true only when the Queued count exceeds the maximum. With a maximum of
			// 3, it takes 4 Queued jobs.
			if (runningBatchCount > maxBatchesAllowed)
				return true;
		}
		return false;
	}

	public Vector<BatchJob> cleanupBatchSessionRecords(Vector<BatchJob> bj_list,
			MessageService messageService) throws Exception {
		SessionManager sessionManager = SessionManager.getSessionManager();

		Date now = new Date();
		Date xAgo = new Date();

		SasWorkspaceService sasWorkspaceService = JspUtilities
				.safeGetBean("sasWorkspaceService", SasWorkspaceService.class);

		int hoursToRetainCompletedSubmissions = sasWorkspaceService
				.getbatchSubmissionResultsRetentionPeriod();

		int minutesToRetainCompletedSubmissions = 60;

		// The retention is in hours, converted to milliseconds in long arithmetic through 1L. A
		// 24-hour retention is 86,400,000 ms.
		xAgo.setTime(now.getTime() - (1L * hoursToRetainCompletedSubmissions
				* (minutesToRetainCompletedSubmissions * 60 * 1000)));

		xAgo.setTime(now.getTime() - (1L * hoursToRetainCompletedSubmissions
				* (minutesToRetainCompletedSubmissions * 60 * 1000)));

		// sort records, then remove the batch sessions of records that
		// ended before the xAgo date
		Collections.sort(bj_list);
		BatchJob bj;
		Date endTime;
		for (int i = bj_list.size() - 1; i >= 0; i--) {
			bj = bj_list.get(i);
			endTime = bj.getEndTime();
			// Jobs without an end time are still running and are never purged.
			if (endTime != null) {
				if (endTime.before(xAgo)) {
					_logger.debug("Batch record for " + bj.getFileURI() + " has expired.   Purging record.");
					messageService
							.send(MessageType.ServerMessage,
									new LogMessage(
											"BatchDebug",
											"Batch record for "
													+ bj.getFileURI()
													+ " has expired.   Purging record.",
											"Debug"));

					String bs_id = bj.getBatchSubmissionUUID();
					// remove from session manager hashtable
					sessionManager.removeBatchSession(bs_id);
				}
			}
		}

		return bj_list;
	}

	public ConcurrentHashMap<String, BatchJob> getBJImageDirHash(String userid,
			MessageService messageService) {

		ConcurrentHashMap<String, BatchJob> bj_image_dir_hash = new ConcurrentHashMap<String, BatchJob>();
		SessionManager sessionManager = SessionManager.getSessionManager();

		try {
			// get list of user's batch sessions
			Vector bjs = getBatchSubmissionList(userid, false, messageService);

			BatchJob bj;
			for (int i = 0; i < bjs.size(); i++) {
				bj = (BatchJob) bjs.get(i);
				// only concerned about "running" JOBS
				if (bj.getStatus() == MessageType.BatchJobQueued) {
					// Add BatchJob hashtable with image directory as the key
					bj_image_dir_hash.put(bj.getImageDirectory(), bj);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bj_image_dir_hash;
	}

	/**
	 * Deletes batch image directories that don't belong to a running batch
	 * job.
	 */
	@Override
	public void cleanupStaleBatchAssets(String uuid) {
		SessionManager sessionManager = SessionManager.getSessionManager();

		try {
			RestSession session = sessionManager.getSession(uuid);
			RemoteSession remoteSession = session.getRemoteSession();
			MessageService messageService = remoteSession.MessageService;

			_logger.debug("Cleaning up stale batch job assets.");
			messageService.send(MessageType.ServerMessage, new LogMessage(
					"BatchDebug", "Cleaning up stale batch job assets.",
					"Debug"));
			String userid = session.getSasSysUserId();

			IWorkspace ws = session.connectReservedEx();
			IFileService fileService = ws.FileService();

			ConcurrentHashMap<String, BatchJob> bj_image_dir_hash = getBJImageDirHash(
					userid, messageService);

			String batchSubmissionImagesDirectory = SASUtils
					.generateBatchImagesPath(session);
			ListFilesMode mode = ListFilesMode.ListFilesModePath;
			// An empty field mask is passed to ListFiles as is.
			boolean[] fieldMask = new boolean[0];
			StringHolder listedPath = new StringHolder();
			StringSeqHolder names = new StringSeqHolder();
			StringSeqHolder typeNames = new StringSeqHolder();
			TypeCategorySeqHolder typeCats = new TypeCategorySeqHolder();
			LongSeqHolder sizes = new LongSeqHolder();
			DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
			StringSeqHolder engines = new StringSeqHolder();

			fileService.ListFiles(batchSubmissionImagesDirectory, mode,
					fieldMask, listedPath, names, typeNames, typeCats, sizes,
					modtimes, engines);
			BatchJob bj;
			for (int i = 0; i < names.value.length; i++) {
				// The combined path must match getImageDirectory exactly, or a running job's
				// folder is treated as stale and deleted.
				String path = FileUtil.combinePaths(
						batchSubmissionImagesDirectory, names.value[i]);
				bj = bj_image_dir_hash.get(path);
				if (bj == null) {
					// delete this image directory, as it's a leftover from a
					// job that's now finished
					_logger.debug("Cleaning up stale batch asset: " + path);
					messageService
							.send(MessageType.ServerMessage, new LogMessage(
									"BatchDebug",
									"Cleaning up stale batch asset: " + path,
									"Debug"));
					fileService.DeleteFile(path);
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, so stale folders left over are retried on the next call.
			_logger.error(e);
		}
	}

}
