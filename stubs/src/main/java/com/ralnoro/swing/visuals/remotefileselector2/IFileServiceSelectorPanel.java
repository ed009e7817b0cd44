// Stand-in for com.ralnoro.swing.visuals.remotefileselector2.IFileServiceSelectorPanel of the
// maker's library: the panel that picks files on a server. This stand-in browses nothing; its
// dialog asks for the path as text.
package com.ralnoro.swing.visuals.remotefileselector2;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.swing.models.remotefileselector2.ifileservice.BaseIFileServiceModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

public class IFileServiceSelectorPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final String m_sDirectory;
    private final boolean m_bDirectoriesOnly;
    private final BaseIFileServiceModel m_model = new BaseIFileServiceModel();
    private boolean m_bMultiSelection;
    private int m_iFilterType;
    private String[] m_aSelections = new String[0];

    public IFileServiceSelectorPanel(String sDirectory, IWorkspace workspace, Map fileTypes, boolean bDirectoriesOnly) {
        m_sDirectory = sDirectory;
        m_bDirectoriesOnly = bDirectoriesOnly;
        if (sDirectory != null && sDirectory.length() > 0)
            m_model.setLocation(sDirectory);
    }

    public void setMultiSelectionEnabled(boolean b) {
        m_bMultiSelection = b;
    }

    public void setInitialFilterTypeIndex(int i) {
        m_iFilterType = i;
    }

    public TableModel getModel() {
        return m_model;
    }

    public void setFileSelections(String[] aSelections) {
        m_aSelections = aSelections;
    }

    /**
     * Asks for the path (several separated by ';' when the panel allows more than one); the
     * chosen paths, or null when cancelled.
     */
    public static List showDialog(JFrame owner, String sTitle, boolean bModal, int eType, String sDirectory, IWorkspace workspace,
            boolean bShowFilter, boolean bDirectoriesOnly, IFileServiceSelectorPanel panel, boolean bAllowNonExistent) {
        String sStart = panel.m_aSelections.length > 0 && panel.m_aSelections[0] != null ? panel.m_aSelections[0]
                : (sDirectory != null && sDirectory.length() > 0 ? sDirectory : panel.m_model.getLocationPath());
        String s = (String) JOptionPane.showInputDialog(owner, null, sTitle, JOptionPane.QUESTION_MESSAGE, null, null, sStart);
        if (s == null || s.trim().length() == 0)
            return null;
        List<String> l = new ArrayList<String>();
        for (String p : panel.m_bMultiSelection ? Arrays.asList(s.split(";")) : Arrays.asList(s))
            if (p.trim().length() > 0)
                l.add(p.trim());
        return l;
    }
}
