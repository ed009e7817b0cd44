package com.ralnoro.workspace;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * This class is inherited from the <code>UndoManager</code>. It keeps the
 * Undo/Redo menu items up to date when any change happens.
 */
public class WAUndoManager extends UndoManager {

    private static final long serialVersionUID = 1L;

    WorkspaceMenuSupport wms = WorkspaceMenuSupport.getWorkspaceMenuSupport();

    /**
     * Indicates the active panel when queried for the <code>canUndo</code>
     * and <code>canRedo</code> states.
     * 
     */
    boolean m_bActive = false;

    /**
     * After any change to the edit list, the menu items are refreshed, but only while this manager
     * belongs to the active panel.
     */
    public boolean addEdit(UndoableEdit ue) {
        boolean brc = super.addEdit(ue);
        if (m_bActive) {
            updateWorkspaceUIComponents(m_bActive);
        }
        return brc;
    }

    public void discardAllEdits() {
        super.discardAllEdits();
        if (m_bActive) {
            updateWorkspaceUIComponents(m_bActive);
        }
    }

    /*
     * Undo and redo refresh the menu items afterwards while active.
     */
    public void undo() {
        super.undo();
        if (m_bActive) {
            updateWorkspaceUIComponents(m_bActive);
        }
    }

    public void redo() {
        super.redo();
        if (m_bActive) {
            updateWorkspaceUIComponents(m_bActive);
        }
    }

    /**
     * This records whether the manager is active. Inactive managers disable both items, so a
     * hidden panel cannot leave its undo state showing in the shared menu.
     */
    public void updateWorkspaceUIComponents(boolean bActive) {
        m_bActive = bActive;
        if (wms == null) {
            return;
        }

        // The "undo" and "redo" keys must match the item names registered in WorkspaceMenuSupport.
        wms.setItemsState("undo", bActive && this.canUndo());
        wms.setItemsState("redo", bActive && this.canRedo());
    }

}
