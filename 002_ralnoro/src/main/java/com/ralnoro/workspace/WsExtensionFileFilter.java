/*
 * Accepts directories and files whose extension matches one of a set, ignoring case, and supplies
 * the description shown in file dialogs.
 */
package com.ralnoro.workspace;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This is a file filter for the file dialogs.
 */
public class WsExtensionFileFilter extends FileFilter {
    
    protected String m_sDescription;
    protected String[] m_saExtensions;

    public WsExtensionFileFilter(String sExtension, String sDescription) {
        // A single extension is wrapped in a one-element array so accept handles both constructors
        // alike.
        m_saExtensions = new String[1];
        m_saExtensions[0] = sExtension;
        m_sDescription = sDescription;
    }

    public WsExtensionFileFilter(String[] saExtensions, String sDescription) {
        m_saExtensions = saExtensions;
        m_sDescription = sDescription;
    }

    public boolean accept(File file) { 
        if (file.isDirectory()) {
            // Directories always pass so the user can still navigate through folders.
            return true;
        }

        String sExt = getExtension(file);

        if (sExt == null) {
            return false;
        }
        
        int nExtensions = m_saExtensions.length;
        
        for (int iExtension = 0; iExtension < nExtensions; iExtension++) {
            if (sExt.equalsIgnoreCase(m_saExtensions[iExtension])) {
                return true;
            }
        }

        return false;

    }
    
    public String getDescription() {
        return m_sDescription;
    }

    /**
     * Get the extension of a file.
     */
    protected String getExtension(File file) {
        String  sName = file.getName();
        int     iExt = sName.lastIndexOf('.');
    
        // Only a dot after the first character counts: "report.TXT" gives "TXT", which matches
        // "txt", while ".profile" and "README" give null and are rejected.
        if (iExt > 0) {
            return sName.substring(iExt + 1);
        } 
    
        return null;
    }
}
