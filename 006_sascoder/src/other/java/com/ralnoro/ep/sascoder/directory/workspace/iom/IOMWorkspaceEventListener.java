/*
 * Receives IOM callbacks from one SAS workspace and turns them into session state: ODS and submit
 * completion, log chunks, step progress and data set membership. The constructor builds one
 * single-threaded POA and four IOMEventManager registrations on it. It advises the ODS, language
 * and data sources at once; log events are advised only while a LogProcessor is set. A caller
 * calls reset, submits code, then waits in waitForResults until ODSComplete and SubmitComplete
 * have both counted the latch down or a crash forces it open. close unadvises the ODS, language
 * and data registrations and destroys the POA.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.workspace.log.LogProcessor;
import com.ralnoro.ep.sascoder.rest.representations.DataSet;
import com.ralnoro.ep.sascoder.rest.representations.ExecutionStatus;
import com.ralnoro.ep.sascoder.rest.representations.LogMessage;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.session.RemoteSession;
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

public class IOMWorkspaceEventListener implements IODSFileEvents_1_1Operations,
		ILanguageLogEventOperations, ILanguageEvents_1_1Operations,
		IDataServiceMemEventsOperations {
	private POA _poa;

	private static final Logger _logger = Logger
			.getLogger(IOMWorkspaceEventListener.class.getName());
	/**
	 * The latch needs two count-downs, one from ODSComplete and one from SubmitComplete. reset
	 * replaces it because a CountDownLatch cannot be rearmed once it reaches zero.
	 */
	private CountDownLatch _completeEventsLatch = new CountDownLatch(2);
	/**
	 * Set by handleCrashDetected, where it also stops the abort message and the latch release from
	 * happening more than once.
	 */
	private boolean _sasCrashDetected;

	private LogProcessor _currentLogProcessor;
	/**
	 * When this is false, language callbacks are not forwarded as ExecutionStatus updates; all
	 * other callbacks are unaffected.
	 */
	private boolean _dispatchLanguageEvents = true;

	private final IOMWorkspace _workspace;
	private final RemoteSession _remoteSession;
	private final IOMEventManager _odsEventManager;
	private final IOMEventManager _languageEventManager;
	private final IOMEventManager _logEventManager;
	private final IOMEventManager _dataEventManager;

	private DataSetTracker _dataSetWatcher = new DataSetTracker();

	public IOMWorkspaceEventListener(IOMWorkspace workspace,
			RemoteSession remoteSession) {
		// The adapter must exist before the event managers below, since each one activates its tie
		// on it. The IWorkspace object is used only to reach its ORB.
		_poa = IOMEventManager.createSingleThreadedAdapter(workspace
				.getIWorkspace());

		_workspace = workspace;
		_remoteSession = remoteSession;
		// Every tie wraps this same object, so all four event interfaces are delivered to this
		// listener.
		_odsEventManager = new IOMEventManager(_workspace.getIODS(),
				IODSFileEvents_1_1Helper.id(), new IODSFileEvents_1_1POATie(
						this), _poa);
		_languageEventManager = new IOMEventManager(
				_workspace.getILanguageService(),
				ILanguageEvents_1_1Helper.id(),
				new ILanguageEvents_1_1POATie(this), _poa);
		_logEventManager = new IOMEventManager(_workspace.getILanguageService(),
				ILanguageLogEventHelper.id(), new ILanguageLogEventPOATie(this),
				_poa);

		_dataEventManager = new IOMEventManager(_workspace.getIDataService(),
				IDataServiceMemEventsHelper.id(),
				new IDataServiceMemEventsPOATie(this), _poa);

		// The log event manager is left unadvised here; setLogProcessor advises it once a
		// processor is installed.
		_odsEventManager.advise();
		_languageEventManager.advise();
		_dataEventManager.advise();
	}

	public void close() {
		// A null adapter means close has already run or adapter creation failed, so calling close
		// again does nothing.
		if (null != _poa)
			try {
				_odsEventManager.unadvise();
				_languageEventManager.unadvise();
				_dataEventManager.unadvise();
			} finally {
				// The finally block destroys the adapter even if an unadvise call throws, and
				// clearing _poa turns later calls into no-ops.
				IOMEventManager.destroyAdapter(_poa);
				_poa = null;
			}
	}

	public void reset() {
		_completeEventsLatch = new CountDownLatch(2);
		_dataSetWatcher.reset();
	}

	public boolean waitForResults() throws InterruptedException {
		// Waits with no time limit and returns true only to match the timed overload.
		_completeEventsLatch.await();
		return true;
	}

	public boolean waitForResults(long msTimeout) throws InterruptedException {
		// Returns false if the timeout passes before both completion events arrive or a crash
		// releases the latch.
		return _completeEventsLatch.await(msTimeout, TimeUnit.MILLISECONDS);
	}

	public boolean getSasCrashDetected() {
		return _sasCrashDetected;
	}

	public DataSet[] buildDataList() {
		return _dataSetWatcher.buildDataList();
	}

	public synchronized void setLogProcessor(LogProcessor logProcessor) {
		// Synchronized so that swapping processors unadvises and re-advises the log source as one
		// step. Going from one processor to another unadvises and then advises again. Passing null
		// leaves the log source unadvised.
		if (null != _currentLogProcessor)
			_logEventManager.unadvise();

		_currentLogProcessor = logProcessor;

		if (null != _currentLogProcessor)
			_logEventManager.advise();
	}

	public void setDispatchLanguageEvents(boolean dispatchLanguageEvents) {
		_dispatchLanguageEvents = dispatchLanguageEvents;
	}

	public boolean getDispatchLanguageEvents() {
		return _dispatchLanguageEvents;
	}

	// IODSFileEvents_1_1Operations
	public void FileOpen(String dest, String destSubType, short streamType,
			String pathName) {
	}

	public void FileClose(String dest, String destSubType, short streamType,
			String pathName) {
	}

	public void DirectoryBegin(int dirID, int parentID, String name,
			String label) {
	}

	public void DirectoryEnd(int dirID) {
	}

	public void OutputElement(int dirID, String name, String label,
			short elementType, String outputTemplate) {
	}

	public void AnchorElement(String dest, String destSubType, int dirID,
			String ref, String label) {
	}

	public void ODSComplete() {
		_logger.debug("ODS complete event received.");
		_completeEventsLatch.countDown();
	}

	// ILanguageLogEventOperations
	public void AbortLogLines(CarriageControl[] carriageControls,
			LineType[] lineTypes, String[] logLines) {
		// The field is copied to a local so that a concurrent setLogProcessor(null) between the
		// null check and the call cannot lead to a NullPointerException.
		LogProcessor logProcessor = _currentLogProcessor;
		if (null != logProcessor)
			logProcessor.processLogChunkFromServer(lineTypes, logLines);

		// Abort output releases the waiters here, since the normal completion events may never
		// arrive after an abort.
		handleCrashDetected();

		_logger.error("SAS crash detected for workspace: " + _workspace.getID());
		for (String line : logLines)
			_logger.error(line);
	}

	private void handleCrashDetected() {
		if (!_sasCrashDetected) {
			_sasCrashDetected = true;
			// Counting down twice opens a latch of two even if neither completion event ever
			// arrives. If one has already arrived, the extra count-down on a latch at zero has no
			// effect.
			_completeEventsLatch.countDown();
			_completeEventsLatch.countDown();

			if (null != _remoteSession)
				try {
					_remoteSession.MessageService.send(
							MessageType.ServerMessage, new LogMessage(
									"SASAbort", "SAS session abort detected.",
									"Error"));
				} catch (Exception ex) {
					_logger.error(
							"Exception occurred sending abort message to client.",
							ex);
				}
		}
	}

	public void AbortListLines(CarriageControl[] carriageControls,
			LineType[] lineTypes, String[] listLines) {
		handleCrashDetected();
	}

	public void StepLogLines(CarriageControl[] carriageControls,
			LineType[] lineTypes, String[] logLines) {
		LogProcessor logProcessor = _currentLogProcessor;
		if (null != logProcessor)
			logProcessor.processLogChunkFromServer(lineTypes, logLines);
	}

	public void StepListLines(CarriageControl[] carriageControls,
			LineType[] lineTypes, String[] listLines) {
	}

	// ILanguageEvents_1_1Operations
	public void ProcStart(String procname) {
		// The status text is "PROC " plus the procedure name, so ProcStart("SORT") sends "PROC
		// SORT".
		dispatchLanguageEvent("PROC " + procname);
	}

	public void SubmitComplete(int sasrc) {
		_logger.debug("Submit complete event received.");
		try {
			// An empty message is what every completion callback sends, in contrast to the step
			// name sent when a step starts.
			dispatchLanguageEvent("");
		} finally {
			// The finally block counts the latch down even if sending the status fails, so
			// waitForResults is not left blocked.
			_completeEventsLatch.countDown();
		}
	}

	public void ProcComplete(String procname) {
		dispatchLanguageEvent("");
	}

	public void DatastepStart() {
		dispatchLanguageEvent("DATASTEP");
	}

	public void DatastepComplete() {
		dispatchLanguageEvent("");
	}

	public void StepError() {
	}

	public void GlobalstmtComplete(String stmt) {
	}

	public void GlobalstmtError(String stmt) {
	}

	// IDataServiceMemEventsOperations
	public void MemberCreate(String libraryName, String memberName) {
		_dataSetWatcher.add(libraryName, memberName);
	}

	public void MemberDelete(String libraryName, String memberName) {
		_dataSetWatcher.remove(libraryName, memberName);
	}

	public void MemberReplace(String libraryName, String memberName) {
		// Replace and rename are both treated as an add, so a member that is already tracked keeps
		// its index.
		_dataSetWatcher.add(libraryName, memberName);
	}

	public void MemberRename(String libraryName, String memberName) {
		_dataSetWatcher.add(libraryName, memberName);
	}

	private void dispatchLanguageEvent(String message) {
		// Nothing is sent when dispatching is off or there is no remote session. Each status
		// carries the rest session's queued and running counts as read at send time.
		if (_dispatchLanguageEvents && null != _remoteSession) {
			ExecutionStatus executionStatus = new ExecutionStatus(
					_remoteSession.getRestSession().getTotalQueuedCount(),
					_remoteSession.getRestSession().getTotalRunningCount(),
					message);
			_remoteSession.MessageService.send(
					MessageType.ExecutionStatusUpdate, executionStatus);
		}
	}
}
