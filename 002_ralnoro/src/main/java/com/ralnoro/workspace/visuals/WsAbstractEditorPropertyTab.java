package com.ralnoro.workspace.visuals;

import com.ralnoro.editor.CodeEditor;
import com.ralnoro.editor.CodeEditorPane;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractIconFactory;
import com.ralnoro.workspace.WsExternalDataPropertyTabInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

public abstract class WsAbstractEditorPropertyTab extends WAPropertyTab
  implements WsExternalDataPropertyTabInterface {
    // L10N Resource bundle
    private static final WAdminResource bundle =
        WAdminResource.getBundle(
            WsAbstractEditorPropertyTab.class);

    /** Property identifier for 'filename' */
    public static final String FILE_NAME_PROPERTY = "FileNameProperty";

    /** Constants for the edit window type */
    public static final int CODE = 0;
    public static final int LOG = 1;
    public static final int OUTPUT = 2;

    protected String m_sFileName;
    protected boolean m_bRealFileName; // a real file name, not qualname or temp
    protected WsEditorOMAView m_view;
    /** The editor that is the contents of this property tab */
    protected CodeEditor m_cmpEditor;
    /** The document being edited */
    protected CodeEditorPane m_txtEditor;
    
    protected WsAbstractAction m_actOpen;
    protected WsAbstractAction m_actSave;
    protected WsAbstractAction m_actSaveAs;
    protected WsAbstractAction m_actPrint;
    protected WsAbstractAction m_actPageSetup;
    protected WsAbstractAction m_actUndo;
    protected WsAbstractAction m_actRedo;
    protected WsAbstractAction m_actCut;
    protected WsAbstractAction m_actCopy;
    protected WsAbstractAction m_actPaste;
    protected WsAbstractAction m_actSelectAll;
    protected WsAbstractAction m_actClear;
    protected WsAbstractAction m_actFindReplace;
    protected WsAbstractAction m_actPopupMenu;

    /** The type of window being displayed - CODE, LOG or OUTPUT */
    protected int m_eType;

    /**
     * Create an AbstractEditor. This class is abstract;
     * use a subclass.
     */
    public WsAbstractEditorPropertyTab(int eType) {
        super();
        m_eType = eType;
        String sNameKey =
            (eType == CODE ? "WsAbstractEditorPropertyTab.Name.Code.txt" :
                (eType == LOG ? "WsAbstractEditorPropertyTab.Name.Log.txt" :
                    "WsAbstractEditorPropertyTab.Name.Output.txt"));
        setName(bundle.getString(sNameKey));
        // initialize() and layoutWidgets() run from this constructor, before any subclass
        // constructor body, so subclass overrides of createEditor, createActions and updateActions
        // must not depend on subclass fields set in that constructor.
        initialize();
        layoutWidgets();
    }

    /**
     * Checks the validity of the window's data.
     *
     * @return   True if the data is valid.
     *           False if the data is not valid.
     */
    public boolean validateData() {
        // Data is always valid on an AbstractEditor.
        return true;
    }

    /**
     * Populate the store. Derived classes will override this method if
     * they are associated with a store.
     */
    public void populateStore() throws MdException, RemoteException {
        // The store is marked populated only once; later calls return at once until the flag is
        // reset elsewhere.
        if (isStorePopulated()) {
            return;
        }
        setStorePopulated(true);
    }

    /**
     * Move data from the store to the view. Derived classes will override this method if
     * they are associated with a store.
     */
    public void moveDataToView() throws MdException, RemoteException {
        // No action is needed because the editor is empty.
    }

    /**
     * Move data from the view to the store. Derived classes will override this method if
     * they are associated with a store.
     */
    public void moveDataToStore()
        throws        MdException,
                    RemoteException {
        // No action is needed because the editor is empty.
    }

    /**
     * Get the component in this property tab that gets focus initially
     *
     * @return the component
     */
    public Component getDefaultFocusComponent() {
        // This returns null before initialize() has set the editor, so callers must cope with no
        // focus target.
        return m_cmpEditor != null ? m_cmpEditor.getEditorPane() : null;
    }

    /**
     * Get the name of the contents of this property tab
     * 
     * @return the name
     */
    public String getContentsName() {
        return getName();
    }

    /**
     * Get the default for whether the save-data-on-disconnect option should be checked
     *
     * @return the default value
     */
    public boolean getSaveContentsDefault() {
        // The save-on-disconnect option starts out checked for editor tabs.
        return true;
    }

    /**
     * Save the external data associated with this property tab
     * 
     * @return whether the save succeeded
     */
    public boolean saveExternalData() {
        // This reuses save(), so a tab without a real file name shows the Save As dialog during
        // disconnect.
        return save();
    }

    /**
     * Set the file name of the document being displayed in
     * the editor.
     */
    public void setFileName(String sFileName) {
        String sOldFileName = m_sFileName;
        m_sFileName = sFileName;
        // Firing the change lets listeners refresh any title that shows the file name; a real name
        // makes save() write directly instead of prompting.
        m_bRealFileName = true;
        firePropertyChange(FILE_NAME_PROPERTY, sOldFileName, m_sFileName);
    }

    /**
     * Set a temporary file name of the document being displayed in
     * the editor.
     */
    public void setTemporaryFileName(String sFileName) {
        String sOldFileName = m_sFileName;
        m_sFileName = sFileName;
        // A temporary name is still shown to listeners, but save() treats it like no name and
        // opens Save As.
        m_bRealFileName = false;
        firePropertyChange(FILE_NAME_PROPERTY, sOldFileName, m_sFileName);
    }

    /**
     * Get the file name of the document being displayed in
     * the editor.
     * @return    The file name.
     */
    public String getFileName() {
        return m_sFileName;
    }

    /**
     * Set the view that owns this property tab
     * 
     * @param view the WsEditorOMAView
     */
    public void setOwningView(WsEditorOMAView view) {
        m_view = view;
    }
    
    /**
     * Get the view that owns this property tab
     *  
     * @return the WsEditorOMAView
     */
    public WsEditorOMAView getOwningView() {
        return m_view;
    }
    
    /**
     * Get the editor pane that is being used by this external data property tab to edit the data.
     * 
     * @return the CodeEditorPane
     */
    public CodeEditorPane getEditorPane() {
        return m_txtEditor;
    }
    
    /**
     * Prompt the user for a file name and open it in the editor.
     * @return    Whether the open completed// if it happened at all.
     */
    public boolean open() {
        // YES (saved) and NO (changes discarded) both go on to open; CANCEL or closing the dialog
        // returns false and leaves the current document untouched.
        if (hasDataChanged()) {
            // On YES, promptedSave runs save(); a failed or cancelled save answers CANCEL, so the
            // open does not go ahead.
            int savePrompt = promptedSave();
            if (savePrompt == JOptionPane.YES_OPTION
                || savePrompt == JOptionPane.NO_OPTION) {
                // Note that in the case of a NO answer, the user has intentionally
                // decided to throw away the changes.
            } else {
                // The prompt was cancelled or closed; don't open anything.
                return false;
            }
        }
        try {
            boolean brc = m_cmpEditor.dlgOpen(Workspace.getWorkspace());
            if (brc) {
                // The name is read back from the document after the dialog, and setFileName marks
                // it as a real file name, so later save() calls write to it without asking.
                setFileName(m_txtEditor.getCodeEditorDocument().getFilename());
                setDataChanged(false);
            }
            return brc;
        } catch (IOException e) {
            // Unable to open the file. Just display the message.
            MessageUtil.displayMessage(e.getLocalizedMessage(), getName(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Ask the user whether to save the changes, and save them if so.
     * @return    The status of the prompt; CANCEL when the save did not happen.
     */
    public int promptedSave() {
        int status =
            MessageUtil.displayMessage(bundle.getString("WsAbstractEditorPropertyTab.SaveChanges.txt"),
                                       bundle.getString("WsAbstractEditorPropertyTab.SaveChanges.title.txt"),
                                       JOptionPane.YES_NO_CANCEL_OPTION,
                                       JOptionPane.INFORMATION_MESSAGE);
        if (status == JOptionPane.YES_OPTION && !save()) {
            status = JOptionPane.CANCEL_OPTION;
        }
        return status;
    }

    /**
     * Save to the existing file name.
     * If there is no file name, then this results in a saveAs.
     * @return    Whether the save had a happy ending.
     */
    public boolean save() {
        // A temporary name, or no name yet, sends the user through the Save As dialog instead of
        // writing to m_sFileName.
        if (m_bRealFileName) {
            // A real file name has been obtained. Just save to that.
            try {
                boolean brc = m_cmpEditor.save(Workspace.getWorkspace());
                // Data is marked unchanged only when the editor's save succeeds.
                if (brc) {
                    setDataChanged(false);
                }
                updateActions();
                return brc;
            } catch (IOException e) {
                // Unable to save the file. Just display the message.
                MessageUtil.displayMessage(e.getLocalizedMessage(), getName(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // No file name specified. First, do a saveAs, which
            // will display a dialog box, surprisingly.
            return saveAs();
        }
    }

    /**
     * Prompt the user for a file name and save to that file name.
     * @return    Whether the save completed// if it happened at all.
     */
    public boolean saveAs() {
        try {
            // false means the dialog was cancelled; then the file name and changed flag stay as
            // they were.
            boolean brc = m_cmpEditor.dlgSaveAs(Workspace.getWorkspace());
            if (brc) {
                setFileName(m_txtEditor.getCodeEditorDocument().getFilename());
                setDataChanged(false);
            }
            return brc;
        } catch (IOException e) {
            // Unable to save the file. Just display the message.
            MessageUtil.displayMessage(e.getLocalizedMessage(), getName(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Clear the contents of the editor
     */
    public void clear() {
        // This clears the document directly and does not go through m_actClear.
        m_txtEditor.getCodeEditorDocument().doClearAll();
    }

    /**
     * Set text into the editor
     *
     * @param sText the text to be updated on the editor
     */
    public void setText(String sText) {
        m_txtEditor.setText(sText);
    }

    /**
     * Get the contents of the editor
     *
     * @return the contents of the editor.
     */
    public String getText() {
        return m_txtEditor.getText();
    }

    /**
     * Get the highlighted text.
     *
     * @return    The highlighted text.
     */
    public String getSelectedText() {
        return m_txtEditor.getSelectedText();
    }

    /**
     * Determine if any text is selected.
     *
     * @return    Whether any text is selected.
     */
    public boolean isTextSelected() {
        String selectedText = getSelectedText();
        // An empty selection counts as no selection, the same as null.
        return selectedText != null && selectedText.length() > 0;
    }

    /**
     * Move to the top of the editor space.
     */
    public void scrollToTop() {
        m_txtEditor.setCaretPosition(0);
    }

    protected void initialize() {
        // createEditor() must return a non-null editor; every method that touches m_txtEditor
        // assumes this step has run.
        m_cmpEditor = createEditor();
        m_txtEditor = m_cmpEditor.getEditorPane();
        // We already prompt for unsaved data elsewhere, so prevent CodeEditor from using its own dialogs
        m_cmpEditor.enablePromptForUnsavedData(false);
        //set up a listener for the changes on the part of the editor text
        m_txtEditor.addCaretListener(createCaretListener());
        // The action fields start out null; createActions must fill them before addActionsToKeymap
        // binds m_actPopupMenu, or Shift+F10 is bound to null.
        createActions();
        updateActions();
        addActionsToKeymap();
    }

    protected void layoutWidgets() {
        setLayout(new BorderLayout());
        add(m_cmpEditor);
        // 400 by 200 is only the preferred size; BorderLayout stretches the editor to fill
        // whatever space the tab gets.
        setPreferredSize(new Dimension(400, 200));
    }
    
    /**
     * Create the CodeEditor that is the editor for the contents of the property tab.
     * This is abstract, so that the property tab editor and the standalone code editor
     * can construct slightly different editors.
     * 
     * @return CodeEditor
     */
    protected abstract CodeEditor createEditor();

    /**
     * Create a listener that responds to things happening in the caret.
     * @return    The CaretListener.
     */
    protected CaretListener createCaretListener() {
        return new cCaretListener();
    }

    /**
     * Create the actions that can apply to an editor.
     */
    protected abstract void createActions();

    /**
     * Update these items for the current condition of the window.
     */
    protected abstract void updateActions();

    /**
     * Inner class used to listen for caret events.
     */
    protected class cCaretListener implements CaretListener {
        public void caretUpdate(CaretEvent e) {
            updateActions();
        }
    }

    /**
     * add actions to the keymap; action-keystroke bindings
     */
    protected void addActionsToKeymap() {
        KeyStroke popUpMenuKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_MASK);
        m_txtEditor.getKeymap().addActionForKeyStroke(popUpMenuKeyStroke, m_actPopupMenu);
        // Removing the F1 binding from the editor keymap lets F1 reach the workspace instead of
        // being consumed by the editor.
        m_txtEditor.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }

    /**
      * remove actions from the keymap; action-keystroke removals
      */
     protected void removeActionsFromKeymap() {
         // Only the Shift+F10 binding is removed here; the F1 removal made in addActionsToKeymap
         // stays in place.
         m_txtEditor.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_MASK));
     }

    /**
     * Create the open action.
     * @return    The action.
     */
    protected WsAbstractAction createOpenAction() {
        return new cOpenAction();
    }

    /**
     * Create the save action.
     * @return    The action.
     */
    protected WsAbstractAction createSaveAction() {
        return new cSaveAction();
    }

    /**
     * Create the save as action.
     * @return    The action.
     */
    protected WsAbstractAction createSaveAsAction() {
        return new cSaveAsAction();
    }

    /**
     * Create the page setup action.
     * @return    The action.
     */
    protected WsAbstractAction createPageSetupAction() {
        return new cPageSetupAction();
    }

    /**
     * Create the print action.
     * @return    The action.
     */
    protected WsAbstractAction createPrintAction() {
        return new cPrintAction();
    }

    /**
     * Create the undo action.
     * @return    The action.
     */
    protected WsAbstractAction createUndoAction() {
        return new cUndoAction();
    }

    /**
     * Create the redo action.
     * @return    The action.
     */
    protected WsAbstractAction createRedoAction() {
        return new cRedoAction();
    }

    /**
     * Create the cut action.
     * @return    The action.
     */
    protected WsAbstractAction createCutAction() {
        return new cCutAction();
    }

    /**
     * Create the copy action.
     * @return    The action.
     */
    protected WsAbstractAction createCopyAction() {
        return new cCopyAction();
    }

    /**
     * Create the paste action.
     * @return    The action.
     */
    protected WsAbstractAction createPasteAction() {
        return new cPasteAction();
    }

    /**
     * Create the select all action.
     * @return    The action.
     */
    protected WsAbstractAction createSelectAllAction() {
        return new cSelectAllAction();
    }

    /**
     * Create the clear action.
     * @return    The action.
     */
    protected WsAbstractAction createClearAction() {
        return new cClearAction();
    }

    /**
     * Create the find replace action.
     * @return    The action.
     */
    protected WsAbstractAction createFindReplaceAction() {
        return new cFindReplaceAction();
    }
    
    /**
     * Create the action to display the popup menu.
     * @return    The action.
     */
    protected WsAbstractAction createPopupMenuAction() {
        return new cPopupMenuAction();
    }

    /**
     * Inner class for the open action.
     */
    protected class cOpenAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cOpenAction() {
            // 16 is passed through to the WsAbstractAction constructor together with the bundle
            // key prefix.
            super(bundle, "WsAbstractEditorPropertyTab.Open", 16);
            setMenuSupportId("open");
            setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:Open"));
        }

        public void actionPerformed(ActionEvent e) {
            open();
        }
    }

    /**
     * Inner class for the save action.
     */
    protected class cSaveAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cSaveAction() {
            setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:Save"));
            setMenuSupportId("save");
        }
        public void actionPerformed(ActionEvent e) {
            save();
        }
    }

    /**
     * Inner class for the saveas action.
     */
    protected class cSaveAsAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cSaveAsAction() {
            setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:SaveAs"));
            setMenuSupportId("saveas");
        }
        public void actionPerformed(ActionEvent e) {
            saveAs();
        }
    }

    /**
     * Inner class for the pagesetup action.
     */
    protected class cPageSetupAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cPageSetupAction() {
            setMenuSupportId("pagesetup");
        }
        public void actionPerformed(ActionEvent e) {
            m_cmpEditor.pageSetupDlg();
        }
    }

    /**
     * Inner class for the print action.
     */
    protected class cPrintAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cPrintAction() {
            setMenuSupportId("print");
        }
        public void actionPerformed(ActionEvent e) {
            m_cmpEditor.printDlg();
        }
    }

    /**
     * Inner class for the Undo action.
     */
    protected class cUndoAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;
        Action m_actEditorUndo;

        public cUndoAction() {
            super();
            setMenuSupportId("undo");
            setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:Undo"));
            // The undo action is looked up once, when this action is built, so it uses whatever
            // "undo" entry the editor pane's action map holds at that moment; a later replacement
            // in the map is not seen.
            m_actEditorUndo = m_txtEditor.getActionMap().get("undo");
        }

        public void actionPerformed(ActionEvent e) {
            m_actEditorUndo.actionPerformed(e);
        }
    }

    /**
     * Inner class for the redo action.
     */
    protected class cRedoAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;
        Action m_actEditorRedo;

        public cRedoAction() {
            super();
            setMenuSupportId("redo");
            setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:Redo"));
            // The redo action is looked up once, when this action is built, so a later change to
            // the "redo" entry in the map is not seen.
            m_actEditorRedo = m_txtEditor.getActionMap().get("redo");
        }

        public void actionPerformed(ActionEvent e) {
            m_actEditorRedo.actionPerformed(e);
        }
    }

    /**
     * Inner class for the Cut action.
     */
    protected class cCutAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cCutAction() {
            super(bundle, "WsAbstractEditorPropertyTab.Cut", 16);
            setMenuSupportId("cut");
            setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:Cut"));
        }

        public void actionPerformed(ActionEvent e) {
            m_txtEditor.cut();
        }
    }

    /**
     * Inner class for the Copy action.
     */
    protected class cCopyAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cCopyAction() {
            super(bundle, "WsAbstractEditorPropertyTab.Copy", 16);
            setMenuSupportId("copy");
            setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:Copy"));
        }

        public void actionPerformed(ActionEvent e) {
            m_txtEditor.copy();
        }
    }

    /**
     * Inner class for the Paste action.
     */
    protected class cPasteAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cPasteAction() {
            super(bundle, "WsAbstractEditorPropertyTab.Paste", 16);
            setMenuSupportId("paste");
            setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:Paste"));
        }

        public void actionPerformed(ActionEvent e) {
            m_txtEditor.paste();
        }
    }

    /**
     * Inner class for the SelectAll action.
     */
    protected class cSelectAllAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cSelectAllAction() {
            setMenuSupportId("selectall");
        }

        public void actionPerformed(ActionEvent e) {
            m_txtEditor.selectAll();
        }
    }

    /**
     * Inner class for the Clear action.
     */
    protected class cClearAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;
        Action m_actEditorClear;

        public cClearAction() {
            super();
            setHidable(true);
            setMenuSupportId("clear");
            // The clear action is looked up once, when this action is built, so a later change to
            // the "clear-all" entry in the map is not seen.
            m_actEditorClear = m_txtEditor.getActionMap().get("clear-all");
        }

        public void actionPerformed(ActionEvent e) {
            m_actEditorClear.actionPerformed(e);
        }
    }

    /**
     * Inner class for the FindReplace action.
     */
    protected class cFindReplaceAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cFindReplaceAction() {
            setMenuSupportId("findreplace");
        }

        public void actionPerformed(ActionEvent e) {
            m_txtEditor.dlgFind();
        }
    }
    
    /**
     * Inner class for the popup menu action.
     */
    protected class cPopupMenuAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            // If the caret offset cannot be mapped to screen coordinates, the popup falls back to
            // the editor's top-left corner.
            Rectangle rectCaret; // Get the rectangle of the current caret position.
            try {
                int pos = m_txtEditor.getCaretPosition();
                // modelToView can also return null for a pane that has not been laid out yet,
                // which is not handled here.
                rectCaret = m_txtEditor.modelToView(pos);
            } catch (BadLocationException ex) {
                rectCaret = new Rectangle(0,0,0,0);
            }
            JPopupMenu menuPopup = m_txtEditor.getPopupMenu();
            menuPopup.show(m_txtEditor, rectCaret.x, rectCaret.y);
        }
    }

    public boolean noSaveSaysDontWrite() {
        // false tells callers that declining to save on disconnect does not mean the data should
        // not be written.
        return false;
    }    
}
