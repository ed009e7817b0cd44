// Stand-in for com.ralnoro.editor.CodeEditorDocument of the maker's library: the text of a code
// editor (a plain document) with the name of the file it came from.
package com.ralnoro.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

public class CodeEditorDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    private String m_sFilename = "";

    public String getFilename() {
        return m_sFilename;
    }

    public void setFilename(String sFilename) {
        m_sFilename = sFilename;
    }

    /** Removes all text. */
    public void doClearAll() {
        try {
            remove(0, getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The index of the first line longer than iMaxLength characters, or null when all fit. */
    public Integer validateLineLengths(int iMaxLength) {
        for (int i = 0; i < getDefaultRootElement().getElementCount(); i++) {
            if (getLine(i).length() > iMaxLength)
                return Integer.valueOf(i);
        }
        return null;
    }

    /** The text of the line (from 0), without its line end. */
    public String getLine(int iLine) {
        Element line = getDefaultRootElement().getElement(iLine);
        try {
            String s = getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset());
            return s.endsWith("\n") ? s.substring(0, s.length() - 1) : s;
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The offset where the line (from 0) starts, or -1 when there is no such line. */
    public int getStartOffsetForLine(int iLine) {
        Element root = getDefaultRootElement();
        return iLine >= 0 && iLine < root.getElementCount() ? root.getElement(iLine).getStartOffset() : -1;
    }
}
