/*
 * Wraps one SAS workspace session reached through IOM interfaces. It caches the language, file,
 * data and utility services and uses them to submit code, drain the log, create result files and
 * clean up folders. The constructor runs in a fixed order: it narrows the service handles, reads
 * host and version details, resolves the home, Studio data and per-session webwork paths, and then
 * submits the autoexec, init code, macros and options that rely on those paths. Interactive and
 * batch submissions both reset the language service and the event listener, submit asynchronously,
 * then block in five-second waits that probe the workspace between slices. Cancel, kill and close
 * requests are kept in flags that callers can read back through getters.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.log.LogProcessor;
import com.ralnoro.ep.sascoder.directory.workspace.log.LogStreamer;
import com.ralnoro.ep.sascoder.rest.representations.BatchSession;
import com.ralnoro.ep.sascoder.rest.representations.LogMessage;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SASStudioServerUtils;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;
import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileService_1_4;
import com.ralnoro.iom.SAS.IFileService_1_4Helper;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IHostSystem;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ILanguageService_1_1;
import com.ralnoro.iom.SAS.ILanguageService_1_1Helper;
import com.ralnoro.iom.SAS.IODS;
import com.ralnoro.iom.SAS.IOptionService;
import com.ralnoro.iom.SAS.IUtilities;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMCommon.ISessionControl;
import com.ralnoro.iom.SASIOMCommon.ISessionControlHelper;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;

/**
 * IOM Implementation for ISASWorkspace interface.
 *
 */
public class IOMWorkspace implements ISASWorkspace
{

    // ...................
    // Fields

    private String m_Name; /** name of this server */
    private String m_Port;
    private String m_ID; /** workspace id */
    /**
     * Built in init() by joining three elements of the host software info with spaces;
     * setHomeFolder() searches it for WIN or DNT to choose Windows or Unix path rules.
     */
    private String m_HostOS;
    /**
     * Physical home directory with backslashes turned into forward slashes, or the fallback . on
     * Windows and ~ elsewhere when the fileref lookup fails; the autoexec path and the migrate
     * macro variables are derived from it.
     */
    private String m_HomePath;
    /**
     * Composed as parent/dataName/webwork/sessionFolder in setHomeFolder(); it becomes the target
     * of the webwork libname, and deleteWebWork() empties and removes this folder.
     */
    private String m_UserWorkPath;
    private String m_StudioDataParentDirectory; /**Parent directory used for storing all Studio related data for a user. */
    private String m_StudioServerDisplayName; /**Custom name displayed on the studio server picker */
    private String m_StudioDataName; /** name of folder used to store Studio related data for a user. */
    private String m_UserWorkFolder; /** name of the per-session folder within the webwork folder */
    /**
     * Parsed with Double.parseDouble from the first software info element; it selects the cancel
     * cleanup code and limits the time zone option to 9.4 and later.
     */
    private Double m_SASVersion;
    private String m_SASVersionLong;
    /**
     * Set to Expired by kill(); otherwise it changes only when a caller uses setStatus().
     */
    private IPoolable.Status m_Status;
    /**
     * Fixed at construction; submitSetupCode() runs %studio_cas_start only for the priority values
     * listed in its switch.
     */
    private IPoolable.Priority m_Priority;

    /** workspace */
    private IWorkspace m_WS;
    /**
     * The same remote object as m_WS, narrowed to the session control interface; only kill() uses
     * it.
     */
    private ISessionControl m_SessionControl;
    private IDataService m_DataService;
    private IFileService_1_4 m_FileService;
    private IUtilities m_Utilities;
    private IOptionService m_OptionService;
    private ILanguageService_1_1 m_LanguageService;
    private IHostSystem m_HostSystem;
    private IODS m_ODS;
    /**
     * Set by cancelSubmit(), possibly from another thread while submit() is waiting; submit()
     * clears it at the start and checks it after the wait to choose the cancel path.
     */
    private boolean _cancelRequested;
    /**
     * Together with the close flag below, set just before the remote Kill or Close call and never
     * cleared in this class.
     */
    private boolean _killRequested;
    private boolean _closeRequested;
    /**
     * Stored and returned only through the interface getter and setter; no other code here reads
     * it.
     */
    private boolean _idleSinceLastTimeout;
    /**
     * Receives workspace and language events; its waitForResults() is how submissions block, and
     * close() sets this field to null.
     */
    private IOMWorkspaceEventListener _workspaceEventListener;
    /**
     * Source of the REST session (locale, time zone, job id, CAS init) and of the message service
     * used for client notices.
     */
    private RemoteSession _remoteSession;
    /**
     * Replaced by a new processor on every interactive submit; its warning and error flags are
     * copied to the submission.
     */
    private LogProcessor m_Log;

    // ........
    // Logging

    private static final Logger _logger = LogManager
                    .getLogger(IOMWorkspace.class.getName());

    // .........
    // Constants

    private static String c_UserWorkRoot = "webwork";
    /**
     * Classpath resource read in submitSetupCode(); if it is absent, the init step submits an
     * empty string.
     */
    private static String c_SASInitPath = "com/ralnoro/ep/sascoder/directory/workspace/WSInit.sas";

    // ............
    // Constructors

    /**
     * Constructor
     *
     * @param iWS
     * @param name
     * @param port
     * @param remoteSession
     * @param priority
     * @throws Exception
     */
    public IOMWorkspace(IWorkspace iWS, String name, String port, RemoteSession remoteSession, IPoolable.Priority priority)
                    throws Exception
    {
        // Handles are stored before init() because init(), setHomeFolder() and the setup submits
        // call through m_WS, the file service and the data service.
        m_WS = iWS;
        m_Name = name;
        m_Port = port;
        _remoteSession = remoteSession;
        m_ID = iWS.UniqueIdentifier();
        // Narrowing converts the generic CORBA references to the versioned interfaces this class
        // calls; a reference of the wrong type makes narrow throw out of the constructor.
        m_LanguageService = ILanguageService_1_1Helper.narrow(iWS
                        .LanguageService());
        m_SessionControl = ISessionControlHelper.narrow(m_WS);
        m_ODS = iWS.ODS();
        m_DataService = iWS.DataService();
        m_FileService = IFileService_1_4Helper.narrow(iWS.FileService());
        m_Utilities = iWS.Utilities();
        // The option service and host system come from the utilities object; init() fetches the
        // host system again through m_WS.
        m_OptionService = m_Utilities.OptionService();
        m_HostSystem = m_Utilities.HostSystem();
        // The listener needs this object and the remote session; it must exist before any
        // submission resets it or waits on it.
        _workspaceEventListener = new IOMWorkspaceEventListener(this, _remoteSession);
        m_Priority = priority;
        // The order matters: init() fills m_HostOS, which setHomeFolder() tests, and
        // setHomeFolder() fills the paths that submitSetupCode() writes to. A failure in init()
        // throws out of the constructor, while submitSetupCode() logs its own failures and
        // returns.
        init();
        setHomeFolder();
        submitSetupCode();
    }

    public boolean getCloseRequested()
    {
        return _closeRequested;
    }

    public boolean getKillRequested()
    {
        return _killRequested;
    }

    public boolean getCancelRequested()
    {
        return _cancelRequested;
    }

    /**
     * Lets callers set or clear the cancel flag without calling the language service.
     */
    public void setCancelRequested(boolean value)
    {
        _cancelRequested = value;
    }

    @Override
    public boolean getIdleSinceLastTimeout ()
    {
        return _idleSinceLastTimeout;
    }

    @Override
    public void setIdleSinceLastTimeout (boolean value)
    {
        _idleSinceLastTimeout = value;
    }

    // ..................
    // Accessors
    public IWorkspace getIWorkspace()
    {
        return m_WS;
    }

    public IFileService_1_4 getIFileService()
    {
        return m_FileService;
    }

    public IODS getIODS()
    {
        return m_ODS;
    }

    public IDataService getIDataService()
    {
        return m_DataService;
    }

    public ILanguageService_1_1 getILanguageService()
    {
        return m_LanguageService;
    }

    public IUtilities getIUtilities()
    {
        return m_Utilities;
    }

    public IOptionService getIOptionsService()
    {
        return m_OptionService;
    }

    public IHostSystem getIHostSystem()
    {
        return m_HostSystem;
    }

    /**
     * Tests the reliability of this workspace by querying the Async property
     * of the language service.
     *
     * If the call succeeds the workspace is considered to be reliable and
     * true is returned. If the call failed, or a SAS crash was already
     * detected, the workspace is assumed to be corrupt and false is returned.
     * On failure the client is sent an abort message.
     */
    public boolean test()
    {
        // Stays false when the language service or listener is missing or a crash was already
        // seen, and no remote call is made in those cases.
        boolean success = false;
        if ((null != m_LanguageService) &&
            (null != _workspaceEventListener) &&
            (false == _workspaceEventListener.getSasCrashDetected()))
        {
            try
            {
               // Reading the Async property is a single round trip to the server; any exception,
               // remote or local, marks the workspace as failed.
               m_LanguageService.Async();
               success = true;
            }
            catch (Exception ex)
            {
                _logger.warn("Workspace test failed.", ex);

                if (null != _remoteSession)
                {
                    try
                    {
                        // The message text comes from the AbortDetected.txt key in the bundle for
                        // the session locale; a failure while sending is logged so the method
                        // still returns false.
                        String abortMessage = NLSUtils.getResourceBundle(null,
                                        _remoteSession.getRestSession().lookupLocale()).getString("AbortDetected.txt");
                        LogMessage msg = new LogMessage("SASAbort", abortMessage, "Error");
                        _remoteSession.MessageService.send(MessageType.ServerMessage, msg, false);
                    }
                    catch (Exception ex2)
                    {
                        _logger.error("Exception occurred sending abort message to client.", ex2);
                    }
                }
            }
        }
        return success;
    }

    /**
     * Cancels the SAS job running at the time of method call
     * @throws Exception
     */
    public void cancelSubmit() throws Exception
    {
        _logger.debug("Cancelling submission on workspace: " + getID());
        // With no language service nothing happens, and the cancel flag keeps its previous value.
        if (m_LanguageService != null)
        {
            _logger.debug("Calling cancel on language service.");
            // The flag is set and the listener woken before the remote Cancel, so the waiting
            // submit() thread leaves its wait and then sees the flag and takes the cancel path.
            _cancelRequested = true;
            this._workspaceEventListener.submissionHasBeenCanceled(); //this will wakeup the waiting thread..
            m_LanguageService.Cancel();
            _logger.debug("Cancel request has completed.");
        }
    }

    public void submitCancelCleanupCode(RestSession session) throws Exception
    {
        _logger.debug("Submitting cancel code on workspace: " + getID());
        // The cancel code depends on the SAS version; Reset and a fresh listener come first so the
        // wait below tracks only this cleanup submission.
        String cancelCode = SASUtils.getCancelCode(m_SASVersion);
        m_LanguageService.Reset();
        resetEventListener();
        m_LanguageService.Submit(cancelCode);
        // Passing the session keeps it tickled while the cleanup runs; clearLog() afterwards
        // discards the lines from the cancelled job and from the cleanup.
        waitForSubmitCompleteAndTestPeriodically(session);
        this.clearLog();
        _logger.debug("Submitting cancel code complete.");
    }

    @Override
    public void submit(Submission submission, String sasCode, boolean useCapability) throws Exception
    {
        // Defaults to streaming; a flushLogAtEnd preference of true makes the code below turn
        // per-step flushing and auto-flush off.
        boolean flushLogAtEnd = false;
        Date startTime = new Date();
        // Cleared here so a cancel left over from an earlier job does not end this one;
        // cancelSubmit() may set it again while the wait below runs.
        _cancelRequested = false;
        RestSession session = submission.findSession();
        RemoteSession rs = session.getRemoteSession();
        _logger.debug("Submitting code on workspace: " + getID());
        if (_logger.isInfoEnabled())
        {
            String jobid = submission.getId();
            String jobdesc = submission.getLabel();
            String message = String.format("Submit start for jobid='%s' jobdesc='%s' ws='%s' thread='%s'", jobid, jobdesc,
                            m_ID, Thread.currentThread().getId());
            _logger.info(message);
        }
        //get the submission image directory before modifying code
        createImagesDirectory(submission);
        // The wrapped code is built only after the image directory exists; if that directory
        // cannot be created, the method throws before anything is submitted.
        String wrappedCode = SASUtils.wrapSASCode(submission, sasCode);
        // Leftover log lines are drained before the processor for this job is built, so they are
        // not read as part of this job.
        clearLog();
        String logPath = SASUtils.generateResultPath(session, submission.getId(), ".log");
        m_Log = new LogProcessor(this, logPath, submission.getLabel(), session.lookupLocale());
        // Preferences come back as a raw Map and values are read with toString(), so both a JSON
        // boolean true and the text true parse as true with Boolean.parseBoolean.
        Map prefsEditor = SASUtils.getPreferences(session, "SWE.optionPreferencesEditor.key");
        if(null != prefsEditor && prefsEditor.containsKey("flushLogAtEnd"))
        {
           String flushValue = prefsEditor.get("flushLogAtEnd").toString();
           flushLogAtEnd = Boolean.parseBoolean(flushValue);
        }
        // Streaming starts before the submit, with a streamer tied to the remote session's message
        // service and this submission id.
        if(useCapability)
        {
           m_Log.startLogStreaming(new LogStreamer(rs.MessageService, submission.getId()));
        }
        // The listener reset, language Reset and ResetLogLineNumbers clear state left by the
        // previous submission; Async(true) makes Submit return at once, so the wait loop below
        // does the blocking.
        resetEventListener();
        m_LanguageService.Reset();
        m_LanguageService.ResetLogLineNumbers();
        m_LanguageService.Async(true);
        // Auto-flush is considered only when the client supports streaming, the user has not asked
        // to flush at the end, and the session reports its streaming log as true; failures in this
        // branch are logged at debug and the submit goes on.
        if(useCapability && !flushLogAtEnd)
		{
			try
			{
				if(session.getSasSysStreamingLog().equalsIgnoreCase("true"))
				{
					String streamingLog = "true";
					if(null != prefsEditor && prefsEditor.containsKey("streamingLog"))
					{
						streamingLog = prefsEditor.get("streamingLog").toString();
					}
					if(useCapability)
					{
						m_LanguageService.FlushLogPerStep(true);
						// Example: with the session flag TRUE and a streamingLog preference of
						// false, per-step flushing stays on but the option is set to
						// NOIOMLOGAUTOFLUSH.
						if(streamingLog.equalsIgnoreCase("true"))
						{
							SASStudioServerUtils.SetServerOption(this.m_WS, "IOMLOGAUTOFLUSH", "IOMLOGAUTOFLUSH");	
						}else
						{
							SASStudioServerUtils.SetServerOption(this.m_WS, "IOMLOGAUTOFLUSH", "NOIOMLOGAUTOFLUSH");
						}
					}else
					{
						SASStudioServerUtils.SetServerOption(this.m_WS, "IOMLOGAUTOFLUSH", "NOIOMLOGAUTOFLUSH");
						m_LanguageService.FlushLogPerStep(false);
					}	
				}
			}catch(Exception se) {
				_logger.debug("Unable to setup IOMLOGAUTOFLUSH",se);
			}
		}else {
			// Either the client does not stream or the user wants the log at the end, so
			// auto-flush and per-step flushing are both disabled; unlike the branch above, any
			// error here reaches the caller.
			SASStudioServerUtils.SetServerOption(this.m_WS, "IOMLOGAUTOFLUSH", "NOIOMLOGAUTOFLUSH");
			m_LanguageService.FlushLogPerStep(false);
		}
		try {
			// The submission can reach this workspace while it runs; the finally block clears the
			// link even if Submit or the wait throws.
			submission.injectActiveWorkspace(this);
			submission.setStatus(SubmissionStatus.RUNNING);
			_logger.info("Submitting Code");
			// Language event dispatch is turned on only for this job's submit and wait, and is
			// switched off again before the data sets are built.
			_workspaceEventListener.setDispatchLanguageEvents(true);
			m_LanguageService.Submit(wrappedCode);
			// Marked after Submit returns, which under Async(true) means the code was accepted,
			// not that it finished.
			submission.setSubmissionStarted(true); //flag to indicate beginning of submit
			waitForSubmitCompleteAndTestPeriodically(session);
			_logger.info("Submission has completed.");
            // The last log check and the streamer stop both happen before dispatch is turned off
            // and the data set list is taken from the listener.
            m_Log.checkForNewLog();
            if(useCapability)
			{
            	m_Log.stopLogStreamer();
			}
            _workspaceEventListener.setDispatchLanguageEvents(false);
			submission.setDataSets(_workspaceEventListener.buildDataList());
		} finally {
			submission.injectActiveWorkspace(null);
		}
        // Warning and error flags are copied before the cancel check, so a cancelled job still
        // reports them.
        submission.setHasWarning(m_Log.getHasWarning());
        submission.setHasError(m_Log.getHasError());
        //if cancelled, return now to avoid parsing incomplete results, and stop elapsed time
		if (_cancelRequested)
		{
            // A cancelled job skips the result files and output macros; it runs the cancel cleanup
            // code, restores synchronous mode and records the elapsed milliseconds before
            // returning.
            submission.setStatus(SubmissionStatus.CANCELLED);
			submitCancelCleanupCode(session);
            m_LanguageService.Async(false);
            submission.setElapsed(new Date().getTime() - startTime.getTime());
			return;
		}
		// Async is switched back off on the normal path as well, so later submits on this
		// workspace block until they are done.
		m_LanguageService.Async(false);
        //check html
        String htmlPath = SASUtils.generateResultPath(session, submission.getId(), ".html");
        // File.length() returns 0 for a missing file, so a result copy that wrote nothing is
        // reported as size 0 and as no output.
        SASUtils.createResults(m_FileService, htmlPath);
        File htmlFile = new File(htmlPath);
        submission.getInfo().put("HtmlFileSize",Long.toString(htmlFile.length()));
        // Example: an 800-byte HTML file stores both HtmlFileSize 800 and NoOutputGenerated 800; a
        // 5000-byte file stores only HtmlFileSize.
        if(htmlFile.length() < 1024)
        {
           submission.getInfo().put("NoOutputGenerated",Long.toString(htmlFile.length()));
        } 
        //check and dispatch pdf if enabled
        if (submission.isPdfEnabled())
        {
            String pdfPath = SASUtils.generateResultPath(session, submission.getId(), ".pdf");
            SASUtils.createPdf(m_FileService, pdfPath);
        }
        //check and dispatch rtf if enabled
        if (submission.isRtfEnabled())
        {
           String rtfPath = SASUtils.generateResultPath(session, submission.getId(), ".rtf");
           SASUtils.createRtf(m_FileService, rtfPath);
        }
        //check and dispatch dataout
        submission.setMacros(SASUtils.getOutputMacros(m_DataService));
        // Output macros are read from the data service after the job; a non-empty _DATAOUT_NAME
        // names a data set, which is lower-cased and copied to the .dat result path.
        if (submission.getMacros().getProperty("_DATAOUT_NAME", "").length() > 0)
        {
            String target = submission.getMacros().getProperty("_DATAOUT_NAME", "").toLowerCase();
            String sasDataFile = SASUtils.generateResultPath(session, submission.getId(), ".dat");
            SASUtils.createData(m_FileService, sasDataFile, target);
        }
        submission.setStatus(SubmissionStatus.COMPLETED);
        // Elapsed time is wall-clock milliseconds from the Date taken at entry, so it includes
        // image folder creation and result file copying.
        submission.setElapsed(new Date().getTime() - startTime.getTime());
        if (_logger.isDebugEnabled())
        {
            String jobid = submission.getId();
            String jobdesc = submission.getLabel();
            String message = String.format("Submit complete for jobid='%s' jobdesc='%s' ws='%s' thread='%s'", jobid, jobdesc,
                            m_ID, Thread.currentThread().getId());
            _logger.debug(message);
        }
    }

    private void waitForSubmitCompleteAndTestPeriodically(RestSession session) throws InterruptedException
    {
       // Waits in five-second slices; after each timeout the workspace is probed and, when a
       // session is given, tickled. Example: a 12-second job times out twice, so test() and
       // tickle() each run twice before the third wait returns true. A failed probe ends the loop
       // early, and the method returns normally.
       boolean completed = _workspaceEventListener.waitForResults(5000L);
       while (!completed)
       {
          boolean passed = this.test(); 
          if (!passed)
          {
              _logger.info("Workspace test failed. Giving up on submission.");
              break;
          }
          else if (null != session)
          {
              session.tickle();
          }
          completed = this._workspaceEventListener.waitForResults(5000L);
       }
    }

    /**
     * Creates a series of directories in iom from root, checks length to make
     * sure its valid
     *
     * @param path
     */
    public void createDirectoryFromRoot(String path) throws Exception
    {
        // The file service splits the path into parent and short name through CORBA string
        // holders; recursing on the parent first creates the directories from the top down.
        StringHolder parentNameHolder = new StringHolder();
        StringHolder shortNameHolder = new StringHolder();
        m_FileService.SplitName(path, shortNameHolder, parentNameHolder);
        String parentName = parentNameHolder.value;
        String shortName = shortNameHolder.value;
        // An empty parent or short name means the root has been reached, which ends the recursion.
        if (StringUtil.isNullOrEmpty(parentName) || StringUtil.isNullOrEmpty(shortName))
        {
            //do not attempt to create a directory from the root
            return;
        }
        //UNC share roots are excluded since they would cause a recursive call until
        //the stack overflows
        if (parentName.startsWith("\\\\") && parentName.length() > 2)
        {
            // Example: a parent of \\srv has no backslash after index 2, so it is treated as a
            // share root and the recursion stops; \\srv\share has one and goes on.
            if (-1 == parentName.indexOf("\\", 2))
            {
                //do not attempt to create a directory from the root
                return;
            }
        }
        // If splitting gives back the same path as the parent, recursing again would make no
        // progress.
        if (path.equals(parentName))
        {
            //do not attempt to recursively call on the same parent
            return;
        }
        this.createDirectoryFromRoot(parentName);
        // Each level calls MakeDirectory, including levels that may already exist; any exception
        // propagates to the caller, which is how retrieveValidatedCustomParentDataDirectory()
        // rejects a candidate.
        m_FileService.MakeDirectory(parentName, shortName);
    }

    /**
     * Creates the ".images" and subdirectories for the jobid.
     * @param s The submission
     * @throws Exception
     */
    public void createImagesDirectory(Submission s) throws Exception
    {
        // The parent, images and per-submission paths all come from SASUtils for this session;
        // .images is made first because the submission folder lives inside it.
        RestSession session = s.findSession();
        String imagesParentDirectory = SASUtils.generateImagesParentPath(session);
        String imagesDirectory = SASUtils.generateImagesPath(session);
        String submissionId = s.getId();
        String submissionImageDirectory = SASUtils.generateSubmitImagesPath(session, submissionId);
        try
        {
            //Create the .images directory
            m_FileService.MakeDirectory(imagesParentDirectory, ".images");
        }
        catch (Exception ex)
        {
            // The failure is replaced by a localized BadPermissions message that names the session
            // owner and the path that could not be made.
            String message = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), imagesDirectory);
            throw new Exception(message);
        }
        try
        {
            //Create the directory for this submission
            m_FileService.MakeDirectory(imagesDirectory, submissionId);
        }
        catch (Exception ex)
        {
            // The second failure names the per-submission folder instead of the images folder.
            String message = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), submissionImageDirectory);
            throw new Exception(message);
        }
    }

    /**
     * Clears log.
     *
     * @throws Exception
     */
    public void clearLog() throws Exception
    {
        // Drains pending log lines in batches of up to 1024 until a call returns none; the lines
        // go only to the debug log, so this discards output rather than keeping it.
        CarriageControlSeqHolder ccHolder = new CarriageControlSeqHolder();
        LineTypeSeqHolder typesHolder = new LineTypeSeqHolder();
        StringSeqHolder linesHolder = new StringSeqHolder();
        // writes anything remaining in log into typesHolder etc.
        m_LanguageService.FlushLogLines(1024, ccHolder, typesHolder,
                        linesHolder);
        if (_logger.isDebugEnabled())
        {
            for (String rec : linesHolder.value)
            {
                _logger.debug(rec);
            }
        }
        // An empty batch stops the loop; the holders are reused, so each pass sees only the latest
        // batch.
        while (linesHolder.value.length > 0)
        {
            m_LanguageService.FlushLogLines(1024, ccHolder, typesHolder,
                            linesHolder);
            if (_logger.isDebugEnabled())
            {
                for (String rec : linesHolder.value)
                {
                    _logger.debug(rec);
                }
            }
        }
    }

    /**
     * Kills workspace session. Usually called when the workspace is no longer
     * needed.
     */
    @Override
    public void kill()
    {
        try
        {
            _logger.debug("Killing workspace: " + getID());
            _logger.debug(String
                            .format("workspace (x):\tServer [%s] ID [%s]",
                                            m_Name, m_ID));
            // Expired is set before the remote Kill, so the status changes even when there is no
            // session control or Kill throws.
            m_Status = IPoolable.Status.Expired;
            if (m_SessionControl != null)
            {
                _killRequested = true;
                // Only GenericError is caught here; any runtime exception from Kill propagates to
                // the caller.
                m_SessionControl.Kill(1);
                _logger.debug("Killing workspace successful.");
            }
        }
        catch (GenericError e)
        {
            _logger.error("Exception occured in kill()", e);
        }
    }

    /**
     * Name of the workspace.
     *
     * @return the name
     */
    @Override
    public String getName()
    {
        return m_Name;
    }

    /**
     * Path of autoexec.sas
     *
     * @return the autoexecPath
     */
    @Override
    public String getAutoexecPath()
    {
        // Derived on each call from the resolved home path; it is the same file that
        // submitSetupCode() includes.
        return FileUtil.combinePaths(m_HomePath, "autoexec.sas");
    }

    public String getUserDirectory()
    {
        return m_HomePath;
    }

    @Override
    public String getWebWorkPath()
    {
        return m_UserWorkPath;
    }

    /**
     * Location where Studio data is stored
     */
    public String getStudioDataParentDirectory()
    {
    	return m_StudioDataParentDirectory;
    }

    /**
     * Custom name displayed on the studio server picker
     */
    public String getStudioServerDisplayName()
    {
    	return m_StudioServerDisplayName;
    }

    /**
     * name of the SAS Studio data directory
     */
    public String getStudioDataName()
    {
    	return m_StudioDataName;
    }

    /**
     * Workspace ID
     *
     * @return the iD
     */
    @Override
    public String getID()
    {
        return m_ID;
    }

    /**
     * Sets workspace ID.
     *
     * @param id
     */
    @Override
    public void setID(String id)
    {
        m_ID = id;
    }

    /**
     * Status of the workspace.
     *
     * @return status
     */
    @Override
    public IPoolable.Status getStatus()
    {
        return m_Status;
    }

    /**
     * Sets status of the workspace.
     *
     * @param status
     */
    @Override
    public void setStatus(IPoolable.Status status)
    {
        m_Status = status;
    }

    /**
     * Priority level of the workspace.
     *
     * @return priority
     */
    @Override
    public IPoolable.Priority getPriority()
    {
        return m_Priority;
    }

    /**
     * Returns the SAS version: 9.40 Not registry version: 9300000
     *
     * @return SASVersion
     */
    @Override
    public double getSASVersion()
    {
        return m_SASVersion;
    }

    /**
     * Returns the SAS long version: 9.04.01M2P191111
     *
     * @return SASVersionLong
     */
    @Override
    public String getSASVersionLong()
    {
        return m_SASVersionLong;
    }

    /**
     * Returns the name of the host OS.
     *
     * @return name and version of operating system
     */
    @Override
    public String getHostOS()
    {
        return m_HostOS;
    }

    /**
     * Gets the port.
     *
     * @return the port
     */
    @Override
    public String getPort()
    {
        return m_Port;
    }

    // ..................
    // Public Operations

    /**
     * Closes the workspace. Closes the event listener and, if the remote
     * workspace session is still open, calls its Close() method.
     */
    @Override
    public void close()
    {
        _logger.debug(String.format("workspace (-):\tServer [%s] ID [%s]",
                        m_Name, m_ID));
        try
        {
            if (null != _workspaceEventListener)
            {
                // Listener teardown runs before the remote Close; both fields are set to null
                // afterwards, so a second close() skips each step.
                _workspaceEventListener.setLogProcessor(null);
               _workspaceEventListener.close();
                _workspaceEventListener = null;
            }
            if (m_WS != null)
            {
                // The close flag is set before Close runs, so it reads true even if Close then
                // throws.
                _closeRequested = true;
                m_WS.Close();
                m_WS = null;
            }
        }
        catch (Exception e)
        {
            _logger.error("Exception closing workspace", e);
        }
    }

    // ............
    // Private Ops
    private void init() throws Exception
    {
        // GetInfo fills a software sequence: elements 0 and 1 give the short and long SAS
        // versions, and elements 2 to 4 are joined with spaces into m_HostOS.
        IHostSystem hs = m_WS.Utilities().HostSystem();
        StringSeqHolder software = new StringSeqHolder();
        VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
        hs.GetInfo(software, hardware);
        m_HostOS = software.value[2] + " " + software.value[3] + " "
                        + software.value[4];
        // A version element that is not numeric makes parseDouble throw, and that exception leaves
        // the constructor.
        m_SASVersion = Double.parseDouble(software.value[0]);
        m_SASVersionLong = software.value[1].trim();
        // The SAS job id is read through the data service and stored on the REST session.
        _remoteSession.getRestSession().setSasSysJobId(SASUtils.getSysJobIdFromWorkspace(m_WS.DataService()));
    }

    private void setHomeFolder()
    {
        //obtain a sas-style home directory path
        String sasStyleFolder;
        boolean isWindows = false;
        // The Studio mode from the Spring bean picks the folder name: hpcas gives .sasstudiocas or
        // SASStudioCAS, and anything else gives .sasstudio or SASStudio, with the dotted forms
        // used off Windows.
        ApplicationContext ctxt = SessionController.getApplicationContext();
        SasWorkspaceService sasWorkspaceService = (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");
        // Windows is detected by WIN or DNT anywhere in the host OS text; the home folder is then
        // requested as !USERPROFILE instead of ~.
        if ((m_HostOS.indexOf("WIN") == -1) && m_HostOS.indexOf("DNT") == -1)
        {
            sasStyleFolder = "~";
            if ("hpcas".equals(sasWorkspaceService.getStudioMode()))
            {
                m_StudioDataName = ".sasstudiocas";
            }
            else
            {
                m_StudioDataName = ".sasstudio";
            }
        }
        else
        {
            sasStyleFolder = "!USERPROFILE";
            if ("hpcas".equals(sasWorkspaceService.getStudioMode()))
            {
                m_StudioDataName = "SASStudioCAS";
            }
            else
            {
                m_StudioDataName = "SASStudio";
            }
            isWindows = true;
        }
        try
        {
            //assign it and extract the local folder path
            StringHolder assignName = new StringHolder();
            // A temporary DISK fileref on the folder exposes its physical name; it is deassigned
            // right away, using the name the fileref reports.
            IFileref fileRef = m_FileService.AssignFileref("        ",
                            "DISK", sasStyleFolder, "", assignName);
            IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
            m_HomePath = fileInfo.PhysicalName().replace('\\', '/');
            //de-allocate the fileref
            m_FileService.DeassignFileref(fileRef.FilerefName());
        }
        catch (Exception ex)
        {
            _logger.error("Fileref to determine home folder failed", ex);
            // On failure the home path falls back to . on Windows and ~ elsewhere, so later path
            // building always has a value.
            if (isWindows)
            {
                m_HomePath = "."; //cannot leave blank now!
            }
            else
            {
                m_HomePath = "~";
            }
        }
        //check for user's custom location of .sasstudio folder
        String customDataParentDirectory = retrieveValidatedCustomParentDataDirectory(sasWorkspaceService);
        // Without a usable custom directory, Unix uses the home path and Windows uses the APPDATA
        // folder plus SAS, falling back to home if that lookup fails.
        if (StringUtil.isNullOrEmpty(customDataParentDirectory))
        {
            //if the data parent directory is still not available
            if (!isWindows)
            {
                m_StudioDataParentDirectory = m_HomePath;
            }
            else
            {
                try
                {
                    //assign it and extract the local folder path
                    StringHolder assignName = new StringHolder();
                    IFileref fileRef = m_FileService.AssignFileref("        ",
                                    "DISK", "!APPDATA", "", assignName);
                    IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper
                                    .narrow(fileRef);
                    String appDataPath = fileInfo.PhysicalName().replace('\\', '/');
                    //de-allocate the fileref
                    m_FileService.DeassignFileref(fileRef.FilerefName());
                    //create the SAS directory (if it is missing)
                    m_StudioDataParentDirectory = String.format("%s/%s", appDataPath, "SAS");
                    // The field is assigned before MakeDirectory runs; if MakeDirectory throws,
                    // the catch below replaces the field with the home path.
                    m_FileService.MakeDirectory(appDataPath, "SAS");
                }
                catch (Exception ex)
                {
                    _logger.error("Fileref to determine app data folder failed.", ex);
                    m_StudioDataParentDirectory = m_HomePath;
                }
            }
        }
        else
        {
            m_StudioDataParentDirectory = customDataParentDirectory;
        }
        if(null != sasWorkspaceService)
        {
        	// The display name for the server picker is copied from the service bean.
        	m_StudioServerDisplayName = sasWorkspaceService.getStudioServerDisplayName();
        }
        //generate user work path
        if(Util.getCurrentSession() != null)
        {
        	// The per-session folder name is the current session id; with no current session, the
        	// field keeps its earlier value.
        	m_UserWorkFolder = Util.getCurrentSession().SessionID;
        }
        // Example: a Unix home of /home/u, no custom directory, normal mode and session id S give
        // /home/u/.sasstudio/webwork/S.
        m_UserWorkPath = String.format("%s/%s/%s/%s",
                m_StudioDataParentDirectory, m_StudioDataName, c_UserWorkRoot, m_UserWorkFolder);
    }

    private String retrieveValidatedCustomParentDataDirectory(SasWorkspaceService sasWorkspaceService)
    {
        String customDirectory = null;
        if (null != sasWorkspaceService)
        {
            // A configured parent may contain <userid>, which is replaced by the SAS user id; for
            // example /data/<userid> with user u1 becomes /data/u1. It is returned only if
            // createDirectoryFromRoot() succeeds; otherwise null sends the caller to the default
            // locations.
            String cantidate = sasWorkspaceService.getStudioDataParentDirectory();
            if (false == StringUtil.isNullOrEmpty(cantidate))
            {
                //validate cantidate path
                try
                {
                    String sysUserId = SASUtils.getSysUserIdFromWorkspace(m_DataService);
                    cantidate = cantidate.replace("<userid>", sysUserId);
                    this.createDirectoryFromRoot(cantidate);
                    customDirectory = cantidate;
                }
                catch (Exception ex)
                {
                    _logger.error("Unable to create custom directory", ex);
                }
            }
        }
        return customDirectory;
    }

    /**
     * Submits autoexec.sas, initiates Studio macros and setup code, and clears
     * log
     */
    private void submitSetupCode()
    {
        InputStream inputStream = null;
        try
        {
            ApplicationContext ctxt = SessionController.getApplicationContext();
            SasWorkspaceService sasWorkspaceService = (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");
            StringBuilder sb = new StringBuilder();
            // A string that closes quotes, comments and steps is submitted after the autoexec, so
            // anything the autoexec leaves open is ended before later setup code runs.
            sb.append(" ;*\';*\";*/;RUN;QUIT;\n");
            sb.append("QUIT;RUN;\n");
            String autoexecPath = FileUtil.combinePaths(m_HomePath, "autoexec.sas");
            // Single quotes are doubled because the path sits inside a quoted %include; for
            // example, it's becomes it''s.
            autoexecPath = autoexecPath.replaceAll("'", "''");
            String initSASCode = "";
            inputStream = this.getClass().getClassLoader().getResourceAsStream(c_SASInitPath);
            if (inputStream != null)
            {
                initSASCode = FileUtil.readAllText(inputStream);
            }
            //set cas one time globals (if cas mode)
            if(sasWorkspaceService.getStudioMode().equalsIgnoreCase("hpcas"))
            {
               // In hpcas mode, the CAS options from the preferences file are submitted before the
               // autoexec.
               this.submitCASPreferences();
            }
            //submit the autoexec
            m_LanguageService.Submit(String.format("%%include '%s';\n", autoexecPath));
            m_LanguageService.Submit(sb.toString());
            // A Reset after each stage clears language service state between the autoexec, the
            // init resource and the Studio macros.
            m_LanguageService.Reset();
            m_LanguageService.Submit(initSASCode);
            m_LanguageService.Reset();
            SASUtils.submitMacros(m_LanguageService);
            m_LanguageService.Reset();
            if (!"hpcas".equals(this.getStudioDataName()))
            {
               //create preferences directory
               this.createPreferencesDirectories();
            }
            // The Studio folder, webwork, the session folder and state are created in that order,
            // each inside the one before, under the Studio data parent.
            String slashStudioData = "/" + m_StudioDataName;
            String slashStudioDataSlash = slashStudioData + "/";
            //create sasstudio directory
            m_FileService.MakeDirectory(m_StudioDataParentDirectory, slashStudioData);
            //create webwork directory
            m_FileService.MakeDirectory(m_StudioDataParentDirectory + slashStudioDataSlash, c_UserWorkRoot);
            //create session directoy
            m_FileService.MakeDirectory(m_StudioDataParentDirectory + slashStudioDataSlash + c_UserWorkRoot, m_UserWorkFolder);
            //create state directory
            m_FileService.MakeDirectory(m_StudioDataParentDirectory + slashStudioDataSlash, "state");
             //set libname to user work directory
            m_UserWorkPath = m_UserWorkPath.replaceAll("'", "''");
            // The webwork libref points at the per-session folder; the Reset and clearLog() that
            // follow restart line numbering and discard the setup output.
            String libSASCode = String.format("libname %s '%s';\r\n", c_UserWorkRoot, m_UserWorkPath);
            m_LanguageService.Submit(libSASCode);
            m_LanguageService.Reset(); // this is needed to reset the sas logline numbers
            //should we clear the log? recreate above for accurate line numbers
            clearLog();
            //set VALIDVARNAME and VALIDMEMNAME from user preferences or defaults
            submitDefaultsFromPreferences();
            //when a time zone value is available use it to set the time zone (SAS 9.4 and later)
            RestSession restSession = _remoteSession.getRestSession();
            // The time zone option is sent only for version 9.4 or later and only when the REST
            // session has a value; its quotes are doubled for the quoted literal.
            if (this.getSASVersion() >= 9.4 && false == StringUtil.isNullOrEmpty(restSession.getTimeZone()))
            {
                String timezone = restSession.getTimeZone();
                timezone = timezone.replace("'", "''");
                m_LanguageService.Submit("options timezone='" + timezone + "';\n");
                clearLog();
            }
            //submit code to retrieve the full sys user name and save in macro var
            try
            {
                // The data step sets SYSUSERNAME to SYSUSERID and, when TSLVL for UWUUSERN returns
                // a non-blank code, queues a second step that overwrites it with USERNAME();
                // errors are caught so that later setup still runs.
                String eol = System.getProperty("line.separator");
                sb = new StringBuilder();
                sb.append("DATA _NULL_;");sb.append(eol);
                sb.append("ID=SYMGET(\"SYSUSERID\");");sb.append(eol);
                sb.append("CALL SYMPUT(\"SYSUSERNAME\",ID);");sb.append(eol);
                sb.append("RC=TSLVL('UWUUSERN','N');");sb.append(eol);
                sb.append("_ERROR_=0;");sb.append(eol);
                sb.append("IF (RC^=' ') THEN DO;");sb.append(eol);
                sb.append("CALL EXECUTE(\"DATA _NULL_;NAME=USERNAME();CALL SYMPUT('SYSUSERNAME',NAME);RUN;\");");sb.append(eol);
                sb.append("END;");sb.append(eol);
                sb.append("RUN;");sb.append(eol);
                m_LanguageService.Submit(sb.toString());
                clearLog();
            }
            catch (Exception ex)
            {
                _logger.error("Error submitting workspace setup code.", ex);
            }
            //submit code to retrieve the IomLogAutoFlush option and setup sas macro variable
            try
            {
                // SYSSTREAMINGLOG starts as false and becomes true only when GETOPTION for
                // IOMLOGAUTOFLUSH returns a non-blank value.
                String eol = System.getProperty("line.separator");
                sb = new StringBuilder();
                sb.append("DATA _NULL_;");sb.append(eol);
                sb.append("CALL SYMPUT(\"SYSSTREAMINGLOG\",\"false\");");sb.append(eol);
                sb.append("RC=GETOPTION(\"IOMLOGAUTOFLUSH\");");sb.append(eol);
                sb.append("_ERROR_=0;");sb.append(eol);
                sb.append("IF (RC^=' ') THEN DO;");sb.append(eol);
                sb.append("CALL SYMPUT(\"SYSSTREAMINGLOG\",\"true\");");sb.append(eol);
                sb.append("END;");sb.append(eol);
                sb.append("RUN;");sb.append(eol);
                m_LanguageService.Submit(sb.toString());
                clearLog();
            }
            catch (Exception ex)
            {
                _logger.error("Error submitting workspace setup code.", ex);
            }
            //submit code to setup sas cas connection if necessary
            boolean canSubmitCasStart = false;
            // Each listed priority sets the flag and falls through to the default break; any other
            // priority leaves it false and skips the CAS start macro.
            switch (this.m_Priority)
            {
               case Reserved:
               case ReservedBlocking:
               case ReservedNoExecution:
               case Interactive:
               case Normal:
               case Batch:
                  canSubmitCasStart = true;
             default:
             break;
            }
            if (canSubmitCasStart)
            {
                _logger.debug("Calling %studio_cas_start.");
                m_LanguageService.Submit("%studio_cas_start;");
                clearLog();
                // After %studio_cas_start, the CAS init value is read through the data service and
                // stored on the REST session.
                this._remoteSession.getRestSession().setSasSysCasInit(SASUtils.getSysCasInitFromWorkspace(m_DataService));
                _logger.debug("Call to %studio_cas_start complete.");
            }
            //look for ftp filerefs defined by the autoexec
            restSession.initFtpFilerefsFromAutoexec(this);
        }
        catch (Exception ex)
        {
            // Any failure above stops the remaining setup steps but is only logged, so
            // construction still completes.
            _logger.error("Error submitting workspace setup code.", ex);
        }
        finally
        {
            // The init resource stream is closed here whether or not setup succeeded.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException ex)
                {
                    _logger.error("Error closing input stream.", ex);
                }
            }
        }
    }

    /**
     * Submits VALIDVARNAME and VALIDMEMNAME from retrieveValidVarMemNameSettings() as two OPTION
     * statements, then resets line numbers and drains the log.
     */
    private void submitDefaultsFromPreferences() throws Exception
    {
        //get the values from the preference file
        Map<String, String> values = retrieveValidVarMemNameSettings();
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append("OPTION VALIDVARNAME=");codeBuilder.append(values.get("vvn"));codeBuilder.append(";\n");
        codeBuilder.append("OPTION VALIDMEMNAME=");codeBuilder.append(values.get("vmn"));codeBuilder.append(";\n");
        m_LanguageService.Submit(codeBuilder.toString());
        m_LanguageService.Reset(); // this is needed to reset the sas logline numbers
        //should we clear the log? recreate above for accurate line numbers
        clearLog();
    }

    /**
     * Submits whatever retrieveCASSettings() builds, which is an empty string when the file is
     * missing or unreadable, then resets and drains the log.
     */
    private void submitCASPreferences() throws Exception
    {
        //get the values from the preference file
        String casOptions = retrieveCASSettings();
        m_LanguageService.Submit(casOptions);
        m_LanguageService.Reset(); // this is needed to reset the sas logline numbers
        //should we clear the log? recreate above for accurate line numbers
        clearLog();
    }

    @SuppressWarnings("unchecked")
    private String retrieveCASSettings()
    {
        String casStatements = "";
        // Reads SWE.optionPreferencesCAS.key under the Studio data folder in 4096-byte chunks
        // until a read returns nothing, then parses the bytes as UTF-8 JSON into a Map.
        String preferencesPath = getStudioDataParentDirectory() + "/" + getStudioDataName() + "/preferences/SWE.optionPreferencesCAS.key";
        StringHolder assignedName = new StringHolder();
        try
        {
            IFileref fileref = m_FileService.AssignFileref("", "DISK", preferencesPath, "", assignedName);
            try
            {
                IBinaryStream binaryStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
                try
                {
                    OctetSeqHolder data = new OctetSeqHolder();
                    binaryStream.Read(4096, data);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while (data.value != null && data.value.length > 0)
                    {
                        bos.write(data.value);
                        binaryStream.Read(4096, data);
                    }
                    String rawJson = bos.toString("UTF-8");
                    //convert to a json object and read the user specified values
                    ObjectMapper mapper = new ObjectMapper();
                    //get a hash map with common JSON object properties
                    Map nameValueMap = mapper.readValue(rawJson, Map.class);
                    String host = (String)nameValueMap.get("host");
                    // port is converted with toString(), so a JSON number and a JSON string both
                    // work; a missing port throws here, and the catch below returns an empty
                    // string.
                    String port = (nameValueMap.get("port")).toString();
                    String user = (String)nameValueMap.get("user");
                    // The password is optional and defaults to empty when the key is absent.
                    SecureString password = SecureString.createFromString("");
                    if (nameValueMap.get("password") != null)
                    {
                       password = SecureString.createFromString((String)nameValueMap.get("password"));
                    }
                    StringBuilder codeBuilder = new StringBuilder();
                    codeBuilder.append("OPTIONS CASHOST=\"");codeBuilder.append(host);codeBuilder.append("\" CASPORT=");codeBuilder.append(port);codeBuilder.append(" CASUSER=\"");codeBuilder.append(user);codeBuilder.append("\" CASPW=\"");codeBuilder.append(password.unsealAsString());codeBuilder.append("\"");codeBuilder.append(";\n");
                    // The same user, host and port also go into the casuser, cashost and casport
                    // macro variables.
                    codeBuilder.append("%let casuser=");codeBuilder.append(user);codeBuilder.append(";\n");
                    codeBuilder.append("%let cashost=");codeBuilder.append(host);codeBuilder.append(";\n");
                    codeBuilder.append("%let casport=");codeBuilder.append(port);codeBuilder.append(";\n");
                    casStatements = codeBuilder.toString();
                }
                finally
                {
                    // Stream close and fileref deassign sit in nested finally blocks, so each runs
                    // even if reading or parsing fails.
                    binaryStream.Close();
                }
            }
            finally
            {
                m_FileService.DeassignFileref(assignedName.value);
            }
        }
        catch (Exception ex)
        {
            //exception can occur if the file has not yet been created
            _logger.debug("Error getting default valid var name value", ex);
        }

        return casStatements;
    }

    @SuppressWarnings("unchecked")
    private Map<String,String> retrieveValidVarMemNameSettings()
    {
        // Starts from ANY and EXTEND, replaced by the service bean defaults, then by preference
        // values only when they match an allowed keyword.
        String vvn = "ANY";
        String vmn = "EXTEND";
        //get the default value from spring
        ApplicationContext ctxt = SessionController.getApplicationContext();
        SasWorkspaceService sasWorkspaceService = (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");
        if(null != sasWorkspaceService)
        {
           vvn = sasWorkspaceService.getDefaultVVN();
           vmn = sasWorkspaceService.getDefaultVMN();
        }
        String preferencesPath = getStudioDataParentDirectory() + "/" + getStudioDataName() + "/preferences/SWE.optionPreferencesTables.key";
        StringHolder assignedName = new StringHolder();
        try
        {
            IFileref fileref = m_FileService.AssignFileref("", "DISK", preferencesPath, "", assignedName);
            try
            {
                IBinaryStream binaryStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
                try
                {
                    OctetSeqHolder data = new OctetSeqHolder();
                    binaryStream.Read(4096, data);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while (data.value != null && data.value.length > 0)
                    {
                        bos.write(data.value);
                        binaryStream.Read(4096, data);
                    }
                    String rawJson = bos.toString("UTF-8");
                    //convert to a json object and over-ride defaults with user specified values
                    ObjectMapper mapper = new ObjectMapper();
                    //get a hash map with common JSON object properties
                    Map nameValueMap = mapper.readValue(rawJson, Map.class);
                    String vvnKey = "validVarNameValue";
                    if (nameValueMap.containsKey(vvnKey))
                    {
                        String vvnFromPreferences = (String)nameValueMap.get(vvnKey);
                        // Matching ignores case and stores the canonical spelling, so v7 becomes
                        // V7, while an unknown value such as V8 leaves the default in place.
                        if("ANY".equalsIgnoreCase(vvnFromPreferences))
                        {
                            vvn = "ANY";
                        }
                        else if("V7".equalsIgnoreCase(vvnFromPreferences))
                        {
                            vvn = "V7";
                        }
                        else if("UPCASE".equalsIgnoreCase(vvnFromPreferences))
                        {
                            vvn = "UPCASE";
                        }
                    }
                    String vmnKey = "validMemNameValue";
                    if (nameValueMap.containsKey(vmnKey))
                    {
                        String vmnFromPreferences = (String)nameValueMap.get(vmnKey);
                        // Only COMPAT and EXTEND are accepted for member names; any other value
                        // keeps the default.
                        if("COMPAT".equalsIgnoreCase(vmnFromPreferences))
                        {
                            vmn = "COMPAT";
                        }
                        else if("EXTEND".equalsIgnoreCase(vmnFromPreferences))
                        {
                            vmn = "EXTEND";
                        }
                    }
                }
                finally
                {
                    binaryStream.Close();
                }
            }
            finally
            {
                m_FileService.DeassignFileref(assignedName.value);
            }
        }
        catch (Exception ex)
        {
            //exception can occur if the file has not yet been created
            _logger.debug("Error getting default valid var name value", ex);
        }
        // Both keys are always returned; a missing or unreadable file just leaves the defaults.
        Map<String,String> map = new HashMap<String,String>();
        map.put("vvn", vvn);
        map.put("vmn", vmn);

        return map;
    }

    // Submits the migrate macros that create the Studio preferences directories, if needed.
    private void createPreferencesDirectories()
    {
        try
        {
            // Reads the migrate macro source from the classpath; if the resource is absent, an
            // empty string is used.
            InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("com/ralnoro/ep/sascoder/rest/representations/migrate.sas");
            String macros = "";
            if (inputStream != null)
            {
                macros = FileUtilities.getStreamString(inputStream, "UTF-8");
            }
            m_LanguageService.Reset();
            //create preference directory in user path
            StringBuilder migrate = new StringBuilder();
            String userdir = getUserDirectory();
            // The macro variables pass the user, Studio parent and folder names to the macros;
            // %bquote masks special characters in the two paths.
            migrate.append("%let userdir=%bquote("+ userdir + ");\n");
            migrate.append("%let studioparentdir=%bquote(" + getStudioDataParentDirectory() + ");\n");
            migrate.append("%let studiodirname=" + getStudioDataName() + ";\n");
            m_LanguageService.Submit(migrate.toString());
            // The macros run only when the user directory has no single quote; the macro variables
            // are set either way.
            if (userdir.indexOf("'") == -1)
            {
                 m_LanguageService.Submit(macros);
            }
            // Output is drained with flushLog() and line numbers are reset, so these setup lines
            // do not count toward a user's job.
            flushLog();
            m_LanguageService.ResetLogLineNumbers();// this is needed to reset the sas logline numbers
        }
        catch (Exception ex)
        {
           _logger.error("Error creating preferences directories.", ex);
        }
    }

    private void flushLog() throws GenericError
    {
        // Reads up to 8192 characters per call and logs each chunk at debug level until a call
        // returns null or empty.
        int numChars = 8192;
        String log = m_LanguageService.FlushLog(numChars);
        while (!StringUtil.isNullOrEmpty(log))
        {
            _logger.debug(log);
            log = m_LanguageService.FlushLog(numChars);
        }
    }

    /**
     * Deletes all files in the user's webwork folder and then the folder itself.
     */
    @Override
    public void deleteWebWork()
    {
    	// ListFiles in path mode with an empty field mask fills parallel sequences; only the names
    	// are used here.
    	ListFilesMode mode = ListFilesMode.ListFilesModePath;
    	boolean[] fieldMask = new boolean[0];
    	StringHolder listedPath = new StringHolder();
    	StringSeqHolder names = new StringSeqHolder();
    	StringSeqHolder typeNames = new StringSeqHolder();
    	TypeCategorySeqHolder typeCats = new TypeCategorySeqHolder();
    	LongSeqHolder sizes = new LongSeqHolder();
    	DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
        StringSeqHolder engines = new StringSeqHolder();
    	// The date in the debug message is the time captured here, the same for every file listed.
    	Calendar local = Calendar.getInstance();

        try
        {
            if(m_FileService.DoesFileExist(m_UserWorkPath))
            {
                _logger.debug("User work path does exist.");
        		m_FileService.ListFiles(m_UserWorkPath, mode, fieldMask, listedPath, names, typeNames, typeCats, sizes, modtimes, engines);

                // Each listed name is joined to the folder path and deleted; the folder itself is
                // deleted last, after its entries.
                for (int i = 0; i<names.value.length; i++)
                {
                    if(_logger.isDebugEnabled())
                    {
    		        String message = String.format("webwork (-):\tName [%s] Date [%s]", names.value[i], DateFormat.getDateTimeInstance().format(local.getTime()));
    		        _logger.debug(message);
                    }

                    String path = FileUtil.combinePaths(m_UserWorkPath, names.value[i]);
                    m_FileService.DeleteFile(path);
                }

                //remove the session folder once its files are deleted
                m_FileService.DeleteFile(m_UserWorkPath);
            }
            else
            {
                _logger.debug("User work path does not exist.");
            }
        }
        catch (Exception ex)
        {
            // An error on any entry stops the loop and the folder deletion, and is only logged.
            _logger.error("Unable to cleanup webwork.", ex);
        }
    }

    /**
     * Pairs a processor on the listener with per-step log flushing; unadviseLogProcessorEvents()
     * undoes both.
     */
    public void adviseLogProcessorEvents(LogProcessor logProcessor)
    {
        this._workspaceEventListener.setLogProcessor(logProcessor);
        this.m_LanguageService.FlushLogPerStep(true);
    }

    public void unadviseLogProcessorEvents()
    {
        this._workspaceEventListener.setLogProcessor(null);
        this.m_LanguageService.FlushLogPerStep(false);
    }

    public void resetEventListener()
    {
        this._workspaceEventListener.reset();
    }

    public void waitForSubmission() throws InterruptedException
    {
        // Waits with no timeout and no probing, unlike the loop used by submit().
        this._workspaceEventListener.waitForResults();
    }

    //create the .batch_images directories used for rendering html
    @Override
    public String createBatchImagesDirectory(RestSession session, BatchSession bs) throws Exception
    {
        //set the images directory to be used for batch
        String imagesParentDirectory = SASUtils.generateImagesParentPath(session);
        // Mirrors createImagesDirectory() with .batch_images and the batch UUID; the image path is
        // stored on the batch job before the folder is made, so batchCleanup() has a path to
        // check.
        String imagesDirectory = SASUtils.generateBatchImagesPath(session);
        try
        {
            //Create the .batch_images directory
            m_FileService.MakeDirectory(imagesParentDirectory, ".batch_images");
        }
        catch (Exception ex)
        {
            String message = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), imagesDirectory);
            throw new Exception(message);
        }
        //Create the directory for this submission
        String bs_id = bs.getBatchSubmissionUUID();
        String submissionImageDirectory = SASUtils.generateBatchSubmitImagesPath(session, bs_id);
        bs.getBatchJob().setImageDirectory(submissionImageDirectory);
        try
        {
            m_FileService.MakeDirectory(imagesDirectory, bs_id);
        }
        catch (Exception ex)
        {
            String message = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), submissionImageDirectory);
            throw new Exception(message);
        }
        _logger.debug("Creating batch images directory " + submissionImageDirectory);
        // Returns the per-batch image path that was recorded on the job.
        return submissionImageDirectory;
    }

    //submit batch code and wait for results
    @Override
    public synchronized void batchSubmit(BatchSession batchSubmission, MessageService messageService) throws Exception
    {
        // The method is synchronized, so two batch submits on this object cannot interleave; the
        // interactive submit() is not synchronized.
        _logger.debug("Submitting code on workspace: " + getID());
        if (_logger.isInfoEnabled())
        {
            String jobid = batchSubmission.getBatchSubmissionUUID();
            String jobdesc = batchSubmission.getFileURI();
            String message = String.format("Submit start for jobid='%s' jobdesc='%s' ws='%s' thread='%s'", jobid, jobdesc,
                            m_ID, Thread.currentThread().getId());
            _logger.info(message);
        }
        try
        {
            // Same reset sequence as submit(), but with no log processor, image folder or result
            // files.
            resetEventListener();
            m_LanguageService.Reset();
            m_LanguageService.ResetLogLineNumbers();
            m_LanguageService.Async(true);
            messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Submitting code:" + batchSubmission.getFileURI(), "Debug"), false);
            _logger.info("Submitting code:" + batchSubmission.getFileURI());
            m_LanguageService.Submit(batchSubmission.getWrappedCode());
            // A null session means the wait loop probes the workspace but never tickles a session.
            waitForSubmitCompleteAndTestPeriodically(null);
            messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Submission has completed: " + batchSubmission.getFileURI(), "Debug"), false);
            _logger.info("Submission has completed: " + batchSubmission.getFileURI());
        }
        catch (Exception ex)
        {
            // Failures are logged and not rethrown, so callers see a normal return.
            _logger.error("Unable to complete batch submission.", ex);
        }
        if (_logger.isDebugEnabled())
        {
            String jobid = batchSubmission.getBatchSubmissionUUID();
            // The closing debug line uses the label, while the opening info line used the file
            // URI.
            String jobdesc = batchSubmission.getLabel();
            String message = String.format("Submit complete for jobid='%s' jobdesc='%s' ws='%s' thread='%s'", jobid, jobdesc,
                            m_ID, Thread.currentThread().getId());
            _logger.debug(message);
        }
    }

    //remove the batch images directory
    @Override
    public void batchCleanup(BatchSession bs, MessageService messageService) throws Exception
    {
        // Removes the image directory recorded by createBatchImagesDirectory(); if it no longer
        // exists, nothing is sent or deleted.
        String batchSubmissionImagesDirectory = bs.getBatchJob().getImageDirectory();
        if (m_FileService.DoesFileExist(batchSubmissionImagesDirectory))
        {
            messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing images directory: " + batchSubmissionImagesDirectory, "Debug"), false);
            _logger.debug("Removing images directory: " + batchSubmissionImagesDirectory);
            m_FileService.DeleteFile(batchSubmissionImagesDirectory);
            messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Successfully removed images directory: " + batchSubmissionImagesDirectory, "Debug"), false);
        }
   }
}
