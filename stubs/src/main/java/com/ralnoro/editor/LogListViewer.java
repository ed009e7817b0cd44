// Stand-in for com.ralnoro.editor.LogListViewer of the maker's library: a read-only code editor
// showing the lines of a log or listing.
package com.ralnoro.editor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class LogListViewer extends CodeEditor {
    private static final long serialVersionUID = 1L;

    private final int m_eType;

    public LogListViewer(int eType, LogListHolder lines, CodeEditorDefaults defaults) {
        super(new CodeEditorPane(new LogListDocument()));
        m_eType = eType;
        m_pane.setEditable(false);
        if (lines != null)
            append(lines);
    }

    public void append(LogListHolder lines) {
        if (lines == null)
            return;
        String[] aLines = lines.getLineArray();
        for (int i = 0; i < aLines.length; i++)
            appendLine(aLines[i]);
    }

    public void appendLine(String sLine) {
        ((LogListDocument) m_pane.getCodeEditorDocument()).appendLine(sLine);
    }

    public void saveFile(String sFilename) throws IOException {
        Files.write(new File(sFilename).toPath(), m_pane.getText().getBytes(Charset.defaultCharset()));
    }

    public String getHelpTopic() {
        return m_eType == 2 ? "outputspace" : "logspace";
    }
}
