/*
 * Extends the file chooser so that picking a file that already exists asks for confirmation before
 * the selection is accepted.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class WsFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;
	
	private static WAdminResource bundle;

	static {
		bundle = WAdminResource.getBundle(WsFileChooser.class);
	}

	public WsFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}
	
	public void approveSelection() {
		File selectedFile = this.getSelectedFile();
		// Any answer other than Yes returns without calling super.approveSelection, so the chooser
		// does not accept the selection.
		if (selectedFile.exists()) {		
			int choice = MessageUtil.displayMessage(
					bundle.formatString("WsFileChooser.DuplicateFileWarning.fmt.txt", selectedFile.getAbsolutePath()),
					bundle.getString("WsFileChooser.DuplicateFileWarning.Title.txt"),
					JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
			if (choice != JOptionPane.YES_OPTION)
				return; //user did not confirm overwriting the file
		}		
		// This is reached for a new file or a confirmed overwrite, and only then does the chooser
		// accept the selection.
		super.approveSelection();
	}
		
}
