/*
 * Applies metadata produced by an importer plugin to the selected repository once the wizard
 * saves, running each slow step under a progress dialog. doDataExchange reads the repository,
 * group and mode flags from the wizard data. In change-analysis mode it first copies a remote
 * source file to a local temp file through RemoteFileRunnable and transferRemoteFile, then gets
 * the XML through ConversionRunnable; otherwise it asks the plugin for the XML directly.
 * cDoThreadedWrite applies the XML and reports back through the shared fields m_bSuccess and
 * lMessage, after which the logs may be shown and the object store is disposed. Removal of the
 * local copy is attempted in a finally block.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.editor.LogListHolder;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.plugins.MetadataImporterInterface;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JOptionPane;

import org.omg.CORBA.StringHolder;

/********************************************************************************
* Final pane of the wizard that runs the plugin to write data
********************************************************************************/
public class MetaImporterWizardFinishTab2 extends WizardFinishTab2 {

	private static final long serialVersionUID=1l;
	private static WAdminResource bundle=WAdminResource.getBundle(MetaImporterWizardFinishTab2.class);
	protected MetadataImporterInterface m_plugin;			//	Plugin that does the reading and parsing
	protected String m_inXML;								//	XML used to write the metadata to store
	protected String m_reposID;								//	fully qualified ID of the repository we're working in
	/**
	 * Set by cDoThreadedWrite.run: true after the write returns, false on MdException, and left
	 * unchanged on RemoteException.
	 */
	protected boolean m_bSuccess=false;						//	did DoThreadedWrite() succeed?
	/**
	 * Filled only when the write throws MdException, and appended to the error dialog text.
	 */
	protected String lMessage;								//	message if it fails
	/**
	 * Set only when transferRemoteFile copies a remote file; stays null for local files, so
	 * removeLocalFile then does nothing.
	 */
	private String m_localFileName;							//	local copy of a file fetched from a remote server

	public MetaImporterWizardFinishTab2(MetadataImporterInterface _plugin) {
		super();
		m_plugin=_plugin;
	}

	public MetaImporterWizardFinishTab2(String s,MetadataImporterInterface _plugin) {
		super(s);
		m_plugin=_plugin;
	}

	public MetaImporterWizardFinishTab2(String s) {
		super(s);
	}

	public void setPlugin(MetadataImporterInterface _plugin) {
		m_plugin=_plugin;
	}

	@Override
	protected void initialize() {
		setHelpProduct("import");
		setHelpTopic("importwiz_6");
		super.initialize();
    }

	/**
	 * Saving performs the whole import and reports failure by throwing
	 * MdException("Undisplayable"); loading only delegates to the superclass. Both paths return
	 * true.
	 */
	@Override
	public boolean doDataExchange(boolean bSaveToModel) throws MdException
	, RemoteException {
		WAWizardDialog _wizard=(WAWizardDialog)getTopLevelAncestor();
		if (bSaveToModel) {
			try {
				CMetadata _repository=(CMetadata)_wizard.getWizardData("REPOSITORY");
				m_reposID=_repository.getFQID();
				Tree _group=(Tree)_wizard.getWizardData("GROUP");
				if (_group!=null) {
					m_plugin.setWriteGroup(_group);
				}

				Boolean changeAnalysis=(Boolean)_wizard
				.getWizardData("ChangeAnalysis");
				if (changeAnalysis!=null&&changeAnalysis.booleanValue()==true) {
					Boolean multiImportMode=(Boolean)_wizard
					.getWizardData("ComparisonMode");
					// In comparison mode the method returns before any XML is built or written,
					// though the finally block still runs removeLocalFile.
					if (multiImportMode!=null
					&&multiImportMode.booleanValue()==true) {
						return true;
					}
					OpRequestUI ri=new OpRequestUI(
					Workspace.getWorkspace(),bundle
					.getString("MetadataImporter.ChangeAnalysis.RemoteFile.ProgressIndicator.Message.txt"),
					bundle
					.getString("MetadataImporter.ChangeAnalysis.RemoteFile.ProgressIndicator.Title.txt"));
					ri.setDelayBeforeProgressCancelDialog(500);
					ri.setProgressShownOnStatusBar(false);
					RemoteFileRunnable rf=new RemoteFileRunnable();
					ri.execute(rf);
					// transferRemoteFile shows its own message for the exceptions it catches, so
					// this only aborts.
					if (!rf.getResult()) {
						throw (new MdException("Undisplayable"));
					}
					ri=new OpRequestUI(
					Workspace.getWorkspace(),bundle
					.getString("MetadataImporter.ChangeAnalysis.ModelConversion.ProgressIndicator.Message.txt"),
					bundle
					.getString("MetadataImporter.ChangeAnalysis.ModelConversion.ProgressIndicator.Title.txt"));
					ri.setDelayBeforeProgressCancelDialog(500);
					ri.setProgressShownOnStatusBar(false);
					ConversionRunnable r=new ConversionRunnable();
					ri.execute(r);
					// The value is read as soon as execute returns; if run has not set it, it is
					// null and the check below aborts.
					m_inXML=r.getXML();
				}
				else {
					m_inXML=m_plugin.getWriteXML();
				}
				// A null result from either the conversion or the plugin stops the import before
				// anything is written.
				if ((m_inXML==null)) {
					throw (new MdException("Undisplayable"));
				}
				String message=bundle
				.getString("WriteMetadataProgressIndicator.Msg.Message.txt");
				String taskName=bundle
				.getString("WriteMetadataProgressIndicator.Msg.Title");
				String cancelMsg=bundle
				.getString("WriteMetadataProgressIndicator.Msg.Cancel.txt");
				OpRequestUI ri=new OpRequestUI(Workspace.getWorkspace(),
				message,taskName,cancelMsg);
				ri.setDelayBeforeProgressCancelDialog(500);
				ri.setProgressShownOnStatusBar(false);
				ri.execute(DoThreadedWrite(_wizard));
				// After a RemoteException the flag keeps its earlier value, which is false unless
				// a previous write on this page succeeded.
				if (m_bSuccess==false) {
					MessageUtil.displayMessage(
					bundle.getString("Common.ErrorWritingMetadata.txt")
					+"\n"+lMessage,
					bundle.getString("Common.Error.txt"),JOptionPane.ERROR_MESSAGE);
					throw (new MdException("Undisplayable"));
				}

				// Logs are offered only after a successful write, since failures throw above.
				showLogDialog();
				MdObjectStore os=(MdObjectStore)_wizard
				.getWizardData("OBJECTSTORE");
				if (os!=null) {
					// Setting os to null afterwards only clears the local variable; the wizard
					// data still holds the disposed store.
					os.dispose();
					Workspace.getWorkspace().getMdObjectFactory()
					.dumpDetailHashMap();
					os=null;
				}
			}
			finally {
				// Runs whether the write succeeded, returned early or threw, so the temp copy does
				// not outlive the import.
				removeLocalFile();
			}
			return true;
		}
		else {
			super.doDataExchange(bSaveToModel);
			return true;
		}
	}

	/**
	 * Copies the file named by "m_CWMFilePath" from the server "FileServerFQID" into a local temp
	 * file. It returns true without copying when no server is given or the server is the local
	 * one.
	 */
	public boolean transferRemoteFile() {
		WAWizardDialog wizard=(WAWizardDialog)getTopLevelAncestor();
		wizard.getWizardData("OBJECTSTORE");
		String srcpath=(String)wizard.getWizardData("m_CWMFilePath");
		String serverFQID=(String)wizard.getWizardData("FileServerFQID");
		if (serverFQID!=null
		&&!serverFQID.equalsIgnoreCase(WsAppServerPanel.Local)) {
			// The extension keeps the temp file's suffix: "/in/model.xml" gives ".xml", while
			// "model." or ".xml" give "" because the dot is last or first.
			int ext_pos=srcpath.lastIndexOf('.');
			String ext="";
			if ((ext_pos> 0) && (ext_pos < srcpath.length()-1)) {
				ext=srcpath.substring(ext_pos);
			}
			try {
				File tempF=File.createTempFile("MIm",ext);
				m_localFileName=tempF.getAbsolutePath();
				// Deletion on exit is a fallback; removeLocalFile normally deletes the copy
				// sooner.
				tempF.deleteOnExit();
				WsAppServer m_serverObj=WsAppServer
				.createAppServer(serverFQID);
				// Returns false with no message; the temp file already exists and m_localFileName
				// is set, so removeLocalFile still cleans it up.
				if (m_serverObj==null)
					return false;
				if (!m_serverObj.isOpen()) {
					m_serverObj.open();
				}
				String encoding=""; // get encoding somehow
				String fileServerOptions;
				if (!encoding.equals("")) {
					fileServerOptions="encoding="+encoding;
				}
				else {
					fileServerOptions="";
				}
				IWorkspace ws_txt=m_serverObj.getWorkspace();
				IFileService fs=ws_txt.FileService();
				IFileref fref=fs.AssignFileref("TempRef","DISK",srcpath,
				fileServerOptions,new StringHolder());
				IBinaryStream theStream=fref
				.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				// Data is read in chunks of at most max_len until an empty sequence comes back;
				// for a 2500-byte file that is 1024, 1024, 452, then 0.
				int max_len=1024;
				OctetSeqHolder seqHolder=new OctetSeqHolder();
				DataOutputStream out=new DataOutputStream(
				new FileOutputStream(tempF));
				try {
					theStream.Read(max_len,seqHolder);
					while (seqHolder.value.length>0) {
						out.write(seqHolder.value);
						theStream.Read(max_len,seqHolder);
					}
				}
				finally {
					// Closing happens even if a read throws; an error while closing the remote
					// stream is ignored so that the server is still closed.
					out.flush();
					out.close();
					try {
						theStream.Close();
					}
					catch (GenericError e) {
					}
					m_serverObj.close();
				}
				// The wizard keeps the original remote path under "ImportFile" and points
				// "m_CWMFilePath" at the local copy, which later steps read instead. They are set
				// only after the copy loop has finished.
				wizard.replaceWizardData("ImportFile",srcpath);
				wizard.replaceWizardData("m_CWMFilePath",
				tempF.getAbsolutePath());
				return true;
			}
			catch (IOException ex) {
				// Each failure shows its localized message and returns false, which doDataExchange
				// turns into an abort.
				MessageUtil.displayMessage(ex.getLocalizedMessage(),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			catch (GenericError ex) {
				MessageUtil.displayMessage(ex.getLocalizedMessage(),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			catch (WsAppServerFailException ex) {
				MessageUtil.displayMessage(ex.getLocalizedMessage(),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Deletes the copy named by m_localFileName if it still exists; the field is not cleared, so
	 * later calls find no file and do nothing.
	 */
	public void removeLocalFile() {
		if (m_localFileName!=null&&m_localFileName.length()>0) {
			File tempF=new File(m_localFileName);
			if (tempF.exists()) {
				tempF.delete();
			}
		}
	}

	/**
	 * Being protected, this lets a subclass return a different write Runnable to the progress
	 * dialog.
	 */
	protected Runnable DoThreadedWrite(WAWizardDialog _wizard) {
		return (new cDoThreadedWrite(_wizard));
	}

	/**
	 * Turns write exceptions into m_bSuccess and lMessage on the outer page, since run cannot
	 * throw them back to doDataExchange.
	 */
	protected class cDoThreadedWrite implements Runnable {
		WAWizardDialog m_wizard;

		protected cDoThreadedWrite(WAWizardDialog _wizard) {
			super();
			m_wizard=_wizard;
		}

		@Override
		public void run() {
			try {
				executeThreadedWrite();
				m_bSuccess=true;
			}
			catch (MdException ex) {
				lMessage=ex.getLocalizedMessage();
				m_bSuccess=false;
			}
			catch (RemoteException re) {
				// The remote failure is handed to the workspace handler, and m_bSuccess is left as
				// it was.
				Workspace.handleRemoteException(re);
			}
		}

		/**
		 * Any other content is applied as XML to the repository whose ID doDataExchange stored in
		 * m_reposID.
		 */
		public void executeThreadedWrite() throws MdException
		, RemoteException {
			// For "MIRImport" the objects are already in the wizard's object store; any new
			// object triggers the store-wide update, otherwise nothing is written here.
			if (m_inXML.equals("MIRImport")) {
				MdObjectStore os=(MdObjectStore)m_wizard
				.getWizardData("OBJECTSTORE");
				List<?> objects=os.getNewObjects();
				if (objects.size()>0) {
					//there are new objects, so we want to utilize the Update All method.
					os.updatedMetadataAll();
				}
			}
			else {
				(Workspace.getMdFactory().getOMIUtil()).ApplyXML(m_inXML,
				m_reposID);
			}
		}
	}

	/********************************************************************************
	* Runnable class to write the remote file to client while also showing a dialog to the user
	********************************************************************************/
	protected class RemoteFileRunnable implements Runnable {
		/**
		 * Stays false until run finishes, so a run that never completes reads as failure.
		 */
		private boolean m_result=false;

		public boolean getResult() {
			return m_result;
		}

		@Override
		public void run() {
			m_result=transferRemoteFile();
		}
	}

	/********************************************************************************
	* Runnable class to convert the xml behind the wizard to a CWM file while also showing a dialog to the user
	********************************************************************************/
	protected class ConversionRunnable implements Runnable {
		/**
		 * Null until run stores the plugin's XML, which doDataExchange treats as failure.
		 */
		private String m_xml=null;

		public String getXML() {
			return m_xml;
		}

		@Override
		public void run() {
			m_xml=m_plugin.getWriteXML();
		}
	}

	/**
	 * Joins the "MILog" lines followed by the "SASImportLog" lines and, if there are any, asks
	 * whether to show them.
	 */
	public void showLogDialog() {
		WAWizardDialog _wizard=(WAWizardDialog)getTopLevelAncestor();
		String[] milog=(String[])_wizard
		.getWizardData("MILog");
		String[] saslog=(String[])_wizard
		.getWizardData("SASImportLog");
		int logCount=0;
		if (milog!=null) {
			logCount=milog.length;
		}
		if (saslog!=null) {
			logCount+=saslog.length;
		}

		if (logCount>0) {
			// With 3 MI lines and 2 SAS lines, lines has 5 entries and the SAS lines go to
			// positions 3 and 4.
			String[] lines=new String[logCount];
			int startPos=0;
			if (milog!=null) {
				startPos=milog.length;
				System.arraycopy(milog,0,lines,0,startPos);
			}
			if (saslog!=null) {
				System.arraycopy(saslog,0,lines,startPos,saslog.length);
			}
			// Every line gets type 0, since the lines carry no severity here.
			Integer[] types=new Integer[lines.length];
			for (int i=0; i<types.length; i++) {
				types[i]=new Integer(0);
			}
			LogListHolder loglist=new LogListHolder(lines,types);

			int result=MessageUtil.displayMessage(bundle
			.getString("MetadataImporter.SASLog.dialog.txt"),
			JOptionPane.INFORMATION_MESSAGE,JOptionPane.YES_NO_OPTION);
			// Only a YES answer opens the log dialog; any other answer skips it.
			if (result==JOptionPane.YES_OPTION) {
				SASLogDialog errDlg=new SASLogDialog(Workspace
				.getWorkspace(),bundle
				.getString("MetadataImporter.SASLog.title.txt"),
				true,loglist);
				errDlg.show();
			}
		}
	}
}
