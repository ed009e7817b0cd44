package com.ralnoro.workspace.visuals;

import com.ralnoro.editor.LogListHolder;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.AppServerCodeErrorException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.WALoginDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;

import javax.swing.JOptionPane;

/**
 * Class encapsulates submitting SAS code to the SAS Workspace AppServer.
 */
public class CodeSubmitter {
	// Constants
	public static final String DEFAULT_SERVER_ID = "AppServer.Default";
	
	// Translation Bundle
	private static WAdminResource bundle = 
		WAdminResource.getBundle(CodeSubmitter.class);
	
	// Member variables
	protected AppServer m_AppServer;
	protected cCodeSubmitter m_submitter;
	protected int m_status;
	protected String m_sExceptionMessage;
	protected String m_sSASCode;
	protected LogListHolder m_hldrLog;
	protected LogListHolder m_hldrOutput;
	protected String m_execDesc;
	protected String m_execTitle;
	protected boolean m_searchLogForError = false;
	protected StringBuffer m_logText;
	private static final String ERRORSTRING = "ERROR:";  // signals appserver error in log
	
	/**
	 * No arg constructor.
	 */
	public CodeSubmitter() {
		// Create a code submitter object that we can use.
		m_submitter = createCodeSubmitter();
	}
	
	/**
	 * Constructor.
	 * @param searchLogForError If an error will be sniffed from the SAS log.
	 */
	public CodeSubmitter(boolean searchLogForError) { 
		this();
		m_searchLogForError = searchLogForError;
	}
	
	/**
	 * Constructor.
	 * @param execTitle Examples "Updated Tables" or "Getting Data", etc.
	 * @param execDesc   Examples "Requesting...", "Processing data criteria...", "Please wait..."
	 */
	public CodeSubmitter(String execTitle, String execDesc) { 
		this();
		m_execDesc = execDesc;
		m_execTitle = execTitle;
	}	

	/**
	 * Constructor.
	 * @param searchLogForError If an error will be sniffed from the SAS log.
	 * @param execTitle Examples "Updated Tables" or "Getting Data", etc.
	 * @param execDesc   Examples "Requesting...", "Processing data criteria...", "Please wait..."
	 */
	public CodeSubmitter(String execTitle, String execDesc, boolean searchLogForError) { 
		this(execTitle, execDesc);
		m_searchLogForError = searchLogForError;
	}	

	/**
	 * Release the AppServer.
	 */
	public void dispose() {
		// Make sure this appserver is killed.
		if (m_AppServer != null) {
			m_AppServer.dropConnection();
			// The connection is dropped before the server is ended, and the field is cleared so
			// the next submit makes a new server.
			m_AppServer.termAppServer();
			m_AppServer = null;
		}
	}
	
	/**
	 * Getter for submission status.
	 * @return The status integer.
	 */
	public int getStatus() {
		return m_status;
	}
	
	/**
	 * Getter for submission exception message.
	 * @return The exception message.
	 */
	public String getMessage() {
		return m_sExceptionMessage;
	}
	
	/**
	 * Getter for the log list holder (owns log data and has accessing methods
	 * to manipulate/retrieve the log).
	 * @return The LogListHolder with the results of the code submission.
	 */
	public LogListHolder getLogText() {
		return m_hldrLog;
	}
	
	/**
	 * Get the log in a StringBuffer.
	 * @return The StringBuffer with the results of the code submission.
	 */
	public StringBuffer getLogStringText() {
		return m_logText;
	}
	
	/**
	 * Getter for the List Output (results of code submission).
	 * @return LogListHolder with output from the submission.
	 */
	public LogListHolder getOutputText() {
		return m_hldrOutput;
	}

	/**
	 * Submits SAS code to the AppServer. The code submitted will contain the 
	 * METAxxxxx=filler macro variables.
	 * @param sbufSubmitCode The SAS code to submit.
	 * @param metaObject The metadata object used to fill the METAxxxxx=filler macro variables.
	 * @param genMacroOptions A flag, true if macro options should be 
	 * created, false if not.
	 * @return true if all went ok, false otherwise.
	 */
	public boolean submitCode(StringBuffer sbufSubmitCode, CMetadata metaObject, boolean genMacroOptions) {
		return submitCode(sbufSubmitCode, metaObject, genMacroOptions, true);
	}

	/**
	 * Submits SAS code to the AppServer. The code submitted will contain the 
	 * METAxxxxx=filler macro variables if genMacroOptions is true.
	 * @param sbufSubmitCode The SAS code to submit.
	 * @param metaObject The metadata object used to fill the METAxxxxx=filler macro variables.
	 * @param genMacroOptions A flag, true if macro options should be 
	 * created, false if not.
	 * @param displayAppServerMessages A flag, true if AppServer messages should be displayed.
	 * @return true if all went ok, false otherwise.
	 */
	public boolean submitCode(StringBuffer sbufSubmitCode, CMetadata metaObject, 
			boolean genMacroOptions, boolean displayAppServerMessages) {
		boolean fStatus = true;
		
		// Don't do anything if no code.
		if (sbufSubmitCode == null || sbufSubmitCode.length() == 0) {
			// Empty or null code only shows a message, and the method still returns true.
			MessageUtil.displayMessage(bundle.getString("CodeSubmitter.NothingToSubmit.txt"));
		} 
		else {
			// Get the AppServer if we need to.
			if(m_AppServer == null)
				m_AppServer = Workspace.getWorkspace().makeAppServer(false);
			
			// If the AppServer is still null, then show error message and return.
			if(m_AppServer == null) {
				MessageUtil.displayMessage(
					bundle.getString("CodeSubmitter.AppServerNotFound.txt"));
				// This returns false when no server could be made, so callers see the failure after the
				// error message.
				return false;
			}
				
			try {				
				StringBuffer sbufResultCode = new StringBuffer();

				//check flag so that for some callers we do not create and return macro vars
				if (genMacroOptions) {
				    // get username/password stored in workspace settings file
				    WorkspaceFile wsFile = Workspace.getWorkspace().getWorkspaceFile();
				    SASCodeGeneration sasCode = new SASCodeGeneration();

				    // Stored credentials are used only when both the user id and the password are
				    // non-blank after trimming.
				    if(!"".equals(wsFile.getPropertyString("userid", "").trim()) && 
				    			!"".equals(wsFile.getPropertyString("password", "").trim())) {
				       sbufResultCode.append(
				                   sasCode.getMetadataMacrosAndOptions(metaObject,
				                           m_AppServer.getServerContext(), true));
				    }
				    else {
				        // Workspace doesnt have metadata  credentials - prompt for username/password
				        WALoginDialog waLoginDlg = new WALoginDialog(
				           Workspace.getWorkspace(), 
				           bundle.getString("CodeSubmitter.MetadataDialog.Title.txt"), 
				           false);
				        // The dialog is modeless (false), so the username and password are read
				        // right after show returns.
				        waLoginDlg.show();
				        					        
				        String metaUser = waLoginDlg.getUsername();

				        String metaPassword = Workspace.getMdFactory().getUtil().decrypt(waLoginDlg.getPassword());

				        waLoginDlg.dispose();
				        
				        sbufResultCode.append(
				                sasCode.getMetadataMacrosAndOptions(metaObject,
				                        m_AppServer.getServerContext(), true, metaUser, metaPassword));
				    }
				}
				
				// The generated macros and options go before the caller's code so they are defined
				// before it runs.
				sbufResultCode.append(sbufSubmitCode);
				
				fStatus = submitCodeToAppServer(sbufResultCode.toString(), displayAppServerMessages);
			} catch (Exception e) {
				MessageUtil.displayMessage(e.getLocalizedMessage(),
						JOptionPane.OK_OPTION);
				Workspace.getDefaultLogger().error("", e);				
				fStatus = false;
			}
		}
		
		return fStatus;
	}
	
	/**
	 * Helper method to actually submit the code to the AppServer.
	 * @param sSASCode String containing SAS code to submit.
	 * @param displayMessages Display status messages.
	 * @return true if all went ok, false otherwise.
	 */
	protected boolean submitCodeToAppServer(String sSASCode, boolean displayMessages) {
		Workspace work = Workspace.getWorkspace();
		boolean fStatus = false;
		boolean appserverCodeErr = false;

		Workspace.getDefaultLogger().debug("----- Submitting -----");
		Workspace.getDefaultLogger().debug(sSASCode);
		Workspace.getDefaultLogger().debug("----------------------");
		
		m_submitter.setCodeToSubmit(sSASCode);

		work.setStatusText(bundle.getString("CodeSubmitter.Exec.Wait.txt"));
		// Execute the code submission.
		OpRequestUI op = new OpRequestUI(work,
				(m_execDesc==null)?
					bundle.getString("CodeSubmitter.Exec.Desc.txt"): m_execDesc,
				(m_execTitle==null)?	
						bundle.getString("CodeSubmitter.Exec.Title.txt"): m_execTitle );
		// A zero delay makes the progress and cancel dialog appear at once.
		op.setDelayBeforeProgressCancelDialog(0);
		op.setProgressShownOnStatusBar(false);
		op.execute(m_submitter);
		
		// Was code submission successful?
		if(m_submitter.getStatus() != 0) {
			appserverCodeErr = true;
		}
		// if code usually allowed to run, check for possible errors via log string
		// sniffing since the appserver might not catch this.
		else if (m_searchLogForError) {
			StringBuffer logText = m_submitter.getLogStringText();
			// With log sniffing on, any occurrence of "ERROR:" in the log fails the submission
			// even when the status is 0.
			if(logText != null && logText.indexOf(ERRORSTRING) > -1 )
				appserverCodeErr = true;
		}
		
		if(appserverCodeErr)	{
			String sError = bundle.getString("CodeSubmitter.Msg.SubFail.txt")
				+ " " + m_submitter.getMessage();
			Workspace.getDefaultLogger().error(sError);	
			if (displayMessages) {
				work.setStatusText(sError);
				work.getMessagesWindow().addMessage(sError);
				MessageUtil.displayMessage(sError, JOptionPane.OK_OPTION);
			}
			fStatus = false;
		}
		else {
			work.clearStatusText();
			fStatus = true;
		}
		
		return fStatus;
	}
	
	/**
	 * Setter for appserver.
	 * @param appServer Change the appserver that we are dealing with.
	 */
	public void setAppServer(AppServer appServer) {
		m_AppServer = appServer;
	}

	/**
	 * Utility method to close and get a fresh appserver from the workspace.
	 */
	protected void refreshAppServer() {
		// Make sure this appserver is killed.
		if(m_AppServer != null) {
			m_AppServer.dropConnection();
			m_AppServer.termAppServer();
			m_AppServer = null;
		}

		// See if the DEFAULT_SERVER_ID attribute is set.
		WorkspaceFile wsf = Workspace.getWorkspace().getWorkspaceFile();
		// A new server is made only when a default server id is set; otherwise m_AppServer stays
		// null.
		String sAppServerID = wsf.getPropertyString(DEFAULT_SERVER_ID);

		// Make sure a an appserver is defined as the default.
		if (sAppServerID != null && sAppServerID.length() > 0) {
			// Make a new one.
			m_AppServer = Workspace.getWorkspace().makeAppServer(false);
		}		
	}

	/**
	 * A Factory method to create the CodeSubmitter object.
	 * @return The new CodeSubmitter object.
	 */
	protected cCodeSubmitter createCodeSubmitter() {
		return new cCodeSubmitter();
	}
	
	/**
	 * Class to execute AppServer SubmitCode commands on a separate thread.
	 */
	protected class cCodeSubmitter implements Runnable {
		private int m_intStatus;
		private String m_strExceptionMessage;
		private String m_strSASCode;
		private LogListHolder m_llisthldrLog;
		private LogListHolder m_llisthldrOutput;
		private StringBuffer m_strlogText;
		
		/**
		 * No args constructor.
		 */
		public cCodeSubmitter() {
			super();
		}

		/**
		 * Setter for SAS code to submit.
		 * @param sascode String containing SAS code to submit.
		 */
		public void setCodeToSubmit(String sascode){
			m_strSASCode = sascode;
		}
		
		/**
		 * Getter for submission status.
		 * @return The status integer.
		 */
		public int getStatus()
		{
			return m_intStatus;
		}
		
		/**
		 * Getter for submission exception message.
		 * @return The exception message.
		 */
		public String getMessage()
		{
		    // A null exception message falls back to the server status text, so this needs a
		    // non-null m_AppServer.
		    return (m_strExceptionMessage != null) ? m_strExceptionMessage : m_AppServer.getStatusMsg();
		}
		
		/**
		 * Getter for the log list holder (owns log data and has accessing methods
		 * to manipulate/retrieve the log).
		 * @return The LogListHolder with the results of the code submission.
		 */
		public LogListHolder getLogText()
		{
			return m_llisthldrLog;
		}

		/**
		 * Retrieve the log in text form.
		 * @return The log in text form.
		 */
		public StringBuffer getLogStringText()
		{
			return m_strlogText;
		}
		
		/**
		 * Getter for the List Output (results of code submission).
		 * @return LogListHolder with output from the submission.
		 */
		public LogListHolder getOutputText()
		{
			return m_llisthldrOutput;
		}
		
		/**
		 * The main work of the class -- the code submission.
		 */
		public void run()
		{
			try
			{
				m_AppServer.submitSrc(m_strSASCode);
				m_intStatus = m_AppServer.waitForCompletion();
				
				// The log text is set only on success; after an exception it keeps the previous
				// run's value.
				m_strlogText = m_AppServer.getLog();
			}
			catch (AppServerCodeErrorException ex)
			{
				m_strExceptionMessage = ex.getMessage();
				m_intStatus = m_AppServer.getStatus();
				// Only code errors reset the server status; other exceptions leave it as it is.
				m_AppServer.resetStatus();
				Workspace.getDefaultLogger().error("",ex);
			}
			catch (Exception e)
			{
				m_strExceptionMessage = e.getMessage();
				m_intStatus = m_AppServer.getStatus();
				Workspace.getDefaultLogger().error("",e);
			}
			
			// The holders are rebuilt even after an exception, so callers always get log and
			// listing holders from the server's current state.
			m_llisthldrLog = new LogListHolder(
				m_AppServer.getLogLinesHolder(),
				m_AppServer.getLogCCHolder(),
				m_AppServer.getLogTypeHolder()
				);

			m_llisthldrOutput = new LogListHolder(
				m_AppServer.getListLinesHolder(),
				m_AppServer.getListCCHolder(),
				m_AppServer.getListTypeHolder()
				);

			// The results are copied into the outer fields last, so the outer getters show only
			// the most recent completed run.
			m_hldrLog = m_llisthldrLog;
			m_hldrOutput = m_llisthldrOutput;
			m_sExceptionMessage = m_strExceptionMessage;
			m_status = m_intStatus;
			m_logText = m_strlogText;
		}
	}
}
