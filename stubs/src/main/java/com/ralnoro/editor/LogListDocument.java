// Stand-in for com.ralnoro.editor.LogListDocument of the maker's library: the lines of a log or
// listing; with rolling storage set, only the newest lines up to its limit are kept.
package com.ralnoro.editor;

import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

public class LogListDocument extends CodeEditorDocument {
    private static final long serialVersionUID = 1L;

    private int m_iMaxLines;

    public void setStorageParameters(LogStorageConfigDataInterface data) throws IOException {
        m_iMaxLines = data instanceof LogTemporaryRollingFileStorageConfigData
            ? ((LogTemporaryRollingFileStorageConfigData) data).getMaxLines() : 0;
    }

    /** Adds the line at the end and drops the oldest lines beyond the limit. */
    public void appendLine(String sLine) {
        try {
            insertString(getLength(), sLine + "\n", null);
            Element root = getDefaultRootElement();
            // the text ends with a line feed, so the last element is the empty line after it
            int iExtra = root.getElementCount() - 1 - m_iMaxLines;
            if (m_iMaxLines > 0 && iExtra > 0)
                remove(0, root.getElement(iExtra).getStartOffset());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
