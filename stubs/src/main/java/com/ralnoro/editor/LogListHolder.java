// Stand-in for com.ralnoro.editor.LogListHolder of the maker's library: the lines of a log or
// listing as handed out by the server (holders that may be filled after this is made).
package com.ralnoro.editor;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public class LogListHolder {
    private final StringSeqHolder m_hldrLines;

    public LogListHolder(StringSeqHolder lines, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes) {
        m_hldrLines = lines;
    }

    public LogListHolder(String[] lines, Integer[] lineTypes) {
        m_hldrLines = new StringSeqHolder(lines);
    }

    /** The lines; none while the holder is not filled. */
    public String[] getLineArray() {
        return m_hldrLines != null && m_hldrLines.value != null ? m_hldrLines.value : new String[0];
    }
}
