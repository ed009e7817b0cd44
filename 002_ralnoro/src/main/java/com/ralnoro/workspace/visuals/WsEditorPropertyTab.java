package com.ralnoro.workspace.visuals;

import com.ralnoro.editor.CodeEditor;
import com.ralnoro.editor.LogListHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractIconFactory;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerEvent;
import com.ralnoro.workspace.WsAppServerEventListener;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsExternalDataPropertyTabInterface;
import com.ralnoro.workspace.WsServerRequest;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * <code>WsEditorPropertyTab</code>
 * 
 * Editor property tab. This represents an editor tab; a tabbed view containing
 * an editing and submitting component and a log component. Specialized editors
 * subclass this class.
 * 
 * @see com.ralnoro.workspace.visuals.WsAbstractEditorPropertyTab
 * @see com.ralnoro.workspace.visuals.WsAbstractPropertyTab
 * @see com.ralnoro.workspace.WsBasePropertyTab
 */
public class WsEditorPropertyTab extends WsAbstractEditorPropertyTab implements WsExternalDataPropertyTabInterface {
	private static final long serialVersionUID = 1L;

	public static final int REMOTE_FILE_OPEN = 0;
	public static final int REMOTE_FILE_SAVE = 1;
	public static final String DEFAULT_SERVER_ID = "AppServer.Default";

	private static WAdminResource bundle =
		WAdminResource.getBundle(WsEditorPropertyTab.class);

	private final static String RemoteFileNameKey = "WsEditorPropertyTab.LastRemoteFileName";
	private final static String RemoteDirectoryNameKey = "WsEditorPropertyTab.LastRemoteDirectoryName";	
	private final static String RemoteAppServerIdKey = "WsEditorPropertyTab.LastRemoteAppServerId";

	private final static int FILE_LOCATION_NONE = 0;
	private final static int FILE_LOCATION_LOCAL = 1;
	private final static int FILE_LOCATION_REMOTE = 2;

	/**
	 * Log property tab associated with this editor
	 */
	protected WsLogPropertyTab m_tabLog;

	/**
	 * Output property tab associated with this editor
	 */
	protected WsLogPropertyTab m_tabOutput;

	/**
	 * flag to show whether or not to show submit buttons on an editor
	 */
	protected boolean m_bSubmitVisible;

	/**
	 * flag to show whether or not submit action is active
	 */
	private boolean m_bSubmitActive;
	
	/**
	 * flag to show whether or not app server is refreshed
	 */	
	private boolean m_bAppServerRefreshed;

	/**
	 * Flag that identifies if we're responding to APP Defaults changes
	 * 
	 */
	protected boolean m_bListeningForDefaultAppServerChanges;

	private int m_lastFileLocation;


	/**
	 * ws app server
	 */
	protected WsAppServer m_WsAppServer;

	protected PropertyChangeListener m_lsnrAppDefaults = null;

	/**
	 * server request used to submit the editor's code
	 */
	protected WsServerRequest m_WsServerRequest;

	protected PropertyChangeListener m_lstnrServerRequest;

	protected WsAppServerEventListener m_lstnrWsAppServerEvent;

	protected SASCodeGeneration m_SASCodeGeneration;

	protected WsAbstractAction m_actEditorMenu;

	/**
	 * action for run code button
	 */
	protected WsAbstractAction m_actSubmit;

	/**
	 * action for terminate code button
	 */
	protected WsAbstractAction m_actTerminate;

	/**
	 * action for killing code button
	 */
	protected WsAbstractAction m_actKill;

	/**
	 * action for saving to a remote server
	 */
	protected WsAbstractAction m_actSaveRemote;

	/**
	 * action for opening from a remote server
	 */
	protected WsAbstractAction m_actOpenRemote;

	private JToolBar m_barEditor;

	/**
	 * Constructor
	 * 
	 */
	public WsEditorPropertyTab() {
		// The zero is handed straight to the superclass constructor; its meaning is defined there.
		super(0);

		WorkspaceFile wsFile = Workspace.getWorkspace().getWorkspaceFile();
		m_lsnrAppDefaults = new cAppDefaultsListener();
		// This listener stays registered on the shared workspace file until saveSettingsAndCleanUp
		// removes it, so every tab must go through that cleanup or it stays reachable from the
		// workspace file.
		wsFile.addPropertyChangeListener(m_lsnrAppDefaults);

		// One server request is created per tab and reused for every submit from this tab; the
		// request itself picks the app server.
		m_WsServerRequest = new WsServerRequest(null);
		m_lstnrServerRequest = createServerRequestDataChangedListener();
		m_WsServerRequest.addPropertyChangeListener(m_lstnrServerRequest);

		m_lstnrWsAppServerEvent = createWsAppServerEventListener();
		// Log and output chunks arrive through this listener while a job runs, separately from the
		// job status changes.
		m_WsServerRequest.addcWsAppServerEventListener(m_lstnrWsAppServerEvent);

		// Both flags start true, so the first submit is enabled and default app server changes are
		// followed until a submit turns listening off.
		m_bListeningForDefaultAppServerChanges = true;
		m_bSubmitActive = true;
		m_lastFileLocation = FILE_LOCATION_NONE;
	}

	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);
		// The editor component is nulled in saveSettingsAndCleanUp, so this method can run after
		// cleanup.
		if (m_cmpEditor != null) {
			m_cmpEditor.getEditorPane().setEditable(bEditable);
		}
		// Open and paste are tied to editability because both replace or insert text; copy is left
		// alone.
		m_actOpen.setEnabled( bEditable );
		m_actOpenRemote.setEnabled( bEditable );
		
		m_actCut.setEnabled( bEditable );
		m_actPaste.setEnabled( bEditable );		
		return;
	}

	/**
	 * Initializes component structures.
	 */
	protected void initialize() {
		super.initialize();
        // Submit visibility is forced on here, so the toolbar below is always built for this
        // class; a subclass that wants no toolbar has to override initialize.
        setSubmitActionVisible(true);
		if (isSubmitActionVisible()) {
			m_barEditor = createEditorToolBar();
		}
		listenForDataChangesTo(m_txtEditor);
		m_cmpEditor.enableHelp(false);
		// The tab takes its help topic and product from the editor component after disabling the
		// component's own help, so help is routed through the tab.
		setHelpTopic(m_cmpEditor.getHelpTopic());
		setHelpProduct(m_cmpEditor.getHelpProduct());
	}

	protected void layoutWidgets() {
		super.layoutWidgets();
		add(m_barEditor, BorderLayout.NORTH);
	}

	/**
	 * @see com.ralnoro.workspace.WsBasePropertyTab#updateWorkspaceUIComponents(boolean)
	 */
	public void updateWorkspaceUIComponents(boolean bActive) {

		super.updateWorkspaceUIComponents(bActive);

		m_actOpen.setActive(bActive);
		m_actOpenRemote.setActive(bActive);

		m_actSave.setActive(bActive);
		m_actSaveAs.setActive(bActive);
		m_actSaveRemote.setActive(bActive);

		m_actPrint.setActive(bActive);
		m_actPageSetup.setActive(bActive);

		m_actUndo.setActive(bActive);
		m_actRedo.setActive(bActive);
		m_actCut.setActive(bActive);
		m_actCopy.setActive(bActive);

		m_actPaste.setActive(bActive);
		m_actSelectAll.setActive(bActive);
		m_actClear.setActive(bActive);
		m_actFindReplace.setActive(bActive);

		// The run, stop and menu actions are only touched when submit is visible; the other
		// actions follow the tab state regardless.
		if (isSubmitActionVisible()) {
			m_actEditorMenu.setActive(bActive);

			m_actSubmit.setActive(bActive);
			SubmitType.getInstance().setActive(bActive);

			m_actTerminate.setActive(bActive);
			m_actKill.setActive(bActive);

			// While no job is running, terminate and kill stay disabled even when the tab becomes
			// active.
			if (m_actSubmit.isEnabled()) {
				m_actTerminate.setEnabled(false);
				m_actKill.setEnabled(false);
			}
		}

		// The shared submit type selector follows tab activation even when submit actions are
		// hidden.
		SubmitType.getInstance().setEnabled(bActive);
	}

	public void saveSettingsAndCleanUp() {
		// The request is ended first, then both references are dropped, so later events cannot
		// reach a request that is being torn down.
		if (m_WsServerRequest != null) {
			m_WsServerRequest.termWsServerRequest();
			m_WsServerRequest = null;
			m_WsAppServer = null;
		}

		// This detaches the listener added in the constructor; nulling the field makes a second
		// cleanup call skip this step.
		if (m_lsnrAppDefaults != null) {
			WorkspaceFile wsFile = Workspace.getWorkspace().getWorkspaceFile();
			wsFile.removePropertyChangeListener(m_lsnrAppDefaults);
			m_lsnrAppDefaults = null;
		}

		// This runs before the editor component is cleaned up and nulled, because the keymap is
		// reached through the text editor.
		removeActionsFromKeymap();

		if (m_cmpEditor != null) {
			m_cmpEditor.cleanup();
			// In case something unfortunate happens during a saveAs, we don't
			// want to
			// keep a reference to something that could be quite heavyweight.
			m_cmpEditor = null;
		}
	}

	/**
	 * Set the log tab associated with this tab
	 * 
	 * @param tabLog
	 */
	public void setLogTab(WsLogPropertyTab tabLog) {
		m_tabLog = tabLog;
	}

	/**
	 * Get the log tab associated with this tab
	 * 
	 * @return m_tabLog
	 */
	public WsLogPropertyTab getLogTab() {
		return m_tabLog;
	}
	
	public JToolBar getToolBar() {
		return m_barEditor;
	}

	/**
	 * Set the output tab associated with this tab
	 * 
	 * @param tabOutput
	 */
	public void setOutputTab(WsLogPropertyTab tabOutput) {
		m_tabOutput = tabOutput;
	}
	
	public void setAppServerRefreshed(boolean bAppServerRefreshed){
		this.m_bAppServerRefreshed = bAppServerRefreshed;
	}
	
	public boolean getAppServerRefreshed(){
		return m_bAppServerRefreshed;
	}

	/**
	 * Get the output tab associated with this tab
	 * 
	 * @return m_tabOutput
	 */
	public WsLogPropertyTab getOutputTab() {
		return m_tabOutput;
	}

	public void setSubmitActionVisible(boolean bVisible) {
		m_bSubmitVisible = bVisible;
	}

	public boolean isSubmitActionVisible() {
		return m_bSubmitVisible;
	}

	public void setSubmitActionActive(boolean bActive) {
		m_bSubmitActive = bActive;
	}

	public boolean isSubmitActionActive() {
		return m_bSubmitActive;
	}

	/**
	 * sets the listening for default app server changes flag;
	 * 
	 * @param bListen
	 */
	public void setListenForDefaultAppServerChanges(boolean bListen) {
		m_bListeningForDefaultAppServerChanges = bListen;
	}

	/**
	 * returns the listening for default app server changes flag;
	 * 
	 * @return m_bListeningForDefaultAppServerChanges
	 */
	public boolean isListeningForDefaultAppServerChanges() {
		return m_bListeningForDefaultAppServerChanges;
	}

	/**
	 * Handles submitting code
	 */
	public void submitCode() {
		// Overlong lines stop the submit here, before any listener state or submit type is
		// changed.
		if (! validateData()){
			return;
		}
		
		/*
		 * by this time the APP Defaults changed listener in the WsApplicationView 
		 * must have been triggered, and the FileName must have been updated
		 */
		m_view.setListenForDefaultAppServerChanges(false);
		this.setListenForDefaultAppServerChanges(false);

		String defaultWsAppServerId = m_WsServerRequest.getDefaultWsAppServerId();

		String sSelectedSubmitType = SubmitType.getInstance().getSelectedSubmitType();

		try {

			// The submit type is overwritten only when none is set yet or the job status is empty,
			// that is, when nothing has been submitted or the last run has finished.
			if (m_WsServerRequest.getSubmitType() == null || 
					m_WsServerRequest.getPropertyString("jobstatus").length() == 0){
				/*
				 * the submitType is set only at the first time for the same file.
				 * the submitType is only applicable if the task has never been submitted or if it has been submitted and finished
				 * at that time the file name is valid
				 * sometimes, this submitType needs to be updated according to the settings, 
				 * this code is not invoked once the server has already been started!
				 */
				m_WsServerRequest.setSubmitType(sSelectedSubmitType);	
			}
			else if (m_WsServerRequest.getPropertyString("jobstatus").length() > 0){
				// With a status already present, the selected type is applied only if the request
				// is still bound to the default app server.
				if (defaultWsAppServerId.equals(m_WsAppServer.getServerContext().getId()))		
					m_WsServerRequest.setSubmitType(sSelectedSubmitType);
			}
			
		} catch (RemoteException re) {
			Workspace.handleRemoteException(re);
		}

		// The first submit binds this tab to whatever server the request reports; later submits
		// reuse it unless the user agrees to switch.
		if (m_WsAppServer == null) {
			m_WsAppServer = m_WsServerRequest.getAppServer();
		} else {
			try {
				// An empty default server id skips the comparison, so the current server is kept
				// without asking.
				if (!"".equals(defaultWsAppServerId))
					if (!defaultWsAppServerId.equals(m_WsAppServer.getServerContext().getId())) {
						int eAnswer = MessageUtil.displayMessage(
								bundle.getString("WsEditorPropertyTab.ChangeAppServerMessage.txt"),
								bundle.getString("WsEditorPropertyTab.ChangeAppServerTitle.txt"),
								JOptionPane.INFORMATION_MESSAGE,
								JOptionPane.YES_NO_OPTION);
		
						// A Yes answer accepts the switch to the default server; any other answer
						// submits to the current server.
						if (eAnswer == JOptionPane.YES_OPTION) {
							try {
								
									m_view.updateTitleWithDefaultAppServerChanges();
								
							} catch (MdException me) {
								MessageUtil
										.displayMetadataExceptionMessage(
												me, "Accessing");
							} catch (RemoteException re) {
								re.printStackTrace();
							}
							// refreshAppServer also sets the refreshed flag.
							this.refreshAppServer();

							// reset the submit type and then start the request
							if ( ! m_WsServerRequest.getSubmitType().equalsIgnoreCase( sSelectedSubmitType ) )
								m_WsServerRequest.setSubmitType( sSelectedSubmitType );							
						}
					}
			} catch (RemoteException re) {
				Workspace.handleRemoteException(re);
			}
		}

		// With no server bound, the submit ends silently with the buttons unchanged.
		if (m_WsAppServer == null) {
			return;
		}

		WorkspaceFile defaultsFile = Workspace.getWorkspace().getAppDefaultsFile();
		// Clearing is opt in through the app defaults and only touches the log and output tabs
		// that are present in the view.
		if ( defaultsFile.getPropertyBoolean("Workspace.ClearLogBeforeSubmit", false)){
			if (m_tabLog != null && m_view.isLogTabPresent()) {
				m_tabLog.clear();
			}
	
			if (m_tabOutput != null && m_view.isOutputTabPresent()) {
				m_tabOutput.clear();
			}
		}

		// The code generator is created lazily on the first submit that reaches this point and
		// reused afterwards.
		if (m_SASCodeGeneration == null) {
			m_SASCodeGeneration = new SASCodeGeneration();
		}

		submitCodeToAppServer(getSASCode());
	}

	/**
	 * Gets the code to submit Uses either current selection or contents of
	 * editor
	 */
	protected String getSASCode() {
		// A non-empty selection is submitted on its own; only an empty or null selection sends the
		// whole editor text.
		String sSASCode = m_cmpEditor.getSelectedText();
		if (sSASCode == null || sSASCode.length() == 0) {
			sSASCode = m_cmpEditor.getText();
		}
		return sSASCode;
	}

	/**
	 * Method for submitting code to appserver
	 * 
	 * @param sSASCode
	 * @return true if submitted successfully
	 */
	protected boolean submitCodeToAppServer(String sSASCode) {
		Workspace.getDefaultLogger().info("----- Submitting -----");

		// get submit type from WsServerRequest, because it could be different from SASCodeGeneration
		// Workspace shouldn't hold the submit type no matter whether it is submitted or not
		String sSelectedSubmitType = m_WsServerRequest.getSubmitType();
		
		StringBuffer sbGridCode = new StringBuffer();
		try {
			// appServer is really provider definition for generating code, it
			// should not be null in this case
			StringBuffer prefixCode = m_SASCodeGeneration.getSubmitToGridPrefix( m_WsAppServer.getServerContext(), m_WsAppServer.getServerContext(), sSelectedSubmitType );
			if (prefixCode != null) {
				sbGridCode.append(prefixCode);
			}
		} catch (MdException me) {
			MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
		} catch (RemoteException re) {
			re.printStackTrace();
		}

		// An empty prefix, including one left empty after a metadata or remote error, sends the
		// user code unwrapped with no suffix; a prefix wraps the code as prefix, newline, code,
		// newline, suffix.
		if (sbGridCode.length() > 0) {
			sbGridCode.append("\n").append(sSASCode)
			.append("\n").append( m_SASCodeGeneration.getSubmitToGridSuffix( m_WsAppServer.getServerContext(), sSelectedSubmitType ) );

			Workspace.getDefaultLogger().info(sbGridCode.toString());
			Workspace.getDefaultLogger().info("----------------------");

			m_WsServerRequest.setCodeToSubmit(sbGridCode.toString());
		} else {
			Workspace.getDefaultLogger().info(sSASCode);
			Workspace.getDefaultLogger().info("----------------------");

			m_WsServerRequest.setCodeToSubmit(sSASCode);
		}

		// Deactivate the submit type and submit buttons while the request is
		// active
		m_actSubmit.setEnabled(false);
		SubmitType.getInstance().setEnabled(false);
		setSubmitActionActive(false);
		// The terminate and kill buttons shouldn't be enabled until a request
		// is running.
		m_actTerminate.setEnabled(true);
		m_actKill.setEnabled(true);
		// This is the last step, after the code and the button states are set.
		m_WsServerRequest.startCodeSubmit();

		return true;

	}

	public PropertyChangeListener createServerRequestDataChangedListener() {
		return new cServerRequestDataChangedListener();
	}

	public WsAppServerEventListener createWsAppServerEventListener() {
		return new cWsAppServerEventListener();
	}

	/**
	 * @see com.ralnoro.workspace.WsAppServerEventListener#eventHappened(com.ralnoro.workspace.WsAppServerEvent)
	 * 
	 */

	protected class cWsAppServerEventListener implements
			WsAppServerEventListener {
		public void eventHappened(WsAppServerEvent evt) {

			// event 1 carries log text, event 2 carries output text
			if (evt.getEventId() == 1) {

				// Event 1 carries log text and event 2 carries output text; both are appended on
				// the Swing thread because this listener can be called from another thread.
				SwingUtilities.invokeLater(new cGetLogRunnable(evt
						.getListText()));

			}
			if (evt.getEventId() == 2) {

				SwingUtilities
						.invokeLater(new cGetOutputRunnable(evt.getListText()));

			}
		}
	}

	/***************************************************************************
	 * class for getting the actual text that needs to be drawn in this
	 * component's text area.
	 **************************************************************************/
	protected class cGetOutputRunnable implements Runnable {
		private LogListHolder m_llhOut;

		public cGetOutputRunnable(LogListHolder llhOut) {
			m_llhOut = llhOut;
		}

		public void run() {
			// The chunk is dropped if the output tab is missing, was removed from the view, or no
			// text came.
			if (m_tabOutput != null && m_view.isOutputTabPresent() && m_llhOut != null) {
				m_tabOutput.appendText(m_llhOut);
			}
		}
	}

	/***************************************************************************
	 * class for getting the actual text that needs to be drawn in this
	 * component's text area.
	 **************************************************************************/
	protected class cGetLogRunnable implements Runnable {
		private LogListHolder m_llhLog;

		public cGetLogRunnable(LogListHolder llhLog) {
			m_llhLog = llhLog;
		}

		public void run() {

			if (m_tabLog != null && m_view.isLogTabPresent() && m_llhLog != null) {
				m_tabLog.appendText(m_llhLog);
			}

		}
	}

	protected class cServerRequestDataChangedListener implements PropertyChangeListener {

		public void propertyChange(java.beans.PropertyChangeEvent e) {
			// After DISPOSED both fields are null, so submit and the kill and terminate actions
			// have nothing to work with until a new request is set.
			if (e.getPropertyName().equalsIgnoreCase(WsServerRequest.DISPOSED)) {
				m_WsServerRequest = null;
				m_WsAppServer = null;
			} else if (e.getPropertyName().equalsIgnoreCase("jobstatus")) {
				try {
					String sAppServerName = null;
					if (m_WsServerRequest != null) {
						sAppServerName = m_WsServerRequest.getWsAppServerName();
					}
					// A missing server name becomes an empty string before it goes into the title.
					if (sAppServerName == null) {
						sAppServerName = "";
					}
					m_view.updateTitleWithStatusChanges(e.getNewValue().toString(), m_txtEditor.getFilename(), sAppServerName);

					/*
					 * don't do anything here or before calling
					 * submitFinished() because we may be on a non-GUI thread at
					 * this point. If we are... we could get exceptions in
					 * Swing. submitfinished() should be called on the Swing
					 * thread so it can get the log/output, and we'll schedule
					 * it to be done below.
					 */
					if (e.getNewValue().equals( WsServerRequest.JOBABORTED ) ||
						e.getNewValue().equals( WsServerRequest.JOBERRORED ) ||
						e.getNewValue().equals( WsServerRequest.JOBKILLED ) ||
						e.getNewValue().equals( WsServerRequest.JOBTERMINATED )||
						e.getNewValue().equals( WsServerRequest.JOBSUCCESSFUL ) ||					
						e.getNewValue().equals( WsServerRequest.JOBCANCELLED ) ) {
							// The status value is cast to String here, so the status events are
							// expected to carry string values.
							SwingUtilities.invokeLater(new cSubmitFinishRunnable((String) e.getNewValue()));
							
					}
				} catch (MdException me) {
					MessageUtil
							.displayMetadataExceptionMessage(me, "Accessing");
				} catch (RemoteException re) {
					re.printStackTrace();
				}
			}
		}
	}

	protected class cSubmitFinishRunnable implements Runnable {
		private String m_sJobStatus;

		public cSubmitFinishRunnable(String sJobStatus) {
			m_sJobStatus = sJobStatus;
		}

		public void run() {
			submitFinished(m_sJobStatus);
		}
	}

	/**
	 * Handles the submission ending. This must be run on the AWT Event Thread,
	 * so we call it from a Runnable in the property change listener.
	 */
	protected void submitFinished(String sJobStatus) {
		Workspace work = Workspace.getWorkspace();

		// Reactivate the submit type and submit buttons.
		setSubmitActionActive(true);
		m_actSubmit.setEnabled(true);
		SubmitType.getInstance().setEnabled(true);
		// Deactivate the stop buttons and activate the run button
		m_actTerminate.setEnabled(false);
		m_actKill.setEnabled(false);

		// A cancelled job is never reported as a failure; any other finished status counts as a
		// failure when the request's status property is nonzero.
		if (!sJobStatus.equals(WsServerRequest.JOBCANCELLED) && m_WsServerRequest.getPropertyInt("status") != 0) {
			// Let the user know that the request failed to update
			// request for messages window/logger/etc
			String sError = bundle.getString("WsEditorPropertyTab.Msg.SubFail.txt")
					+ " " + m_WsServerRequest.getMessage();
			Workspace.getDefaultLogger().error(sError);
			work.setStatusText(sError);
			work.getMessagesWindow().addMessage(sError);
			MessageUtil.displayMessage(sError, bundle.getString("Common.Error.txt"),
					JOptionPane.ERROR_MESSAGE);
		}

		// After the failure message, whatever log and output the request holds is still appended.
		try {
			if (m_tabLog != null && m_view.isLogTabPresent()) {
				LogListHolder hldrLog = m_WsServerRequest.getLogText();
				if (hldrLog != null) {
					m_tabLog.appendText(hldrLog);						
				}
			}

			if (m_tabOutput != null && m_view.isOutputTabPresent() ) {
				LogListHolder hldrOutput = m_WsServerRequest.getOutputText();			
				if (hldrOutput != null) {					
					m_tabOutput.appendText(hldrOutput);
				}
			}
		} catch (WsAppServerFailException e) {
			// A server failure is shown only when the server was not killed, so a user kill does
			// not raise a second error.
			if (!m_WsAppServer.isKilled()) {
				MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
			}
		}

		work.clearStatusText();
	}

	/**
	 * Open a local file; a successful open marks the location local, so save() writes it back
	 * locally.
	 */
	public boolean open() {
		boolean result = super.open();
		if (result) {
			m_lastFileLocation = FILE_LOCATION_LOCAL;
		}
		return result;
	}

	/**
	 * Open a file on a remote app server. This shows a file browse dialog on
	 * the remote device. if the data changes then ask to save it first
	 */
	public boolean openRemoteFile() {

		boolean result = false;
		WsAppServer appServer = null;

		try {

			if (hasDataChanged()) {
				// A result of 2 from the save prompt aborts the open, and the current text stays
				// in the editor.
				if (promptedSave() == 2)
					return false;
			}

			// Display the hourglass
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Let the WsAppServer manager find out for us the details for the
			// default app server
			appServer = WsAppServer.createDefaultAppServer();
			if (appServer == null) {
				// no default app server is available
				MessageUtil
						.displayMessage(WsEditorPropertyTab.bundle
								.getString("WsEditorPropertyTab.Error.Message.txt"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Every server opened here is disposed in the finally block, on success, cancel and
			// error alike.
			appServer.open();
			LinkedHashMap<String,String> mapFileTypes = new LinkedHashMap<String,String>();
			mapFileTypes.put(bundle.getString("WsEditorPropertyTab.SASFileTypes.txt"), "SAS");			
			mapFileTypes.put(bundle.getString("WsEditorPropertyTab.AllFileTypes.txt"), "*");
			String initialPath = Workspace.getWorkspace()
					.getAppDefaultsFile().getPropertyString(RemoteFileNameKey, "");
			// The remembered path is used only when its parent directory still exists on the
			// server; otherwise the browser starts with no path.
			if (initialPath.length() == 0
					|| !appServer.doesFileExist(appServer.getParentDirectory(initialPath))) {
				initialPath = "";
			}
			String filename = appServer.promptForFilename(
					bundle.getString("WsEditorPropertyTab.RemoteFileSelector.Open.Title.txt"),
					initialPath, mapFileTypes);
			// A null name means the dialog was cancelled.
			if (filename == null) {
				return false;
			}

			String contents = appServer.readFile(filename);

			// Null contents leave the editor unchanged, but the method still returns true.
			if (contents != null) {
				m_txtEditor.setText(contents);
				m_txtEditor.getCodeEditorDocument().setFilename(filename);
				this.setFileName(filename);
				Workspace.getWorkspace().getAppDefaultsFile().setPropertyString(RemoteFileNameKey, filename);
				Workspace.getWorkspace().getAppDefaultsFile().setPropertyString(RemoteAppServerIdKey, appServer.getServerFQID());
				m_lastFileLocation = FILE_LOCATION_REMOTE;
				// The loaded text is marked unchanged, so it counts as saved until it is edited.
				this.setDataChanged(false);
				this.updateActions();
			}

			result = true;
		} catch (WsAppServerFailException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), this.getName(),
					JOptionPane.ERROR_MESSAGE);
			Workspace.getDefaultLogger().error("", e);

			result = false;
		} catch (GenericError ge) {
			MessageUtil.displayMessage(ge.getLocalizedMessage(),
					JOptionPane.ERROR_MESSAGE);
			result = false;
		} finally {
			if (appServer != null) {
				appServer.dispose();
			}
			// Restore the hourglass
			this.setCursor(Cursor.getDefaultCursor());
		}
		return result;
	}

	public boolean save() {
		if (!validateData()){
			return false;
		}
		boolean result = false;
		if (m_bRealFileName) {
			// Save goes back to where the file was last opened or saved; a remote file is written
			// without a prompt.
			if (m_lastFileLocation == FILE_LOCATION_LOCAL) {
				result = super.save();
			} else if (m_lastFileLocation == FILE_LOCATION_REMOTE) {
				result = saveRemoteFile( false );
				if (result) {
					this.setDataChanged(false);
					this.updateActions();
				}
			} else {
				// This should not occur because the active file should always
				// have a location; edge case
				result = saveAs();
			}
		} else {
			// A tab without a real file name always goes through Save As.
			result = saveAs();
		}
		return result;
	}

	/**
	 * Save a local file to a remote app server
	 * 
	 * @return true/false
	 */
	public boolean saveRemoteFile( boolean prompt ) {
		
		if (!validateData()){
			return false;
		}
		
		boolean result = false;
		WsAppServer appServer = null;

		try {
			// Display the hourglass
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String initialPath = Workspace.getWorkspace()
					.getAppDefaultsFile().getPropertyString(RemoteFileNameKey,
							"");
			String lastAppServerId = Workspace.getWorkspace().getAppDefaultsFile()
					.getPropertyString(RemoteAppServerIdKey, "");
			// A server check is made only when the last save or open went remote and the server
			// recorded for it differs from the current default.
			if (m_lastFileLocation == FILE_LOCATION_REMOTE){
				if (!lastAppServerId.equals(WsAppServer.getDefaultAppServerFQID())) {
					// The remembered path belongs to the other server, so it is dropped.
					initialPath = "";	
					
					// Only a plain save asks to switch servers; Save Remote goes straight to the
					// file browser.
					if (!prompt)
					{
						int iAnswer = MessageUtil.displayMessage(
								WsEditorPropertyTab.bundle
										.getString("WsEditorPropertyTab.SaveRemote.ChangeAppServerMessage.txt"),
								WsEditorPropertyTab.bundle
										.getString("WsEditorPropertyTab.SaveRemote.ChangeAppServerTitle.txt"),
								JOptionPane.WARNING_MESSAGE,
								JOptionPane.OK_CANCEL_OPTION);
		
						// OK accepts the switch; anything else cancels the save.
						if (iAnswer != JOptionPane.OK_OPTION) {
							return false;
						} else {
							try {
								m_view.updateTitleWithDefaultAppServerChanges();
							} catch (MdException me) {
								MessageUtil
										.displayMetadataExceptionMessage(
												me, "Accessing");
							} catch (RemoteException re) {
								re.printStackTrace();
							}
							this.refreshAppServer();
						}
					}
				}
			}
			
			// Let the WsAppServer manager find out for us the details for the
			// default app server
			appServer = WsAppServer.createDefaultAppServer();

			// No default server is configured, so an error is shown and nothing is written.
			if (appServer == null) {
				// no default app server is available
				MessageUtil
						.displayMessage(WsEditorPropertyTab.bundle
								.getString("WsEditorPropertyTab.Error.Message.txt"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}

			appServer.open();
			// If the server does not allow file browsing, the save returns false without a
			// message.
			if (!appServer.isFileBrowseEnabled())
				return false;

			String filename;
			// The browser is shown unless the tab has a real name, was last saved remotely, has a
			// remembered path, and no prompt was asked for; only then is the current name reused.
			if (!m_bRealFileName || m_lastFileLocation != FILE_LOCATION_REMOTE || initialPath.length() == 0 || prompt) {
				if (initialPath.length() == 0
						|| !appServer.doesFileExist(appServer.getParentDirectory(initialPath))) {
					initialPath = "";
				}
				LinkedHashMap<String,String> mapFileTypes = new LinkedHashMap<String,String>();
				mapFileTypes.put(bundle.getString("WsEditorPropertyTab.SASFileTypes.txt"), "SAS");			
				mapFileTypes.put(bundle.getString("WsEditorPropertyTab.AllFileTypes.txt"), "*");
				filename = appServer.promptForFilename(
						bundle.getString("WsEditorPropertyTab.RemoteFileSelector.Save.Title.txt"),
						initialPath, mapFileTypes);
			} else {
				filename = getFileName();
			}

			// no file name chosen
			if (filename == null || filename.length() == 0) {
				// A null or empty name means the user cancelled.
				return false;
			}

			// The check is case sensitive: "prog" becomes "prog.sas", and "prog.SAS" becomes
			// "prog.SAS.sas".
			if (!filename.matches(".*[.]sas$")) {
				filename += ".sas";
			}
			
			appServer.writeFile(m_txtEditor.getText(), filename);
			m_txtEditor.getCodeEditorDocument().setFilename(filename);
			this.setFileName(filename);
			// The name, its directory and the server id are stored in the app defaults and read
			// back by the next remote open or save.
			Workspace.getWorkspace().getAppDefaultsFile().setPropertyString(RemoteFileNameKey, filename);
			// put the directory name in (maybe overwrite before) for later
			// back button processing
			String directoryName = appServer.getParentDirectory(m_txtEditor.getCodeEditorDocument().getFilename());
			// The directory is stored only when the server can work out a parent for the name.
			if (directoryName != null) {
				Workspace.getWorkspace().getAppDefaultsFile().setPropertyString(RemoteDirectoryNameKey, directoryName);
			}
			Workspace.getWorkspace().getAppDefaultsFile().setPropertyString(RemoteAppServerIdKey, appServer.getServerFQID());
			// The location is marked remote only after a successful write, so a failed save leaves
			// save() routing as before.
			m_lastFileLocation = FILE_LOCATION_REMOTE;
			result = true;
		} catch (WsAppServerFailException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(),
					this.getName(), JOptionPane.ERROR_MESSAGE);
			Workspace.getDefaultLogger().error("", e);
			result = false;
		} catch (GenericError ge) {
			MessageUtil.displayMessage(ge.getLocalizedMessage(),
					JOptionPane.ERROR_MESSAGE);
			result = false;
		} finally {
			if (appServer != null) {
				appServer.dispose();
			}

			// Restore the hourglass
			this.setCursor(Cursor.getDefaultCursor());
		}

		return result;
	}
	
	public boolean saveAs() {
		if (!validateData()){
			return false;
		}
		boolean result = false;
		// The current name is kept so the finally block can put it back if Save As fails or is
		// cancelled.
		String filename = m_cmpEditor.getFilename();
		try {
			if (m_lastFileLocation == FILE_LOCATION_REMOTE) {
				//Here, we want the file-browse to begin in the directory that
				//would be used to open the file, which may not be the current
				//directory containing the (remote) file, if that has not been
				//saved yet. So we need to check if the direcory exists, locally.
				File file = new File(filename);
				// If the remote path has no existing local parent directory, the name is cleared
				// so the local chooser does not start in a directory that is not there.
				if (!file.exists()) {
			        File directory = file.getParentFile();
			        if( !directory.exists() ) {
			        	m_cmpEditor.setFilename("");
			        }
				}
			}
			result = super.saveAs();
			if (result) {
				// Only a successful Save As marks the file as local.
				m_lastFileLocation = FILE_LOCATION_LOCAL;
			}
		} finally {
			if (!result) {
				m_cmpEditor.setFilename(filename);
			}
		}
		return result;
	}

	public boolean validateData() {
		if (!super.validateData()) {
			return false;
		}
		// 255 is passed as the line length limit; the return value is the zero-based index of an
		// offending line, or null when every line fits.
		Integer returnVal = m_txtEditor.getCodeEditorDocument().validateLineLengths(255);
		if (returnVal != null) {
			// The line number shown to the user is one-based: index 4 is reported as line 5.
			int iLine = returnVal.intValue() + 1;
			// Only answer 1 moves the caret to that line and blocks the action; any other answer
			// lets it go ahead.
			if ( 1 == SASCodeGeneration.displayLineLengthMessage(m_txtEditor.getCodeEditorDocument().getLine(returnVal.intValue()), iLine)) {
				int lineIndex = m_txtEditor.getCodeEditorDocument().getStartOffsetForLine(returnVal);
                // A negative offset means the line start could not be found, so the caret is left
                // where it is.
                if (lineIndex >= 0) {
                	m_txtEditor.setCaretPosition(lineIndex);
                	this.requestFocus();
                }
                return false;
			}
		}		 
		return true;
	}

	protected void refreshAppServer(){
		// This reaches the server request directly, so it must not run after the request has been
		// disposed or cleaned up.
		m_WsServerRequest.refreshWsAppServer();
		this.m_bAppServerRefreshed = true;
	}

	public boolean noSaveSaysDontWrite() {
		return false;
	}

	public String getTabTypeName() {
		return m_sFileName;
	}

	/**
	 * Create the code editor for this tab.
	 * 
	 * @return the new code editor
	 */
	protected CodeEditor createEditor() {
		Workspace workspace = Workspace.getWorkspace();
		return new CodeEditor(workspace, workspace.getCodeEditorDefaults());
	}


	/***************************************************************************
	 * Listens for changes to APP server settings.
	 **************************************************************************/

	protected class cAppDefaultsListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// A refresh happens only for the default server id property, and only while listening
			// has not been turned off by a submit.
			if (m_bListeningForDefaultAppServerChanges
					&& e.getPropertyName().equals(
							AppServerPanel.DefaultServerId)) {
				refreshAppServer();
				setAppServerRefreshed(true);
			}
		}
	}

	/***************************************************************************
	 * Menu/toolbar action creation. **
	 **************************************************************************/

	/**
	 * Override to command listeners to the tab's widgets.
	 * 
	 * @see com.ralnoro.workspace.visuals.WsAbstractPropertyTab#createActions()
	 */
	protected void createActions() {
		// All actions are created here before the toolbar and keymap use them; the remote actions
		// must exist before setEditable or updateWorkspaceUIComponents runs.
		m_actOpen = createOpenAction();
		m_actOpenRemote=createOpenRemoteAction();
		m_actSave = createSaveAction();
		m_actSaveAs = createSaveAsAction();
		m_actSaveRemote = createSaveRemoteAction();
		m_actPrint = createPrintAction();
		m_actPageSetup = createPageSetupAction();
		m_actUndo = createUndoAction();
		m_actRedo = createRedoAction();
		m_actCut = createCutAction();
		m_actCopy = createCopyAction();
		m_actPaste = createPasteAction();
		m_actSelectAll = createSelectAllAction();
		m_actClear = createClearAction();
		m_actFindReplace = createFindReplaceAction();

		m_actEditorMenu = createEditorMenuAction();
		m_actSubmit = createSubmitAction();
		m_actPopupMenu = createPopupMenuAction();		
		m_actTerminate = createTerminateAction();
		m_actKill = createKillAction();
	}

	protected void updateActions() {
		if (m_cmpEditor != null) {
			m_actUndo.setEnabled(m_cmpEditor.canUndo());
			m_actRedo.setEnabled(m_cmpEditor.canRedo());
			m_actCut.setEnabled(m_cmpEditor.canCut());
			m_actCopy.setEnabled(m_cmpEditor.canCopy());
			m_actPaste.setEnabled(m_cmpEditor.canPaste());
			m_actSelectAll.setEnabled(m_cmpEditor.canSelectAll());
			m_actClear.setEnabled(m_cmpEditor.canClearAll());
		}

		if (m_txtEditor != null) {
			// Run needs non-empty text and no active submit; terminate and kill need non-empty
			// text and an active submit, so the two groups never show as enabled together.
			m_actSubmit.setEnabled((m_txtEditor.getDocument().getLength() > 0) && m_bSubmitActive);
			m_actTerminate.setEnabled((m_txtEditor.getDocument().getLength() > 0) && !m_bSubmitActive);
			m_actKill.setEnabled((m_txtEditor.getDocument().getLength() > 0) && !m_bSubmitActive);
		}
	}

	protected void addActionsToKeymap() {
		super.addActionsToKeymap();

		// F8 runs the code, through the same action as the toolbar button.
		m_txtEditor.getKeymap().addActionForKeyStroke(
				KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), m_actSubmit);

		// Rebind the undo and redo keystrokes so they only operate within the
		// editor, not in the whole workspace
		m_txtEditor.getKeymap().addActionForKeyStroke(
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK),
				m_txtEditor.getActionMap().get("undo"));
		m_txtEditor.getKeymap().addActionForKeyStroke(
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK),
				m_txtEditor.getActionMap().get("redo"));
	}

	protected void removeActionsFromKeymap() {
		super.removeActionsFromKeymap();

		// These removals mirror the three bindings added in addActionsToKeymap; a new binding
		// there needs a matching removal here.
		m_txtEditor.getKeymap().removeKeyStrokeBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));

		m_txtEditor.getKeymap().removeKeyStrokeBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
		m_txtEditor.getKeymap().removeKeyStrokeBinding(
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
	}

	private JToolBar createEditorToolBar() {
		JToolBar barEditor = WsUIUtilities.createToolBar();

		// Only run and kill are on the toolbar; terminate is reachable only from the menu.
		barEditor.add(WsUIUtilities.createFlatTextIconButton(m_actSubmit));
		barEditor.add(WsUIUtilities
				.createFlatTextIconButton(m_actKill));

		barEditor.setVisible(true);

		return barEditor;
	}

	protected WsAbstractAction createEditorMenuAction() {
		return new cEditorMenuAction();
	}

	protected WsAbstractAction createSubmitAction() {
		return new cSubmitAction();
	}

	protected WsAbstractAction createKillAction() {
		return new cKillAction();
	}
	
	protected WsAbstractAction createOpenRemoteAction() {
		return new cOpenRemoteAction();
	}

	protected WsAbstractAction createTerminateAction() {
		return new cTerminateAction();
	}

	protected WsAbstractAction createSaveRemoteAction() {
		return new cSaveRemoteAction();
	}

	protected WsAbstractAction getOpenRemoteAction(){
		return m_actOpenRemote;
	}
	
	protected WsAbstractAction getSaveRemoteAction(){
		return m_actSaveRemote;
	}	
	
	/**
	 * sets up a SAS> Editor menu as a sort of placeholder for actions relating
	 * to this tab, specifically the Run and Stop actions. They're associated
	 * with this action so that those specific actions can be hidden.
	 */
	protected class cEditorMenuAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;

		public cEditorMenuAction() {
			setMenuSupportId("editormenu");
			setHidable(true);
		}

		/**
		 * This action has no behaviour of its own; it exists so the run and stop entries can be
		 * hidden together with it.
		 */
		public void actionPerformed(ActionEvent e) {
		}
	}
	
	/***************************************************************************
	 * submit action
	 **************************************************************************/

	/**
	 * invoke the run code
	 */
	protected class cSubmitAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;

		public cSubmitAction() {
			super(WsEditorPropertyTab.bundle, "WsEditorPropertyTab.Run",
					32);
			setIcon(WsAbstractIconFactory.getInstance().getIconForAction(
					"Common:Run"));
			setMenuSupportId("Common:Run");
			setHidable(true);
		}

		public void actionPerformed(ActionEvent e) {
			// Run does nothing while submit actions are hidden, even when fired by the F8 binding.
			if (isSubmitActionVisible()) {
				submitCode();
			}
		}
	}

	/**
	 * invoke the kill code
	 */
	protected class cKillAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;

		public cKillAction() {
			super(WsEditorPropertyTab.bundle, "WsEditorPropertyTab.Stop",
					32);
			setIcon(WsAbstractIconFactory.getInstance().getIconForAction(
					"Common:Stop"));
			setMenuSupportId("Common:Stop");
			setHidable(true);
		}

		public void actionPerformed(ActionEvent e) {
			// The buttons are reset when the killed status reaches submitFinished.
			m_WsServerRequest.killWsAppServer();
			// the enabling/disabling of the buttons is left to the property change listeners
		}
	}	

	/**
	 * invoke the terminate code
	 */
	protected class cTerminateAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;

		public cTerminateAction() {
			super(WsEditorPropertyTab.bundle, "WsEditorPropertyTab.Terminate",
					true);
			setMenuSupportId("terminatejob");
			setHidable(true);
		}

		public void actionPerformed(ActionEvent e) {
			m_WsServerRequest.terminateRunningSasCode();
			// the enabling/disabling of the buttons is left to the property change listeners
		}
	}
	
	/**
	 * invoke the open remote file chooser
	 */
	protected class cOpenRemoteAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;

		public cOpenRemoteAction() {
			setMenuSupportId("openremote");
		}

		public void actionPerformed(ActionEvent e) {
			openRemoteFile();
		}
	}

	/**
	 * Saves the file on a remote device; shows an app server dialog to
	 * browse for a remote folder location.
	 */
	protected class cSaveRemoteAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;

		public cSaveRemoteAction() {
			setMenuSupportId("saveremote");
		}

		public void actionPerformed(ActionEvent e) {
			boolean result = false;
			// Save Remote always prompts for a name, unlike a plain save of a remote file.
			result = saveRemoteFile( true );
			// The text is marked unchanged only when the remote write succeeded.
			if (result) {
				WsEditorPropertyTab.this.setDataChanged(false);
				WsEditorPropertyTab.this.updateActions();
			}
		}
	}
}
