// Stand-in for com.ralnoro.swing.visuals.remotefileselector2.IFileServiceSelectorPanel of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.remotefileselector2;

import com.ralnoro.iom.SAS.IWorkspace;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.table.TableModel;

public interface IFileServiceSelectorPanel {
    void setMultiSelectionEnabled(boolean a0);

    void setInitialFilterTypeIndex(int a0);

    TableModel getModel();

    public static List showDialog(JFrame a0, String a1, boolean a2, int a3, String a4, IWorkspace a5, boolean a6, boolean a7, IFileServiceSelectorPanel a8, boolean a9) {
        throw new UnsupportedOperationException("showDialog");
    }

    void setFileSelections(String[] a0);
}
