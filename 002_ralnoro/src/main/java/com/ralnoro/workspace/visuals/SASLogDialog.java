package com.ralnoro.workspace.visuals;

import com.ralnoro.editor.LogListDocument;
import com.ralnoro.editor.LogListHolder;
import com.ralnoro.editor.LogListViewer;
import com.ralnoro.editor.LogStorageConfigDataInterface;
import com.ralnoro.editor.LogTemporaryRollingFileStorageConfigData;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WARootPane;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsButtonsLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 *--------------------------------------------------------------------------------
 *
 * <b>Class Description:</b>
 * <i>
 * This class is used to display the contents of a SAS server-side
 * log.  The data is obtained via the com.ralnoro.workspace.AppServer
 * or com.ralnoro.workspace.WsAppServer Objects.
 * </i>
 * <p>
 * <i>
 * It shows the current data, and provides an option to save the data to a local
 * file. This class provides many different constructors that accept different 
 * combinations of data structures that are used to obtain the SAS log lines.
 * The dialog can get the log lines from a com.ralnoro.workspace.AppServer object,
 * or a com.ralnoro.editor.LogListHolder object, or from
 * a com.ralnoro.workspace.WsAppServer, or a com.ralnoro.editor.LogListViewer.
 *</i>
 * <p>
 * <i>
 * There are two parallel member fields for the server: AppServer and
 * WsAppServer. When no LogListHolder is set, the WsAppServer is used
 * if present, otherwise the AppServer.
 * </i> 
 *<p>
 * @see com.ralnoro.editor.LogListHolder
 * @see com.ralnoro.editor.LogListViewer
 * @see com.ralnoro.workspace.AppServer
 */

public class SASLogDialog extends WAStandardDialog 
{
	private static final long serialVersionUID = 1L;

	// static i18n resource bundle
    	private static WAdminResource bundle = WAdminResource.getBundle(SASLogDialog.class);
	
    	AppServer m_appServer;
        WsAppServer m_WsAppServer;
    	LogListHolder m_log;
    	private JButton m_btnSaveSASLog;
    	private static final String SAS_LOGFILE_KEY = "SASLogDialog.Filename";
    
	// This class is used to view the log data
	protected LogListViewer m_logView = null;
	
	/**
	* Creates a dialog with a parent dialog.
	* @param dlgOwner parent dialog.
	* @param sTitle tile of the dialog.
	* @param bModal indicates whether the dialog is modal.
	*/
	public SASLogDialog( Dialog dlgOwner, String sTitle, boolean bModal ) 
	{
		super(dlgOwner, sTitle, bModal);
	}
	
	/**
	* Creates a dialog with a parent frame.
	* @param dlgOwner parent frame.
	* @param sTitle tile of the dialog.
	* @param bModal indicates whether the dialog is modal.
	*/
	public SASLogDialog( Frame dlgOwner, String sTitle, boolean bModal )
	{
		super( dlgOwner, sTitle, bModal );
	}	

	
    /**
	* Creates a dialog with a AppServer and parent dialog.
	* @param dlgOwner parent dialog.
	* @param sTitle tile of the dialog.
	* @param bModal indicates whether the dialog is modal.
	* @param server the server object.
	*/	
	public SASLogDialog( Dialog dlgOwner, String sTitle, boolean bModal, AppServer server) 
	{
		super(dlgOwner, sTitle, bModal);
		m_appServer = server;
	}

	/**
	* Creates a dialog with a Appserver and parent frame.
	* @param dlgOwner parent frame.
	* @param sTitle tile of the dialog.
	* @param bModal indicates whether the dialog is modal.
	* @param server the server object.
	*/
	public SASLogDialog( Frame dlgOwner, String sTitle, boolean bModal, AppServer server )
	{
		super( dlgOwner, sTitle, bModal );
		m_appServer = server;
	}
	/**
	* Creates a dialog with a LogListViewer and parent frame.
	* @param dlgOwner parent frame.
	* @param sTitle tile of the dialog.
	* @param bModal indicates whether the dialog is modal.
	* @param viewer the log viewer.
	*/
	public SASLogDialog( Frame dlgOwner, String sTitle, boolean bModal, LogListViewer viewer)
	{
		super(dlgOwner, sTitle, bModal);
		m_logView = viewer;
	}
		

	/**
	* Creates a dialog with a LogListHolder and parent frame.
	* @param dlgOwner parent frame.
	* @param sTitle tile of the dialog.
	* @param bModal indicates whether the dialog is modal.
	* @param log the log lines.
	*/
	public SASLogDialog(Frame dlgOwner, String sTitle, boolean bModal, LogListHolder log)
	{
		super(dlgOwner, sTitle, bModal);
		m_log = log;
	}	

      /**
	* Creates a dialog with a WsAppServer and parent dialog.  The WsAppServer is a container for
	* the server-side data.
	* @param dlgOwner parent dialog.
	* @param sTitle tile of the dialog.
	* @param bModal indicates whether the dialog is modal.
	* @param server the server object.
	*/	
    public SASLogDialog( Dialog dlgOwner, String sTitle, boolean bModal, WsAppServer server) 
    {
	super(dlgOwner, sTitle, bModal);
	m_WsAppServer = server;
    }

      /**
	* Creates a dialog with a WsAppServer and parent frame.  The WsAppServer is a container for
	* the server-side data.
	* @param dlgOwner parent frame.
	* @param sTitle tile of the dialog.
	* @param bModal indicates whether the dialog is modal.
	* @param server the server object.
	*/
    public SASLogDialog(Frame dlgOwner, String sTitle, boolean bModal, WsAppServer server)
    {
	super(dlgOwner, sTitle, bModal);
	m_WsAppServer = server;
    }

	/**
	 * Initialize widgets.
	 */
	@Override
	protected void initialize()
	{
		super.initialize();
        
        setHelpProduct("texteditor");
        setHelpTopic("logspace");
        
		LogListHolder logData = null;

		// If we have not been passed a logList, try to get it from the AppServer or WsAppServer.
		if (m_log == null && m_WsAppServer != null)
		{
            try
            {
                logData = m_WsAppServer.getLog();
            }
			catch (com.ralnoro.workspace.WsAppServerFailException wsfe)
			{
            	// The log cannot be retrieved; tell the user and leave logData null.
				MessageUtil.displayMessage(wsfe.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}	  
		}
        else if (m_log == null && m_appServer != null)
	    {
            logData = new LogListHolder(m_appServer.getLogLinesHolder(),m_appServer.getLogCCHolder(),m_appServer.getLogTypeHolder());
        }
        else
        {
           logData = m_log;
        }

		// A viewer passed in through the constructor is kept as is and is not given this log data.
		if (m_logView == null && logData != null)
		{
			m_logView = new LogListViewer(5 /* TYPE_LOG */, null, Workspace.getWorkspace().getCodeEditorDefaults());
			try
			{
			    // Setup the rolling storage for the log viewer
			    LogStorageConfigDataInterface data = new LogTemporaryRollingFileStorageConfigData(5000, 20);
    			((LogListDocument)m_logView.getEditorPane().getCodeEditorDocument()).setStorageParameters(data);
			} 
			catch (IOException e)
			{
			    MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
			
		    m_logView.append(logData);
		    
		}
		else if (m_logView == null && logData == null)
		{
            // With no log data an empty viewer is still created so layout and caret positioning
            // below never see a null viewer.
            m_logView = new LogListViewer(5 /* TYPE_LOG */, logData, Workspace.getWorkspace().getCodeEditorDefaults());
		}
		
		// Display start of the SAS Log
		m_logView.getEditorPane().setCaretPosition(0);
					
		//first step: create the buttons
		m_btnSaveSASLog = new JButton(bundle.getString("SASLogDialog.Action.SaveLogFile.txt"));
		// The mnemonic is the first character of the localized string, so that resource must not
		// be empty.
		m_btnSaveSASLog.setMnemonic(bundle.getString("SASLogDialog.Action.SaveLogFile.mnem").charAt(0));
		m_btnSaveSASLog.setToolTipText(bundle.getString("SASLogDialog.Action.SaveLogFile.ToolTip.txt"));
		
		//second step: some tweaking
           	m_btnSaveSASLog.addActionListener(this);
		m_btnCancel.addActionListener(this);
		
		this.setResizable(true);			
	}
	

	/**
	 * Updates the content of the buttons panel with the Save and Close buttons.
	 */
	@Override
	protected void updateButtonsPanel()
	{
		//make sure remove listeners before removing components
		removeKeyListeners(m_pnlButtons, m_KeyHandler);
		m_pnlButtons.removeAll();
		
		//add components to buttons panel: Save, and Close buttons
		m_pnlButtons.setLayout(new WsButtonsLayout());
		m_pnlButtons.add(m_btnSaveSASLog);
		m_pnlButtons.add(m_btnCancel);	
		
		//the real default component
		((WARootPane)getRootPane()).setRealDefaultButton(m_btnCancel);

		//now re-add listener
		addKeyListeners(m_pnlButtons, m_KeyHandler);
	}

   	 /**
	 * Layout widgets.
	 */
	@Override
	protected void layoutWidgets()
	{
		super.layoutWidgets();
		
		// Create center panel.
		WAPanel centerPanel = new WAPanel();
		centerPanel.setLayout(new BorderLayout());
	
		centerPanel.add(m_logView);
		centerPanel.setPreferredSize(new Dimension(600, 400));
		
		setMainPanel(centerPanel);		
	}

	
	/**
	 * Updates components from/to data model.
	 * @param bSaveToModel indicates the direction of data exchange. <code>true</code>
	 * from components to data model and <code>false</code> from data model to
	 * components.
	 * <p>
	 * @return always <code>true</code>. 
	 */
	@Override
	public boolean doDataExchange(boolean bSaveToModel)
	{
		if(!bSaveToModel)
		{
			// moving into dialog from object.
			populateStore();
			moveDataToView();
		}
		else
		{				
			//moving from the dialog into the objects.
			moveDataToStore();
		}
		
		return true;		
		
	}
	
	/**
	 * This method is used to populate the data store.
	 */
	public void populateStore()
	{

	}

	/**
	 * This method is used to move data from the object to the dialog.
	* <p>
	 * Derived classes override this method to move data from the
	 * object model to the dialog components.
	 */
	public void moveDataToView()
	{
	
	}

	/**
	 * This method is used to move data from the dialog to the object model.
	* <p>
	 * Derived classes override this method to move data from the
	 * dialog components to the object model.
	 */
	public void moveDataToStore()
	{

	}

	/**
	 * Verifies that the data displayed is valid.
	* 
	 * @return <code>true</code> if the all data is valid otherwise
	 * <code>false</code>.
	 */
	@Override
	public boolean validateData()
	{
		return true;
		
	}

	/**
	 * Handle Close and Save button actions.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		
		if(src == m_btnCancel)
		{
			if (onCancel())
				dispose();
		}
		else if (src == m_btnSaveSASLog) {
		    // The dialog closes only after a successful save; a failed or cancelled save leaves it
		    // open.
		    if (onSaveSASLog())
			    dispose();
		}
	}
	
	protected boolean onSaveSASLog()
	{
		if (validateData()) 	 
		   return  performSASLogFileSaveAction();
		else
		   return false;
	}

   /**																								
    * Save the SAS log to the filesystem.
    * @param logFilename filename of the log file to save.
    * @return  <code>boolean</code> of true if file was successfully saved.
    */

   public boolean writeSASLogFile(File logFilename)
   {
	boolean logSaved = false;

	try {
	     m_logView.saveFile(logFilename.toString());
	     logSaved = true;
	}
	catch(IOException ioe)
	{
	     MessageUtil.displayMessage(ioe.getLocalizedMessage(), bundle.getString("SASLogDialog.ErrorWritingLog.title.txt"), JOptionPane.ERROR_MESSAGE);
             logSaved = false;
	}
	return logSaved;
   }

   @Override
   public void dispose()
   {
       // call our super's dispose.
       super.dispose();
       
       // dispose of the resources associated with the log viewer.
       if(m_logView != null)
           m_logView.cleanup();
       // Cleared after cleanup so a second dispose does not clean up the viewer again.
       m_logView = null;
   }

    /**
     *  SAS Default Log File Save Action Performer
     */
   public boolean performSASLogFileSaveAction()
   {
         boolean fileSaved = false;	 
         try {

              setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	      String sFilename = getSavedLogFilename();
              // Appends ".log" when the name has no ".log" anywhere; an empty stored name becomes
              // ".log".
              if (sFilename.toLowerCase().lastIndexOf(".log") == -1)
 	      {
	        StringBuffer sbFilename = new StringBuffer(sFilename);
		sFilename = sbFilename.append(".log").toString();
              }
	      File file = new File(sFilename);
              File selectedFile = promptForSASLogFile(bundle.getString("SASLogDialog.BrowseSASLogFile.Title.txt"), file);
	      // A null or empty selection means the user cancelled, and false is returned so the
	      // dialog stays open.
	      if (selectedFile != null && selectedFile.toString().length() > 0)
              {
                 // If the user selected an existing file, confirm that they want to overwrite it.
                 if (selectedFile.exists())
 	         {
                   int answer = MessageUtil.displayMessage(bundle.formatString("SASLogDialog.DuplicateFileWarning.fmt.txt", selectedFile.toString()), 
                                             bundle.getString("SASLogDialog.DuplicateFileWarning.Title.txt"), 
					     JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
                   // Any answer other than the first option cancels the save and leaves the
                   // existing file untouched.
                   if (answer != JOptionPane.YES_OPTION )
                       return false;
                 }

                 // remember the last log filename
                 saveDefaultLogFilename(selectedFile.toString());	 

      	         // Attempt to write the log file to user's file.
		 fileSaved = writeSASLogFile(selectedFile);
	      }
         }
	 finally {
            // The cursor is restored in finally, covering the early return on a declined
            // overwrite.
            setCursor(Cursor.getDefaultCursor());        
	 }
   
     return fileSaved;
   }


   /**
    *  Browse for a SAS Log file to save.
    *
    * @param title title of the file chooser.
    * @param inFile file name to be used in selection.
    * @return selected file
    */
   protected File promptForSASLogFile(String title, File inFile)
   {
        File selectedFile = null;
    
    	//Create a file chooser that opens up pointed to the given file
    	JFileChooser chooser = new JFileChooser(inFile);
    	chooser.setDialogTitle(title);
    	chooser.setSelectedFile(inFile);
	chooser.setApproveButtonText(bundle.getString("SASLogDialog.JFileChooser.SaveButton.txt"));
        chooser.setApproveButtonToolTipText(bundle.getString("SASLogDialog.JFileChooser.SaveButton.ToolTip.txt"));
	chooser.setApproveButtonMnemonic(bundle.getString("SASLogDialog.JFileChooser.SaveButton.mnem").charAt(0));
	chooser.ensureFileIsVisible(inFile);
    	chooser.addChoosableFileFilter(new SASLogFileFilter());
		             
   	// Show the file dialog with a Save button
	int retValue = chooser.showOpenDialog(chooser);

	// Extract the filenames from the dialog		
	if (retValue == JFileChooser.APPROVE_OPTION)
	{
	    try
	    {
		selectedFile = chooser.getSelectedFile();
	     }
	     catch(Exception e)
	     {
                 Workspace.getDefaultLogger().error("", e);
                 MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
	         return null;
	     }
	}
	return selectedFile;
   }
   

    /**
     * Get the previously saved log filename
     */
    public String getSavedLogFilename()
    {
         WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
         return appDefaults.getPropertyString(SAS_LOGFILE_KEY, "");
    }

    /**
     * Set the default log filename
     * @param filename String with proper formatted filename
     */
    public void saveDefaultLogFilename(String filename)
    {
	   WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
    	   if(filename != null && filename.length() != 0)
               appDefaults.setPropertyString(SAS_LOGFILE_KEY, filename);
    }

    /*
    * Get the extension of a file.
    */
    public static String getExtension(File f) 
    {
        String ext = null;
        String s = f.getName();
        // A dot at position 0 or at the end yields null; for "run.LOG" the result is "log".
        int i = s.lastIndexOf('.');
        if (i > 0 &&  i < s.length() - 1)
            ext = s.substring(i+1).toLowerCase();
          
          return ext;
    }

   public class SASLogFileFilter extends FileFilter
   {
      /**
       * Whether the given file is accepted by this filter.
       */
      @Override
      public boolean accept(File f) 
      {
          String extension;
   
         if (f.isDirectory()) 
	     return true;

          extension = getExtension(f);
        
          if (extension != null) 
    	  {
            if (extension.equals("log")) 
                return true;
            
             return false;
          }
        
        return false;
     }

     /**
      *  The description of this filter
      */

      @Override
      public String getDescription() 
      { 
	 return bundle.getString("SASLogDialog.LogFilesType.Description.txt");
      }

   }

   /**
    * set appserver for LogDialog.
    * @param appserver AppServer
    */
   public void setAppServer(AppServer appserver)
   {
	   m_appServer = appserver;
   }
   /**
    * set LogListHolder for LogDialog.
    */
      public void setLog(LogListHolder log)
      {
	 m_log = log;      
      }

//*********************************************************************************
// Call this method to set WsAppServer. 
//*********************************************************************************
      public void setWsAppServer(WsAppServer wsAppServer)
	{
	m_WsAppServer = wsAppServer;
	}

   /**
    * Returns the index of the first line of the log holder that contains the
    * search string, or -1 if none does.
    */
   public int findStringInLog(String searchString, boolean caseSensitive)
   {
	   int returnValue = -1;
	   String logLine;
	   
	   // Guards
	   if (searchString == null || searchString.length() == 0)		   
		   return returnValue;
			
	   if (m_log != null)
	   {
			// Only an explicitly set LogListHolder is searched; logs taken from a server are not.
			String strLogLinesArray[] = m_log.getLineArray();
		   int iLogLines = strLogLinesArray.length;
		   for (int i = 0; i < iLogLines; i++)
		   {
			   logLine = strLogLinesArray[i];
			   if (caseSensitive == false) // ignore case
				{
				// Both sides are lowercased for a case-insensitive match; the search string is
				// lowercased again on each line, without changing the result.
				searchString = searchString.toLowerCase();
			    logLine = logLine.toLowerCase();
			    }

			   // The first matching line index is returned, zero-based.
			   if (logLine.indexOf(searchString) >= 0) // Found the needle in the haystack
			   {
				   returnValue = i;
				   break;
	   }
		   }
	   }
	   return returnValue;
    }
}
