// Stand-in for com.ralnoro.editor.CodeEditorPane of the maker's library, with only the members this project calls.
package com.ralnoro.editor;

import java.awt.Rectangle;
import javax.swing.JPopupMenu;
import javax.swing.event.CaretListener;

public class CodeEditorPane {
    public Object getCodeEditorDocument() {
        throw new UnsupportedOperationException("getCodeEditorDocument");
    }

    public void setText(String a0) {
        throw new UnsupportedOperationException("setText");
    }

    public String getText() {
        throw new UnsupportedOperationException("getText");
    }

    public String getSelectedText() {
        throw new UnsupportedOperationException("getSelectedText");
    }

    public void setCaretPosition(int a0) {
        throw new UnsupportedOperationException("setCaretPosition");
    }

    public void addCaretListener(CaretListener a0) {
        throw new UnsupportedOperationException("addCaretListener");
    }

    public Object getKeymap() {
        throw new UnsupportedOperationException("getKeymap");
    }

    public Object getActionMap() {
        throw new UnsupportedOperationException("getActionMap");
    }

    public void cut() {
        throw new UnsupportedOperationException("cut");
    }

    public void copy() {
        throw new UnsupportedOperationException("copy");
    }

    public void paste() {
        throw new UnsupportedOperationException("paste");
    }

    public void selectAll() {
        throw new UnsupportedOperationException("selectAll");
    }

    public void dlgFind() {
        throw new UnsupportedOperationException("dlgFind");
    }

    public int getCaretPosition() {
        throw new UnsupportedOperationException("getCaretPosition");
    }

    public Rectangle modelToView(int a0) {
        throw new UnsupportedOperationException("modelToView");
    }

    public JPopupMenu getPopupMenu() {
        throw new UnsupportedOperationException("getPopupMenu");
    }

    public String getFilename() {
        throw new UnsupportedOperationException("getFilename");
    }

    public Object getDocument() {
        throw new UnsupportedOperationException("getDocument");
    }

    public void setEditable(boolean a0) {
        throw new UnsupportedOperationException("setEditable");
    }
}
