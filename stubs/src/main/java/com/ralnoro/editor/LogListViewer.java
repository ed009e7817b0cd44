// Stand-in for com.ralnoro.editor.LogListViewer of the maker's library, with only the members this project calls.
package com.ralnoro.editor;

public class LogListViewer {
    public LogListViewer(int a0, Object a1, CodeEditorDefaults a2) {
    }

    public LogListViewer(int a0, LogListHolder a1, CodeEditorDefaults a2) {
    }

    public void append(LogListHolder a0) {
        throw new UnsupportedOperationException("append");
    }

    public CodeEditorPane getEditorPane() {
        throw new UnsupportedOperationException("getEditorPane");
    }

    public void saveFile(String a0) {
        throw new UnsupportedOperationException("saveFile");
    }

    public void cleanup() {
        throw new UnsupportedOperationException("cleanup");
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

    public Object getActionMap() {
        throw new UnsupportedOperationException("getActionMap");
    }

    public void appendLine(String a0) {
        throw new UnsupportedOperationException("appendLine");
    }
}
