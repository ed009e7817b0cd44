// Stand-in for com.ralnoro.swing.models.remotefileselector2.ifileservice.BaseIFileServiceModel of
// the maker's library: the table of files a remote file selector shows. This stand-in keeps the
// start location only and lists no files.
package com.ralnoro.swing.models.remotefileselector2.ifileservice;

import javax.swing.table.AbstractTableModel;

public class BaseIFileServiceModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private int m_eLocation = -1;
    private String m_sLocation;

    /** Starts at a built-in location (by number). */
    public void setLocation(int eLocation) {
        m_eLocation = eLocation;
        m_sLocation = null;
    }

    /** Starts at a path. */
    public void setLocation(String sLocation) {
        m_sLocation = sLocation;
        m_eLocation = -1;
    }

    public String getLocationPath() {
        return m_sLocation;
    }

    public int getLocationType() {
        return m_eLocation;
    }

    public int getRowCount() {
        return 0;
    }

    public int getColumnCount() {
        return 1;
    }

    public Object getValueAt(int row, int col) {
        return null;
    }
}
