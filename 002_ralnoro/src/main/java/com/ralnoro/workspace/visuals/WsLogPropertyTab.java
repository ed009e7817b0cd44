package com.ralnoro.workspace.visuals;

import com.ralnoro.editor.CodeEditor;
import com.ralnoro.editor.LogListDocument;
import com.ralnoro.editor.LogListHolder;
import com.ralnoro.editor.LogListViewer;
import com.ralnoro.editor.LogStorageConfigDataInterface;
import com.ralnoro.editor.LogTemporaryRollingFileStorageConfigData;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsExternalDataPropertyTabInterface;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Implementation of the workspace log tab. The component wraps a
 * LogListViewer, to which the functionality delegates.
 */
public class WsLogPropertyTab extends WsAbstractEditorPropertyTab
		implements
			WsExternalDataPropertyTabInterface {

	/**
	 * The log view delegates to m_cmpLog, which exists only between createEditor and
	 * saveSettingsAndCleanUp.
	 */
	private static final long serialVersionUID = 1L;
	protected LogListViewer m_cmpLog; // The log is built on list viewer

	/**
	 * Creates a new WsLogPropertyTab     
	 */
	public WsLogPropertyTab(int eType) {
		super(eType);
	}

	public void updateWorkspaceUIComponents(boolean bActive) {
		super.updateWorkspaceUIComponents(bActive);

		// Every local action follows the active state of the tab. These actions must already exist
		// from createActions.
		m_actSave.setActive(bActive);
		m_actSaveAs.setActive(bActive);
		m_actPrint.setActive(bActive);
		m_actPageSetup.setActive(bActive);
		m_actCopy.setActive(bActive);
		m_actSelectAll.setActive(bActive);
		m_actClear.setActive(bActive);
		m_actFindReplace.setActive(bActive);
	}

	/**
	 * When a log tab is removed the logviewer should clean up
	 */
	public void saveSettingsAndCleanUp() {
		// Both editor references are dropped. Methods that use m_cmpLog, such as appendText, must
		// not be called after this.
		super.removeActionsFromKeymap();
		if (null != m_cmpLog) {
			m_cmpLog.cleanup();
			m_cmpLog = null;
		}
		m_cmpEditor = null;
	}

	// default value for saving editor contents.
	public boolean getSaveContentsDefault() {
		return false;
	}

	public void appendText(LogListHolder hldrText) {
		// Requires createEditor to have run. Otherwise m_cmpLog is null and this throws
		// NullPointerException.
		m_cmpLog.append(hldrText);
	}

	/**
	 * Build the log viewer used as the editor
	 */
	protected CodeEditor createEditor() {
		Workspace frmMain = Workspace.getWorkspace();

		// The viewer starts with three empty, parallel sequences for text, carriage control and
		// line type.
		LogListHolder hldrLog = new LogListHolder(new StringSeqHolder(
				new String[0]), new CarriageControlSeqHolder(
				new CarriageControl[0]), new LineTypeSeqHolder(
				new LineType[0]));

		m_cmpLog = new LogListViewer(
				m_eType,
				hldrLog,
				frmMain.getCodeEditorDefaults());

		try {
			// The casts through Object let the compiler accept the conversion. At run time it
			// still throws ClassCastException if the document is not a LogListDocument.
			LogStorageConfigDataInterface data = new LogTemporaryRollingFileStorageConfigData(60000, 10);
			((LogListDocument) (Object) m_cmpLog.getEditorPane().getCodeEditorDocument()).setStorageParameters(data);		
		} catch (IOException ex) {
			// A storage setup failure is only reported to the user, and the tab is still built.
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}
		
		m_cmpLog.enableHelp(false);		// Turn off help for property tabs
		
		setHelpTopic(m_cmpLog.getHelpTopic());
		setHelpProduct(m_cmpLog.getHelpProduct());		
		return m_cmpLog;
	}

	/**
	 * Construct the editor actions Plus the local save, saveAs, and print
	 * actions.
	 */
	protected void createActions() {
		// The actions are built from the editor, so they are created only after m_cmpLog exists.
		m_actSave = createSaveAction();
		m_actSaveAs = createSaveAsAction();
		m_actPrint = createPrintAction();
		m_actPageSetup = createPageSetupAction();
		m_actCopy = createCopyAction();
		m_actSelectAll = createSelectAllAction();
		m_actClear = createClearAction();
		m_actFindReplace = createFindReplaceAction();
		m_actPopupMenu = createPopupMenuAction();
	}

	/**
	 * Enable the copy, select all and clear actions according to the editor
	 */
	protected void updateActions() {
		// Each action's enabled state comes directly from the editor's current capability.
		m_actCopy.setEnabled(m_cmpEditor.canCopy());
		m_actSelectAll.setEnabled(m_cmpEditor.canSelectAll());
		m_actClear.setEnabled(m_cmpEditor.canClearAll());
	}

	public boolean noSaveSaysDontWrite() {
		return false;
	}

	/**
	 * The Clear action for a log tab
	 */
	protected class cClearAction extends WsAbstractAction {

		private static final long serialVersionUID = 1L;
		Action m_actEditorClear;

		/**
		 * Construct action
		 */
		public cClearAction() {
			super();
			setHidable(true);
			setMenuSupportId("clear");
			// Use the pre-built internal action from the editor.
			m_actEditorClear = m_cmpLog.getActionMap().get("clear-all");

		}

		public void actionPerformed(ActionEvent e) {
			m_actEditorClear.actionPerformed(e);
		}
	}

}
