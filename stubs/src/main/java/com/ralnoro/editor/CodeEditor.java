// Stand-in for com.ralnoro.editor.CodeEditor of the maker's library, with only the members this project calls.
package com.ralnoro.editor;

import javax.swing.JFrame;

public class CodeEditor {
    public CodeEditor(JFrame a0, CodeEditorDefaults a1) {
    }

    public CodeEditorPane getEditorPane() {
        throw new UnsupportedOperationException("getEditorPane");
    }

    public boolean dlgOpen(JFrame a0) {
        throw new UnsupportedOperationException("dlgOpen");
    }

    public boolean save(JFrame a0) {
        throw new UnsupportedOperationException("save");
    }

    public boolean dlgSaveAs(JFrame a0) {
        throw new UnsupportedOperationException("dlgSaveAs");
    }

    public void enablePromptForUnsavedData(boolean a0) {
        throw new UnsupportedOperationException("enablePromptForUnsavedData");
    }

    public void pageSetupDlg() {
        throw new UnsupportedOperationException("pageSetupDlg");
    }

    public void printDlg() {
        throw new UnsupportedOperationException("printDlg");
    }

    public boolean canCopy() {
        throw new UnsupportedOperationException("canCopy");
    }

    public boolean canSelectAll() {
        throw new UnsupportedOperationException("canSelectAll");
    }

    public boolean canClearAll() {
        throw new UnsupportedOperationException("canClearAll");
    }

    public void enableHelp(boolean a0) {
        throw new UnsupportedOperationException("enableHelp");
    }

    public String getHelpTopic() {
        throw new UnsupportedOperationException("getHelpTopic");
    }

    public String getHelpProduct() {
        throw new UnsupportedOperationException("getHelpProduct");
    }

    public void cleanup() {
        throw new UnsupportedOperationException("cleanup");
    }

    public String getSelectedText() {
        throw new UnsupportedOperationException("getSelectedText");
    }

    public String getText() {
        throw new UnsupportedOperationException("getText");
    }

    public String getFilename() {
        throw new UnsupportedOperationException("getFilename");
    }

    public void setFilename(String a0) {
        throw new UnsupportedOperationException("setFilename");
    }

    public boolean canUndo() {
        throw new UnsupportedOperationException("canUndo");
    }

    public boolean canRedo() {
        throw new UnsupportedOperationException("canRedo");
    }

    public boolean canCut() {
        throw new UnsupportedOperationException("canCut");
    }

    public boolean canPaste() {
        throw new UnsupportedOperationException("canPaste");
    }
}
