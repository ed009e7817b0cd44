/*
 * Last page of a metadata import wizard. When shown, it finishes the wizard and lists a summary.
 * When saved, it sets the plugin's write group, copies a remote change-analysis file to a local
 * temporary file when needed, writes the plugin's XML under a progress dialog, and then offers the
 * collected logs. The steps share state through wizard-data keys such as "REPOSITORY",
 * "m_CWMFilePath" and "OBJECTSTORE", and through runnable-set flags (m_bTransferred, m_bSuccess,
 * lMessage) that are read right after each execute. The temporary file recorded in m_localFileName
 * is removed in a finally block when the save ends.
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

import java.awt.Cursor;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JOptionPane;

import org.omg.CORBA.StringHolder;

public class MetaImporterWizardFinishTab extends WizardFinishTab {

	private static final long serialVersionUID = 1L;

	private static WAdminResource bundle = WAdminResource.getBundle( MetaImporterWizardFinishTab.class );

	// instance vars
	protected MetadataImporterInterface m_plugin;
	/**
	 * Holds either XML text or the literal "MIRImport", which executeThreadedWrite treats as a
	 * request to save the object store instead of applying XML.
	 */
	protected String m_inXML;
	protected String m_reposID;
	protected boolean m_bSuccess = false;
	protected String lMessage;
	/**
	 * Set only by transferRemoteFile2. removeLocalFile deletes this path, and a null or empty
	 * value means there is nothing to remove.
	 */
	private String m_localFileName;
	
	public MetaImporterWizardFinishTab( MetadataImporterInterface plugin ) {
		super();
		m_plugin = plugin;
	}
	
	public MetaImporterWizardFinishTab( String strDescription , MetadataImporterInterface plugin ) {
		super( strDescription );
		m_plugin = plugin;
	}

	public MetaImporterWizardFinishTab( String strDescription ) {
		super( strDescription );
	}

	public void setPlugin( MetadataImporterInterface plugin ) { m_plugin = plugin; }
		
	protected void _initialize() {
		setHelpProduct("import");
		setHelpTopic("importwiz_6");
		super._initialize();
	}
	
	public boolean doDataExchange( boolean bSaveToModel ) throws MdException, RemoteException {
		
		WAWizardDialog myParent = (WAWizardDialog)getTopLevelAncestor();
		if (bSaveToModel) {
			// The finally block runs on every exit from the save path, including the early return
			// for comparison mode and each MdException, so removal of the temporary file is always
			// attempted.
			try {
				// get output repository/group information
				CMetadata repository = (CMetadata)myParent.getWizardData( "REPOSITORY" );
				m_reposID = repository.getFQID();
				Tree treeObject = (Tree)myParent.getWizardData("GROUP");
				// When there is no group in the wizard data, the plugin's write group is left as
				// it was.
				if (treeObject != null) m_plugin.setWriteGroup(treeObject);
				
				// if we are performing change analysis in a remote file system, transfer that file now
				// if this works, the wizard will have updated the ImportFile and m_CWMFilePath variables
				Boolean changeAnalysis = (Boolean)myParent.getWizardData("ChangeAnalysis");
				// The null checks guard the Boolean unboxing, so an absent key counts as false.
				if (changeAnalysis != null && changeAnalysis) {
					Boolean comparisonMode = (Boolean)myParent.getWizardData("ComparisonMode");
					// In comparison mode the save ends here with true, with no transfer and no
					// write, though the finally block still runs.
					if (comparisonMode!=null && comparisonMode) {
						// we don't need progress bar here...
						return true;
					}
					OpRequestUI request = new OpRequestUI( Workspace.getWorkspace() ,
							bundle.getString("MetadataImporter.ChangeAnalysis.RemoteFile.ProgressIndicator.Message.txt") ,
							bundle.getString("MetadataImporter.ChangeAnalysis.RemoteFile.ProgressIndicator.Title.txt") );
					// This progress dialog waits 500 ms before appearing and has no cancel text,
					// unlike the write request below.
					request.setDelayBeforeProgressCancelDialog(500);
					request.setProgressShownOnStatusBar(false);
					// Must finish before getWriteXML below, because the transfer rewrites
					// m_CWMFilePath to the local copy. A transfer failure is shown to the user and
					// ends the save.
					RemoteFileRunnable remoteFile = new RemoteFileRunnable();
					request.execute( remoteFile );
					if (!remoteFile.m_bTransferred) throw new MdException("Undisplayable");
				}
				
				// get XML from plugin and write it out
				m_inXML = m_plugin.getWriteXML();
				// A null XML from the plugin ends the save by throwing, and no message is shown
				// from here.
				if (m_inXML == null) throw new MdException("Undisplayable");
				String message = bundle.getString("WriteMetadataProgressIndicator.Msg.Message.txt");
				String title = bundle.getString("WriteMetadataProgressIndicator.Msg.Title");
				String cancel = bundle.getString("WriteMetadataProgressIndicator.Msg.Cancel.txt");
				OpRequestUI request = new OpRequestUI(Workspace.getWorkspace(),message,title,cancel);
				request.setDelayBeforeProgressCancelDialog(0);
				request.setProgressShownOnStatusBar(false);
				request.execute(DoThreadedWrite(myParent));		
				// A RemoteException in the write only goes to Workspace.handleRemoteException and
				// leaves m_bSuccess and lMessage unchanged, so this check then reports whatever
				// they held before.
				if( !m_bSuccess ) {
					MessageUtil.displayMessage( 
							bundle.getString("Common.ErrorWritingMetadata.txt") + "\n" + lMessage, 
							bundle.getString("Common.Error.txt") ,
							JOptionPane.ERROR_MESSAGE );					
					throw new MdException( "Undisplayable" );
				}
				// A failed write has already thrown above, so the logs are offered only after a
				// successful write.
				showLogDialog(); // if there is anything to display
				// After a successful write, the wizard's object store is disposed and the metadata
				// factory's detail map is dumped.
				MdObjectStore store = (MdObjectStore) myParent.getWizardData( "OBJECTSTORE" );
				if(store!=null) {
					store.dispose();
					Workspace.getWorkspace().getMdObjectFactory().dumpDetailHashMap();
					store = null;				
				}
			} finally {
				// remove the temporary local file
				removeLocalFile();
			}
		}
		else {		
			// show results but don't do anything on db
			myParent.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR) );
			myParent.runFinish();
			String initString = (String)myParent.getWizardData( "FINISHINFO" );
			String pluginString = m_plugin.getFinishString(); 		
			// The plugin's finish text, when not null, is appended after FINISHINFO, and the caret
			// then returns to the top.
			if( pluginString != null )
				initString = initString + pluginString;
			initDocument( initString );
			m_textPane.setCaretPosition( 0 );
			myParent.setCursor( null );
		}
		return true;
	}
		
	/**
	 * Text-mode copy: reads the whole remote file as one String through appServer.readFile, prints
	 * it to a temporary local file, and points the wizard data at the copy. It does not set
	 * m_localFileName, so removeLocalFile leaves this copy, and only deleteOnExit removes it when
	 * the JVM exits.
	 */
	public boolean transferRemoteFile() {
		WAWizardDialog wizard = (WAWizardDialog)getTopLevelAncestor();
		
		wizard.getWizardData("OBJECTSTORE");
				
		String fileName = (String)wizard.getWizardData("m_CWMFilePath");
		String fileServerFQID = (String)wizard.getWizardData("FileServerFQID");
		// With no file-server id, or the Local one, the file is already local: the method returns
		// true and leaves the wizard data unchanged.
		if (fileServerFQID==null || fileServerFQID.equalsIgnoreCase(WsAppServerPanel.Local) ) {
			return true;
		}
		
		String suffix;
		// The suffix keeps the temporary file's extension. For example, "/data/model.xml" gives
		// ".xml", while a name with no dot, a leading dot as in ".profile", or a trailing dot as
		// in "model." gives an empty suffix.
		int suffixPosition = fileName.lastIndexOf('.');
		if (suffixPosition<=0 || suffixPosition>=fileName.length()-1) {
			suffix = "";
		} else {
			suffix = fileName.substring(suffixPosition);
		}		
		try {
			// create temporary local file
			File localFile = File.createTempFile("MIm",suffix);
			localFile.deleteOnExit();
			// open app service
			WsAppServer appServer = WsAppServer.createAppServer(fileServerFQID);
			if (appServer!=null) {
				String encoding = "";
				// The encoding is empty, so the options are empty too; a value such as UTF-8 would
				// produce "encoding=UTF-8".
				String options = (encoding.equals("") ? "" : "encoding="+encoding);
				String text = appServer.readFile(fileName,options);
				PrintStream out = new PrintStream(new FileOutputStream(localFile));
				out.print(text);
				out.flush();
				out.close();
				appServer.close();
				// update wizard data so the correct file will be processed
				// set ImportFile in case the data gets copied to the MetadataImporterWizard data in preview mode
				wizard.replaceWizardData( "ImportFile", fileName );
				wizard.replaceWizardData("m_CWMFilePath",localFile.getAbsolutePath());
			} else {
				// failed to open app server
				return false;
			}
		} catch (IOException e) {
			// Each of the three failure types is shown to the user as its localized message, and
			// the method returns false.
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE); 
			return false;
		} catch (GenericError e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE); 
			return false;
		} catch (WsAppServerFailException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE); 
			return false;
		}
		return true;		
	}
	
	/**
	 * Binary copy used by RemoteFileRunnable. It assigns a fileref to the remote path through the
	 * app server's file service and streams the bytes into a temporary local file. It then stores
	 * the copy's path under "m_CWMFilePath" and the original path under "ImportFile". The local
	 * path is recorded in m_localFileName before the copy, so removeLocalFile can delete it even
	 * when the copy fails partway.
	 */
	public boolean transferRemoteFile2() {
		WAWizardDialog wizard = (WAWizardDialog)getTopLevelAncestor();
		
		wizard.getWizardData("OBJECTSTORE");
				
		String fileName = (String)wizard.getWizardData("m_CWMFilePath");
		String fileServerFQID = (String)wizard.getWizardData("FileServerFQID");
		if (fileServerFQID==null || fileServerFQID.equalsIgnoreCase(WsAppServerPanel.Local) ) {
			return true;
		}
		
		String suffix;
		int suffixPosition = fileName.lastIndexOf('.');
		if (suffixPosition<=0 || suffixPosition>=fileName.length()-1) {
			suffix = "";
		} else {
			suffix = fileName.substring(suffixPosition);
		}		
		try {
			// create temporary local file
			File localFile = File.createTempFile("MIm",suffix);
			m_localFileName = localFile.getAbsolutePath();
			localFile.deleteOnExit();
			// open app service
			WsAppServer appServer = WsAppServer.createAppServer(fileServerFQID);
			if (appServer!=null) {
				// The server is opened only when it is not already open, and it is closed in the
				// finally block below in either case.
				boolean reopenAppServer = !appServer.isOpen();
				if (reopenAppServer) appServer.open();
				String encoding = "";
				String options = (encoding.equals("") ? "" : "encoding="+encoding);
				IWorkspace workspace = appServer.getWorkspace();
				IFileService fileService = workspace.FileService();
				StringHolder fileRefString = new StringHolder();
				IFileref fileRef = fileService.AssignFileref("TempRef","DISK",fileName,options,fileRefString);
				IBinaryStream binaryStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				OctetSeqHolder binaryData = new OctetSeqHolder();
				DataOutputStream out = new DataOutputStream(new FileOutputStream(localFile));
				try {
					// The first read comes before the loop, so an empty file writes nothing; the
					// loop writes each chunk and stops when a read returns an empty array.
					binaryStream.Read(1024,binaryData);
					while (binaryData.value.length > 0) {
						out.write(binaryData.value);
						binaryStream.Read(1024,binaryData);
					}
				} finally {
					// The local file, the stream and the server are released in that order even
					// when a read fails. A GenericError from closing the stream is ignored so that
					// the server still gets closed.
					out.flush();
					out.close();
					try {
						binaryStream.Close();
					} catch (GenericError ge) {
						// the stream may already be closed
					}
					appServer.close();
				}
				// update wizard data so the correct file will be processed
				// set ImportFile in case the data gets copied to the MetadataImporterWizard data in preview mode
				wizard.replaceWizardData( "ImportFile", fileName );
				wizard.replaceWizardData("m_CWMFilePath",localFile.getAbsolutePath());
			} else {
				// failed to open app server
				return false;
			}
		} catch (IOException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE); 
			return false;
		} catch (GenericError e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE); 
			return false;
		} catch (WsAppServerFailException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE); 
			return false;
		}
		return true;		
	}
	
	public void removeLocalFile() {
		// Does nothing when no name is recorded or the file is already gone.
		if (m_localFileName!=null && m_localFileName.length()>0) {
			File localFile = new File(m_localFileName);
			if (localFile.exists()) {
				localFile.delete();
			}
		}
	}
	
	protected Runnable DoThreadedWrite( WAWizardDialog myParent ) {
		return new cDoThreadedWrite( myParent );
	}
	
	/**
	 * Non-static inner class, so run can set the enclosing tab's m_bSuccess and lMessage; mParent
	 * supplies the object store.
	 */
	protected class cDoThreadedWrite implements Runnable {

		WAWizardDialog mParent;
		
		protected cDoThreadedWrite( WAWizardDialog myParent ) {
			mParent = myParent;
		}
		
		public void run() {
			try {      
				executeThreadedWrite();
				m_bSuccess = true;
			} catch (MdException e) {
				// An MdException marks the write as failed and keeps its localized text for the
				// error dialog.
				lMessage = e.getLocalizedMessage();
				m_bSuccess = false;
			} catch (RemoteException re) {
				Workspace.handleRemoteException(re);
			} 
		}
	
		public void executeThreadedWrite() throws MdException, RemoteException {
			// The literal "MIRImport" means the objects are already in the wizard's object store.
			// They are saved when there is at least one new object. Any other value is
			// applied as XML to m_reposID.
			if( m_inXML.equals( "MIRImport" ) ) { 
				MdObjectStore store = (MdObjectStore)mParent.getWizardData( "OBJECTSTORE" );
				// The new-object list is read only for its size. With zero new objects nothing is
				// saved, yet the write still counts as a success.
				List newObjs = store.getNewObjects();
				if( newObjs.size() > 0 ) {
					store.updatedMetadataAll();
				}
			} else 
				Workspace.getMdFactory().getOMIUtil().ApplyXML( m_inXML, m_reposID );
		}
	}

	protected class RemoteFileRunnable implements Runnable { 
		/**
		 * Stays false until run completes, so if the request never runs the runnable, the result
		 * reads as a failed transfer.
		 */
		boolean m_bTransferred = false;
		public void run() {
			m_bTransferred = transferRemoteFile2();
		}
	}
	
    /**
     * Same merge as the export tab, but with MILog first and the import log after it. For example,
     * 2 MILog lines and 4 import lines give 6 lines, with the import lines at indexes 2 to 5, each
     * of type 0, shown only if the user answers Yes.
     */
    public void showLogDialog()
    {
        WAWizardDialog wizard = (WAWizardDialog)getTopLevelAncestor();
        String miLog[] = (String[])wizard.getWizardData("MILog");
        String sasLog[] = (String[])wizard.getWizardData("SASImportLog");
        int numLines = 0;
        if(miLog != null)
            numLines = miLog.length;
        if(sasLog != null)
            numLines += sasLog.length;
        if(numLines > 0)
        {
            String lines[] = new String[numLines];
            int start = 0;
            if(miLog != null)
            {
                start = miLog.length;
                System.arraycopy(miLog, 0, lines, 0, start);
            }
            if(sasLog != null)
                System.arraycopy(sasLog, 0, lines, start, sasLog.length);
            Integer types[] = new Integer[lines.length];
            for(int i = 0; i < types.length; i++)
                types[i] = new Integer(0);

            LogListHolder log = new LogListHolder(lines, types);
            int choice = MessageUtil.displayMessage(bundle.getString("MetadataImporter.SASLog.dialog.txt"), JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);
            if(choice == JOptionPane.YES_OPTION)
            {
                SASLogDialog dlg = new SASLogDialog(Workspace.getWorkspace(), bundle.getString("MetadataImporter.SASLog.title.txt"), true, log);
                dlg.show();
            }
        }
    }
}
