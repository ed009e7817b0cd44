package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.workspace.log.LogProcessor;
import com.ralnoro.ep.sascoder.rest.representations.DataSet;
import com.ralnoro.ep.sascoder.rest.representations.ExecutionStatus;
import com.ralnoro.ep.sascoder.rest.representations.LogMessage;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsHelper;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsOperations;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsPOATie;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Helper;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Operations;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1POATie;
import com.ralnoro.iom.SASEvents.ILanguageLogEventHelper;
import com.ralnoro.iom.SASEvents.ILanguageLogEventOperations;
import com.ralnoro.iom.SASEvents.ILanguageLogEventPOATie;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Helper;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Operations;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1POATie;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.omg.PortableServer.POA;

/**
 * Implements various IOM event operations that are used to monitor workspace iom events.
 *
 */
public class IOMWorkspaceEventListener
    implements IODSFileEvents_1_1Operations,
        ILanguageLogEventOperations,
        ILanguageEvents_1_1Operations,
        IDataServiceMemEventsOperations
{
    private POA _poa;
    private static final Logger _logger = Logger.getLogger(IOMWorkspaceEventListener.class.getName());

    /**
     * Two countdowns mark a submission complete: one from ODSComplete and one from SubmitComplete.
     * Cancel and crash handling count down twice so a waiter is released at once. Countdowns past
     * zero have no effect.
     */
    private CountDownLatch _completeEventsLatch = new CountDownLatch(2);
    private boolean _sasCrashDetected;
    private LogProcessor _currentLogProcessor;
    private boolean _dispatchLanguageEvents = true;

    private final IOMWorkspace _workspace;
    private final RemoteSession _remoteSession;

    private final IOMEventManager _odsEventManager;
    private final IOMEventManager _languageEventManager;
    private final IOMEventManager _logEventManager;
    private final IOMEventManager _dataEventManager;

    private DataSetTracker _dataSetWatcher = new DataSetTracker();

    /**
     * Create a new instance of the workspace event listener for the specified IOMWorkspace.
     *
     * @param workspace the IOMWorkspace, cannot be null.
     * @param remoteSession the RemoteSession, optional.
     */
    public IOMWorkspaceEventListener(IOMWorkspace workspace, RemoteSession remoteSession)
    {
        // All four event managers share one single-threaded adapter, so their callbacks are
        // delivered one at a time.
        _poa = IOMEventManager.createSingleThreadedAdapter(workspace.getIWorkspace());
        _workspace = workspace;
        _remoteSession = remoteSession;

        _odsEventManager = new IOMEventManager(_workspace.getIODS(),
                IODSFileEvents_1_1Helper.id(),
                new IODSFileEvents_1_1POATie(this),
                _poa);

        _languageEventManager = new IOMEventManager(_workspace.getILanguageService(),
                ILanguageEvents_1_1Helper.id(),
                new ILanguageEvents_1_1POATie(this),
                _poa);

        _logEventManager = new IOMEventManager(_workspace.getILanguageService(),
                ILanguageLogEventHelper.id(),
                new ILanguageLogEventPOATie(this),
                _poa);

        _dataEventManager = new IOMEventManager(_workspace.getIDataService(),
                IDataServiceMemEventsHelper.id(),
                new IDataServiceMemEventsPOATie(this),
                _poa);

        // The log event manager is not advised here; it is advised only while a log processor is
        // set.
        _odsEventManager.advise();
        _languageEventManager.advise();
        _dataEventManager.advise();
    }

    /**
     * Closes this instance.
     */
    public void close()
    {
        // Setting _poa to null below makes a second close do nothing.
        if (null != _poa)
        {
            try
            {
                _odsEventManager.unadvise();
                _languageEventManager.unadvise();
                _dataEventManager.unadvise();
            }
            finally
            {
                // The adapter is destroyed even when an unadvise throws.
                IOMEventManager.destroyAdapter(_poa);
                _poa = null;
            }
        }
    }

    /**
     * Informs the listener that the submission has been canceled; a thread waiting for results
     * is released.
     */
    public void submissionHasBeenCanceled()
    {
        // Two countdowns match the latch count, releasing waitForResults regardless of which
        // completion events already arrived.
        _completeEventsLatch.countDown();
        _completeEventsLatch.countDown();
    }

    /**
     * Resets the state of this instance.
     */
    public void reset()
    {
        // Must run before each submission. A thread already blocked in waitForResults keeps
        // waiting on the previous latch.
        _completeEventsLatch = new CountDownLatch(2);
        _dataSetWatcher.reset();
    }

    /**
     * Blocks further execution until the one or more events have occurred indicating the
     * execution of lines of submitted code has completed, or a crash has been detected.
     *
     * @return true
     * @throws InterruptedException
     */
    public boolean waitForResults() throws InterruptedException
    {
        // Always returns true. Crash and cancel release it the same way as normal completion, so
        // callers check getSasCrashDetected.
        _completeEventsLatch.await();
        return true;
    }

    /**
     * Blocks further execution until the one or more events have occurred indicating the
     * execution of lines of submitted code has completed, or a crash has been detected
     * or the specified timeout expires.
     *
     * @param msTimeout the maximum number of milliseconds to wait.
     * @return true if the events occurred before the timeout; false if the timeout elapsed.
     * @throws InterruptedException
     */
    public boolean waitForResults(long msTimeout) throws InterruptedException
    {
        // false means the timeout elapsed before both countdowns arrived.
        return _completeEventsLatch.await(msTimeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Gets whether a SAS crash has been detected
     *
     * @return whether a SAS crash has been detected.
     */
    public boolean getSasCrashDetected()
    {
        return _sasCrashDetected;
    }

    /**
     * Builds an array of data sets that have changed since the last submit.
     *
     * @return an array of data sets that have changed.
     */
    public DataSet[] buildDataList()
    {
        return _dataSetWatcher.buildDataList();
    }

    /**
     * Sets the current log processor. The log processor receives log events from the SAS server.
     *
     * @param logProcessor the log processor.
     */
    public synchronized void setLogProcessor(LogProcessor logProcessor)
    {
        // Unadvising before the swap and advising only for a non-null processor keeps the log
        // subscription active exactly while a processor is set. Replacing one processor with
        // another unsubscribes and resubscribes.
        if (null != _currentLogProcessor)
            _logEventManager.unadvise();

        _currentLogProcessor = logProcessor;

        if (null != _currentLogProcessor)
            _logEventManager.advise();
    }

    /**
     * Sets whether language events, such as ProcStart, SubmitComplete, etc. are
     * dispatched to the client.
     *
     * @param dispatchLanguageEvents true dispatch language events; false do not dispatch language events.
     */
    public void setDispatchLanguageEvents(boolean dispatchLanguageEvents)
    {
        _dispatchLanguageEvents = dispatchLanguageEvents;
    }

    /**
     * Gets whether language events in are dispatched to the client.
     *
     * @return true if language events are dispatched to the client; false if language events are not dispatched.
     */
    public boolean getDispatchLanguageEvents()
    {
        return _dispatchLanguageEvents;
    }

    // =================================================================================
    //	IODSFileEvents_1_1Operations
    // =================================================================================
    /**
     * Invoked by the SAS IOM server or subsystems to indicate the output file has been
     * opened.
     *
     * @param dest
     *            The name of the ODS destination currently opening the file
     * @param destSubType
     *            The subtype of the ODS destination
     * @param streamType
     *            Indicates the stream type being opened 0 = stylesheet 1 =
     *            content 2 = generated stylesheet
     * @param pathName
     *            Specifies the pathname of the stream being opened
     */
    @Override
    public void FileOpen(String dest, String destSubType, short streamType, String pathName) {}

    /**
     * Invoked by the SAS IOM server or subsystems to indicate the output file has been
     * closed.
     *
     * @param dest
     *            The name of the ODS destination currently opening the file
     * @param destSubType
     *            The subtype of the ODS destination
     * @param streamType
     *            Indicates the stream type being closed 0 = stylesheet 1 =
     *            content 2 = generated stylesheet
     * @param pathName
     *            Specifies the pathname of the stream being closed
     */
    @Override
    public void FileClose(String dest, String destSubType, short streamType, String pathName) {}

    /**
     * Invoked by the SAS IOM server or subsystems to indicate a new output
     * directory is beginning.
     *
     * @param dirID
     *            Uniquely identifies this directory entry
     * @param parentID
     *            Directory ID of parent directory
     * @param name
     *            Name of this directory entry
     * @param label
     *            Label associated with this directory entry
     */
    @Override
    public void DirectoryBegin(int dirID, int parentID, String name, String label) {}

    /**
     * Invoked by the SAS IOM server or subsystems to indicate a new output
     * directory is ending.
     *
     * @param dirID
     *            Uniquely identifies an directory entry
     */
    @Override
    public void DirectoryEnd(int dirID) {}

    /**
     * Additional detailed information to indicate a new output element is ready
     * to receive event indicator information associated with ODSCreateElement
     *
     * @param dirID
     *            Earlier destination directory ID
     * @param name
     *            Name of this output element
     * @param label
     *            Label associated with this output element
     * @param elementType
     *            Type of generated output BOILERPLATE, DATA, or IMAGE
     * @param outputTemplate
     *            Output template associated with current element
     */
    @Override
    public void OutputElement(int dirID, String name, String label, short elementType, String outputTemplate) {}

    /**
     * Detailed information to indicate a new output anchor element is ready to
     * receive event indicator information associated with
     * ODSCreateAnchorElement.
     *
     * @param dest
     *            The name of the ODS destination currently opening the file
     * @param destSubType
     *            The subtype of the ODS destination
     * @param dirID
     *            Earlier destination directory ID
     * @param ref
     *            Reference of this anchor element
     * @param label
     *            Label associated with this output element
     */
    @Override
    public void AnchorElement(String dest, String destSubType, int dirID, String ref, String label) {}

    /**
     * ODSComplete event is invoked as a result of an ODSComplete operation.
     */
    @Override
    public void ODSComplete()
    {
        _logger.debug("ODS complete event received.");
        // One of the two countdowns needed to release waitForResults.
        _completeEventsLatch.countDown();
    }

    // =================================================================================
    //	ILanguageLogEventOperations
    // =================================================================================
    /**
     * AbortLogLines is invoked when a LOG line is produced by an abnormal SAS
     * program error.
     *
     * @param carriageControls
     *            Indicates if the carriageControl/line is a LINE or PAGE
     * @param lineTypes
     *            Indicates if the line is a Note, Warning or Error
     * @param logLines
     *            Each log line encountering this event. The number of logLines
     *            indicates the number of logLines returned.
     */
    @Override
    public void AbortLogLines(CarriageControl carriageControls[], LineType lineTypes[], String logLines[])
    {
        // Reads the field once so a concurrent setLogProcessor cannot change it between the null
        // check and the call.
        LogProcessor logProcessor = _currentLogProcessor;

        // The abort lines reach the processor before crash handling releases any waiter.
        if (null != logProcessor)
            logProcessor.processLogChunkFromServer(lineTypes, logLines);

        handleCrashDetected();

        _logger.error("SAS crash detected for workspace: " + _workspace.getID());
        for (String line : logLines)
            _logger.error(line);
    }

    private void handleCrashDetected()
    {
        // Runs only once per listener, since reset does not clear the flag. Later abort events
        // neither count down again nor resend the message.
        if (!_sasCrashDetected)
        {
            _sasCrashDetected = true;
            _completeEventsLatch.countDown();
            _completeEventsLatch.countDown();

            if (null != _remoteSession)
            {
                try
                {
                    // A failure to build or send the client message is logged and does not undo
                    // the crash handling above.
                    String abortMessage = NLSUtils.getResourceBundle(null, _remoteSession.Locale)
                        .getString("AbortDetected.txt");

                    _remoteSession.MessageService.send(MessageType.ServerMessage, new LogMessage("SASAbort", abortMessage, "Error"), false);
                }
                catch (Exception ex)
                {
                    _logger.error("Exception occurred sending abort message to client.", ex);
                }
            }
        }
    }

    /**
     * AbortListLines is invoked when a LIST line is produced by an abnormal SAS
     * program error.
     *
     * @param carriageControls
     *            Indicates if the carriageControl/line is a LINE or PAGE
     * @param lineTypes
     *            Indicates if the line is a Note, Warning or Error
     * @param listLines
     *            Each list line encountering this event. The number of LineNums
     *            indicates the number of logLines returned.
     */
    @Override
    public void AbortListLines(CarriageControl carriageControls[], LineType lineTypes[], String listLines[])
    {
        // List lines are discarded; the event only triggers crash handling.
        handleCrashDetected();
    }

    /**
     * StepLogLines is invoked when a LOG line is produced by SAS program.
     *
     * @param carriageControls
     *            Indicates if the carriageControl/line is a LINE or PAGE
     * @param lineTypes
     *            Indicates if the line is a Note, Warning or Error
     * @param logLines
     *            Each log line encountered for this event. The number of logLines
     *            indicates the number of logLines returned.
     */
    @Override
    public void StepLogLines(CarriageControl carriageControls[], LineType lineTypes[], String logLines[])
    {
        // Same single read of the processor as in AbortLogLines.
        LogProcessor logProcessor = _currentLogProcessor;

        if (null != logProcessor)
            logProcessor.processLogChunkFromServer(lineTypes, logLines);
    }

    /**
     * StepListLines is invoked when a LIST line is produced by a SAS program.
     *
     * @param carriageControls
     *            Indicates if the carriageControl/line is a LINE or PAGE
     * @param lineTypes
     *            Indicates if the line is a Note, Warning or Error
     * @param listLines
     *            Each List line encountered for this event.The number of
     *            LineNums indicates the number of listLines returns
     */
    @Override
    public void StepListLines(CarriageControl carriageControls[], LineType lineTypes[], String listLines[]) {}

    // =================================================================================
    //	ILanguageEvents_1_1Operations
    // =================================================================================

    @Override
    public void ProcStart(String procname)
    {
        // Start events send a status naming the running step; completion events send an empty
        // message to clear it.
        dispatchLanguageEvent("PROC " + procname);
    }

    /**
     * SubmitComplete event is invoked as a result of submit completes
     *
     * @param sasrc
     *            the return code from the submit call.
     */
    @Override
    public void SubmitComplete(int sasrc)
    {
        _logger.debug("Submit complete event received.");
        try
        {
            dispatchLanguageEvent("");
        }
        finally
        {
            // Counts down in finally so a failing dispatch still releases a waiting thread.
            _completeEventsLatch.countDown();
        }
    }

    @Override
    public void ProcComplete(String procname)
    {
        dispatchLanguageEvent("");
    }

    @Override
    public void DatastepStart()
    {
        dispatchLanguageEvent("DATASTEP");
    }

    @Override
    public void DatastepComplete()
    {
        dispatchLanguageEvent("");
    }

    @Override
    public void StepError() {}

    /**
     * GlobalstmtComplete is invoked when a global statement event is created.
     *
     * @param stmt
     *            the global statement that has completed
     */
    @Override
    public void GlobalstmtComplete(String stmt) {}

    /**
     * GlobalStmtError is invoked when a global statement error event is
     * created.
     *
     * @param stmt
     *            the global statement that created the error
     */
    @Override
    public void GlobalstmtError(String stmt) {}

    // =================================================================================
    //	IDataServiceMemEventsOperations
    // =================================================================================

    /**
     * Adds the member to the DataSetTracker
     */
    @Override
    public void MemberCreate(String libraryName, String memberName)
    {
        // Replace and rename also add the member, so the tracker records the name after the
        // change.
        _dataSetWatcher.add(libraryName, memberName);
    }

    /**
     * Removes the member from the DataSetTracker
     */
    @Override
    public void MemberDelete(String libraryName, String memberName)
    {
        _dataSetWatcher.remove(libraryName, memberName);
    }

    /**
     * Adds the replaced member to the DataSetTracker
     */
    @Override
    public void MemberReplace(String libraryName, String memberName)
    {
        _dataSetWatcher.add(libraryName, memberName);
    }

    /**
     * Adds the renamed member to the DataSetTracker
     */
    @Override
    public void MemberRename(String libraryName, String memberName)
    {
        _dataSetWatcher.add(libraryName, memberName);
    }

    /**
     * Dispatches the language event message to the client.
     *
     * @param message the message.
     */
    private void dispatchLanguageEvent(String message)
    {
        // Nothing is sent when dispatch is turned off or there is no remote session.
        if (_dispatchLanguageEvents && null != _remoteSession)
        {
            // Queued and running counts are read from the session's REST session at the time of
            // each event.
            ExecutionStatus executionStatus = new ExecutionStatus(
                _remoteSession.getRestSession().getTotalQueuedCount(),
                _remoteSession.getRestSession().getTotalRunningCount(),
                message);

            _remoteSession.MessageService.send(MessageType.ExecutionStatusUpdate, executionStatus, true);
        }
    }
}
