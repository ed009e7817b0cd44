package com.ralnoro.workspace.visuals;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceUtil;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsTitledPageFormat;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * 	A text file may be viewed/edited in an instance of a WsTextPropertyTab class. 
 * 
 * 	<p>The WsTextPropertyTab supports the following action menu items to indicate the edit
 * 	operations that this tab supports and the corresponding standard EditBar buttons
 *  that are active when this tab is active:
 *  <br> "open, openremote"
 *  <br> "save, saveas, saveremote"
 *  <br> "pagesetup, print"
 *  <br> "cut, copy, paste"
 *  <br> "selectall, clear"
 *  
 */
public class WsTextPropertyTab extends WAPropertyTab
{	
	private static final long serialVersionUID = 1L;
	private static WAdminResource bundle = WAdminResource.getBundle(WsTextPropertyTab.class);
	
	private static final String FILENAMEKEY = "WsTextPropertyTab.LastFileName";
	private static final String REMOTEFILENAMEKEY = "WsTextPropertyTab.LastRemoteFileName";
	
	private WATextArea m_txt;
	private JScrollPane m_scr;
	
	private WsAbstractAction m_actOpen;
	private WsAbstractAction m_actOpenRemote;
	private WsAbstractAction m_actSave;
	private WsAbstractAction m_actSaveAs;
	private WsAbstractAction m_actSaveRemote;
	private WsAbstractAction m_actPrint;
	private WsAbstractAction m_actPageSetup;
	private WsAbstractAction m_actCut;
	private WsAbstractAction m_actCopy;
	private WsAbstractAction m_actPaste;
	private WsAbstractAction m_actSelectAll;
	private WsAbstractAction m_actClear;
	
	private boolean m_bOpenActionsEnabled;
	private boolean m_bSaveActionsEnabled;
	private boolean m_bRemoteActionsEnabled;
	private boolean m_bPrintActionsEnabled;
	
	private boolean m_bRemoteFile;
	private String m_sFileName;
	private String m_sPrintTitle;
	private PageFormat m_pageFormat;
	private String m_sLastFileNameKey;
	private String m_sLastRemoteFileNameKey;
	
	/** 
	 * construct a WsTextPropertyTab 
	 */
	public WsTextPropertyTab() {
		super();
		initialize();
	}
	
	/** 
	 * called from constructor, sets up panel attributes.
	 */
	protected void initialize() {
		createActions();
		initializeActionsAttributes();
		// The default keys are installed after the actions exist but before the text area, so
		// subclasses may replace them later with setLastFileNameKey and setLastRemoteFileNameKey.
		this.setLastFileNameKey(FILENAMEKEY);
		this.setLastRemoteFileNameKey(REMOTEFILENAMEKEY);
		
		// The text area must exist before createScrollComponent runs, because that method wraps
		// m_txt; swapping these two lines would wrap a null view.
		m_txt = createTextComponent();
		m_scr = createScrollComponent();
		layoutComponents();
	}
	
	private void initializeActionsAttributes()
	{
		m_bOpenActionsEnabled = true;
		m_bSaveActionsEnabled = true;
		m_bRemoteActionsEnabled = true;
		m_bPrintActionsEnabled = true;
	}
	
	/**
	 * Overridable method for creating the WsTextPropertyTab's text editing component; 
	 * defaults to a WATextArea component.
	 */
	protected WATextArea createTextComponent() {
		WATextArea txt = new WATextArea();
		// change the font to a monospaced font:
		Font fnt = txt.getFont();
		txt.setFont(new Font("Monospaced", Font.PLAIN, fnt.getSize()));
		txt.setEditable(true);
		txt.setAutoSelect(false);
		txt.getAdapter().setSelectionVisibleWhenUnfocused(true);
		txt.getAdapter().setPrintable(true);
		txt.addCaretListener(new TextComponentSelectionListener());
		return txt;
	}
	
	/**
	 * returns the WsTextPropertyTab's text component, a WATextArea component by default; 
	 * if the text component was overridden by a class extending this class then this 
	 * method must be overridden to return the overridden text component.
	 */
	protected WATextArea getTextComponent() {
		return m_txt;
	}
	
	/**
	 * Overridable method for creating the scroll component that wraps the text component.
	 */
	protected JScrollPane createScrollComponent() {
		return new JScrollPane(m_txt);
	}
	
	/**
	 * used during construction.
	 */
	protected void layoutComponents() {
		setLayout(new BorderLayout());
		add(m_scr);
	}
	
	/**
	 * creates menu actions supported by this component.
	 */
	protected void createActions() {
		m_actOpen = createOpenAction();
		m_actOpenRemote = createOpenRemoteAction();
		m_actSave = createSaveAction();
		m_actSaveAs = createSaveAsAction();
		m_actSaveRemote = createSaveRemoteAction();
		m_actPrint = createPrintAction();
		m_actPageSetup = createPageSetupAction();
		m_actCut = createCutAction();
		m_actCopy = createCopyAction();
		m_actPaste = createPasteAction();
		m_actSelectAll = createSelectAllAction();
		m_actClear = createClearAction();
	}
	
	protected void updateActions() {
		// A null selection means nothing is selected, which disables cut and copy; this runs on
		// every caret move through the selection listener.
		boolean bSelected = m_txt.getSelectedText() != null;
		boolean bEditable = m_txt.isEditable();
		
		boolean bOpen = isOpenActionsEnabled();
		boolean bSave = isSaveActionsEnabled();
		boolean bRemote = isRemoteActionsEnabled();
		boolean bPrint = isPrintActionsEnabled();
		
		// An empty document disables select all and clear, so those two actions follow the text
		// length rather than the selection.
		boolean bNotEmpty = (m_txt.getText().length() > 0) ? true : false;

		// Opening replaces the text, so it also requires the area to be editable; saving does not,
		// and a read-only tab can still be saved.
		m_actOpen.setEnabled(bOpen && bEditable);
		m_actOpenRemote.setEnabled(bOpen && bRemote && bEditable);
		m_actSave.setEnabled(bSave);
		m_actSaveAs.setEnabled(bSave);
		m_actSaveRemote.setEnabled(bSave && bRemote);
		m_actPrint.setEnabled(bPrint);
		m_actPageSetup.setEnabled(bPrint);
		m_actCut.setEnabled(bEditable && bSelected);
		m_actCopy.setEnabled(bSelected);
		// Paste is enabled only when the system clipboard holds something offering the plain
		// string flavor, checked each time the actions update.
		m_actPaste.setEnabled(bEditable && isTextInClipboard());
		m_actSelectAll.setEnabled(bNotEmpty);
		m_actClear.setEnabled(bEditable && bNotEmpty);
	}
	
	private boolean isTextInClipboard() {
		Transferable xfer = Workspace.getWorkspace().getToolkit().
				getSystemClipboard().getContents(Workspace.getWorkspace());
		// A null clipboard content counts as no text, so paste stays disabled.
		return xfer != null && xfer.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

    /**
     * updates the workspace dependant UI components; the actions used by this tab
     * must be updated whenever the "active" status updates. 
     * @param active
     * @see com.ralnoro.workspace.WAPropertyTab#updateWorkspaceUIComponents(boolean)
     * @see com.ralnoro.workspace.WsAbstractAction
     */
    public void updateWorkspaceUIComponents(boolean active)
    {
        // Every action's active state follows the tab's, so menu items and EditBar buttons only
        // act on whichever tab is currently active.
        super.updateWorkspaceUIComponents(active);
		m_actOpen.setActive(active);
		m_actOpenRemote.setActive(active);
		m_actSave.setActive(active);
		m_actSaveAs.setActive(active);
		m_actSaveRemote.setActive(active);
		m_actPrint.setActive(active);
		m_actPageSetup.setActive(active);
		m_actCut.setActive(active);
		m_actCopy.setActive(active);
		m_actPaste.setActive(active);
		m_actSelectAll.setActive(active);
		m_actClear.setActive(active);
    }
    	
    /**
     * overrides of WAPropertyTab.setEditable method; in addition to enabling/disabling
     * the component's editable state, updates the WsTextPropertTab's menu
     * actions and corresponding standard EditBar buttons according to the specified
     * editable status.
     * @param bEditable true to enable editing, false to disable editing.
     */
    public void setEditable(boolean bEditable) {
    	super.setEditable(bEditable);
    	m_txt.setEditable(bEditable);
    	updateActions();
    }
    
    /**
     * Sets/clears the open actions enabled flag; set to true during
     * construction, may be set/cleared at any time.  setOpenActionsEnabled sets the
     * "enabled" state for the standard EditBar open button and Open menu items.
     * @param bEnabled true to enable open actions, false to disable open action
     */
    public void setOpenActionsEnabled(boolean bEnabled) {
    	// Returning early on an unchanged value skips a redundant updateActions pass; the same
    	// pattern is used by the other three flag setters.
    	if (m_bOpenActionsEnabled == bEnabled) return;
    	m_bOpenActionsEnabled = bEnabled;
    	updateActions();
    }
    
    /**
     * returns true if the open actions are enabled on this WsTextPropertyTab.
     */
    public boolean isOpenActionsEnabled() {
    	return m_bOpenActionsEnabled;
    }
    
    /**
     * Sets/clears the save actions enabled flag; set to true during
     * construction, may be set/cleared at any time.  setSaveActionsEnabled sets the
     * "enabled" state for the standard EditBar save button and Save menu items.
     * @param bEnabled true to enable save actions, false to disable save action
     */
    public void setSaveActionsEnabled(boolean bEnabled) {
    	if (m_bSaveActionsEnabled == bEnabled) return;
    	m_bSaveActionsEnabled = bEnabled;
    	updateActions();
    }
    
    /**
     * returns true if the save actions are enabled on this WsTextPropertyTab.
     */
    public boolean isSaveActionsEnabled() {
    	return m_bSaveActionsEnabled;
    }
    
    /**
     * Sets/clears the remote actions enabled flag; set to true during
     * construction, may be set/cleared at any time.  setRemoteActionsEnabled sets the
     * "enabled" state for the remote open and save actions.
     * @param bEnabled true to enable remote file actions, false to disable remote file actions
     */
    public void setRemoteActionsEnabled(boolean bEnabled) {
    	if (m_bRemoteActionsEnabled == bEnabled) return;
    	m_bRemoteActionsEnabled = bEnabled;
    	updateActions();
    }
    
    /**
     * returns true if the remote file access actions are enabled on this WsTextPropertyTab.
     */
    public boolean isRemoteActionsEnabled() {
    	return m_bRemoteActionsEnabled;
    }
    
    /**
     * Enables or disables both print and page setup together; like the other flag setters it does
     * nothing when the value is unchanged.
     */
    public void setPrintActionsEnabled(boolean bEnabled) {
    	if (m_bPrintActionsEnabled == bEnabled) return;
    	m_bPrintActionsEnabled = bEnabled;
    	updateActions();
    }
    
    public boolean isPrintActionsEnabled() {
    	return m_bPrintActionsEnabled;
    }
    
	/**
	 * sets the file name to be used for future save or save as operations on this
	 * WsTextPropertyTab.  Whether the file is local or remote is set by setRemoteFile.
     * @param sFileName the file name, possibly including a path.
	 */
	public void setFileName(String sFileName) {
		m_sFileName = sFileName;
	}
	
	/**
	 * returns the current file name for future save or save as operations on this
	 * WsTextPropertyTab.
	 */
	public String getFileName() {
		return m_sFileName;
	}
	
	/**
	 * sets the local/remote flag that determines if saves are performed to local or
	 * remote file systems. 
	 */
	public void setRemoteFile(boolean bRemote) {
		m_bRemoteFile = bRemote;
	}
	
	/**
	 * returns the current local/remote flag that determines if the current file is 
	 * in a local or remote file system. 
	 */
	public boolean isRemoteFile() {
		return m_bRemoteFile;
	}
	
	/**
	 * Sets the title to be used for printing when some title other than the file's name
	 * is to be used. As such, this should be the first item called in a sequence to 
	 * set a WAPropertyTab's page format or printing title, since the latest call 
	 * always overrides earlier calls.
	 */
	public void setPrintTitle(String sTitle) {
		m_sPrintTitle = sTitle;
		// force a new page format to replace one with a title derived from the file name.
		if (m_pageFormat instanceof WsTitledPageFormat) {
			m_pageFormat = null;
		}
	}
	
	/**
	 * Gets the title to be used for printing; defaults to the file name or an untitled label.
	 */
	public String getPrintTitle() {  
		// The precedence is explicit title, then file name, then the localized untitled label, so
		// the result is never null.
		if (m_sPrintTitle != null) {
			return m_sPrintTitle;
		}
		if (m_sFileName != null) {
			return m_sFileName;
		}
		return bundle.getString("WsTextPropertyTab.Untitled.txt");		
	}
	
	/**
	 * Replaces the tab's existing page format.  Note that only one of the 
	 * setPrintTitle & setPageFormat functions should be used.
	 */
	public void setPageFormat(PageFormat pageFormat) {
		m_pageFormat = pageFormat;
	}
	
	/**
	 * Returns the page format, creating a default page format with the current 
	 * printing title if no page format is set.
	 */
	public PageFormat getPageFormat() {
		// The page format is built lazily from whatever title is current at the first call and
		// cached until setPrintTitle or setPageFormat replaces it.
		if (m_pageFormat == null) {
			m_pageFormat = new WsTitledPageFormat(getPrintTitle());
		}
		return m_pageFormat;
	}
	
	/**
	 * the last file name key is used to remember the last file edited in this tab's
	 * WsTextPropertyTab subclass.
	 */
	public void setLastFileNameKey(String sKey) {
		m_sLastFileNameKey = sKey;
	}

	/**
	 * returns the last file name key - see setLastFileNameKey
	 */
	public String getLastFileNameKey() {
		return m_sLastFileNameKey;
	}
	
	/**
	 * the last file name key is used to remember the last remote file edited in this tab's
	 * WsTextPropertyTab subclass.
	 */
	public void setLastRemoteFileNameKey(String sKey) {
		m_sLastRemoteFileNameKey = sKey;
	}

	/**
	 * returns the last remote file name key - see setLastRemoteFileNameKey
	 */
	public String getLastRemoteFileNameKey() {
		return m_sLastRemoteFileNameKey;
	}
	
	public boolean open() {
		return true;
	}
	
	public boolean openRemote() {
		return true;
	}

	/**
	 * overrides WAPropertyTab.save method; saves existing WsTextPropertyTab file, does
	 * save as if file name not set.
	 */
	public boolean save() {
		// With no file name, save falls back to a prompt: the remote prompt when the file is
		// remote and remote actions are enabled, otherwise the local Save As dialog.
		if (m_sFileName == null) {
			if (m_bRemoteFile && m_bRemoteActionsEnabled) {
				return saveRemote();
			}
			return saveAs();
		}
		// A remote file is written locally instead whenever remote actions are disabled, since the
		// flag is checked before the remote branch.
		if (m_bRemoteFile && m_bRemoteActionsEnabled) {
			return writeRemoteFile();
		}
		return writeFile();
	}
	
	/**
	 * saves existing WsTextPropertyTab file using a different local directory/file name.
	 */
	public boolean saveAs() {
		// A remote path is tested against the local file system; if neither it nor its parent
		// directory exists locally, it is discarded so the dialog opens without it.
		if (m_bRemoteFile && m_sFileName != null) {
			File file = new File(m_sFileName); 
			if (!file.exists()) {
				File directory = file.getParentFile(); 
				if (directory == null || !directory.exists()) {
					m_sFileName = null;
				}
			}
		}
		// The fallback reads FILENAMEKEY, while the chosen name is stored under
		// m_sLastFileNameKey, so the two only agree while the default key is in use.
		String sFileName = (m_sFileName != null) ? m_sFileName :
			Workspace.getWorkspace().getAppDefaultsFile().
				getPropertyString(FILENAMEKEY, "");
		FileDialog dlgSaveAs = new FileDialog(Workspace.getWorkspace(), 
								bundle.getString("WsTextPropertyTab.SaveTitle.txt"),
								FileDialog.SAVE);
		dlgSaveAs.setFile(sFileName);
		WorkspaceUtil.centerOver(dlgSaveAs, this);	
		dlgSaveAs.setVisible(true);	
		// A null file from the dialog means the user cancelled; nothing is written and the stored
		// file name is left as it was.
		if (dlgSaveAs.getFile() == null) return false;
		// Completing a local Save As always turns a remote file into a local one.
		m_bRemoteFile = false;
		m_sFileName = dlgSaveAs.getDirectory() + dlgSaveAs.getFile();
		Workspace.getWorkspace().getAppDefaultsFile().
			setPropertyString(m_sLastFileNameKey, m_sFileName);
		return writeFile();
	}
	
	/**
	 * does a Save As on this panel, displays and allows user to change remote path/file 
	 * information, then saves panel to Workspace Server's system.
	 */
	public boolean saveRemote() {
		String sFileName =	(m_sFileName != null) ? m_sFileName :
			Workspace.getWorkspace().getAppDefaultsFile().
				getPropertyString(REMOTEFILENAMEKEY, "");
			
		WsAppServer srvr = WsAppServer.createDefaultAppServer();
		// With no app server available, the remote save ends with false and no message.
		if (srvr == null) return false;
		try {
			if (!srvr.isFileBrowseEnabled()) return false;
			// An empty name, or one whose parent directory is missing on the server, is cleared so
			// the server prompt starts with no path.
			if ((sFileName.length() == 0) || 
				!srvr.doesFileExist(srvr.getParentDirectory(sFileName))) 
			{
				sFileName = "";
			}
			LinkedHashMap mapFileTypes = new LinkedHashMap();
			mapFileTypes.put(bundle.getString("WsTextPropertyTab.SASFileTypes.txt"), "SAS");
			mapFileTypes.put(bundle.getString("WsTextPropertyTab.AllFileTypes.txt"), "*");
			sFileName = srvr.promptForFilename(
					bundle.getString("WsTextPropertyTab.SaveRemote.Title.txt"),
					sFileName, mapFileTypes);
			// A null or empty answer from the prompt is treated as cancelling.
			if (sFileName == null || sFileName.length() == 0) return false;
			Workspace.getWorkspace().getAppDefaultsFile().
				setPropertyString(m_sLastRemoteFileNameKey, sFileName);
			m_sFileName = sFileName;
			m_bRemoteFile = true;
			return writeRemoteFile();

		} catch (GenericError ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (WsAppServerFailException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			// The server is disposed on every path after it was created, including each early
			// return inside the try.
			srvr.dispose();
		}
	}
	
	// ----------------------------------------------------------------
	//			Private utility methods
	// ----------------------------------------------------------------
	
	/**
	 * writes the file to the remote app server system.
	 */
	private boolean writeRemoteFile() {
		WsAppServer srvr = WsAppServer.createDefaultAppServer();
		if (srvr == null) return false;
		try {
			srvr.writeFile(m_txt.getText(), m_sFileName);
			return true;
			
		} catch (GenericError ex) {
			MessageUtil.displayMessage(
				bundle.formatString("WsTextPropertyTab.WriteError.fmt.txt", ex.getMessage()),
				JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (WsAppServerFailException ex) {
			MessageUtil.displayMessage(
				bundle.formatString("WsTextPropertyTab.WriteError.fmt.txt", ex.getMessage()),
				JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			srvr.dispose();
		}
	}
	
	/**
	 * saves the text area's contents to the local file name
	 */
	private boolean writeFile() {
		try {
			// The text is always written as UTF-8, whatever the platform default charset is.
			FileOutputStream strm = new FileOutputStream(m_sFileName);
			OutputStreamWriter writer = new OutputStreamWriter(strm, "UTF-8");
			writer.write(m_txt.getText());
			writer.close();
			// The data-changed flag is cleared only after the writer has closed without an
			// IOException.
			this.setDataChanged(false);
			return true;
			
		} catch (IOException ex) {
			MessageUtil.displayMessage(
				bundle.formatString("WsTextPropertyTab.WriteError.fmt.txt", ex.getMessage()),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
	} 		
	
	public void showPageSetupDialog() {
		PrinterJob pjob = PrinterJob.getPrinterJob();
		// Without a connected printer the dialog is skipped and the current page format is kept.
		if (!Workspace.getWorkspace().isPrinterConnected(pjob)) return;
		// The dialog's result replaces m_pageFormat; a cancelled dialog returns the format it was
		// given, so the setting is unchanged.
		m_pageFormat = pjob.pageDialog(getPageFormat());
	}
	
	public void print() {
		String sTitle = getPrintTitle();
		// The title is pushed to the adapter at every print, so a title changed after the page
		// format was created still shows in the print.
		m_txt.getAdapter().setPrintTitle(sTitle);
		m_txt.getAdapter().print(getPageFormat());
	}
	
	/** 
     * Overridable functions called to create the menu item actions.
     */
    protected WsAbstractAction createOpenAction()        { return new cOpenAction(); }
    protected WsAbstractAction createOpenRemoteAction()  { return new cOpenRemoteAction(); }
    protected WsAbstractAction createSaveAction()        { return new cSaveAction(); }
    protected WsAbstractAction createSaveAsAction()      { return new cSaveAsAction(); }
    protected WsAbstractAction createSaveRemoteAction()  { return new cSaveRemoteAction(); }
    protected WsAbstractAction createPageSetupAction()   { return new cPageSetupAction(); }
    protected WsAbstractAction createPrintAction()       { return new cPrintAction(); }
    protected WsAbstractAction createCutAction()         { return new cCutAction(); }
    protected WsAbstractAction createCopyAction()        { return new cCopyAction(); }
    protected WsAbstractAction createPasteAction()       { return new cPasteAction(); }
    protected WsAbstractAction createSelectAllAction()   { return new cSelectAllAction(); }
    protected WsAbstractAction createClearAction()       { return new cClearAction(); }
	
	/**
	 * can be overridden by a subclass.
	 */
	protected class cOpenAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cOpenAction()
		{
			setMenuSupportId("open"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			WsTextPropertyTab.this.open();	
		}
	}
	
	/**
	 * construct an open remote action, can be overridden by a subclass.
	 */
	protected class cOpenRemoteAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cOpenRemoteAction()
		{
			setMenuSupportId("openremote"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			WsTextPropertyTab.this.openRemote();	
		}
	}
	
	/**
	 * can be overridden by a subclass.
	 */
	protected class cSaveAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cSaveAction()
		{
			setMenuSupportId("save"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			WsTextPropertyTab.this.save();	
		}
	}
	
	/**
	 * can be overridden by a subclass.
	 */
	protected class cSaveAsAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cSaveAsAction()
		{
			setMenuSupportId("saveas"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			WsTextPropertyTab.this.saveAs();	
		}
	}
	
	/**
	 * construct a remote save as action, can be overridden by a subclass.
	 */
	protected class cSaveRemoteAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cSaveRemoteAction()
		{
			setMenuSupportId("saveremote"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			WsTextPropertyTab.this.saveRemote();	
		}
	}
	
	/**
	 * construct a print page setup action, can be overridden by a subclass.
	 */
	protected class cPageSetupAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cPageSetupAction()
		{
			setMenuSupportId("pagesetup"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			WsTextPropertyTab.this.showPageSetupDialog();	
		}
	}
	
	/**
	 * construct a print action, can be overridden by a subclass.
	 */
	protected class cPrintAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cPrintAction()
		{
			setMenuSupportId("print"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			WsTextPropertyTab.this.print();	
		}
	}
	
	/**
	 * construct a cut action, can be overridden by a subclass.
	 */
	protected class cCutAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cCutAction()
		{
			setMenuSupportId("cut"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			m_txt.cut();
		}
	}
	
	/**
	 * construct a copy action, can be overridden by a subclass.
	 */
	protected class cCopyAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cCopyAction()
		{
			setMenuSupportId("copy"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			m_txt.copy();
		}
	}
	
	/**
	 * construct a paste action, can be overridden by a subclass.
	 */
	protected class cPasteAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cPasteAction()
		{
			setMenuSupportId("paste"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			m_txt.paste();
		}
	}
	
	/**
	 * construct a select all action, can be overridden by a subclass.
	 */
	protected class cSelectAllAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cSelectAllAction()
		{
			setMenuSupportId("selectall"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e)
		{
			m_txt.selectAll();
		}
	}
	
	/**
	 * construct a clear action, can be overridden by a subclass.
	 */
	protected class cClearAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;
		public cClearAction() {
			// Clear is the only action marked hidable.
			setHidable(true);
			setMenuSupportId("clear"); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e) {
			// Clearing replaces all text at once, with or without a selection.
			m_txt.setText(""); //$NON-NLS-1$
		}
	}
	
	/** 
	 * adjusts the menu and button enable status whenever the text edit selection changes.
	 */
	private class TextComponentSelectionListener implements CaretListener
	{
		public void caretUpdate(CaretEvent ev) {
			updateActions();
		}
	} 
}
