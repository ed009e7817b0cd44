// Stand-in for com.ralnoro.editor.LogTemporaryRollingFileStorageConfigData of the maker's library:
// rolling storage of a log in a number of temporary files of so many lines each.
package com.ralnoro.editor;

public class LogTemporaryRollingFileStorageConfigData implements LogStorageConfigDataInterface {
    private final int m_iLinesPerFile;
    private final int m_iFiles;

    public LogTemporaryRollingFileStorageConfigData(int iLinesPerFile, int iFiles) {
        m_iLinesPerFile = iLinesPerFile;
        m_iFiles = iFiles;
    }

    /** The most lines kept: the lines of all files. */
    public int getMaxLines() {
        return m_iLinesPerFile * m_iFiles;
    }
}
