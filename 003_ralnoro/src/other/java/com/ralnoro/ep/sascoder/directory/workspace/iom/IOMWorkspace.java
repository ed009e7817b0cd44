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
import java.util.Map;

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;

/**
 * IOMWorkspace is the JavaEE client for the SAS Workspace Java COM server.
 */
public class IOMWorkspace implements ISASWorkspace
{
	private String m_Name;
	private String m_Port;
	private String m_ID;
	private String m_HostOS;
	private String m_HomePath;
	private String m_UserWorkPath;
	private String m_StudioDataParentDirectory; //This may get set to a custom value in xml config, or to a default
	private String m_StudioDataName;
	private String m_UserWorkFolder;
	private String m_SASVersionRaw;
	private Double m_SASVersion;
	private boolean _isViya;
	private String m_SASVersionLong;
	private IPoolable.Status m_Status;
	private IPoolable.Priority m_Priority;
	private IWorkspace m_WS;
	private ISessionControl m_SessionControl;
	private IDataService m_DataService;
	private IFileService_1_4 m_FileService;
	private IUtilities m_Utilities;
	private IOptionService m_OptionService;
	private ILanguageService_1_1 m_LanguageService;
	private IHostSystem m_HostSystem;
	private IODS m_ODS;
	private boolean _cancelRequested;
	private boolean _killRequested;
	private boolean _closeRequested;
	private boolean _idleSinceLastTimeout;
	private IOMWorkspaceEventListener _workspaceEventListener;
	private RemoteSession _remoteSession;
	private LogProcessor m_Log;

	private final static Logger _logger = Logger.getLogger(IOMWorkspace.class.getName());
	static private String c_UserWorkRoot = "webwork";
	static private String c_SASInitPath = "com/ralnoro/ep/sascoder/directory/workspace/WSInit.sas";

	/**
	 * Create an IOMWorkspace.
	 * @param iWS The IWorkspace object.
	 * @param name Server Name.
	 * @param port Port Name.
	 * @param remoteSession Session context.
	 * @param priority WorkspaceServer priority
	 * @throws Exception Unable to initialize IOMWorkspace.
	 */
	public IOMWorkspace(IWorkspace iWS, String name, String port, RemoteSession remoteSession, IPoolable.Priority priority) throws Exception
	{
		m_WS = iWS;
		m_Name = name;
		m_Port = port;
		_remoteSession = remoteSession;
		m_ID = iWS.UniqueIdentifier();

		// The language service is narrowed to the 1_1 interface so that Reset,
		// ResetLogLineNumbers, FlushLogLines and the Async calls used below are available.
		m_LanguageService = ILanguageService_1_1Helper.narrow(iWS.LanguageService());
		m_SessionControl = ISessionControlHelper.narrow(m_WS);
		m_ODS = iWS.ODS();
		m_DataService = iWS.DataService();
		m_FileService = IFileService_1_4Helper.narrow(iWS.FileService());
		m_Utilities = iWS.Utilities();
		m_OptionService = m_Utilities.OptionService();
		m_HostSystem = m_Utilities.HostSystem();

		// The listener is created before init() and the setup submissions, so events raised by the
		// setup code already have a receiver.
		_workspaceEventListener = new IOMWorkspaceEventListener(this, _remoteSession);
		this.m_Priority = priority;
		// Order matters: init() fills m_HostOS and the SAS version, setHomeFolder() reads m_HostOS
		// to choose the folder names, and submitSetupCode() uses the paths both of them set.
		init();
		setHomeFolder();
		submitSetupCode();
	}

	/**
	 * @return Gets whether a close of this workspace has been requested.
	 */
	public boolean getCloseRequested() {
		return _closeRequested;
	}

	/**
	 * @return Gets whether a kill of this workspace has been requested.
	 */
	public boolean getKillRequested()
	{
		return _killRequested;
	}

	/**
	 * @return Gets a flag to cancel the submission.
	 */
	public boolean getCancelRequested()
	{
		return _cancelRequested;
	}

	/**
	 * Sets whether the submission has been flagged for cancellation.
	 * @param requested True if the submission has been flagged for cancellation, false otherwise.
	 */
	public void setCancelRequested(boolean requested) {
		this._cancelRequested = requested;
	}

	/**
	 * @return Gets whether the workspace had been idle since the last keep alive thread run.
	 */
	@Override
	public boolean getIdleSinceLastTimeout()
	{
		return _idleSinceLastTimeout;
	}

	/**
	 * Sets whether the workspace had been idle since the last keep alive thread run.
	 * @param idle True if idle, false if busy.
	 */
	@Override
	public void setIdleSinceLastTimeout(boolean idle)
	{
		_idleSinceLastTimeout = idle;
	}

	/**
	 * @return Gets the IWorkspace interface.
	 */
	public IWorkspace getIWorkspace()
	{
		return m_WS;
	}

	/**
	 * @return Gets the IFileService interface.
	 */
	public IFileService_1_4 getIFileService()
	{
		return m_FileService;
	}

	/**
	 * @return IODS interface.
	 */
	public IODS getIODS()
	{
		return m_ODS;
	}

	/**
	 * @return IDataService interface.
	 */
	public IDataService getIDataService()
	{
		return m_DataService;
	}

	/**
	 * @return ILanguageService interface.
	 */
	public ILanguageService_1_1 getILanguageService()
	{
		return m_LanguageService;
	}

	/**
	 * @return IUtilities interface.
	 */
	public IUtilities getIUtilities()
	{
		return m_Utilities;
	}

	/**
	 * @return IOptionsService interface.
	 */
	public IOptionService getIOptionsService()
	{
		return m_OptionService;
	}

	/**
	 * @return IHostSystem interface.
	 */
	public IHostSystem getIHostSystem()
	{
		return m_HostSystem;
	}

	/**
	 * Test the workspace by submitting a simple SAS command.
	 * @return True if the submission succeeded, false otherwise.
	 */
	public boolean test()
	{
		boolean success = false;
		// A crash already reported by the listener makes the test fail at once, without contacting
		// the server. A null language service or listener also counts as a failure.
		if ((null != m_LanguageService) && (null != _workspaceEventListener) && (false == _workspaceEventListener.getSasCrashDetected()))
		{
			try
			{
				// Async() is used here only as a cheap round trip. Any exception it throws is
				// taken to mean the SAS session is gone.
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
						// The abort notice is best effort. A failure to send it is logged and does
						// not change the false result.
						_remoteSession.MessageService.send(MessageType.ServerMessage, new LogMessage("SASAbort", "SAS session abort detected.", "Error"), false);
					}
					catch (Exception messageEx)
					{
						_logger.error("Exception occurred sending abort message to client.", messageEx);
					}
				}
			}
		}

		return success;
	}	
	
	/**
	 * Cancel the active submission on a workspace.
	 * @throws Exception Unable complete the cancellation process.
	 */
	public void cancelSubmit() throws Exception
	{
		_logger.debug("Cancelling submission on workspace: " + getID());
		if(m_LanguageService != null)
		{
			_logger.debug("Calling cancel on language service.");
			// The flag is set before Cancel() is called, so submit() sees it once the wait returns
			// and sends the submission down the cancelled path instead of collecting results.
			_cancelRequested = true;
			_workspaceEventListener.submissionHasBeenCanceled();

			m_LanguageService.Cancel();
			_logger.debug("Cancel request has completed.");
		}		
	}
	
	/**
	 * Submit a cancellation command that ensures the workspace can be re-used.
	 * @param session The RestSession object.
	 * @throws Exception Error submitting code.
	 */	
	public void submitCancelCleanupCode(RestSession session) throws Exception
	{
		_logger.debug("Submitting cancel code on workspace: " + getID());
		String cancelCode = SASUtils.getCancelCode(m_SASVersion);
		// Reset and a fresh listener come before the cleanup submit, so the wait below reacts to
		// this cleanup code and not to a completion left over from the cancelled job.
		m_LanguageService.Reset();	
		resetEventListener();		
		m_LanguageService.Submit(cancelCode);
		waitForSubmitCompleteAndTestPeriodically(session);      
		// The cleanup output is discarded, so the next submission starts with an empty log.
		clearLog();
		_logger.debug("Submitting cancel code complete.");
	}

	/**
	 * Submit code to a workspace. This will block until the call has completed or a failure occurs.
	 * @param submission Submission object.
	 * @param sasCode SAS code to submit.
	 * @param streamLog True if the log should be streamed. False if the log should be batched.
	 * @throws Exception Error submitting code.
	 */
	@Override
	public void submit(Submission submission, String sasCode, boolean streamLog) throws Exception
	{
		Date startTime = new Date();
		// The cancel flag is cleared first. A cancel left over from an earlier job would otherwise
		// mark this run as cancelled.
		_cancelRequested = false;
		RestSession session = submission.findSession();
		RemoteSession rs = session.getRemoteSession();
	
		_logger.debug("Submitting code on workspace: " + getID());
		if(_logger.isInfoEnabled())
		{
			String message = String.format("Submit start for jobid='%s' jobdesc='%s' ws='%s' thread='%s'", submission.getId(), submission.getLabel(), m_ID, Thread.currentThread().getId());
			_logger.info(message);
		}

		// The images directory has to exist before the wrapped code runs. Its permission error
		// stops the submit before anything is sent to the server.
		createImagesDirectory(submission);
		String wrappedCode = SASUtils.wrapSASCode(submission, sasCode);
		clearLog(); //Got to do this here to because test routine submits code and returns back results which calls _workspaceEventListener.waitForResults()

		//Create the log processor now that IOMWorkspace.clearLog() has been called and clears out all of the previous history
		String logPath = SASUtils.generateResultPath(session, submission.getId(), ".log");
		// The processor is tied to this submission's own .log path and locale. m_Log is replaced
		// on every submit, so a processor from an earlier job must not be kept.
		m_Log = new LogProcessor(this, logPath, submission.getLabel(), session.lookupLocale());
		
		if (streamLog)
		{
			// Start a thread to retrieve log updates from the log processor.
			m_Log.startLogStreaming(new LogStreamer(rs.MessageService, submission.getId()));
		}

		// Reset and ResetLogLineNumbers make log line numbers start again for each submission.
		// Async(true) makes Submit return at once, and completion is then detected through the
		// listener.
		resetEventListener();
		m_LanguageService.Reset();
		m_LanguageService.ResetLogLineNumbers();
		m_LanguageService.Async(true);

        try //For flushing every line of the log is possible
        {
        	// Server autoflush is set only when the session reports that streaming is supported
        	// ("true", case ignored). The saved preference "streamingLog" can still turn it off.
        	// Without a preference it stays on.
        	if (streamLog && (session.getSasSysStreamingLog()).equalsIgnoreCase("true"))
        	{
	        	String streamingLog = "true";
	    		
	    		Map prefsGeneral = SASUtils.getPreferences(session, "SWE.optionPreferencesGeneral.key");
	    		if (null != prefsGeneral && prefsGeneral.containsKey("streamingLog"))
	    		{
	    			streamingLog = prefsGeneral.get("streamingLog").toString();
	    		}
	    		
	    		if (streamLog && streamingLog.equalsIgnoreCase("true"))
	    		{
	    			SASStudioServerUtils.SetServerOption(m_WS, "IOMLOGAUTOFLUSH", "IOMLOGAUTOFLUSH");
	    		}
	    		else
	    		{
	    			SASStudioServerUtils.SetServerOption(m_WS, "IOMLOGAUTOFLUSH", "NOIOMLOGAUTOFLUSH");
	    		}        		
        	}
        }
        catch (Exception se)
        {
        	_logger.debug("Unable to setup IOMLOGAUTOFLUSH option", se);
        }

		try
		{
			submission.injectActiveWorkspace(this);
			submission.setStatus(SubmissionStatus.RUNNING);
			_logger.info("Submitting Code");
			// Language events are passed on only while the submission is running. They are
			// switched off again before the data list is built.
			_workspaceEventListener.setDispatchLanguageEvents(true);
			m_LanguageService.Submit(wrappedCode);
			// The submission is marked as started only after Submit has returned without throwing.
			submission.setSubmissionStarted(true);
			waitForSubmitCompleteAndTestPeriodically(session);
			_logger.info("Submission has completed.");
			// One last check collects log output written after the final streamed chunk, before
			// the streamer is stopped.
			m_Log.checkForNewLog();
			if (streamLog)
			{
				// When no longer checking for additional log content, stop the streaming thread so it can clean up.
				m_Log.stopLogStreamer();
			}
			_workspaceEventListener.setDispatchLanguageEvents(false);
			submission.setDataSets(_workspaceEventListener.buildDataList());
		}
		finally //This finally makes sure that if an exception or error occurs after "submission.injectActiveWorkspace(this)" then "submission.injectActiveWorkspace(null)" will always be run and the "injectActiveWorkspace" method will never be left in an invalid state.
		{
			submission.injectActiveWorkspace(null);
		}
		
		// Warning and error flags are read from m_Log after the finally block, so they are set
		// even when the run was cancelled.
		submission.setHasWarning(m_Log.getHasWarning());
		submission.setHasError(m_Log.getHasError());
		
		if(_cancelRequested == true)
		{
			submission.setStatus(SubmissionStatus.CANCELLED);
			submitCancelCleanupCode(session);
			// The cancelled path returns early. It still resets Async and records the elapsed
			// time, but no HTML, PDF, RTF, macros or data file is produced.
			m_LanguageService.Async(false);
			submission.setElapsed(new Date().getTime() - startTime.getTime());
			return;
		}
		m_LanguageService.Async(false);

		String htmlPath = SASUtils.generateResultPath(session, submission.getId(), ".html");		

		SASUtils.createResults(m_FileService, htmlPath);

		File htmlFile = new File(htmlPath);
		submission.getInfo().put("HtmlFileSize", Long.toString(htmlFile.length()));
		// Example: a 900-byte results file is marked "NoOutputGenerated" with the value 900, while
		// a 1024-byte file is not.
		if(htmlFile.length() < 1024)	//An HTML file under 1K is treated as no output generated
		{
			submission.getInfo().put("NoOutputGenerated", Long.toString(htmlFile.length()));
		}

		if(submission.isPdfEnabled())
		{
			String pdfPath = SASUtils.generateResultPath(session, submission.getId(), ".pdf");
			SASUtils.createPdf(m_FileService, pdfPath);
		}

		if(submission.isRtfEnabled())
		{
			String rtfPath = SASUtils.generateResultPath(session, submission.getId(), ".rtf");
			SASUtils.createRtf(m_FileService, rtfPath);
		}

		// Output macros are read after the job has ended. A non-empty _DATAOUT_NAME asks for a
		// .dat export of that data set, with the name in lower case.
		submission.setMacros(SASUtils.getOutputMacros(m_DataService));
		if(submission.getMacros().getProperty("_DATAOUT_NAME", "").length()>0)
		{
			String target = ((String)submission.getMacros().getProperty("_DATAOUT_NAME", "")).toLowerCase();
			String sasDataFile = SASUtils.generateResultPath(session, submission.getId(), ".dat");
			SASUtils.createData(m_FileService, sasDataFile, target);
		}

		submission.setStatus(SubmissionStatus.COMPLETED);
		submission.setElapsed(new Date().getTime() - startTime.getTime());
		if(_logger.isDebugEnabled())
		{
			String message = String.format("Submit complete for jobid='%s' jobdesc='%s' ws='%s' thread='%s'", submission.getId(), submission.getLabel(), m_ID, Thread.currentThread().getId());
			_logger.debug(message);
		}
	}
	
	/**
	 * The listener is polled every 5 seconds. A session that stops answering the test ends the
	 * wait, so a dead server cannot block for ever. While the session still answers, the REST
	 * session is tickled each round; a null session (used for batch jobs) skips that. There is no
	 * overall time limit.
	 */
	private void waitForSubmitCompleteAndTestPeriodically(RestSession session) throws InterruptedException
	{
	    while(_workspaceEventListener.waitForResults(5000) == false)
	    {
	    	if (false == test())
	    	{
	    		_logger.info("Workspace test failed. Giving up on submission.");
	    		break;
	    	}
	    	else if (null != session)
	    	{
	    		session.tickle();
	    	}
	    }
	}

	
	/**
	 * This method will create all the directories for the passed in path that don't already exist. 
	 * @param path  Path to create directories
	 * @throws Exception 
	 */
	public void createDirectoryFromRoot(String path) throws Exception
    { 
		// Recursive: parents are created from the top down before each level's MakeDirectory.
		// Recursion stops at an empty split result, at a UNC share root such as "\\host", or when
		// the parent equals the path itself, which stops a root from looping.
		StringHolder parentNameHolder = new StringHolder();
		StringHolder shortNameHolder = new StringHolder();
        m_FileService.SplitName(path, shortNameHolder, parentNameHolder);

        String parentPath = parentNameHolder.value;
        String shortName = shortNameHolder.value;

        if (StringUtil.isNullOrEmpty(parentPath) || StringUtil.isNullOrEmpty(shortName))
        {
        	return;
        }

        //Stop at network drive root
        if (parentPath.startsWith("\\\\") && parentPath.length() > 2)
        {
        	// For "\\server\share", the parent "\\server" has no backslash after index 2, so
        	// recursion ends there and no attempt is made to create the server name as a
        	// directory.
        	if (-1 == parentPath.indexOf("\\", 2))
        	{
        		return;
        	}
        }

        //Avoid infinite loops:
        if (path.equals(parentPath))
        {
        	return;
        }

        createDirectoryFromRoot(parentPath);
        m_FileService.MakeDirectory(parentPath, shortName);
     }
	
	
	/**
	 * Create both the parent directory and submission images directory.
	 * @param submission The Submission object.
	 * @throws Exception Permission denied.
	 */
	public void createImagesDirectory(Submission submission) throws Exception
	{
		RestSession session = submission.findSession();
		
		String imagesParentDirectory = SASUtils.generateImagesParentPath(session);
		String imagesDirectory = SASUtils.generateImagesPath(session);
		
		String submissionId = submission.getId();
		String submissionImageDirectory = SASUtils.generateSubmitImagesPath(session, submissionId);
		
		try
		{
			// Each permission error is rethrown as a localized BadPermissions message naming the
			// directory that could not be made. The original exception is dropped.
			m_FileService.MakeDirectory(imagesParentDirectory, ".images");
		}
		catch(Exception e)
		{
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), imagesDirectory));
		}		
		try
		{
			m_FileService.MakeDirectory(imagesDirectory, submissionId);
		}
		catch(Exception e)
		{
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), submissionImageDirectory));
		}
		return;		
	}

	/**
	 * Clear out the log for the workspace by flushing it.
	 * @throws Exception Communication error.
	 */
	public void clearLog() throws Exception
	{
		CarriageControlSeqHolder ccHolder = new CarriageControlSeqHolder();
		LineTypeSeqHolder typesHolder = new LineTypeSeqHolder();
		StringSeqHolder linesHolder = new StringSeqHolder();
		// Log lines are drained in batches of 1024 until an empty batch comes back. The lines are
		// only written to the debug log and are otherwise thrown away.
		m_LanguageService.FlushLogLines(1024,ccHolder,typesHolder,linesHolder);
		if(_logger.isDebugEnabled())
		{
			for(String line : linesHolder.value)
			{
				_logger.debug(line);
			}
		}
		while (linesHolder.value.length > 0)
		{
			m_LanguageService.FlushLogLines(1024,ccHolder,typesHolder,linesHolder);
			if(_logger.isDebugEnabled())
			{
				for(String line : linesHolder.value)
				{
					_logger.debug(line);
				}
			}
		}
	}

	/**
	 * Terminate the connection to the workspace object.
	 */
	@Override
	public void kill()
	{            
		try
		{
			_logger.debug("Killing workspace: " + getID());
			_logger.debug(String.format("workspace (x):\tServer [%s] ID [%s]", m_Name, m_ID));
			// The status becomes Expired even when there is no session control or when Kill fails,
			// so the pool never hands out this workspace again.
			m_Status = IPoolable.Status.Expired;
			if(m_SessionControl != null)
			{
				_killRequested = true;
				// Kill(1) ends the session immediately. _killRequested is set first, so code that
				// sees the disconnect can tell it was asked for.
				m_SessionControl.Kill(1); //Terminate immediately
				_logger.debug("Killing workspace successful.");
			}
		}
		catch (GenericError e)
		{
			_logger.error("Exception occured in kill()", e);
		}
	}

	/**
	 * @return Gets the workspace port.
	 */
	@Override
	public String getPort()
	{
		return m_Port;
	}

	/**
	 * @return Gets the SAS version.
	 */
	@Override
	public double getSASVersion() {
		// This unboxes m_SASVersion. It throws NullPointerException when init() could not parse a
		// version.
		return m_SASVersion;
	}
	
	
	/**
	 * @return Returns the full SAS version string reported by the host system.
	 */
	public String getSASVersionRaw() {
		return m_SASVersionRaw;
	}	

	/**
	 * Is this a Viya system or Foundation system
	 * @return True if the workspace server is Viya, false otherwise.
	 */
	public boolean isViya() {
		return _isViya;
	}

	/**
	 * @return Gets a long user friendly version of SAS (ex. "English - Windows(64).
	 */
	@Override
	public String getSASVersionLong() {
		return m_SASVersionLong;
	}

	/**
	 * @return Gets the Host OS as reported by SAS (ex. "WIN X64 SRV08R2F").
	 */
	@Override
	public String getHostOS() {
		return m_HostOS;
	}

	/**
	 * @return Gets the WorkspaceServer name.
	 */
	@Override
	public String getName()	{
		return m_Name;
	}

	/**
	 * @return Gets the path for the Workspace server's autoexec.sas file. Not guaranteed to exist.
	 */
	@Override
	public String getAutoexecPath() {
		return FileUtil.combinePaths(m_HomePath, "autoexec.sas");
	}

	/**
	 * @return Gets the home path for the user. Not guaranteed to exist.
	 */
	public String getUserDirectory() {
		return m_HomePath;
	}

	/**
	 * @return Gets the path for the user's webwork directory. Not guaranteed to exist.
	 */
	@Override
	public String getWebWorkPath() {
		return m_UserWorkPath;
	}

	/**
	 * @return Gets the parent directory of the directory that holds the webwork and preference files.
	 */
	public String getStudioDataParentDirectory()
	{
		return m_StudioDataParentDirectory;
	}

	/**
	 * @return Gets the name of the directory used to hold the webwork and preference data.
	 */
	public String getStudioDataName()
	{
		return m_StudioDataName;
	}

	/**
	 * @return Gets the unique ID for the session.
	 */
	@Override
	public String getID() {
		return m_ID;
	}

	/**
	 * Sets the unique ID for the session.
	 */
	@Override
	public void setID(String id)
	{
		m_ID = id;
	}
	
	/**
	 * @return Gets the status for this object.
	 */
	@Override
	public IPoolable.Status getStatus()
	{
		return m_Status;
	}

	/**
	 * @param status The status for this object.
	 */
	@Override
	public void setStatus(IPoolable.Status status) {
		m_Status = status;
	}

	/**
	 * @return Gets the priority for the workspace instance.
	 */
	@Override
	public IPoolable.Priority getPriority() {
		return m_Priority;
	}

	/**
	 * @param priority Sets the priority for the workspace instance.
	 */
	@Override
	public void setPriority(IPoolable.Priority priority) {
		m_Priority = priority;		
	}

	/**
	 * Closes the connection to the Workspace.
	 */
	@Override
	public void close()	{
		_logger.debug(String.format("workspace (-):\tServer [%s] ID [%s]", m_Name, m_ID));
		try
		{
			// The listener is shut down before the workspace so no event reaches a closed
			// processor. Both fields are set to null, which makes a second close() do nothing.
			if (null != _workspaceEventListener)
			{
				_workspaceEventListener.setLogProcessor(null);
				_workspaceEventListener.close();
				_workspaceEventListener = null;
			}
			if (m_WS != null)
			{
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

	/**
	 * Perform any initialization necessary.
	 * @throws Exception Unable to initialize IOMWorkspace.
	 */
	private void init() throws Exception
	{
		IHostSystem hs = m_WS.Utilities().HostSystem();
		StringSeqHolder software = new StringSeqHolder();
		VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
		hs.GetInfo(software, hardware);

		//software[2] is the name of the OS, ex: Linux 64-bit
		//software[3] is the version of the OS ex: 2.6.
		//software[4] is the "take" (sub version) of the OS ex: -573.18.1.el6.x86_64
		m_HostOS = software.value[2] + " " + software.value[3] + " " + software.value[4];

		String versionString = software.value[0];
		m_SASVersionRaw = versionString;
		if (null != versionString)
		{
			// A "V." prefix marks Viya. It is removed so the rest can be parsed as a number. On a
			// parse failure m_SASVersion stays null and only an error is logged.
			if (versionString.startsWith("V."))
			{
				versionString = versionString.replace("V.", "");
				_isViya = true;
			}

			try
			{
				m_SASVersion = Double.parseDouble(versionString);				
			}
			catch (NumberFormatException ex)
			{
				_logger.error("Unable to parse SAS version", ex);
				_logger.error("Original version: " + software.value[0]);				
			}
		}

		m_SASVersionLong = software.value[1].trim();
	}

	/**
	 * Set the home folder for the user.
	 */
	private void setHomeFolder()
	{
		boolean isWindows = false;
		String userFolder;

        //get context
		ApplicationContext ctxt = SessionController.getApplicationContext();
		SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
		
		// Windows resolves home through !USERPROFILE, and other hosts through "~". The data folder
		// name depends on the OS and on whether studio mode is "hpcas".
		if(m_HostOS.indexOf("WIN") != -1 || m_HostOS.indexOf("DNT") != -1)
		{
			userFolder = "!USERPROFILE";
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
		else
		{
			userFolder = "~";
			if ("hpcas".equals(sasWorkspaceService.getStudioMode()))
			{
				m_StudioDataName = ".sasstudiocas";
			}
			else
			{
				m_StudioDataName = ".sasstudio";
			}
		}
		
		try
		{
			StringHolder assignedName = new StringHolder();
			// A blank eight-character name lets the file service generate the fileref. The fileref
			// exists only long enough to read its physical path, which is stored with forward
			// slashes.
			IFileref fileRef = m_FileService.AssignFileref("        ", "DISK", userFolder, "", assignedName);
			IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
			m_HomePath = fileInfo.PhysicalName().replace('\\', '/');
			m_FileService.DeassignFileref(fileRef.FilerefName());
            
		}
		catch (Exception e)
		{
			_logger.error("Fileref to determine home folder failed", e);
			// If the lookup fails, home falls back to "." on Windows or "~" elsewhere, so the
			// later paths can still be built.
			if (isWindows)
			{
				m_HomePath = ".";
			}
			else
			{
				m_HomePath = "~";
			}
		}

		String customDataParentDirectory = retrieveValidatedCustomParentDataDirectory(sasWorkspaceService);
		if (StringUtil.isNullOrEmpty(customDataParentDirectory))
		{
			//Default
			if(isWindows == false)
			{
				m_StudioDataParentDirectory = m_HomePath;
			}
			else
			{
				//For Windows we use the "APPDATA" folder instead.
				try
				{
					StringHolder assignedName = new StringHolder();
					IFileref fileRef = m_FileService.AssignFileref("        ", "DISK", "!APPDATA", "", assignedName);
					IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
		
					String appDataPath = fileInfo.PhysicalName().replace('\\', '/');
					m_FileService.DeassignFileref(fileRef.FilerefName());
					
					m_StudioDataParentDirectory = String.format("%s/%s", appDataPath, "SAS");
		
					// The directory is created after m_StudioDataParentDirectory has been set, so
					// the expected error when SAS already exists lands in the catch block. That
					// block then replaces the path with the home path.
					m_FileService.MakeDirectory(appDataPath, "SAS"); //This API will throw a GenericError if it already exists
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
			//Custom
			m_StudioDataParentDirectory = customDataParentDirectory;
		}


		if(com.ralnoro.ep.sascoder.utilities.Util.getCurrentSession() != null)
		{
			m_UserWorkFolder = com.ralnoro.ep.sascoder.utilities.Util.getCurrentSession().SessionID;
		}
		// Example: parent "/home/u", name ".sasstudio" and session "abc" give
		// "/home/u/.sasstudio/webwork/abc". Without a current session the last part is the text
		// "null".
		m_UserWorkPath = String.format("%s/%s/%s/%s", m_StudioDataParentDirectory, m_StudioDataName, c_UserWorkRoot, m_UserWorkFolder);
	}
	
	private String retrieveValidatedCustomParentDataDirectory(SasWorkspaceService sasWorkspaceService)
	{
		String customDirectory = null;

		if (null != sasWorkspaceService)
		{
			String cantidate = sasWorkspaceService.getStudioDataParentDirectory();
			if (false == StringUtil.isNullOrEmpty(cantidate))
			{
				try
				{
					String sysUserId = SASUtils.getSysUserIdFromWorkspace(m_DataService);

					// "<userid>" in the configured path becomes the server's SYSUSERID. The path
					// counts as valid only when every directory in it could be created; otherwise
					// null is returned and the default is used.
					cantidate = cantidate.replace("<userid>", sysUserId);
					createDirectoryFromRoot(cantidate);

					//If execution gets below a failure to create the directory throws exception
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
	 * Perform any additional steps/code that is required specifically for SASStudio launched WS sessions.
	 */
	private void submitSetupCode()
	{
		InputStream inputStream = null;
		try
		{
			//get context
			ApplicationContext ctxt = SessionController.getApplicationContext();
			SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
			
			//Reset all to either support double script entry or submission of text with random, single QUIT; or RUN; statement
    		StringBuilder sb = new StringBuilder();	
			// This line closes any open quote, comment or step left by the autoexec, so the setup
			// code that follows parses cleanly.
			sb.append(" ;*';*\";*/;RUN;QUIT;\n");
			sb.append("QUIT;RUN;\n");
			
			//~/autoexec.sas
			String autoexecPath = FileUtil.combinePaths(m_HomePath, "autoexec.sas");
			
			String initSASCode = "";
			inputStream = this.getClass().getClassLoader().getResourceAsStream(c_SASInitPath);
			if (inputStream != null)
			{
				initSASCode = FileUtil.readAllText(inputStream);
			}

			// The user's autoexec is included first. A Reset after each block keeps a failure in
			// one block from leaving the next one half parsed.
			m_LanguageService.Submit(String.format("%%include '%s';\n", autoexecPath));
			m_LanguageService.Submit(sb.toString());
            m_LanguageService.Reset();
            m_LanguageService.Submit(initSASCode);
            m_LanguageService.Reset();
            m_LanguageService.Submit("OPTIONS VALIDMEMNAME=COMPAT;\n");
            SASUtils.submitMacros(m_LanguageService);
            m_LanguageService.Reset();

    		// getStudioDataName() never returns "hpcas" (only the four names set in
    		// setHomeFolder), so this check always passes and createPreferencesDirectories()
    		// always runs.
    		if (!"hpcas".equals(getStudioDataName()))
    		{
	    		//We try to create all of these subdirectories because some may not exist. : 
	    		//The caller should check for default existence and then create them if they are magically deleted:
	    		createPreferencesDirectories();
    		}
    		
    		if (!"hpcas".equals(sasWorkspaceService.getStudioMode()))
    		{
	    		//create the WebWork directory if it does not already exist:
	    		String slashStudioData = "/" + m_StudioDataName; //// In case m_StudioDataName is not of form: "/myStudioDataFolder"
	    		String slashStudioDataSlash = slashStudioData + "/";
	    		// A MakeDirectory failure here, for example because the folder already exists,
	    		// jumps to the outer catch and skips the rest of setup, including the libname and
	    		// the CAS start.
	    		m_FileService.MakeDirectory(m_StudioDataParentDirectory, slashStudioData);
	    		m_FileService.MakeDirectory(m_StudioDataParentDirectory + slashStudioDataSlash, c_UserWorkRoot);
	    		m_FileService.MakeDirectory(m_StudioDataParentDirectory + slashStudioDataSlash + c_UserWorkRoot, m_UserWorkFolder);

	    		// The webwork libref points at the per-session folder created just above.
	    		String libSASCode = String.format("libname %s '%s';\r\n", c_UserWorkRoot, m_UserWorkPath);
	            m_LanguageService.Submit(libSASCode);

	            m_LanguageService.Reset();

	            clearLog(); //Got to do this here to prevent test routine below from submitting code and returning back results which calls _workspaceEventListener.waitForResults()
    		}
    		
    		submitDefaultsFromPreferences();
    		
    		RestSession restSession = _remoteSession.getRestSession();
            if (!StringUtil.isNullOrEmpty(restSession.getTimeZone()))
            {
            	//Options TIMEZONE= is only submitted for Viya or SAS 9.4 and later.
                if (isViya() || (!isViya() && getSASVersion() >= 9.40))
                {
	            	String timezone = restSession.getTimeZone();
	            	timezone = timezone.replace("'", "''"); //Double up on single quotes
	                m_LanguageService.Submit("options timezone='" + timezone + "';\n");
	                clearLog();
                }
            }
    		
    		try
    		{
				String eol = System.getProperty("line.separator");
				
	    		sb = new StringBuilder();
	        	sb.append("DATA _NULL_;" + eol);
				sb.append("ID=SYMGET(\"SYSUSERID\");" + eol);
				sb.append("CALL SYMPUT(\"SYSUSERNAME\",ID);" + eol);
				// SYSUSERNAME defaults to SYSUSERID. It is replaced by USERNAME() only when TSLVL
				// reports that UWUUSERN is present. _ERROR_=0 stops a missing product from being
				// logged as an error.
				sb.append("RC=TSLVL('UWUUSERN','N');" + eol);
				sb.append("_ERROR_=0;" + eol);
				sb.append("IF (RC^=' ') THEN DO;" + eol);
				sb.append("CALL EXECUTE(\"DATA _NULL_;NAME=USERNAME();CALL SYMPUT('SYSUSERNAME',NAME);RUN;\");" + eol);
				sb.append("END;" + eol);
				sb.append("RUN;" + eol);
	        	m_LanguageService.Submit(sb.toString());
	        	clearLog();	//Clean up
    		}
    		catch (Exception e)
    		{
    			_logger.error("Error submitting workspace setup code.", e);
    		}
    		
    		boolean canSubmitCasStart = false;
    		// Every listed priority allows %studio_cas_start. Any other priority skips it and
    		// leaves SasSysCasInit unset.
    		switch (m_Priority)
    		{
    			case Reserved:
    			case ReservedBlocking:
    			case ReservedNoExecution:
    			case Interactive:
    			case Normal:
    			case Batch:
    			{
					canSubmitCasStart = true;
					break;
    			}
    			default:
    			{
    				break;
    			}
    		}
    		
    		if(canSubmitCasStart)
    		{
	            _logger.debug("Calling %studio_cas_start.");
	            m_LanguageService.Submit("%studio_cas_start;");
	    		clearLog();	//Clean up
				_remoteSession.getRestSession().setSasSysCasInit(SASUtils.getSysCasInitFromWorkspace(m_DataService));
	    		_logger.debug("Call to %studio_cas_start complete.");
    		}
    		
    		try
    		{
	        	String eol = System.getProperty("line.separator");
				
	    		sb = new StringBuilder();
	        	sb.append("DATA _NULL_;" + eol);
				sb.append("CALL SYMPUT(\"SYSSTREAMINGLOG\",\"false\");" + eol);
				// SYSSTREAMINGLOG becomes "true" only when the server knows the IOMLOGAUTOFLUSH
				// option. submit() later reads it back to decide whether to set autoflush.
				sb.append("RC=GETOPTION(\"IOMLOGAUTOFLUSH\");" + eol);
				sb.append("_ERROR_=0;" + eol);
				sb.append("IF (RC^=' ') THEN DO;" + eol);
				sb.append("CALL SYMPUT(\"SYSSTREAMINGLOG\",\"true\");" + eol);
				sb.append("END;" + eol);
				sb.append("RUN;" + eol);
	        	m_LanguageService.Submit(sb.toString());
	        	//Clean up
	        	clearLog();
    		}
    		catch (Exception e)
    		{
    			_logger.debug("Unable to detect IOMLOGAUTOFLUSH option.", e);
    		}
            
            restSession.initFtpFilerefsFromAutoexec(this);            
        }
        catch (Exception e)
        {
        	_logger.error("Error submitting workspace setup code.", e);
        }
        finally
        {
            // The init resource stream is closed here on every path, since any failure above jumps
            // straight to the outer catch.
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(IOException e)
                {
                	_logger.error("Error closing input stream.", e);
                }
            }
        }
	}

	/**
	 * Submits options based on preferences from the general preferences file.
	 * @throws Exception Error submitting options.
	 */
	private void submitDefaultsFromPreferences() throws Exception
    { 
        //This section is to apply defaults based on general preference settings.
        // TODO: detect if the file doesn't exist and no preferences are found. Then don't set default options based on the default
        String vvn = retrieveValidVarNameSetting();
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append("OPTION VALIDVARNAME=");
        codeBuilder.append(vvn);
        codeBuilder.append(";\n");

        m_LanguageService.Submit(codeBuilder.toString());
        m_LanguageService.Reset();
        clearLog();
    }

	/**
	 * Gets the valid variable name setting from the stored preferences.
	 * @return The valid variable name setting. Default is ANY, but can be V7 with a config.
	 */
	private String retrieveValidVarNameSetting()
	{
		String vvn = "ANY"; //default
        //get context
		ApplicationContext ctxt = SessionController.getApplicationContext();
		SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
		if (null != sasWorkspaceService)
		{
			// The configured default replaces "ANY" whenever the service bean is present.
			vvn = sasWorkspaceService.getDefaultVVN();
		}

		String preferencesPath = getStudioDataParentDirectory() + "/" + getStudioDataName() + "/preferences/SWE.optionPreferencesGeneral.key";
		StringHolder assignedName = new StringHolder();
		try
		{
			IFileref fileref = m_FileService.AssignFileref("", "DISK", preferencesPath, "", assignedName);
			try
            {
				IBinaryStream stream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				try
				{
					OctetSeqHolder octetHolder = new OctetSeqHolder();
					// The file is read in 4096-byte chunks until an empty or null read and decoded
					// as UTF-8 JSON. Only the values "ANY" and "V7" (case ignored) override the
					// default.
					stream.Read(4096, octetHolder);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while(octetHolder.value != null && octetHolder.value.length > 0)
					{
						bos.write(octetHolder.value);
						stream.Read(4096, octetHolder);
					}

					String rawJson = bos.toString("UTF-8");
					ObjectMapper mapper = new ObjectMapper();
					Map nameValueMap;
                    nameValueMap = mapper.readValue(rawJson, Map.class);
					String vvnKey = "validVarNameValue";

					if (nameValueMap.containsKey(vvnKey))
					{
						String vvnFromPreferences = (String)nameValueMap.get(vvnKey);
						if ("ANY".equalsIgnoreCase(vvnFromPreferences))
						{
							vvn = "ANY";
						}
						else if ("V7".equalsIgnoreCase(vvnFromPreferences))
						{
							vvn = "V7";
						}
					}
				}
				finally
				{
					stream.Close();
				}
            }
            finally
            {
            	// The fileref is deassigned through the assigned name, since an empty name was
            	// passed in. The nested finally blocks free the stream and the fileref even when
            	// the JSON cannot be parsed.
            	m_FileService.DeassignFileref(assignedName.value);
            }
		}
		catch (Exception ex)
		{
			// A missing or unreadable preferences file is normal, so it is logged at debug level
			// and the default is kept.
			_logger.debug("Error getting default valid var name value", ex);
		}

		return vvn;
	}

	/**
	 * Create preference folders for interacting with SAS Studio Desktop.
	 */
	private void createPreferencesDirectories()
    {
		try
        {
            //get context
			ApplicationContext ctxt = SessionController.getApplicationContext();
			SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
			String macros = "";
			if(!"hpcas".equalsIgnoreCase(sasWorkspaceService.getStudioMode()))
			{	//Do not execute normal routine if virtual login is enabled
                InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("com/ralnoro/ep/sascoder/rest/representations/migrate.sas");
                if(inputStream != null)
                {
                    macros = FileUtilities.getStreamString(inputStream, "UTF-8");
                }

			}
			else
			{	//Are we running in virtual login? check and execute only if in virtual login

				//create virtual login default path directories
    			String dataDirectory = m_FileService.MakeDirectory(getStudioDataParentDirectory(), getStudioDataName());
                m_FileService.MakeDirectory(dataDirectory, "tasks");
                m_FileService.MakeDirectory(dataDirectory, "snippets");
                m_FileService.MakeDirectory(dataDirectory, "preferences");
                //create directory 'autosave' to hold this users autosave
                m_FileService.MakeDirectory(dataDirectory, "autosave");

			}

			m_LanguageService.Reset();

			StringBuilder migrate = new StringBuilder();
			// The paths are passed to the migrate macros as macro variables, without quoting.
			migrate.append("%let userdir=" + getUserDirectory() + ";\n");
			migrate.append("%let studioparentdir=" + getStudioDataParentDirectory() + ";\n");
			migrate.append("%let studiodirname=" + getStudioDataName() + ";\n");

			m_LanguageService.Submit(migrate.toString());
			m_LanguageService.Submit(macros);

			// The migration output is drained and line numbers are reset, so the user's first log
			// does not show the setup lines.
			flushLog();
			m_LanguageService.ResetLogLineNumbers();
        }
        catch (Exception e)
        {
        	_logger.error("Error creating preferences directories.", e);
        }        
    }

    private void flushLog() throws GenericError
    {
    	int numChars = 8192;
        String log = m_LanguageService.FlushLog(numChars);
        // Chunks of 8192 characters are read until an empty string comes back, and each one goes
        // only to the debug log.
        while(!StringUtil.isNullOrEmpty(log))
        {
        	_logger.debug(log);
            log = m_LanguageService.FlushLog(numChars);
        }
    }    

	/**
	 * Delete any files in webwork related to this workspace.
	 */
	@Override
	public void deleteWebWork()
	{
		ListFilesMode mode = ListFilesMode.ListFilesModePath;
		boolean[] fieldMask = new boolean[0];
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typeNames = new StringSeqHolder(); //( type names containing the filerefs descriptive file type name. For example, "Sequential File".
		TypeCategorySeqHolder typeCats = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder(); //(long[])
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder(); //(IDateTimeSeq)
		StringSeqHolder engines = new StringSeqHolder();
		Calendar local = Calendar.getInstance();

		try
		{
			if(m_FileService.DoesFileExist(m_UserWorkPath))
			{
				_logger.debug("User work path does exist.");

				m_FileService.ListFiles(m_UserWorkPath, mode, fieldMask, listedPath, names, typeNames, typeCats, sizes, modtimes, engines);
				// Each entry is deleted as a plain file. A subfolder that cannot be deleted raises
				// an exception, and the remaining entries and the folder itself are left in place.
				for(int i = 0; i < names.value.length; i++)
				{
					if(_logger.isDebugEnabled())
					{
						// The logged date is the time of deletion, not the file's modification
						// time.
						String message = String.format("webwork (-):\tName [%s] Date [%s]", names.value[i], DateFormat.getDateTimeInstance().format(local.getTime()));
						_logger.debug(message);
					}

					String path = FileUtil.combinePaths(m_UserWorkPath, names.value[i]);               
					m_FileService.DeleteFile(path);
				}
               
	        	m_FileService.DeleteFile(m_UserWorkPath);
			}
			else
			{
				_logger.debug("User work path does not exist.");
			}
		}
		catch (Exception ex)
		{
			_logger.error("Unable to cleanup webwork.", ex);
		}
	}

	public void adviseLogProcessorEvents(LogProcessor logProcessor)	{
		_workspaceEventListener.setLogProcessor(logProcessor);
		// Per-step log flushing is turned on together with the processor and turned off again when
		// it is removed.
		m_LanguageService.FlushLogPerStep(true);	
	}

	public void unadviseLogProcessorEvents() {
		_workspaceEventListener.setLogProcessor(null);
		m_LanguageService.FlushLogPerStep(false);		
	}
	
	public void resetEventListener()
	{
		_workspaceEventListener.reset();
	}
	
	public void waitForSubmission() throws InterruptedException
	{
		_workspaceEventListener.waitForResults();
	}
    
    @Override
    public String createBatchImagesDirectory(RestSession session, BatchSession bs) throws Exception
    {
        String imagesParentDirectory = SASUtils.generateImagesParentPath(session);
        String imagesDirectory = SASUtils.generateBatchImagesPath(session);
        
        try
        {
            m_FileService.MakeDirectory(imagesParentDirectory, ".batch_images");
        }
        catch(Exception e)
        {
            throw new Exception(NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), imagesDirectory));
        }        
        String bs_id = bs.getBatchSubmissionUUID();
        String submissionImageDirectory = SASUtils.generateBatchSubmitImagesPath(session, bs_id);
        // The path is saved on the batch job before the directory exists, so batchCleanup can find
        // it even when creation fails.
        bs.getBatchJob().setImageDirectory(submissionImageDirectory);
        try
        {
            m_FileService.MakeDirectory(imagesDirectory, bs_id);
        }
        catch(Exception e)
        {
            throw new Exception(NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "BadPermissions.fmt", session.getOwner(), submissionImageDirectory));
        }
        _logger.debug("Creating batch images directory " + submissionImageDirectory);
        return submissionImageDirectory;        
    }

    @Override
    public synchronized void batchSubmit(BatchSession batchSubmission, MessageService messageService) throws Exception
    {        
        _logger.debug("Submitting code on workspace: " + getID());
        if(_logger.isInfoEnabled())
        {
            String message = String.format("Submit start for jobid='%s' jobdesc='%s' ws='%s' thread='%s'", batchSubmission.getBatchSubmissionUUID(), batchSubmission.getFileURI(), m_ID, Thread.currentThread().getId());
            _logger.info(message);
        }

        try
        {
            resetEventListener();
            m_LanguageService.Reset();
            m_LanguageService.ResetLogLineNumbers();
            m_LanguageService.Async(true);
            messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Submitting code:" + batchSubmission.getFileURI(), "Debug"),false);
            _logger.info("Submitting code:" + batchSubmission.getFileURI());
            m_LanguageService.Submit(batchSubmission.getWrappedCode());
            // A null session means no tickle while waiting. Errors are logged and not rethrown, so
            // the caller always goes on to cleanup.
            waitForSubmitCompleteAndTestPeriodically(null);
            messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Submission has completed: " + batchSubmission.getFileURI(), "Debug"),false);
            _logger.info("Submission has completed: " + batchSubmission.getFileURI());
        }
        catch(Exception e)
        {
            _logger.error("Unable to complete batch submission.", e);
        }

        if(_logger.isDebugEnabled())
        {
            String message = String.format("Submit complete for jobid='%s' jobdesc='%s' ws='%s' thread='%s'", batchSubmission.getBatchSubmissionUUID(), batchSubmission.getLabel(), m_ID, Thread.currentThread().getId());
            _logger.debug(message);
        }        
    }
    
    @Override
    public void batchCleanup(BatchSession bs, MessageService messageService) throws Exception
    {
        String lockFileName = bs.getBatchJob().getFileURI() + ".lck";
        
        // A lock file is removed only for jobs that are not FTP jobs. The images directory is
        // removed in both cases.
        if(!bs.getBatchJob().getFileType().equalsIgnoreCase("ftp"))
        {
            _logger.debug("Removing lock file: " + lockFileName);
            messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing lock file: " + lockFileName, "Debug"),false);
            m_FileService.DeleteFile(lockFileName);
        }
        
        String batchSubmissionImagesDirectory = bs.getBatchJob().getImageDirectory();

        messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Removing images directory: " + batchSubmissionImagesDirectory, "Debug"), false);
        _logger.debug("Removing images directory: " + batchSubmissionImagesDirectory);
        m_FileService.DeleteFile(batchSubmissionImagesDirectory);
        messageService.send(MessageType.ServerMessage, new LogMessage("BatchDebug", "Successfully removed images directory: " + batchSubmissionImagesDirectory, "Debug"), false);
    }
}
