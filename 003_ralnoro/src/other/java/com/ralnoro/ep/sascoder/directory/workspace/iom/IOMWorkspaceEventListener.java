/*
 * Receives a workspace's server events through tie objects on one portable object adapter and
 * turns them into run state for the client. Completion is tracked with a two-count latch:
 * ODSComplete and SubmitComplete each count it down once, and a detected abort counts it down
 * twice. waitForResults therefore returns after both completions or after a crash. Step log lines
 * go to the current LogProcessor, data set events update a DataSetTracker and send debug messages,
 * and step start and end events become execution status updates when dispatching is on. After a
 * cancel, step start and end, step log and data set events are ignored until reset re-arms the
 * latch for another wait.
 */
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

public class IOMWorkspaceEventListener implements IODSFileEvents_1_1Operations, ILanguageLogEventOperations,
    ILanguageEvents_1_1Operations, IDataServiceMemEventsOperations {
    /**
     * The adapter is owned by this listener. It is null after close, so a second close does
     * nothing.
     */
    private POA _poa;

    private static final Logger _logger = Logger.getLogger(IOMWorkspaceEventListener.class.getName());

    /**
     * Two counts: one for ODSComplete and one for SubmitComplete.
     */
    private CountDownLatch _completeEventsLatch = new CountDownLatch(2);
    /**
     * Set by the first abort event; reset leaves it as it is.
     */
    private boolean _sasCrashDetected;
    private LogProcessor _currentLogProcessor;
    private boolean _dispatchLanguageEvents = false;
    private final IOMWorkspace _workspace;
    private final RemoteSession _remoteSession;

    private final IOMEventManager _odsEventManager;
    private final IOMEventManager _languageEventManager;
    private final IOMEventManager _logEventManager;
    private final IOMEventManager _dataEventManager;

    private DataSetTracker _dataSetWatcher = new DataSetTracker();

    // if a Submit has been canceled, ignore any resulting events.
    private boolean _canceled = false;

    /**
     * Creates a listener on a single-threaded adapter for the given workspace and registers it for ODS, language
     * and data service events.
     */
    public IOMWorkspaceEventListener(IOMWorkspace workspace, RemoteSession remoteSession) {
        // All four event managers are created on this one adapter.
        _poa = IOMEventManager.createSingleThreadedAdapter(workspace.getIWorkspace());
        _workspace = workspace;
        _remoteSession = remoteSession;

        _odsEventManager = new IOMEventManager(_workspace.getIODS(), IODSFileEvents_1_1Helper.id(),
            new IODSFileEvents_1_1POATie(this), _poa);

        _languageEventManager = new IOMEventManager(_workspace.getILanguageService(), ILanguageEvents_1_1Helper.id(),
            new ILanguageEvents_1_1POATie(this), _poa);

        // Log events are not advised here; setLogProcessor advises them only while a processor is
        // set.
        _logEventManager = new IOMEventManager(_workspace.getILanguageService(), ILanguageLogEventHelper.id(),
            new ILanguageLogEventPOATie(this), _poa);

        _dataEventManager = new IOMEventManager(_workspace.getIDataService(), IDataServiceMemEventsHelper.id(),
            new IDataServiceMemEventsPOATie(this), _poa);

        _odsEventManager.advise();
        _languageEventManager.advise();
        _dataEventManager.advise();
    }

    public void close() {
        if (null != _poa) {
            try {
                _odsEventManager.unadvise();
                _languageEventManager.unadvise();
                _dataEventManager.unadvise();
            } finally {
                // The adapter is destroyed in this finally block even when an unadvise throws.
                IOMEventManager.destroyAdapter(_poa);
                _poa = null;
            }
        }
    }

    /**
     * Informs the listener that a submission has been canceled, and any events from the server are to be ignored.
     */
    public void submissionHasBeenCanceled() {
        // we may still receive events as the server catches up with the cancel request
        _canceled = true;
    }

    public void reset() {
        // A CountDownLatch cannot be re-armed, so a new one is made. Tracked data sets and the
        // cancel flag are cleared too, while _sasCrashDetected is kept.
        _completeEventsLatch = new CountDownLatch(2);
        _dataSetWatcher.reset();
        _canceled = false;
    }

    public boolean waitForResults() throws InterruptedException {
        // Blocks with no time limit until both completions arrive or a crash releases the latch.
        _completeEventsLatch.await();
        return true; // waited for both complete events
    }

    public boolean waitForResults(long msTimeout) throws InterruptedException {
        // Returns false when the timeout passes while a count is still outstanding.
        return _completeEventsLatch.await(msTimeout, TimeUnit.MILLISECONDS);
    }

    public boolean getSasCrashDetected() {
        return _sasCrashDetected;
    }

    public DataSet[] buildDataList() {
        return _dataSetWatcher.buildDataList();
    }

    public synchronized void setLogProcessor(LogProcessor logProcessor) {
        // Unadvising before the swap keeps log events registered at most once, and setting null
        // leaves them unregistered. Example: setting A and then B unadvises once and advises
        // again.
        if (null != _currentLogProcessor)
            _logEventManager.unadvise();
        _currentLogProcessor = logProcessor;
        if (null != _currentLogProcessor)
            _logEventManager.advise();
    }

    public void setDispatchLanguageEvents(boolean dispatchLanguageEvents) {
        _dispatchLanguageEvents = dispatchLanguageEvents;
    }

    /**
     * Helper method to dispatch logging of IOM data set events.
     */
    private void sendDebugDatasetEvent(String eventName, String libraryName, String memberName) {
        // Nothing is sent without a session. A failed send is logged, not thrown, so the event
        // callback carries on. Example: "work" and " a " give "MemberCreate event received for
        // WORK.A."
        if (null != _remoteSession) {
            try {
                if (null != libraryName)
                    libraryName = libraryName.trim().toUpperCase();

                if (null != memberName)
                    memberName = memberName.trim().toUpperCase();

                String message = String.format("%s event received for %s.%s.", eventName, libraryName, memberName);

                _remoteSession.MessageService.send(MessageType.ServerMessage, new LogMessage("DataEvent", message,
                    "Debug"), false);
            } catch (Exception ex) {
                _logger.error("Exception occurred data event message to client.", ex);
            }
        }

    }

    public boolean getDispatchLanguageEvents() {
        return _dispatchLanguageEvents;
    }

    @Override
    public void FileOpen(String dest, String destSubType, short streamType, String pathName) {
        // TODO Find out if any implementation receives these events
    }

    @Override
    public void FileClose(String dest, String destSubType, short streamType, String pathName) {
    }

    @Override
    public void DirectoryBegin(int dirID, int parentID, String name, String label) {
    }

    @Override
    public void DirectoryEnd(int dirID) {
    }

    @Override
    public void OutputElement(int dirID, String name, String label, short elementType, String outputTemplate) {
    }

    @Override
    public void AnchorElement(String dest, String destSubType, int dirID, String ref, String label) {
    }

    @Override
    public void ODSComplete() {
        _logger.debug("ODS complete event received.");
        _completeEventsLatch.countDown();
    }

    @Override
    public void AbortLogLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] logLines) {
        // TODO do we actually need to process the abort log lines or ask for the entire log anyway?
        LogProcessor logProcessor = _currentLogProcessor;
        // The processor is read once into a local, so the null check and the call use the same
        // one. Abort lines are passed on even after a cancel.
        if (null != logProcessor)
            logProcessor.processLogChunkFromServer(lineTypes, logLines);

        // Marks the crash and releases waiters, then logs each abort line at error level.
        handleCrashDetected();
        _logger.error("SAS crash detected for workspace: " + _workspace.getID());

        for (String line : logLines)
            _logger.error(line);
    }

    private void handleCrashDetected() {
        // Guarded so the latch release and the client abort message happen only for the first
        // abort event.
        if (!_sasCrashDetected) {
            _sasCrashDetected = true;

            // release anyone waiting for the complete events
            _completeEventsLatch.countDown();
            // Two countdowns bring the latch to zero whatever completions are still outstanding,
            // because a countdown on a zero latch does nothing.
            _completeEventsLatch.countDown();
            if (null != _remoteSession) {
                try {
                    // The message text comes from the "AbortDetected.txt" entry in the bundle for
                    // the session locale.
                    String abortMessage = NLSUtils.getResourceBundle(null, _remoteSession.Locale).getString(
                        "AbortDetected.txt");

                    _remoteSession.MessageService.send(MessageType.ServerMessage, new LogMessage("SASAbort",
                        abortMessage, "Error"), false);
                } catch (Exception ex) {
                    _logger.error("Exception occurred sending abort message to client.", ex);
                }
            }
        }

    }

    @Override
    public void AbortListLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] listLines) {
        handleCrashDetected();
        // TODO Do we need to handle this any differently or just ask for the entire log and list?
    }

    @Override
    public void StepLogLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] logLines) {
        LogProcessor logProcessor = _currentLogProcessor;
        // Lines are dropped after a cancel or when no processor is set.
        if (null != logProcessor && false == _canceled)
            logProcessor.processLogChunkFromServer(lineTypes, logLines);
    }

    @Override
    public void StepListLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] listLines) {
        // TODO Figure out what we need to do with this -- ask for batch.lst automatically?
    }

    @Override
    public void ProcStart(String procname) {
        // The status message is "PROC " plus the name, so procname "X" sends "PROC X".
        if (false == _canceled)
            dispatchLanguageEvent("PROC " + procname);
    }

    @Override
    public void SubmitComplete(int sasrc) {
        _logger.debug("Submit complete event received.");

        try {
            // This runs even after a cancel. The finally block counts the latch down even if
            // sending the status throws, so a waiter is not left blocked.
            dispatchLanguageEvent("");
        } finally {
            _completeEventsLatch.countDown();
        }
    }

    @Override
    public void ProcComplete(String procname) {
        // Each step completion, PROC or DATA, sends an empty message.
        if (false == _canceled)
            dispatchLanguageEvent("");
    }

    @Override
    public void DatastepStart() {
        if (false == _canceled)
            dispatchLanguageEvent("DATASTEP");
    }

    @Override
    public void DatastepComplete() {
        if (false == _canceled)
            dispatchLanguageEvent("");
    }

    @Override
    public void StepError() {
    }

    @Override
    public void GlobalstmtComplete(String stmt) {
    }

    @Override
    public void GlobalstmtError(String stmt) {
    }

    @Override
    public void MemberCreate(String libraryName, String memberName) {
        if (false == _canceled) {
            // Create, replace and rename all add the member to the tracker, and only delete
            // removes it.
            _dataSetWatcher.add(libraryName, memberName);

            sendDebugDatasetEvent("MemberCreate", libraryName, memberName);
        }
    }

    @Override
    public void MemberDelete(String libraryName, String memberName) {
        if (false == _canceled) {
            _dataSetWatcher.remove(libraryName, memberName);

            sendDebugDatasetEvent("MemberDelete", libraryName, memberName);
        }
    }

    @Override
    public void MemberReplace(String libraryName, String memberName) {
        if (false == _canceled) {
            _dataSetWatcher.add(libraryName, memberName);

            sendDebugDatasetEvent("MemberReplace", libraryName, memberName);
        }
    }

    @Override
    public void MemberRename(String libraryName, String memberName) {
        if (false == _canceled) {
            // A rename adds the member name it is given.
            _dataSetWatcher.add(libraryName, memberName);

            sendDebugDatasetEvent("MemberRename", libraryName, memberName);
        }
    }

    private void dispatchLanguageEvent(String message) {
        // Sends only when dispatching is on and a session exists. The status carries the rest
        // session's queued and running counts alongside the message.
        if (_dispatchLanguageEvents && null != _remoteSession) {
            ExecutionStatus executionStatus = new ExecutionStatus(_remoteSession.getRestSession()
                .getTotalQueuedCount(), _remoteSession.getRestSession().getTotalRunningCount(), message);

            _remoteSession.MessageService.send(MessageType.ExecutionStatusUpdate, executionStatus, false);
        }
    }
}
