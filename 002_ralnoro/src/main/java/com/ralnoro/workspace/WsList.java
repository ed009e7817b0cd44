package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * A list component that is more featured than the default <code>JList</code>
 * implementation from Swing. It supports inline editing similar to
 * <code>JTable</code>.
 *
 * @see WsListCellEditor
 * @see WsDefaultCellEditor
 */
public class WsList extends JList {
    /**
     * Registered lazily with UIManager in getUIClassID, so no look-and-feel setup is required.
     */
    private static final String UI_CLASS_ID = "WsListUI";

    private boolean m_bEditable;

    private boolean m_bKeyboardEditEnabled;

    private WsListCellEditor m_edtDefault;

    private WsListCellEditor m_edtCurrent;

    private Component m_cmpEditor;

    /**
     * -1 means no cell is being edited. It is kept in step with m_edtCurrent by editCellAt and
     * removeEditor.
     */
    private int m_iEditRow;

    private CellEditorListener m_lsnrEditor;

    /**
     * Create an editable <code>WsList</code> with a
     * <code>WsDefaultCellEditor</code> for editing its elements.
     */
    public WsList() {
        initializeComponent();
    }

    /**
     * Create an editable <code>WsList</code> with a
     * <code>WsDefaultCellEditor</code> for editing its elements.
     *
     * @param listData
     *            the array of elements to include in the list
     */
    public WsList(Object[] listData) {
        super(listData);
        initializeComponent();
    }

    /**
     * Create an editable <code>WsList</code> with a
     * <code>WsDefaultCellEditor</code> for editing its elements.
     *
     * @param listData
     *            the vector of elements to include in the list
     */
    public WsList(Vector listData) {
        super(listData);
        initializeComponent();
    }

    /**
     * Create an editable <code>WsList</code> with a
     * <code>WsDefaultCellEditor</code> for editing its elements.
     *
     * @param dataModel
     *            the non-null model to use for the list
     */
    public WsList(ListModel dataModel) {
        super(dataModel);
        initializeComponent();
    }

    /**
     * Common constructor initialization.
     */
    protected void initializeComponent() {
        // Called from every constructor. Note that setEditable(true) fires an "editable" property
        // change during construction.
        setKeyboardEditEnabled(false);
        setEditable(true);
        setEditingRow(-1);
        setDefaultCellEditor(createDefaultCellEditor());
        // The listener is created last. It is the same instance that removeEditor unregisters, so
        // it must not be replaced while an edit is in progress.
        m_lsnrEditor = new ListCellEditorListener();
    }

    /**
     * Create the default cell editor (used by <code>setDefaultCellEditor
     * </code>).
     *
     * @return WsListCellEditor The default cell editor.
     */
    protected WsListCellEditor createDefaultCellEditor() {
        return new WsDefaultCellEditor(new WATextField());
    }

    /**
     * Return the ui class id for the <code>WsList</code>.
     *
     * @return String The UI class ID
     */
    public String getUIClassID() {
        // Registers WsListUI only if no mapping exists, so a look and feel can supply its own
        // delegate for this ID.
        if (!UIManager.getDefaults().containsKey(UI_CLASS_ID))
            UIManager.put(UI_CLASS_ID, WsListUI.class.getName());
        return UI_CLASS_ID;
    }

    /**
     * Set whether the list edits when the user presses a character key.
     *
     * @param bEnabled
     *            boolean
     */
    public void setKeyboardEditEnabled(boolean bEnabled) {
        m_bKeyboardEditEnabled = bEnabled;
    }

    /**
     * Get whether the list edits when the user presses a character key.
     *
     * @return boolean
     */
    public boolean isKeyboardEditEnabled() {
        return m_bKeyboardEditEnabled;
    }

    /**
     * Set whether the list is editable.
     *
     * @param bEditable
     *            boolean Whether or not the list is editable
     */
    public void setEditable(boolean bEditable) {
        if (m_bEditable == bEditable)
            return;
        m_bEditable = bEditable;
        // Fires only on a real change, because of the early return above.
        firePropertyChange("editable", !bEditable, bEditable);
    }

    /**
     * Check whether the list is editable.
     *
     * @return boolean
     */
    public boolean isEditable() {
        return m_bEditable;
    }

    /**
     * Edit the current cell at the given row (index).
     *
     * @param iRow
     *            int The row index of the cell to edit
     * @return boolean Whether the cell is editable
     */
    public boolean editCellAt(int iRow) {
        return editCellAt(iRow, null);
    }

    /**
     * Edit the current cell at a given row. If a cell is being edited, then
     * stop editing it first. If stopping the editing fails, then just return
     * <code>false</code>. Before editing the cell in the given row, check
     * that the list can be edited at all, and that the given row is editable.
     *
     * @param iRow
     *            int The row index of the cell to edit
     * @param ev
     *            EventObject An optionally null UI event (such as mouse press
     *            or keyboard input) which indicates the cell which is a
     *            candidate for editing
     * @return boolean Whether at the end of this call, an editor has been
     *         installed on the cell at the specified row
     */
    public boolean editCellAt(int iRow, EventObject ev) {
        // Commits any active edit first. A refusal keeps the old editor installed and leaves the
        // new row unedited.
        if (m_edtCurrent != null && !m_edtCurrent.stopCellEditing()) {
            return false;
        }
        // A bad row is a caller error and throws, unlike a non-editable row, which just returns
        // false.
        if (iRow < 0 || iRow >= getModel().getSize()) {
            throw new IndexOutOfBoundsException("row is out of bounds "
                    + iRow);
        }
        if (!isCellEditable(iRow)) {
            return false;
        }
        WsListCellEditor editor = getCellEditor(iRow);
        if (editor != null && editor.isCellEditable(ev)) {
            m_cmpEditor = prepareEditor(editor, iRow);
            if (m_cmpEditor == null) {
                // removeEditor acts on the current editor. Here that is already null after the
                // stop above, so it does nothing.
                removeEditor();
                return false;
            }
            // The editor is added as a child of the list and sized to the cell, not shown in a
            // popup.
            m_cmpEditor.setBounds(getCellBounds(iRow, iRow));
            add(m_cmpEditor);
            m_cmpEditor.validate();
            m_cmpEditor.requestFocus();
            setCurrentCellEditor(editor);
            setEditingRow(iRow);
            // Registered last, so editingStopped and editingCanceled only fire once the editing
            // state is fully set.
            editor.addCellEditorListener(m_lsnrEditor);
            return true;
        }
        return false;
    }

    /**
     * Get whether cell editing is in progress.
     *
     * @return boolean
     */
    public boolean isEditing() {
        // Editing state is defined by the current editor, not by the editing row.
        return m_edtCurrent != null;
    }

    /**
     * Stop editing the cell that is currently being edited. If no cell is being
     * edited, then return <code>true</code>.
     *
     * @return boolean Whether editing really was stopped (it is possible that a
     *         cell is being edited, but when its stop method is called, it
     *         refuses to actually stop, raise an error, or cancel the editing
     */
    public boolean stopCellEditing() {
        if (!isEditing()) {
            return true;
        }
        return getCurrentCellEditor().stopCellEditing();
    }

    /**
     * Cancel editing the cell that is currently being edited.
     */
    public void cancelCellEditing() {
        if (!isEditing()) {
            return;
        }
        getCurrentCellEditor().cancelCellEditing();
    }

    /**
     * Get the component editing the cell in the given row.
     *
     * @return Component The component editing the cell in the given row
     */
    public Component getEditorComponent() {
        return m_cmpEditor;
    }

    /**
     * Process key bindings that start with basic keystroke such as F2 or a-z.
     *
     * @param ks
     *            KeyStroke Key that was pressed
     * @param ev
     *            KeyEvent Key event that was sent
     * @param condition
     *            int The condition for the key binding. Which key bindings are
     *            valid depending on the state this is in
     * @param pressed
     *            boolean Whether the key was pressed
     * @return boolean Whether keyboard action processing was complete
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent ev,
            int condition, boolean pressed) {
        // Normal bindings win. Forwarding to the editor is only tried when the list itself has no
        // binding for the key.
        if (super.processKeyBinding(ks, ev, condition, pressed)) {
            return true;
        }
        if (condition == WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && hasFocus()
                && isKeyboardEditEnabled()) {
            Component cmpEditor = getEditorComponent();
            if (cmpEditor == null) {
                // Only KEY_TYPED events with a printable character start an edit. Control
                // characters and raw pressed or released events are ignored.
                if (ev.getID() != KeyEvent.KEY_TYPED) {
                    return false;
                }
                if (Character.isISOControl(ev.getKeyChar())) {
                    return false;
                }
                int iRow = getSelectionModel().getAnchorSelectionIndex();
                // With no anchor, no edit starts, and the null editor check below returns false.
                if (iRow != -1 && !isEditing() && !editCellAt(iRow)) {
                    return false;
                }
                cmpEditor = getEditorComponent();
                if (cmpEditor == null) {
                    return false;
                }
            }
            // Focus moves to the editor, and the keystroke is then replayed through the editor's
            // own bindings, so the first character typed reaches it.
            cmpEditor.requestFocus();
            if (cmpEditor instanceof JComponent) {
                InputMap mapInput = ((JComponent) cmpEditor)
                        .getInputMap(WHEN_FOCUSED);
                ActionMap mapActions = ((JComponent) cmpEditor).getActionMap();
                if (mapInput == null || mapActions == null
                        || !cmpEditor.isEnabled()) {
                    return false;
                }

                Object binding = mapInput.get(ks);
                if (binding == null)
                    return false;
                Action action = mapActions.get(binding);
                if (action == null)
                    return false;
                return SwingUtilities.notifyAction(action, ks, ev, cmpEditor, ev
                        .getModifiers());
            }
        }

        return false;
    }

    /**
     * Prepare the editor for editing the cell in a given row.
     *
     * @param edt
     *            WsListCellEditor The editor capable of providing a component
     *            which can edit the cell
     * @param iValue
     *            int The row index of the cell to edit
     * @return Component The component which is editing the cell at the given row
     */
    protected Component prepareEditor(WsListCellEditor edt, int iValue) {
        Object value = getModel().getElementAt(iValue);
        Component cmp = edt.getListCellEditorComponent(this, value,
                isSelectedIndex(iValue), iValue);
        if (cmp instanceof JComponent) {
            JComponent jcmp = (JComponent) cmp;
            // Tab from the editor goes back to the list unless the editor already defines a next
            // focus component.
            if (jcmp.getNextFocusableComponent() == null) {
                jcmp.setNextFocusableComponent(this);
            }
        }
        return cmp;
    }

    /**
     * Remove the current editor for the list.
     */
    protected void removeEditor() {
        WsListCellEditor edt = getCurrentCellEditor();
        if (edt != null) {
            edt.removeCellEditorListener(m_lsnrEditor);
            if (m_cmpEditor != null) {
                // The component is removed before the state is reset. The list then takes back
                // focus from the editor.
                remove(m_cmpEditor);
            }
            setCurrentCellEditor(null);
            setEditingRow(-1);
            m_cmpEditor = null;
            requestFocus();
        }
    }

    /**
     * Get the editor of the cell currently being edited.
     *
     * @return WsListCellEditor
     */
    public WsListCellEditor getCurrentCellEditor() {
        return m_edtCurrent;
    }

    /**
     * Set the editor of the cell currently being edited.
     *
     * @param editor
     *            WsListCellEditor WsListCellEditor for editing the cell
     */
    public void setCurrentCellEditor(WsListCellEditor editor) {
        WsListCellEditor editorOld = m_edtCurrent;
        m_edtCurrent = editor;
        // Listeners see "listCellEditor" change from the old editor to null when editing ends.
        firePropertyChange("listCellEditor", editorOld, editor);
    }

    /**
     * Set the default editor for editing the cell. If null, a new default
     * editor is created.
     *
     * @param editor
     *            WsListCellEditor WsListCellEditor for editing the default cell
     */
    public void setDefaultCellEditor(WsListCellEditor editor) {
        if (editor == null) {
            // Null is never stored, so getDefaultCellEditor always returns an editor.
            editor = createDefaultCellEditor();
        }
        m_edtDefault = editor;
    }

    /**
     * Get the default editor for the cell.
     *
     * @return WsListCellEditor
     */
    public WsListCellEditor getDefaultCellEditor() {
        return m_edtDefault;
    }

    /**
     * Check whether the cell the given row (index) is editable.
     *
     * @param iRow
     *            int The row (index) of the cell to edit
     * @return boolean
     */
    public boolean isCellEditable(int iRow) {
        if (!isEditable())
            return false;
        ListModel mdlList = getModel();
        if (mdlList instanceof WsEditableListModel) {
            return ((WsEditableListModel) mdlList).isCellEditable(iRow);
        }
        // Any model other than WsEditableListModel makes every row read-only.
        return false;
    }

    /**
     * Get the default cell editor for editing the given cell.
     *
     * @param iRow
     *            int The row (index) of the cell to edit
     * @return WsListCellEditor
     */
    public WsListCellEditor getCellEditor(int iRow) {
        // Every row uses the same default editor. Override this to choose an editor per row.
        return getDefaultCellEditor();
    }

    /**
     * Set the current editing row.
     *
     * <p>
     * If there is no cell being edited, set the row to -1.
     *
     * @param iRow
     *            int The current editing row (or -1)
     */
    public void setEditingRow(int iRow) {
        m_iEditRow = iRow;
    }

    /**
     * Get the current editing row.
     *
     * <p>
     * If there is no cell has editing started, return -1.
     *
     * @return int
     */
    public int getEditingRow() {
        return m_iEditRow;
    }

    /**
     * Inner CellEditorListener class.
     *
     */
    protected class ListCellEditorListener implements CellEditorListener {
        public void editingStopped(ChangeEvent e) {
            WsListCellEditor editor = getCurrentCellEditor();
            if (editor != null) {
                // Commits to the model at m_iEditRow before removeEditor resets that field to -1.
                // Swapping these two steps would write to row -1. The cast fails for models other
                // than WsEditableListModel, but isCellEditable blocks editing for those anyway.
                Object value = editor.getCellEditorValue();
                ((WsEditableListModel) WsList.this.getModel()).setValueAt(
                        m_iEditRow, value);
                removeEditor();
            }
        }

        public void editingCanceled(ChangeEvent e) {
            removeEditor();
        }
    }
}
