/*
 * Reads, writes and browses files on a remote workspace server for explorer applications. readFile
 * and writeFile each build a fresh WsAppServer from a server context, open it, take its
 * workspace's file service and hand the server, directory and file names to IOMWorkspaceUtil,
 * disposing the server in finally. A WsAppServerFailException is shown in an error dialog and
 * turned into a null or false result, while GenericError and AppServerException come back wrapped
 * in MdException. The static helpers let the user pick a file in a selector dialog and probe a
 * path by assigning a fileref and opening it for reading.
 */
package com.ralnoro.workspace;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.swing.visuals.remotefileselector2.IFileServiceSelectorPanel;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

import org.omg.CORBA.StringHolder;

/**
 * <code>WsRemoteFileServices</code> provides Remote Files services for
 * workspace explorer applications.
 * 
 */
public class WsRemoteFileServices implements RemoteFileServices {
    /**
     * Localized strings; promptForFilename reads its connection-failed message from here.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(WsRemoteFileServices.class);

    /**
     * Returns the file text, or null after an error dialog when the server cannot be opened; a
     * read error reported by the workspace reaches the caller as MdException.
     */
    @Override
    public String readFile(ServerContext oServer, Directory oDirectory, File oFile) throws MdException, RemoteException {
        WsAppServer iAppServer = WsAppServer.createAppServer(oServer);
        try {
            iAppServer.open();

            IWorkspace iworkspace = iAppServer.getWorkspace();

            String hostname = oServer.getName();
            String dirName = oDirectory.getDirectoryName();
            String fileName = oFile.getFileName();

            IFileService rio = iworkspace.FileService();
            // The server context's name is passed as the host name, next to the directory and file
            // names taken from the metadata objects.
            return IOMWorkspaceUtil.readFromRemoteFile(rio, fileName, dirName, hostname).toString();
        } catch (com.ralnoro.iom.SASIOMDefs.GenericError ex) {
            throw new MdException(ex);
        } catch (AppServerException ex) {
            throw new MdException(ex);
        } catch (WsAppServerFailException e) {
            MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            return null;
        } finally {
            // Runs on every path, including the dialog-and-null return, so each call opens and
            // releases its own server connection.
            iAppServer.dispose();
        }
    }

    /**
     * Follows the same connection steps as readFile and returns what saveToRemoteFile reports, or
     * false after a dialog when opening the server fails.
     */
    @Override
    public boolean writeFile(String sData, ServerContext oServer, Directory oDirectory, File oFile) throws MdException, RemoteException {
        WsAppServer iAppServer = WsAppServer.createAppServer(oServer);
        try {
            iAppServer.open();
            IWorkspace iworkspace = iAppServer.getWorkspace();
            String hostname = oServer.getName();
            String dirName = oDirectory.getDirectoryName();
            String fileName = oFile.getFileName();

            IFileService rio = iworkspace.FileService();
            return IOMWorkspaceUtil.saveToRemoteFile(rio, fileName, dirName, sData, hostname);
        } catch (com.ralnoro.iom.SASIOMDefs.GenericError ex) {
            throw new MdException(ex);
        } catch (AppServerException ex) {
            throw new MdException(ex);
        } catch (WsAppServerFailException e) {
            MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            iAppServer.dispose();
        }

    }

    /**
     * Scans the components that use the logical server in list order and returns the first
     * ServerContext, or null when there is none, including for an empty list.
     */
    protected ServerContext findServerContext(LogicalServer oServer) throws MdException, RemoteException {
        AssociationList lComponents = oServer.getUsedByComponents();

        for (int i = 0; i < lComponents.size(); i++) {
            Object cmp = lComponents.get(i);
            if (cmp instanceof ServerContext)
                return (ServerContext) cmp;
        }
        return null;
    }

    /**
     * Returns the chosen path, or null when the server cannot be opened, file browsing is off, or
     * nothing is selected. The browse check runs on a short-lived WsAppServer that is disposed
     * before the dialog's own connection is made through the given AppServer.
     */
    public static String promptForFilename(String title, String filename, HashMap fileTypes, AppServer appServer) throws GenericError {
        IWorkspace iWorkspace = null;
        IFileService iFileService = null;

        WsAppServer wsAppServer = WsAppServer.createAppServer(appServer.getServerContext());
        try {
            wsAppServer.open();
            if (!wsAppServer.isFileBrowseEnabled()) {
                return null;
            }
        } catch (WsAppServerFailException e) {
            MessageUtil.displayMessage(bundle.getString("WsAppServer.Error.ConnectionFailed.txt"), JOptionPane.ERROR_MESSAGE);
            return null;
        } finally {
            wsAppServer.dispose();
        }
        iWorkspace = appServer.makeConnection();
        iFileService = iWorkspace.FileService();

        StringHolder fileNameHolder = new StringHolder();
        StringHolder directoryNameHolder = new StringHolder();

        // Splitting the initial path lets the dialog open in its directory; for a null or empty
        // name the holder stays unset and the dialog starts from an empty directory.
        if (filename != null && filename.length() > 0)
            iFileService.SplitName(filename, fileNameHolder, directoryNameHolder);

        String directory = directoryNameHolder.value != null ? directoryNameHolder.value : "";

        IFileServiceSelectorPanel pnlSelector = new IFileServiceSelectorPanel(directory, iWorkspace, fileTypes, false);

        List lFiles = IFileServiceSelectorPanel.showDialog(Workspace.getWorkspace(), title, true, 2, directory, iWorkspace, false, false, pnlSelector, false);

        // Only the first selected entry is returned, even if the list holds more.
        if (lFiles == null || lFiles.size() <= 0)
            return null;
        else
            return (String) lFiles.get(0);
    }

    /**
     * Reports the result through exceptions: it returns normally only when the path can be
     * assigned to a fileref and opened as a text stream, and otherwise the GenericError from those
     * calls reaches the caller. The server passed in is opened here but not disposed.
     */
    public static void fileExists(String filename, WsAppServer appServer) throws GenericError {
        IFileService fs = null;
        IFileref fileRef = null;
        ITextStream textStream = null;
        // Fixed fileref name; deassigning it in finally lets the next call assign the same name
        // again.
        String tempFileName = "TempRef";
        boolean fileRefAssigned = false;
        boolean textStreamOpened = false;

        try {
            try {
                // An open failure is shown to the user and, as the file could not be read, ends the
                // check with a GenericError without touching the workspace.
                appServer.open();
            } catch (WsAppServerFailException e) {
                MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                throw new GenericError(e.getLocalizedMessage());
            }
            IWorkspace iWorkspace = appServer.getWorkspace();
            fs = iWorkspace.FileService();
            fileRef = fs.AssignFileref(tempFileName, "DISK", filename, "", new StringHolder());
            fileRefAssigned = true;
            textStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 0);
            textStreamOpened = true;
        } // end of try
        finally {
            // The stream is closed before the fileref is deassigned, and the flags make sure only
            // what was set up gets released; a GenericError here is only shown and not rethrown.
            try {
                if (textStream != null && textStreamOpened) {
                    textStream.Close();
                }
                if (fileRef != null && fileRefAssigned) {
                    fs.DeassignFileref(tempFileName);
                }
            } // end of try
            catch (com.ralnoro.iom.SASIOMDefs.GenericError e) {
                MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            } // end of catch

        } // end of finally
    }
}
