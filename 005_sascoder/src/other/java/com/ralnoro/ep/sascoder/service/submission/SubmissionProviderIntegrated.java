/*
 * Serves REST requests that run SAS code in workspace sessions held by SessionManager, in two
 * modes. A batch run executes once on a background SubmissionThread and leaves .log, .html and,
 * when enabled, .pdf, .rtf and .dat files beside the submission. An interactive run owns a fresh
 * workspace and accepts more code later through augmentSubmitAsync. Both execution paths attach a
 * LanguageEventsListener at the language service's connection point, switch the service to
 * asynchronous mode, submit, and block in waitForComplete until SubmitComplete clears the stored
 * language service. Most handlers look up the session or submission, validate the session cookie,
 * and turn any exception into an encoded Exception header and status 404 instead of throwing.
 * Cancellation and interactive output rely on shared state: a CANCELLED status set by
 * cancelSubmission, and a .start_html file plus an offset recorded by resetResults.
 */
package com.ralnoro.ep.sascoder.service.submission;

import com.ralnoro.ep.sascoder.directory.workspace.log.LogEventListener;
import com.ralnoro.ep.sascoder.directory.workspace.log.LogProcessor;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.Delegate;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ILanguageService_1_1;
import com.ralnoro.iom.SAS.ILanguageService_1_1Helper;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASEvents.ILanguageEventsHelper;
import com.ralnoro.iom.SASEvents._ILanguageEventsImplBase;
import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainerHelper;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;

public class SubmissionProviderIntegrated implements SubmissionProvider {

    SasWorkspaceService sasWorkspaceService;

    /**
     * Builds an interactive submission synchronously. It opens a new workspace from the session,
     * creates the image directories, runs the user's autoexec, sets the time zone, opens the ODS
     * start wrapper, logs the interactive-mode message and runs any posted code. It then writes
     * the log header and seeds the .html file from .start_html. It returns the Submission, or null
     * with the Exception header and status 404 on any failure.
     */
    public Submission createInteractiveSubmit(String uuid,
            HttpServletRequest nativeRequest,
            @RequestBody String requestBody,
            HttpServletResponse response) {
        try {
            // The label is only trimmed here, and the Submission is built with this undecoded
            // form; URL decoding happens later and only for the log title.
            String label = nativeRequest.getParameter("label");
            if (label != null) {
                label = label.trim();
            }

            // See if we're in the dev environment
            uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);

            RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
            if (session == null) {
                throw new Exception("Invalid session.");
            }
            String uri = nativeRequest.getParameter("uri");
            // The general preferences map may be null; only its showODSwrapper entry is read
            // below.
            Map<String, String> prefsGeneral = SASUtils.getPreferences(uuid, session, "SWE.optionPreferencesGeneral.key");

            if (uri == null) {
                uri = "";
            }

            // Validate the cookie
            session.validateCookie(nativeRequest);

            // Check to see what type of request we are receiving
            String sasCode = null;
            // A missing Content-Type becomes an empty string, so the text/plain check below fails
            // and the code is treated as empty instead of throwing.
            String ct = nativeRequest.getContentType() == null ? "" : nativeRequest.getContentType().toLowerCase();
            // The session's own workspace is used only to ask for a new one, so this submission
            // runs in a separate workspace that the Submission keeps and that the later
            // interactive calls reach through findWorkspace.
            IWorkspace ws = SessionManager.getSessionManager().getSession(uuid).connect();
            ws = ws.GetNewWorkspace();
            boolean showODSWrapper = false;
            // Boolean.parseBoolean yields true only for "true" in any case, so any other stored
            // value keeps the wrapper hidden.
            if (prefsGeneral != null) {
                try {
                    if (prefsGeneral.containsKey("showODSwrapper")) {
                        showODSWrapper = Boolean.parseBoolean(prefsGeneral.get("showODSwrapper"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only a text/plain body counts as SAS code; any other content type starts the session
            // with no user code.
            if (ct.indexOf("text/plain") != -1) {
                sasCode = requestBody;
            } else {
                // nothing submitted so code is empty
                sasCode = "";
            }

            String url = nativeRequest.getRequestURL().toString();

            // Passing the workspace here is what ties later augment, result and log calls to this
            // workspace.
            Submission submission = new Submission(url, uuid, sasCode, label, ws);
            submission.setUri(uri);
            // The start code is built now but submitted only after the autoexec and time-zone
            // statements, so it runs with the user's settings in place.
            String start = SASUtils.getInteractiveStart(submission, uuid);

            // create session's image directory
            try {
                // A failure to create the shared .images directory becomes a localized
                // BadPermissions message that names the session owner and the full path.
                ws.FileService().MakeDirectory(session.getUserDirectory(), ".images");
            } catch (Exception e) {
                throw new Exception(NLSUtils.formatMessage(NLSUtils.class,
                        session.lookupLocale(),
                        "BadPermissions.txt", session.getOwner(), session.getUserDirectory() + "/" + ".images"));
            }
            // create submission's image directory
            try {
                // Each submission gets its own subdirectory named by its id, which getImage later
                // reads images from.
                ws.FileService().MakeDirectory(session.getUserDirectory() + "/" + ".images", submission.getId());
            } catch (Exception e) {
                throw new Exception(NLSUtils.formatMessage(NLSUtils.class,
                        session.lookupLocale(),
                        "BadPermissions.txt", session.getOwner(), session.getUserDirectory() + "/" + ".images/" + submission.getId()));
            }
            // execute users autoexec
            ws.LanguageService().Submit("%include '" + session.getUserDirectory() + "/autoexec.sas';");

            // The version is compared as a number, so 9.4 and any later release qualify, and a
            // blank or null time zone skips the statement.
            if (session.getSasVersion() >= 9.4
                    && session.getTimeZone() != null && session.getTimeZone().length() > 0) {
                // set the timezone automatically if version 9.4 or later
                ws.LanguageService().Submit("options timezone='" + session.getTimeZone() + "';\n");
            }

            // create ODS wrapper for interactive use
            ws.LanguageService().Submit(start);

            // clear out autoexec, setup code
            if (!showODSWrapper) {
                // With the wrapper hidden, line numbers restart and the log is flushed three times
                // so the autoexec and setup output does not appear in the user's log.
                ws.LanguageService().ResetLogLineNumbers();
                ws.LanguageService().FlushLog(32767);
                ws.LanguageService().FlushLog(32767);
                ws.LanguageService().FlushLog(32767);
            }

            // send a message to the log indicating we are in interactive mode
            Locale locale = session.lookupLocale();
            // The message text comes from the locale's resource bundle, so it is treated as
            // untrusted text for a macro statement.
            String experimental = NLSUtils.getResourceBundle(null, locale).getString("GoInteractive.txt");
            // get rid of anything user might type
            experimental = experimental.replaceAll("%put", "");
            experimental = experimental.replaceAll(";", "");
            experimental = "%put %BQUOTE(" + experimental.trim() + ");";
            ws.LanguageService().Submit(experimental);
            if (!showODSWrapper) {
                // The flush is sized from the submitted statement's UTF-8 byte length plus twelve,
                // and the line numbers restart so the user's own code starts the visible log.
                ws.LanguageService().FlushLog(experimental.getBytes("UTF-8").length + 12);
                ws.LanguageService().ResetLogLineNumbers();
            }

            // submit the raw sas code block last
            if (sasCode.trim().length() > 0) {
                // Blank or whitespace-only code is not submitted, so an empty start leaves only
                // the setup run in the workspace.
                ws.LanguageService().Submit(sasCode);
            }

            // The log file sits in the submission's parent directory as <id>.log, the same path
            // getLogInteractive appends to and resetLog rewrites.
            String sasLogFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".log";
            // Opening without append truncates any earlier log, so this header is the first
            // content of the file.
            OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile), "UTF-8");
            PrintWriter out = new PrintWriter(w);

            String title = "SAS Log";
            if (label != null) {
            // Decoding happens here only for the title, and the decoded label is HTML-escaped
            // before it goes into the markup.
            label = URLDecoder.decode(label, "UTF-8");

            String logTitle = NLSUtils.getResourceBundle(NLSUtils.class, session.lookupLocale()).getString("LogTitle.txt");
                title = logTitle + SASUtils.escapeHTML(label);
            }
            // The header leaves the body and pre elements open, because getLogInteractive later
            // appends div lines inside them.
            out.write("<html><title>"+title+"</title><body class='sasLog'><pre class='sasLog' style='background-color:transparent; -webkit-user-select: text; -webkit-user-modify: read-only;-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>\n");
            w.close();
            out.close();

            String startHtmlFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".start_html";
            // The start HTML file is passed as both the target and the start file with offset 0,
            // so it captures the output produced by the setup code.
            SASUtils.createInteractiveResults(ws, startHtmlFile, startHtmlFile, 0l);

            // The visible .html begins as a copy of .start_html; executeInteractiveSubmit later
            // regenerates it from the same start file.
            String sasHtmlFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".html";
            // now create the first part of the output - from _start_html
            FileInputStream is = new FileInputStream(startHtmlFile);
            FileOutputStream os = new FileOutputStream(sasHtmlFile);
            FileUtilities.copyStream(is, os);

            return submission;
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            // Errors are reported as 404 with the encoded exception in a header, and the caller
            // gets null instead of a Submission.
            response.setStatus(404);
            return null;
        }
    }

    /**
     * Forwards log text from a LogProcessor to the remote session as "Log" and "EndLog" messages;
     * executeSubmit installs it only when fAsyncLog is true.
     */
    private class LogEventHandler implements LogEventListener {

        RemoteSession m_RS;

        public LogEventHandler(RemoteSession rs) {
            m_RS = rs;
        }

        @Override
        public void OnLog(String log) {
            // The message type string is what lets the client tell partial log text from the final
            // chunk.
            m_RS.sendSessionMessage(log, "Log");
        }

        @Override
        public void OnEndLog(String log) {
            m_RS.sendSessionMessage(log, "EndLog");
        }
    }

    /**
     * Starts a batch submission on a background thread and returns at once with the submission id
     * as a JSON string, or null with the Exception header and 404. Before the thread starts, FTP
     * placeholders in the code are swapped for generated fileref statements and non-breaking
     * spaces are turned into plain spaces.
     */
    public String createSubmitAsync(String uuid,
            HttpServletRequest request,
            String requestBody,
            HttpServletResponse response,
            boolean fAsyncLog) {

        try {
            // The wildcard CORS header is set first so it is present even when the request later
            // fails.
            response.setHeader("Access-Control-Allow-Origin", "*");
            long start = System.currentTimeMillis();

            // Get the label from the query string
            String label = request.getParameter("label");
            if (label != null) {
                label = label.trim();
                try {
                    // If decoding fails, the trimmed raw label is kept.
                    label = URLDecoder.decode(label, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String uri = request.getParameter("uri");
            if (uri == null) {
                uri = "";
            }
            try {
                // A missing uri becomes "", which decodes to "", so the Submission always gets a
                // non-null uri.
                uri = URLDecoder.decode(uri, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // See if we're in the dev environment
            uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);

            // Get the session
            uuid = uuid.trim();
            RestSession session = SessionManager.getSessionManager().getSession(uuid);
            if (session == null) {
                throw new Exception("Invalid session.");
            }

            // Validate the cookie
            session.validateCookie(request);

            // Check to see what type of request we are receiving
            String ct = request.getContentType().toLowerCase();
            // The Content-Type must contain text/plain, otherwise the request fails with "No sas
            // code to submit."; a request with no Content-Type also fails, through the null value,
            // and lands in the same catch.
            if (ct.indexOf("text/plain") == -1) {
                throw new Exception("No sas code to submit.");
            }
            String sasCode = requestBody;

            ApplicationContext ctxt = SessionController.getApplicationContext();
            // The FTP reference service is fetched from the Spring application context by bean
            // name, so the bean id must stay "ftpReferenceService".
            FTPReferenceService ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
            IFileref ftpFileref = null;

            int ftpIdx = -1;

            //===== Use fileref for FILENAME statement
            String ftpFilenamePlaceholder = "FILENAME -FTP-";
            // The FILENAME placeholder is recognised only when it stands alone on its own line,
            // with a newline on each side.
            ftpIdx = sasCode.indexOf("\n" + ftpFilenamePlaceholder + "\n");
            if (ftpIdx != -1) {
                String ftpFilenameStatement = ftpReferenceService.sasCodeToCreateFtpFileref(uuid, "_SWAPCSV", label);
                // replaceFirst swaps only the first occurrence, together with its trailing
                // newline, for the generated statement that defines fileref _SWAPCSV.
                sasCode = sasCode.replaceFirst(ftpFilenamePlaceholder + "\n", ftpFilenameStatement);
            }

            //===== Use fileref for OUTFILE= option
            String ftpOutfilePlaceholder = "OUTFILE=-FTP-";
            ftpIdx = sasCode.indexOf(ftpOutfilePlaceholder);
            if (ftpIdx != -1) {
                // For example, "proc export ... OUTFILE=-FTP-;" becomes "<filename stmt>proc
                // export ... OUTFILE=_FTPREF_;FILENAME _FTPREF_ CLEAR;\n", so the fileref exists
                // before the step and is released after it.
                sasCode = sasCode.replaceFirst(ftpOutfilePlaceholder, "OUTFILE=_FTPREF_");
                String ftpFilenameStatement = ftpReferenceService.sasCodeToCreateFtpFileref(uuid, "_FTPREF_", label);
                sasCode = ftpFilenameStatement + sasCode;
                sasCode += "FILENAME _FTPREF_ CLEAR;\n";
            }

            //===== Use fileref for LIBNAME statement
            String ftpLibnamePlaceholder = "LIBNAME -FTP-";
            ftpIdx = sasCode.indexOf(ftpLibnamePlaceholder);
            if (ftpIdx != -1) {
                // The LIBNAME placeholder becomes an XML-engine libref named SWAPXML, backed by a
                // fileref of the same name that is defined ahead of the code and cleared at the
                // end.
                sasCode = sasCode.replaceFirst(ftpLibnamePlaceholder, "LIBNAME SWAPXML xml");
                String ftpFilenameStatement = ftpReferenceService.sasCodeToCreateFtpFileref(uuid, "SWAPXML", label);
                sasCode = ftpFilenameStatement + sasCode;
                sasCode += "FILENAME SWAPXML CLEAR;\n";
            }

            //===== Replace non-breaking space (0xa0)
            sasCode = sasCode.replace((char) 160, (char) 32);

            String url = request.getRequestURL().toString();

            // Create a new Submission object, fill in some of the values
            Submission submission = new Submission(url, uuid, sasCode, label);
            // The status is RUNNING before the thread starts, which keeps createSubmit's polling
            // loop waiting until executeSubmit sets COMPLETED, FAILED or CANCELLED.
            submission.setStatus("RUNNING");
            submission.setUri(uri);
            // PDF and RTF output default to on when the parameter is absent; any value other than
            // "true", in any case, turns them off.
            boolean pdfEnabled = (request.getParameter("pdf") == null) ? true : Boolean.parseBoolean(request.getParameter("pdf"));
            boolean rtfEnabled = (request.getParameter("rtf") == null) ? true : Boolean.parseBoolean(request.getParameter("rtf"));
            submission.setPdfEnabled(pdfEnabled);
            submission.setRtfEnabled(rtfEnabled);

            // Execute the submit in another thread
            Delegate d = new Delegate(this, "executeSubmit");
            // The method is named by string in the Delegate above, and the arguments given here
            // match executeSubmit's parameter list, so a change to that method's name or
            // parameters must be made in both places.
            SubmissionThread st = new SubmissionThread(d, Util.getCurrentSession(), session, submission, sasCode, fAsyncLog);
            st.start();

            ObjectWriter ow = new ObjectMapper().writer();
            String json = null;
            try {
                // Serialising the id gives a quoted JSON string, which is why createSubmit strips
                // double quotes before using it.
                json = ow.writeValueAsString(submission.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            // Failures before the thread starts report 404; failures inside the thread surface
            // only through the submission status or a SubmitException message.
            response.setStatus(404);
            return null;
        }
    }

    /**
     * Runs a batch submission on the session's own workspace. It registers the language service
     * and listener on the session so other requests can cancel the run. It submits the compiled
     * wrapper code asynchronously and waits for completion, then writes the log and the HTML, PDF,
     * data and RTF outputs and sets the final status. With fAsyncLog true, log text and the result
     * or error are also pushed to the remote session.
     */
    public void executeSubmit(RemoteSession rs, RestSession session, Submission submission, String sasCode, boolean fAsyncLog) {
        ObjectWriter ow = new ObjectMapper().writer();

        try {
            // Unlike the interactive path, batch runs reuse the session's workspace, so earlier
            // submissions' log and state are present.
            IWorkspace ws = session.connect();

            // Get the Language Service and Connection Point and attach event handling
            ILanguageService_1_1 langService = ILanguageService_1_1Helper.narrow(ws.LanguageService());
            LanguageEventsListener listener = new LanguageEventsListener(session);
            // Storing the service marks the session as busy; cancelSubmission uses it to cancel
            // this run, and SubmitComplete clears it to end waitForComplete.
            session.storeLanguageService(langService, listener);

            // Recording the id lets cancelSubmission find and mark this submission CANCELLED.
            session.setLastSubmissionID(submission.getId());

            //==========
            // A submission will now have logs that reflect all submissions in the session
            //
            // This code will clear this log
            langService.FlushLog(32767);
            // Together with the flush above, this drops earlier submissions' log text so this
            // submission's log starts at line one.
            langService.ResetLogLineNumbers();

            // create session's image directory
            try {
                // A failure to create the shared .images directory becomes a localized
                // BadPermissions message naming the session owner and path.
                ws.FileService().MakeDirectory(session.getUserDirectory(), ".images");
            } catch (Exception e) {
                throw new Exception(NLSUtils.formatMessage(NLSUtils.class,
                        session.lookupLocale(),
                        "BadPermissions.txt", session.getOwner(), session.getUserDirectory() + "/" + ".images"));
            }
            // create submission's image directory
            try {
                // Images for this submission go into a subdirectory named by its id, which
                // getImage reads from.
                ws.FileService().MakeDirectory(session.getUserDirectory() + "/" + ".images", submission.getId());
            } catch (Exception e) {
                throw new Exception(NLSUtils.formatMessage(NLSUtils.class,
                        session.lookupLocale(),
                        "BadPermissions.txt", session.getOwner(), session.getUserDirectory() + "/" + ".images/" + submission.getId()));
            }

            // Add the ODS command wrapper to the sas code
            String wrapperCode = SASUtils.compileSASCode(submission, sasCode, session.getId());

            // The connection point is resolved before submitting because the listener must be
            // advised first, or the completion event would have no receiver.
            ConnectionPoint cp = getConnectionPoint(langService);

            // Advise the Event Handler
            IntHolder handle = new IntHolder();
            // The handle written into the IntHolder is needed later to unadvise this same
            // listener.
            cp.Advise(listener, handle);
            // Create the log processor for the log file
            String sasLogFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".log";
            // The log processor reads from the same language service and writes <id>.log using the
            // submission label, locale and user agent.
            LogProcessor lp = new LogProcessor(langService,
                    sasLogFile,
                    submission.getLabel(),
                    session.lookupLocale(),
                    session.getUserAgent());

            // Streaming log text to the browser is only set up when the client asked for
            // asynchronous log delivery.
            if (fAsyncLog) {
                lp.setAsync(new LogEventHandler(rs));
            }

            // Set language service into Asynchronous mode
            langService.Async(true);
            // Submit some SAS code for processing
            langService.Submit(wrapperCode);

            // wait for async to finish
            listener.waitForComplete();

            // CANCELLED can only have been set by another request while this thread waited, so the
            // log processor is told to cancel before the log is written.
            if (submission.getStatus().equalsIgnoreCase("CANCELLED")) {
                lp.cancel();
            }

            // Unadvise the Event Handler
            cp.Unadvise(handle.value);

            // Set language service back into synchronous mode
            langService.Async(false);


            // Write the log file
            if (fAsyncLog) {
                // In asynchronous mode the streaming is closed first and the collected log is then
                // written; otherwise the whole log is processed in one pass here.
                lp.closeAsync();
                lp.write();
            } else {
                // Both branches produce the .log file that getLog serves.
                lp.process();
            }

            // A cancelled run keeps its log but produces no output files, and its status stays
            // CANCELLED.
            if (submission.getStatus().equalsIgnoreCase("CANCELLED")) {
                return;
            }

            // Create the HTML output file
            String sasHtmlFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".html";
            // HTML results are always created, even when the code produced no ODS output.
            SASUtils.createResults(ws, sasHtmlFile);
            File f1 = new File(sasHtmlFile);
            submission.getInfo().put("HtmlFileSize", Long.toString(f1.length()));
            // Files under 1024 bytes are treated as having no output; for example, an 800-byte
            // file records HtmlFileSize "800" and NoOutputGenerated "800".
            if (f1.length() < 1024l) {
                submission.getInfo().put("NoOutputGenerated", Long.toString(f1.length()));
            }

            //TODO: detect empty HTML page more accurately
            // Is PDF enabled?
            if (submission.isPdfEnabled()) {
                // The PDF goes next to the other outputs as <id>.pdf, where getPDF reads it.
                String sasPdfFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".pdf";
                SASUtils.createPdf(ws, sasPdfFile);
                File f2 = new File(sasPdfFile);
            }

            // Now look for any macros
            submission.setMacros(SASUtils.getOutputMacros(ws));

            // Create the Data if the _DATAOUT_NAME is not blank
            if (submission.getMacros().getProperty("_DATAOUT_NAME", "").length() > 0) {
                // The .dat file is only created when the SAS code set _DATAOUT_NAME; getData later
                // uses the same macro for the download name.
                String sasDataFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".dat";
                SASUtils.createData(ws, sasDataFile);
                File f3 = new File(sasDataFile);
            }
            
            // Is RTF enabled?
            if (submission.isRtfEnabled()) {
                // The RTF goes next to the other outputs as <id>.rtf, where getRTF reads it.
                String sasRtfFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".rtf";
                SASUtils.createRtf(ws, sasRtfFile);
                File f4 = new File(sasRtfFile);
            }

            try {
                // COMPLETED is set before the message is sent, so a JSON failure here still leaves
                // the submission marked done.
                submission.setStatus("COMPLETED");
                if (fAsyncLog) {
                    String json = ow.writeValueAsString(submission);
                    rs.sendSessionMessage(json, "SubmitComplete");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            try {
                // Any failure above marks the submission FAILED, which also ends createSubmit's
                // wait; the error message reaches the client only in async-log mode.
                submission.setStatus("FAILED");
                if (fAsyncLog) {
                    String json = ow.writeValueAsString(e.getMessage());
                    rs.sendSessionMessage(json, "SubmitException");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs more code inside an existing interactive submission on a background thread. The
     * listener and language service are stored on the submission instead of the session, and after
     * completion the .html file is rebuilt from .start_html and the stored offset. Completion or
     * failure is always reported to the remote session, whatever fAsyncLog says.
     */
    public void executeInteractiveSubmit(RemoteSession rs, RestSession session, Submission submission, String sasCode, boolean fAsyncLog) {
        ObjectWriter ow = new ObjectMapper().writer();

        String json;
        try {
            // The language service comes from the submission's own interactive workspace, not from
            // the session.
            ILanguageService ls = submission.findLanguageService();
            // Set language service into Asynchronous mode
            ls.Async(true);

            LanguageEventsListener listener = new LanguageEventsListener(submission);
            // Storing the service on the submission is what waitForComplete polls; SubmitComplete
            // clears it to end the wait.
            submission.injectLanguageService(ls, listener);
            ConnectionPoint cp = getConnectionPoint(ls);

            IntHolder handleHolder = new IntHolder();
            // The listener is advised after the service is stored and before submitting, so
            // completion is observed.
            cp.Advise(listener, handleHolder);
            int handle = handleHolder.value;

            // Submit some SAS code for processing
            ls.Submit(sasCode);

            // wait for async to finish
            listener.waitForComplete();

            // Unadvise the Event Handler
            cp.Unadvise(handle);

            // Set language service back into synchronous mode
            ls.Async(false);
            // Clearing again after the run makes sure the submission no longer shows a running
            // service, even if SubmitComplete did not clear it.
            submission.injectLanguageService(ls, null);

            // create an updated HTML output file
            String sasHtmlFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".html";
            String startHtmlFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".start_html";
            // The output is regenerated from the start file and the offset last set by
            // resetResults, which is zero until a reset happens.
            SASUtils.createInteractiveResults(submission.findWorkspace(), sasHtmlFile, startHtmlFile, submission.getOffset());

            try {
                json = ow.writeValueAsString(submission);
                // The full submission is serialized so the client receives its updated state
                // together with the completion event.
                rs.sendSessionMessage(json, "InteractiveSubmitComplete");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            try {
                json = ow.writeValueAsString(e.getMessage());
                rs.sendSessionMessage(json, "SubmitException");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Queues more code for an interactive submission and returns without waiting; results arrive
     * later through executeInteractiveSubmit's session messages. Here uuid is a submission id, not
     * a session id.
     */
    public void augmentSubmitAsync(String uuid,
            HttpServletRequest nativeRequest,
            String requestBody,
            HttpServletResponse response) {
        try {
            // See if we're in the dev environment
            uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);

            // Get the submission and its session
            uuid = uuid.trim();
            // The submission is looked up by the trimmed id, and its owning session provides the
            // cookie check.
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            RestSession session = submission.findSession();
            if (session == null) {
                throw new Exception("Invalid session.");
            }

            // Validate the cookie
            session.validateCookie(nativeRequest);

            // Check to see what type of request we are receiving
            String sasCode = null;
            // A missing Content-Type fails here through the null value and ends in the 404 catch.
            String ct = nativeRequest.getContentType().toLowerCase();

            IWorkspace ws = submission.findWorkspace();
            ILanguageService ls = submission.findLanguageService();
            // Calling Async() checks that the language service still responds; a failure sets
            // status 410 with the exception header but does not stop, so the checks below can then
            // replace it with 404.
            try {
                ls.Async();
            } catch (Exception e) {
                response.setHeader("Exception", SASUtils.encodeException(e));
                response.setStatus(410);
            }
            // Only submissions in interactive mode that still have both a workspace and a language
            // service can take more code.
            if (ws == null || ls == null || !submission.getMode().equalsIgnoreCase("interactive")) {
                throw new Exception("Submission is not interactive.");
            }

            if (ct.indexOf("text/plain") != -1) {
                sasCode = requestBody;
            } else {
                throw new Exception("No code to submit.");
            }

            // Execute the submit in another thread
            Delegate d = new Delegate(this, "executeInteractiveSubmit");
            // Async logging is forced on because executeInteractiveSubmit reports through session
            // messages.
            SubmissionThread st = new SubmissionThread(d, Util.getCurrentSession(), session, submission, sasCode, true);
            st.start();

        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }
    }

    /**
     * Synchronous entry point. In interactive mode it returns the new interactive submission at
     * once; otherwise it starts a batch run through createSubmitAsync with async logging off and
     * blocks until the submission leaves INIT and RUNNING, then returns it.
     */
    @Override
    public Submission createSubmit(String uuid,
            HttpServletRequest nativeRequest,
            @RequestBody String requestBody,
            HttpServletResponse response) {

        response.setHeader("Access-Control-Allow-Origin", "*");

        // Get the label from the query string
        String label = nativeRequest.getParameter("label");
        if (label != null) {
            label = label.trim();
            try {
                label = URLDecoder.decode(label, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String mode = nativeRequest.getParameter("mode");
        // Only a mode parameter equal to "interactive", in any case, selects the interactive path;
        // anything else, including none, runs a batch job.
        if (mode != null && mode.equalsIgnoreCase("interactive")) {
            return createInteractiveSubmit(uuid, nativeRequest, requestBody, response);
        } else {
            // If createSubmitAsync failed it has already set 404 and returned null, and the null
            // id then throws below and reaches the catch, which rewrites the Exception header.
            String id = createSubmitAsync(uuid, nativeRequest, requestBody, response, false);
            try {
                // For example, the JSON "\"abc\"" becomes " abc " and then "abc", the plain id
                // that getSubmission expects.
                id = id.replace('"', ' ');
                id = id.trim();
                Submission s = SessionManager.getSessionManager().getSubmission(id);
                // Check if thread has completed
                while (s.getStatus().equalsIgnoreCase("INIT") || s.getStatus().equalsIgnoreCase("RUNNING")) {
                    // wait must be called while holding the submission's monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized (s) {
                        // The timeout wakes the loop at least every 2.5 seconds to check the
                        // status again, so it does not depend on anyone calling notify.
                        s.wait(2500);
                    }
                }
                return s;
            } catch (Exception e) {
                response.setHeader("Exception", SASUtils.encodeException(e));
                return null;
            }
        }
    }

    /**
     * Returns the submission with the given id once the owning session's cookie matches the
     * request, or null with 404.
     */
    @Override
    public Submission getSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        try {
            // Creates a JSON representation of a submission
            // before writing the JSON response
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);
            return submission;
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }
    }

    /**
     * Cancels the code currently running in the given session and marks
     * the session's last submission as cancelled.
     *
     * @param uuid (String) - The ID of the session.
     * @throws Exception
     */
    @Override
    public void cancelSubmission(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        // The CORS header is set before any lookup so error responses carry it too.
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");

            RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
            if (session == null) {
                throw new Exception("Invalid session.");
            }
            // Validate the cookie
            session.validateCookie(nativeRequest);

            // A stored language service exists only while executeSubmit is waiting on an
            // asynchronous run.
            ILanguageService ls = session.findLanguageService();
            if (ls == null) {
                // With nothing registered, the session's workspace is cancelled directly, the
                // cancel code is submitted, and the log is flushed so the next submission starts
                // clean.
                IWorkspace ws = SessionManager.getSessionManager().getSession(uuid).connect();
                ws.LanguageService().Cancel();
                ws.LanguageService().Submit(SASUtils.getCancelCode(session));
                ws.LanguageService().FlushLog(32767);
            } else {
                ls.Cancel();
                ls.Submit(SASUtils.getCancelCode(session));
            }

            // mark the last submission as cancelled
            if (session.getLastSubmissionID() != null) {
                // Marking the last submission CANCELLED is what makes executeSubmit cancel its log
                // processor and skip output creation.
                Submission s = SessionManager.getSessionManager().getSubmission(session.getLastSubmissionID());
                s.setStatus("CANCELLED");
            }
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);

        }
    }

    /**
     * Streams one image file of a submission to the response. The file name is the last path
     * segment of the request URL, and the file is read from the workspace's .images/<submission
     * id> directory through a temporary fileref in chunks.
     */
    @Override
    public void getImage(String uuid, String image, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            RestSession session = submission.findSession();
            session.validateCookie(nativeRequest);

            // For example, a request path ending in /images/plot1.png gives "plot1.png" as the
            // file name.
            URL url = new URL(nativeRequest.getRequestURL().toString());
            String upath = url.getFile();
            String[] parts = upath.split("/");
            String file = parts[parts.length - 1];

            RestSession wsSession = submission.findSession();
            // The directory matches what the submit methods created with MakeDirectory, so images
            // are looked up per submission id.
            String path = session.getUserDirectory() + "/.images/" + uuid.trim() + "/" + file;

            // Read the image through the workspace file service
            IWorkspace ws = wsSession.connect();

            IFileref reassignFileref = null;
            StringHolder assignedNameHldr = new StringHolder();
            IFileService fileService = ws.FileService();
            // Eight blank characters are passed as the fileref name; the code then uses the name
            // the returned fileref reports and never reads assignedNameHldr.
            reassignFileref = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr);

            OutputStream outStream = response.getOutputStream();
            OctetSeqHolder data = null;

            IBinaryStream sasStream = null;

            try {
                // The fileref is looked up again by its name before a binary stream is opened on
                // it for reading.
                reassignFileref = fileService.UseFileref(reassignFileref.FilerefName());
                sasStream = reassignFileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
                data = new OctetSeqHolder();
                // Reads run in chunks of up to 32767 bytes and stop when a read returns a null or
                // empty array.
                sasStream.Read(32767, data);
                while ((data.value != null) && (data.value.length != 0)) {
                    outStream.write(data.value);
                    sasStream.Read(32767, data);
                }
            } catch (Exception ex) {
                throw ex;
            } finally {
                // The cleanup runs on both success and failure: it closes the SAS stream,
                // deassigns the fileref, then flushes and closes the response stream.
                try {
                    if (sasStream != null) {
                        sasStream.Close();
                    }
                    fileService.DeassignFileref(reassignFileref.FilerefName());
                    outStream.flush();
                    outStream.close();
                } catch (Exception e) {
                    throw e;
                }
            }

        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }
    }

    /**
     * Sends the interactive submission's current .html file, which createInteractiveSubmit seeded
     * and executeInteractiveSubmit rebuilds; getResults calls this for submissions in interactive
     * mode.
     */
    public void getInteractiveResults(String uuid,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            RestSession session = submission.findSession();
            session.validateCookie(nativeRequest);

            // A submission without a workspace was not created interactively, so there is no
            // rebuilt HTML to send.
            IWorkspace ws = submission.findWorkspace();
            if (ws == null) {
                throw new Exception("Submission is not interactive.");
            }

            String s = nativeRequest.getParameter("download");
            if (s == null) {
                s = "false";
            }
            String n = nativeRequest.getParameter("filename");
            // A missing or blank filename falls back to SAS.output.html.
            if (n == null || n.trim().length() == 0) {
                n = "SAS.output.html";
            }
            if (s.equalsIgnoreCase("true")) {
                // The attachment header is only added when download equals "true" in any case, and
                // the name passes through StringUtil.getSafeDownloadFile with "Results" as its
                // second argument.
                response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "Results"));
            }

            response.setContentType("text/html;charset=utf-8");
            String sasHtmlFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".html";

            // Send the network stream
            FileInputStream is = new FileInputStream(sasHtmlFile);
            FileUtilities.copyStream(is, response.getOutputStream());
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }
    }

    /**
     * Returns the stored SAS source of a batch submission as a UTF-8 string; interactive
     * submissions are refused.
     */
    @Override
    public String getCode(String uuid,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);
            if (submission.getMode().equalsIgnoreCase("interactive")) {
                throw new Exception("Code not stored during interactive mode.");
            }

            // The code is read from the submission's "sas" file and decoded as UTF-8.
            String code = FileUtilities.getStreamString(submission.openFile("sas"), "UTF-8");
            return code;
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }
    }

    /**
     * Sends the batch log file, or for interactive submissions hands off to getLogInteractive,
     * which first appends newly flushed lines.
     */
    @Override
    public void getLog(@PathVariable("uuid") String uuid,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);

            // The interactive check comes after the cookie check, so getLogInteractive validates
            // the cookie a second time.
            if (submission.getMode().equalsIgnoreCase("interactive")) {
                getLogInteractive(uuid, nativeRequest, response);
                return;
            }

            String s = nativeRequest.getParameter("download");
            if (s == null) {
                s = "false";
            }
            String n = nativeRequest.getParameter("filename");
            // Only a missing filename falls back to SAS.log.html; unlike the results handlers, an
            // empty one is passed on unchanged.
            if (n == null) {
                n = "SAS.log.html";
            }

            if (s.equalsIgnoreCase("true")) {
                response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "SASLog"));
            }
// Set up the response and send the stream
            response.setContentType("text/html; charset=utf-8");
            // The log file is sent as stored, with no further processing.
            FileUtilities.copyStream(submission.openFile("log"), response.getOutputStream());
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);

        }
    }

    /**
     * Sends the batch HTML output, or for interactive submissions delegates to
     * getInteractiveResults.
     */
    @Override
    public void getResults(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);

            // Interactive results come from the rebuilt .html file instead of the stored batch
            // output.
            if (submission.getMode().equalsIgnoreCase("interactive")) {
                getInteractiveResults(uuid, nativeRequest, response);
                return;
            }

            String s = nativeRequest.getParameter("download");
            if (s == null) {
                s = "false";
            }
            String n = nativeRequest.getParameter("filename");
            if (n == null || n.trim().length() == 0) {
                n = "SAS.output.html";
            }
            if (s.equalsIgnoreCase("true")) {
                response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "Results"));
            }
            // Set up the response and send the stream
            response.setContentType("text/html;charset=utf-8");
            // The batch HTML is the file executeSubmit wrote with createResults.
            FileUtilities.copyStream(submission.openFile("html"), response.getOutputStream());
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);

        }
    }

    /**
     * Sends the batch PDF; interactive submissions are refused because executeSubmit is the only
     * code that creates a PDF.
     */
    @Override
    public void getPDF(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);

            // Interactive submissions fail with this message and a 404.
            if (submission.getMode().equalsIgnoreCase("interactive")) {
                throw new Exception("PDF not valid during interactive mode.");
            }

            String s = nativeRequest.getParameter("download");
            if (s == null) {
                s = "false";
            }
            String n = nativeRequest.getParameter("filename");
            if (n == null || n.trim().length() == 0) {
                n = "SAS.output.pdf";
            }
            if (s.equalsIgnoreCase("true")) {
                response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "Results"));
            }
            response.setContentType("application/pdf");
            FileUtilities.copyStream(submission.openFile("pdf"), response.getOutputStream());
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);

        }
    }

    /**
     * Sends the batch RTF output; interactive submissions are refused with a 404.
     */
    @Override
    public void getRTF(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);

            if (submission.getMode().equalsIgnoreCase("interactive")) {
                throw new Exception("RTF not valid during interactive mode.");
            }

            // The content type is set before the download parameters are read, so it is already
            // set if a later step fails.
            response.setContentType("application/rtf");
            String s = nativeRequest.getParameter("download");
            if (s == null) {
                s = "false";
            }
            String n = nativeRequest.getParameter("filename");
            if (n == null || n.trim().length() == 0) {
                n = "SAS.output.rtf";
            }
            if (s.equalsIgnoreCase("true")) {
                response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "Results"));
            }

            // Send the network stream
            FileUtilities.copyStream(submission.openFile("rtf"), response.getOutputStream());
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);

        }
    }

    /**
     * Resolves a submission id to its owning session after checking that session's cookie.
     */
    @Override
    public RestSession getSession(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);
            return submission.findSession();
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }
    }

    /**
     * Resets the session that owns the given submission and returns it, or null with 404 on
     * failure.
     */
    @Override
    public RestSession resetSession(@PathVariable("uuid") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);
            // The reset acts on the whole owning session, not only this submission.
            submission.findSession().reset();
            return submission.findSession();
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }
        return null;
    }

    public SasWorkspaceService getSasWorkspaceService() {
        return sasWorkspaceService;
    }

    public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
        this.sasWorkspaceService = sasWorkspaceService;
    }

    /**
     * Appends all newly flushed log lines of an interactive workspace to the submission's log file
     * as HTML divs, then sends the whole file. Blank lines are dropped, and each note, warning or
     * error line that starts with text gets an id built from a per-type counter and one timestamp.
     */
    public void getLogInteractive(String uuid,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);

            IWorkspace ws = submission.findWorkspace();
            if (ws == null) {
                throw new Exception("Interactive workspace not found.");
            }

            // Append the newly flushed log lines to the existing log file
            String sasLogFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".log";
            // The file is opened in append mode, so lines add to the header and earlier lines
            // written by createInteractiveSubmit, resetLog or earlier calls.
            OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile, true), "UTF-8");
            PrintWriter out = new PrintWriter(w);
            try {
                // Carriage control information for each log line
                CarriageControlSeqHolder m_logCCHolder = new CarriageControlSeqHolder();

                // Each line reported will have a "typing" category associated with it
                LineTypeSeqHolder m_logTypeHolder = new LineTypeSeqHolder();

                // This is where the log lines are stored after flushing the log
                StringSeqHolder m_logLinesHolder = new StringSeqHolder();

                // Lines are fetched in batches of up to 32767, and the loop below keeps flushing
                // until a batch comes back empty.
                ws.LanguageService().FlushLogLines(32767,
                        m_logCCHolder,
                        m_logTypeHolder,
                        m_logLinesHolder);


                LineType[] linetypes = m_logTypeHolder.value;
                String[] lines = m_logLinesHolder.value;
                // The counters live outside the batch loop, so numbering keeps going across
                // batches in one call but restarts on every call.
                int errorCount = 0;
                int warnCount = 0;
                int noteCount = 0;
                boolean noteWarnError = false;
                // One timestamp per call keeps ids from repeating between calls, since each call
                // restarts the counters.
                Date date = new Date();
                while (linetypes != null && linetypes.length > 0) {
                    for (int i = 0; i < linetypes.length; i++) {
                        // Types not listed in the switch keep the default sasSource class.
                        String cls = "sasSource";
                        noteWarnError = false;
                        switch (linetypes[i].value()) {
                            case 2: // SAS_LOGTYPE_SOURCE
                                cls = "sasSource";
                                break;
                            case 3: // SAS_LOGTYPE_BLANK
                                // This continue skips the write, so blank lines never reach the
                                // file.
                                continue;
                            case 6: // error
                                cls = "sasError";
                                noteWarnError = true;
                                break;
                            case 7: // warning
                                cls = "sasWarning";
                                noteWarnError = true;
                                break;
                            case 8: // note
                                cls = "sasNote";
                                noteWarnError = true;
                                break;
                            case 9:
                                cls = "sasMessage";
                                break;

                        }

                        String line = SASUtils.escapeHTML(lines[i]);
                        String dat = "";

                        boolean jumpedLine = false;
                        boolean jumpedTitleLines = false;

                        // Check whether the note, warning or error text starts on a following line
                        if(noteWarnError){
                            // An empty note, warning or error line that begins a new run of its
                            // type borrows its display text from a following line.
                            if (i > 0 && i + 1 < linetypes.length
                                    && line.length() == 0 && linetypes[i].value() != linetypes[i - 1].value()) {
                                switch (linetypes[i + 1].value()) {
                                    // For example, if the next line has type 0, its text is shown
                                    // here and it is skipped, so it is not written a second time.
                                    case 0:
                                        line = SASUtils.escapeHTML(lines[i + 1]);
                                        jumpedLine = true;
                                        break;
                                    case 3:
                                        // When the next line is blank, the text three lines on is
                                        // used and all three lines are skipped, but only if that
                                        // line exists.
                                        if (i + 3 < lines.length) {
                                            line = SASUtils.escapeHTML(lines[i + 3]);
                                            jumpedTitleLines = true;
                                            jumpedLine = true;
                                        }
                                        break;
                                }
                            }

                            // If the line used for display starts with something other than white
                            // space, it's an error, warning or note so assign an id to it
                            if (line.length() > 0 && line.substring(0, 1).matches("\\S")) {
                                // Only lines that start with non-whitespace get an id; indented
                                // continuation lines are written without one.
                                String id = "";
                                switch (linetypes[i].value()) {
                                    case 6:
                                        // For example, the third error in this call gets the id
                                        // "sasLogError3_" followed by the timestamp in
                                        // milliseconds.
                                        id = "sasLogError" + (++errorCount) + "_" + date.getTime();
                                        break;
                                    case 7:
                                        id = "sasLogWarning" + (++warnCount) + "_" + date.getTime();

                                        break;
                                    case 8:
                                        id = "sasLogNote" + (++noteCount) + "_" + date.getTime();
                                        break;
                                }
                                // The id lets the client find and jump to each note, warning or
                                // error in the log page.
                                dat = "<div class=\"" + cls + "\" id=\"" + id + "\"> " + line + "</div>";
                            } else {
                                dat = "<div class=\"" + cls + "\"> " + line + "</div>";
                            }

                            // Advancing i here, together with the loop's own increment, skips the
                            // lines whose text was borrowed.
                            if (jumpedLine) {
                                if (jumpedTitleLines) {
                                    i += 3;
                                } else {
                                    i++;
                                }
                            }
                        }else{
                            dat = "<div class=\"" + cls + "\"> " + line + "</div>";
                        }

                        out.write(dat);
                    }
                    // The holders are reused; the loop ends when this flush returns no line types.
                    ws.LanguageService().FlushLogLines(32767,
                            m_logCCHolder,
                            m_logTypeHolder,
                            m_logLinesHolder);

                    linetypes = m_logTypeHolder.value;
                    lines = m_logLinesHolder.value;

                }
            } catch (Exception e) {
                // A failure while flushing is only printed, and the file written so far is still
                // closed and sent.
                e.printStackTrace();
            }
            // Closing the writer flushes the appended divs to the file before it is reopened and
            // sent.
            w.close();
            out.close();

            String s = nativeRequest.getParameter("download");
            if (s == null) {
                s = "false";
            }
            String n = nativeRequest.getParameter("filename");
            if (n == null) {
                n = "SAS.log.html";
            }
            if (s.equalsIgnoreCase("true")) {
                response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "SASLog"));
            }

            // Set up the response and send the stream
            response.setContentType("text/html; charset=utf-8");
            FileUtilities.copyStream(submission.openFile("log"), response.getOutputStream());
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }
    }

    /**
     * Sends the data file a batch run produced, always as an attachment, with the MIME type and
     * name taken from the output macros.
     */
    @Override
    public void getData(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid);
            submission.findSession().validateCookie(nativeRequest);
            // Without _DATAOUT_MIME_TYPE the response is text/plain, and without _DATAOUT_NAME the
            // download is called Untitled.txt.
            response.setContentType(submission.getMacros().getProperty("_DATAOUT_MIME_TYPE", "text/plain"));

            String n = submission.getMacros().getProperty("_DATAOUT_NAME", "Untitled.txt");
            response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "Data"));

            // Send the network stream
            FileUtilities.copyStream(submission.openFile("dat"), response.getOutputStream());
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }
    }

    /**
     * Receives language-service events and lets a thread block until the submit finishes. Exactly
     * one of session and submission is set, by the constructor used, and that choice decides where
     * the running language service is tracked.
     */
    public class LanguageEventsListener extends _ILanguageEventsImplBase {

        private RestSession _session = null;
        private Submission _submission = null;

        public LanguageEventsListener(RestSession session) {
            _session = session;
        }

        /**
         * The submission form is used by executeInteractiveSubmit, whose service is stored on the
         * submission instead of the session.
         */
        public LanguageEventsListener(Submission submission) {
            _submission = submission;
        }

        /**
         * The wait loop ends when the tracked language service has been cleared, which
         * SubmitComplete does.
         */
        synchronized public void waitForComplete() throws Exception {
            // Wait for the Complete Event to be signaled
            if (_session != null) {
                while (_session.findLanguageService() != null ) {
                    // wait releases the monitor, so the synchronized SubmitComplete can run; the
                    // five-second timeout re-checks the condition even without a notify.
                    wait(5000);
                    SessionManager.getSessionManager().getSession(_session.getId());
                } // End while
            } else if (_submission != null) {
                while (_submission.findLanguageService() != null) {
                    wait(5000);
                    SessionManager.getSessionManager().getSession(_submission.findSession().getId());
                } // End while
            }
        }

        public void ProcStart(String procname) {
        }

        /**
         * Clears the stored language service, which is the condition waitForComplete checks, and
         * then calls notifyAll to wake the waiting thread.
         */
        synchronized public void SubmitComplete(int sasrc) {
            if (_session != null) {
                // The session form clears only the session's entry, which also tells
                // cancelSubmission that nothing is running.
                _session.storeLanguageService(null, null);
            }
            if (_submission != null) {
                _submission.injectLanguageService(null, null);
            }

            // notify waiting code that SubmitComplete, or the Workspace has terminated
            this.notifyAll();
        }

        public void ProcComplete(String procname) {
        }

        public void DatastepStart() {
        }

        public void DatastepComplete() {
        }

        public void StepError() {
        }
    }

    /**
     * Builds the connection-point id from the language-events interface id string and finds the
     * matching connection point in the language service's container. Both submit paths advise
     * their listener on the point returned here.
     */
    private ConnectionPoint getConnectionPoint(ILanguageService ls) {
        // Create CP_ID to ILanguageEvents
        String cpidString = ILanguageEventsHelper.id();

        int d1;
        short d2;
        short d3;
        byte[] d4;
        // Parse the GUID parts of the interface id
        d1 = (int) Long.parseLong(cpidString.substring(4, 12), 16);
        // The second and third groups are 4 hex digits each, taken from positions 13 to 16 and 18
        // to 21 and narrowed to short.
        d2 = (short) Integer.parseInt(cpidString.substring(13, 17), 16);
        d3 = (short) Integer.parseInt(cpidString.substring(18, 22), 16);
        // The last eight bytes of the id are filled in two runs: two bytes, then six bytes.
        d4 = new byte[8];
        // Bytes 0 and 1 come from hex pairs starting at positions 23 and 25.
        for (int i = 0; i < 2; i++) {
            d4[i] = (byte) Short.parseShort(cpidString.substring(23 + i * 2, 25 + i * 2), 16);
        }
        // Bytes 2 to 7 come from hex pairs starting at position 28 and every two characters after
        // it.
        for (int i = 0; i < 6; i++) {
            d4[i + 2] = (byte) Short.parseShort(cpidString.substring(28 + i * 2, 30 + i * 2), 16);
        }
        // The first group was read from positions 4 to 11 as 8 hex digits through a long and
        // narrowed to int, so values above 0x7FFFFFFF wrap to negative.
        CP_ID cpid = new CP_ID(d1, d2, d3, d4);

        // Find Connection Point in the Language Service ConnectionPointContainer
        ConnectionPointContainer cpContainer = ConnectionPointContainerHelper.narrow(ls);
        ConnectionPointHolder cpHolder = new ConnectionPointHolder();
        // The container is the language service itself narrowed to ConnectionPointContainer, and
        // the holder receives the matching connection point.
        cpContainer.FindConnectionPoint(cpid, cpHolder);
        return cpHolder.value;
    }
    
    @Override
    public Submission submitCode(String restSessionID, String sasCode, HttpServletRequest request) throws Exception {
        throw new RuntimeException("method not implemented");
    }

    /**
     * Closes an interactive or batch submission after checking its session's cookie, and returns
     * the closed submission, or null with 404 on failure.
     */
    @Override
    public Submission closeSubmit(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
        try {
            // See if we're in the dev environment
            uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);
            Submission submission = SessionManager.getSessionManager().getSubmission(uuid.trim());
            RestSession session = submission.findSession();
            if (session == null) {
                throw new Exception("Invalid session.");
            }
            session.validateCookie(nativeRequest);
            // Closing is left to the Submission; this method only adds lookup, validation and
            // error reporting.
            submission.close();
            return submission;
        } catch (Exception e) {
            // Set exception header
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }
    }

    @Override
    public Submission augmentSubmit(String uuid, HttpServletRequest nativeRequest, String requestBody, HttpServletResponse response) {
        throw new RuntimeException("method not implemented");
    }

    /**
     * Starts the interactive log over by rewriting the log file with only the HTML header.
     * Exceptions are not caught here, so failures reach the caller instead of becoming a 404
     * header.
     */
    @Override
    public void resetLog(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        Submission submission = SessionManager.getSessionManager().getSubmission(uuid.trim());
        submission.findSession().validateCookie(nativeRequest);
        String label = submission.getLabel();
        if (!submission.getMode().equalsIgnoreCase("interactive")) {
            throw new Exception("Log clearing only available in interactive mode.");
        }

        String sasLogFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".log";
        // Opening without append truncates the file, so earlier lines are gone and
        // getLogInteractive's next append starts after the new header.
        OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile), "UTF-8");
        PrintWriter out = new PrintWriter(w);
        String title = "SAS Log";
        if (label != null) {
            // This title uses the fixed prefix "Log: " with the escaped label instead of the
            // resource-bundle title that createInteractiveSubmit uses.
            title = "Log: "+SASUtils.escapeHTML(label);
        }
        out.write("<html><title>"+title+"</title><body class='sasLog'><pre class='sasLog' style='background-color:transparent; -webkit-user-select: text; -webkit-user-modify: read-only;-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>\n");
        w.close();
        out.close();

    }

    /**
     * Clears the interactive results by recording where _WEBOUT currently ends and copying
     * .start_html over .html again. Exceptions reach the caller instead of becoming a 404 header.
     */
    @Override
    public void resetResults(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        Submission submission = SessionManager.getSessionManager().getSubmission(uuid.trim());
        submission.findSession().validateCookie(nativeRequest);
        if (!submission.getMode().equalsIgnoreCase("interactive")) {
            throw new Exception("Result clearing only available in interactive mode.");
        }

        String startHtmlFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".start_html";
        String sasHtmlFile = submission.findParentFile().getAbsoluteFile() + File.separator + submission.getId() + ".html";

        IWorkspace ws = submission.findWorkspace();
        IFileService fs = ws.FileService();
        // _WEBOUT is the fileref whose size is recorded; its current size becomes the offset that
        // executeInteractiveSubmit passes to createInteractiveResults.
        IFileref ref = fs.UseFileref("_WEBOUT");
        IFileInfo_1_1 fileInfo = null;
        fileInfo = IFileInfo_1_1Helper.narrow(ref);
        // For example, if _WEBOUT holds 5000 bytes now, the offset becomes 5000 and later rebuilds
        // are called with that value instead of zero.
        submission.setOffset((long)fileInfo.Filesize());


        // now create the first part of the output - from _start_html
        FileInputStream is = new FileInputStream(startHtmlFile);
        // Truncating .html and writing the start file leaves only the setup output until the next
        // interactive submit rebuilds it.
        FileOutputStream os = new FileOutputStream(sasHtmlFile);
        FileUtilities.copyStream(is, os);
    }
}
