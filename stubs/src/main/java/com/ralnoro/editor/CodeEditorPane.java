// Stand-in for com.ralnoro.editor.CodeEditorPane of the maker's library: the text area of a code
// editor, with undo/redo, clear-all, a find dialog and a cut/copy/paste popup menu.
package com.ralnoro.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.DefaultEditorKit;
import javax.swing.undo.UndoManager;

public class CodeEditorPane extends JTextArea {
    private static final long serialVersionUID = 1L;

    private final UndoManager m_undo = new UndoManager();
    private final JPopupMenu m_popup = new JPopupMenu();

    public CodeEditorPane(CodeEditorDocument doc) {
        super(doc);
        doc.addUndoableEditListener(m_undo);
        getActionMap().put("undo", new AbstractAction("Undo") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (m_undo.canUndo())
                    m_undo.undo();
            }
        });
        getActionMap().put("redo", new AbstractAction("Redo") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (m_undo.canRedo())
                    m_undo.redo();
            }
        });
        getActionMap().put("clear-all", new AbstractAction("Clear All") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                getCodeEditorDocument().doClearAll();
            }
        });
        m_popup.add(getActionMap().get(DefaultEditorKit.cutAction)).setText("Cut");
        m_popup.add(getActionMap().get(DefaultEditorKit.copyAction)).setText("Copy");
        m_popup.add(getActionMap().get(DefaultEditorKit.pasteAction)).setText("Paste");
        m_popup.add(getActionMap().get(DefaultEditorKit.selectAllAction)).setText("Select All");
        setComponentPopupMenu(m_popup);
    }

    public CodeEditorDocument getCodeEditorDocument() {
        return (CodeEditorDocument) getDocument();
    }

    public String getFilename() {
        return getCodeEditorDocument().getFilename();
    }

    UndoManager getUndoManager() {
        return m_undo;
    }

    public JPopupMenu getPopupMenu() {
        return m_popup;
    }

    /** Asks for a text and selects its next occurrence after the caret (from the top when none). */
    public void dlgFind() {
        String sFind = JOptionPane.showInputDialog(this, "Find:", getSelectedText());
        if (sFind == null || sFind.length() == 0)
            return;
        String sText = getText();
        int i = sText.indexOf(sFind, getSelectionEnd());
        if (i < 0)
            i = sText.indexOf(sFind);
        if (i >= 0)
            select(i, i + sFind.length());
        else
            JOptionPane.showMessageDialog(this, "\"" + sFind + "\" was not found.");
    }
}
