/*
 * Checks that when the editor fails to save, the tab's save returns false and the data-changed
 * flag stays set. The anonymous subclass supplies an editor whose save always returns false, plus
 * a no-op popup action and update step, so the tab can be built without its usual actions.
 */
package com.ralnoro.workspace.visuals;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.editor.CodeEditor;
import com.ralnoro.workspace.WsAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class WsAbstractEditorPropertyTabTest {

    @Test
    void aFailedSaveKeepsTheChanges() {
        WsAbstractEditorPropertyTab tab = new WsAbstractEditorPropertyTab(WsAbstractEditorPropertyTab.CODE) {
            protected CodeEditor createEditor() {
                return new CodeEditor(null, null) {
                    public boolean save(JFrame owner) {
                        return false;
                    }
                };
            }

            protected void createActions() {
                m_actPopupMenu = new WsAbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                    }
                };
            }

            protected void updateActions() {
            }
        };
        tab.setFileName("program.sas");
        // Marks unsaved changes first; the assertions below check that the flag survives the
        // failed save.
        tab.setDataChanged(true);

        assertFalse(tab.save());
        assertTrue(tab.hasDataChanged());
    }
}
