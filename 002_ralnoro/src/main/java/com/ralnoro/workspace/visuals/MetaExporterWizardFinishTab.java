/*
 * Last page of a metadata export wizard. When shown, it asks the wizard to finish and lists a
 * summary; when saved, it runs the plugin's export under a progress dialog, offers the collected
 * logs, and reports any failure. The export runnable writes m_bSuccess and lMessage, and
 * doDataExchange reads both right after request.execute. A plugin must be supplied, through a
 * constructor or setPlugin, before doDataExchange, which calls it in both branches.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.editor.LogListHolder;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.plugins.MetadataExporterInterface;

import java.awt.Cursor;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;

public class MetaExporterWizardFinishTab extends WizardFinishTab {

	private static final long serialVersionUID = 1L;

	private static WAdminResource bundle = WAdminResource.getBundle( MetaExporterWizardFinishTab.class );

	// instance vars
	protected String m_reposID;
	/**
	 * Stays null with the description-only constructor until setPlugin is called.
	 */
	protected MetadataExporterInterface m_plugin;
	protected String m_queryXML;
	/**
	 * m_bSuccess starts false and only the export runnable sets it; lMessage stays null unless the
	 * export threw.
	 */
	protected boolean m_bSuccess = false;
	protected String lMessage;
	
	public MetaExporterWizardFinishTab( MetadataExporterInterface plugin ) {
		super();
		m_plugin = plugin;
	}
	
	public MetaExporterWizardFinishTab( String strDescription , MetadataExporterInterface plugin ) {
		super( strDescription );
		m_plugin = plugin;
	}

	public MetaExporterWizardFinishTab( String strDescription ) {
		super( strDescription );
	}

	public void setPlugin( MetadataExporterInterface plugin ) { m_plugin = plugin; }
		
	protected void _initialize() {
		setHelpProduct("export");
		setHelpTopic("exportwiz_4");
		super._initialize();
	}
	
	/**
	 * false fills the summary page; true performs the export. Returns true on success; a failed
	 * export throws MdException "Undisplayable" after any message has been shown.
	 */
	public boolean doDataExchange( boolean bSaveToModel ) throws MdException, RemoteException {
		WAWizardDialog myParent = (WAWizardDialog)getTopLevelAncestor();
		if( !bSaveToModel ) {
			// The wait cursor covers runFinish and the building of the summary; setCursor(null)
			// afterwards returns the parent to its default cursor.
			myParent.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR) );
			myParent.runFinish();
			String initString = (String)myParent.getWizardData( "FINISHINFO" );
			String pluginString = m_plugin.getFinishString(); 		
			// The plugin's finish text, when present, is appended after the wizard's FINISHINFO
			// text.
			if( pluginString != null )
				initString = initString + pluginString;
			initDocument( initString );
			// Moving the caret to 0 scrolls the pane back to the top of the summary.
			m_textPane.setCaretPosition( 0 );
			myParent.setCursor( null );
		}
		else {
			CMetadata repository = (CMetadata)myParent.getWizardData( "REPOSITORY" );
			m_reposID = repository.getFQID();
			String message = bundle.getString("WriteMetadataProgressIndicator.Msg.Message.txt");
			String title = bundle.getString("WriteMetadataProgressIndicator.Msg.Title");
			String cancel = bundle.getString("WriteMetadataProgressIndicator.Msg.Cancel.txt");
			OpRequestUI request = new OpRequestUI(Workspace.getWorkspace(),message,title,cancel);
			// A delay of 0 shows the cancellable progress dialog at once, and status-bar progress
			// is turned off.
			request.setDelayBeforeProgressCancelDialog(0);
			request.setProgressShownOnStatusBar(false);
			// The logs are offered next whether or not the export succeeded, and before the error
			// dialog.
			request.execute(DoThreadedExport(myParent));
			
			//Display a log so that warnings, if any, can be viewed
			showLogDialog();
			
			// Raise Error Dialog - metadata export error
			if( !m_bSuccess ) {
				// The error dialog appears only when the runnable stored a message, but the
				// MdException is thrown either way, so a failure without a message still ends the
				// save.
				if(lMessage !=null){
				JOptionPane.showMessageDialog( myParent , 
						bundle.getString("Common.ErrorWritingMetadata.txt") + "\n" + lMessage, 
						bundle.getString("Common.Error.txt") , 
						JOptionPane.ERROR_MESSAGE );
				}
				throw new MdException( "Undisplayable" );
			}
			// After a successful export, the wizard's object store is disposed and the metadata
			// factory's detail map is dumped.
			MdObjectStore store = (MdObjectStore) myParent.getWizardData( "OBJECTSTORE" );
			if(store!=null) {
				store.dispose();
				Workspace.getWorkspace().getMdObjectFactory().dumpDetailHashMap();
				store = null;				
			}
		}
		
		return true;
	}

	protected Runnable DoThreadedExport( WAWizardDialog myParent ) {
		return new cDoThreadedExport( myParent );
	}
	
	/**
	 * Non-static inner class, so run can set the enclosing tab's m_bSuccess and lMessage.
	 */
	protected class cDoThreadedExport implements Runnable {

		WAWizardDialog mParent;
		
		protected cDoThreadedExport( WAWizardDialog myParent ) {
			mParent = myParent;
		}
		
		public void run() {
			try {
				m_plugin.exportMetadata();
				m_bSuccess = true;
			}
			catch( Exception e ) {
				// Every failure is logged with its stack trace before its message is chosen.
				Workspace.getDefaultLogger().error("", e);
				
				// Raise Error Dialog - metadata export error
				lMessage = e.getMessage();
				// Messages are matched case-insensitively. "WriteXMLError" is kept as it is;
				// "NoExportedXML" is replaced by the bundle text; anything else, including a null
				// message, becomes e.toString(), which is the class name followed by the message.
				if(lMessage != null && lMessage.equalsIgnoreCase("WriteXMLError")) {
					m_bSuccess = false;
				}
				else if(lMessage != null && e.getMessage().equalsIgnoreCase("NoExportedXML")) {
					lMessage = MetaExporterWizardFinishTab.bundle.getString("MetadataCommon.NoSchema.Export.txt");
					m_bSuccess = false;		
				} else {
					lMessage = e.toString();
					m_bSuccess = false;
				}
			}
		}
	
	}

	/**
	 * Display a log so that warnings, if any, can be viewed
	**/
	public void showLogDialog() {
		WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
		// Either log may be absent. The lines are joined with the export log first and MILog after
		// it; for example, 3 export lines and 2 MILog lines give a 5-line array with the MILog
		// lines at indexes 3 and 4.
		String sasExportLog[] = (String[]) wizard.getWizardData("SASExportLog");
		String miExportLog[] = (String[]) wizard.getWizardData("MILog");
		int numLines = 0;
		if (sasExportLog != null) {
			numLines = sasExportLog.length;
		}
		if (miExportLog != null) {
			numLines += miExportLog.length;
		}
		if (numLines > 0) {
			String lines[] = new String[numLines];
			int start = 0;
			if (sasExportLog != null) {
				start = sasExportLog.length;
				System.arraycopy(sasExportLog, 0, lines, 0, start);
			}
			if (miExportLog != null) {
				System.arraycopy(miExportLog, 0, lines, start, miExportLog.length);
			}
			// Each line gets type 0, so LogListHolder receives two arrays of the same length.
			Integer types[] = new Integer[lines.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = new Integer(0);
			}
			LogListHolder log = new LogListHolder(lines, types);

			// The user is asked first, and the log dialog opens only on Yes; when both logs are
			// absent or empty, nothing is shown.
			int choice = MessageUtil.displayMessage(bundle
					.getString("MetadataExporter.SASLog.dialog.txt"),
					JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);

			if (choice == JOptionPane.YES_OPTION) {
				SASLogDialog dlg = new SASLogDialog(
						Workspace.getWorkspace(),
						bundle.getString("MetadataExporter.SASLog.title.txt"),
						true, log);
				dlg.show();
			}
		}

	}

}
