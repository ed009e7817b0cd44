// Stand-in for com.ralnoro.swing.visuals.remotefileselector.IFileServiceSelectorPanel of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.remotefileselector;

import com.ralnoro.iom.SAS.IWorkspace;
import java.util.List;
import javax.swing.JFrame;

public interface IFileServiceSelectorPanel {
    public static List showDialog(JFrame a0, String a1, boolean a2, int a3, String a4, IWorkspace a5, boolean a6, boolean a7, IFileServiceSelectorPanel a8) {
        // Always throws here, whereas the library's method opens a file selection dialog.
        throw new UnsupportedOperationException("showDialog");
    }
}
