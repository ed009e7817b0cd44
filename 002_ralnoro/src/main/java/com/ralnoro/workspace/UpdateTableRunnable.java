/*
 * Refreshes the stored metadata of a batch of physical tables, logs progress for each one, then
 * notifies metadata listeners about the tables' child objects. Before any update, doUpdate
 * snapshots each table's columns, indexes, unique keys and foreign keys, keyed by FQID. Each table
 * is then checked for editability and a library and handed to PhysicalTableUtil.updateMetadata
 * along with the shared table-modified map. Afterwards, for every id in that map, each snapshotted
 * child is looked up on the server: found ones are reported as modified and missing ones as
 * deleted. run stores the outcome, and callers read it through getUpdateStatus once run has
 * finished.
 */
package com.ralnoro.workspace;

import com.ralnoro.editor.LogListViewer;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.ForeignKey;
import com.ralnoro.metadata.remote.Index;
import com.ralnoro.metadata.remote.Key;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryEvent;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdFilter;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

class UpdateTableRunnable implements Runnable {
    
    /**
     * Source of every dialog, progress and log text used below.
     */
    private static final WAdminResource bundle = WAdminResource.getBundle(UpdateTableRunnable.class);

    /**
     * Every element is cast to PhysicalTable in doUpdate, so any other CMetadata subtype here
     * fails with ClassCastException.
     */
    private CMetadata[]      m_tables;

    private OpRequestUI      m_request;

    /**
     * Stays false until run completes, because Java initializes boolean fields to false.
     */
    private boolean          m_bUpdateStatus;

    private ParametersInterface m_parametersInterface;

    private WsAppServer      m_defaultServer;

    private LogListViewer    m_log;

    /**
     * Keys are read back as String table FQIDs, and each value is copied unchanged into the
     * modified-objects event.
     */
    private Map              m_tablesModified;
    
    /**
     * Not read here; it is only forwarded to PhysicalTableUtil.updateMetadata.
     */
    private Map<String, PasswordAuthentication> m_libraryMap;

    public UpdateTableRunnable(WsAppServer server, LogListViewer logViewer, ParametersInterface parmInterface, 
            CMetadata[] tableArray, 
        Map tablesModified, OpRequestUI request,
            Map<String, PasswordAuthentication> libraryMap)
    {

        this.m_defaultServer = server;

        this.m_log = logViewer;

        this.m_tables = tableArray;

        this.m_parametersInterface = parmInterface;

        this.m_tablesModified = tablesModified;

        this.m_request = request;

        this.m_libraryMap = libraryMap;

    }

    public void run()
    {

        // Runnable.run cannot return a value, so the result is kept in a field for
        // getUpdateStatus.
        this.m_bUpdateStatus = doUpdate();

    }

    public boolean getUpdateStatus()
    {

        return this.m_bUpdateStatus;

    }

    private boolean doUpdate()
    {
        try {

            // The child lists are captured before any update runs, so the later existence checks
            // can spot children that the update removed.
            Map columns = new HashMap();
            Map indexes = new HashMap();
            Map keys = new HashMap();
            Map foreignKeys = new HashMap();
            try {
                if (this.m_tables != null) {
                    for (int i = 0; i < m_tables.length; i++) {
                        columns.put(m_tables[i].getFQID(), ((PhysicalTable) m_tables[i]).getColumns());
                        indexes.put(m_tables[i].getFQID(), ((PhysicalTable) m_tables[i]).getIndexes());
                        keys.put(m_tables[i].getFQID(), ((PhysicalTable) m_tables[i]).getUniqueKeys());
                        foreignKeys.put(m_tables[i].getFQID(), ((PhysicalTable) m_tables[i]).getForeignKeys());
                    }
                }
            } catch (MdException failException) {
                // A failure while taking the snapshot aborts the run before any table is updated
                // and before any event is fired.
                MessageUtil.displayDetailsMessage(
                    bundle.getString("UpdateTableRunnable.AppServerError.Message.txt"),
                    bundle.getString("UpdateTableRunnable.AppServerError.Message.Title.txt"), 
                    JOptionPane.ERROR_MESSAGE,
                    failException.getLocalizedMessage());
                return false;
            }
            for (int i = 0; i < m_tables.length; i++) {

                PhysicalTable table = (PhysicalTable) m_tables[i];

                // Updates the progress text for the current table, then opens its log block with a
                // numbered banner.
                this.m_request.setMessage(bundle.formatString("UpdateTableRunnable.UpdateMessage.fmt.txt", table.getName()));

                this.m_log.appendLine(getFormatLine(table.getName(), table.getFQID(), i));

                // A table that cannot be edited is logged and skipped, and the loop goes on with
                // the next table.
                if (!Workspace.getWorkspace().isObjectEditable(table)) {

                    this.m_log.appendLine(bundle.getString("UpdateTableRunnable.Resync.ObjectNotEditableError.Message.txt"));

                    this.m_log.appendLine(getFormatLine());

                } else {

                    try {

                        SASLibrary library = LibraryUtil.getLibrary(table, m_defaultServer.getServerContext());

                        // A missing library is only an error for non-work tables; a WorkTable goes
                        // on to updateMetadata with a null library.
                        if (library == null && !table.getCMetadataType().equalsIgnoreCase("WorkTable")) {

                            this.m_log.appendLine(bundle.getString("UpdateTableRunnable.LibraryError.Message.txt"));

                            this.m_log.appendLine(getFormatLine());

                            continue;
                        }

                        PhysicalTableUtil.updateMetadata(this.m_parametersInterface, 
                            null,
                            this.m_tablesModified, this.m_log, this.m_defaultServer, library, table, m_libraryMap);

                    } catch (WsAppServerFailException failException) {

                        // An application-server failure ends the whole run, so later tables are
                        // not processed and no events are fired.
                        MessageUtil.displayDetailsMessage(
                            bundle.getString("UpdateTableRunnable.AppServerError.Message.txt"),
                            bundle.getString("UpdateTableRunnable.AppServerError.Message.Title.txt"), 
                            JOptionPane.ERROR_MESSAGE,
                            failException.getLocalizedMessage());

                        return false;

                    } catch (MdException mdException) {

                        // Metadata errors are shown as an information dialog, but they still abort
                        // the run and return false.
                        MessageUtil.displayDetailsMessage(bundle.getString("UpdateTableRunnable.MetadataError.Message.txt"),
                            bundle.getString("UpdateTableRunnable.MetadataError.Title.txt"), JOptionPane.INFORMATION_MESSAGE,
                            mdException.getLocalizedMessage());

                        return false;

                    } catch (WsAppServerCodeException codeException) {

                        // A code exception affects only the current table: its log block is closed
                        // and the loop moves on.
                        this.m_log.appendLine(getFormatLine());

                        continue;

                    }

                    this.m_log.appendLine(getFormatLine());

                }

            }

            // Events are fired only when at least one table id was recorded during the update
            // loop.
            if (!this.m_tablesModified.isEmpty()) {
                MdFactory factory = Workspace.getMdFactory();

                Map modifiedMap = new HashMap();

                Map deletedMap = new HashMap();

                Iterator itr = this.m_tablesModified.keySet().iterator();

                while (itr.hasNext()) {

                    String id = (String) itr.next();

                    // The table itself is reported with whatever value the update stored for it.
                    modifiedMap.put(id, this.m_tablesModified.get(id));

                    List cols = (List) columns.get(id);

                    for (int i = 0; i < cols.size(); i++) {

                        Column col = (Column) cols.get(i);

                        // For example, if a column was dropped during the update, the server
                        // search no longer finds its FQID, so it goes into deletedMap.
                        if (doesObjectExist(col)) {
                            modifiedMap.put(col.getFQID(), col.getCMetadataType());
                        } else {
                            deletedMap.put(col.getFQID(), col.getCMetadataType());
                        }

                    }

                    List inds = (List) indexes.get(id);

                    for (int i = 0; i < inds.size(); i++) {

                        Index ind = (Index) inds.get(i);

                        if (doesObjectExist(ind)) {
                            modifiedMap.put(ind.getFQID(), ind.getCMetadataType());
                        } else {
                            deletedMap.put(ind.getFQID(), ind.getCMetadataType());
                        }
                    }

                    List fKeys = (List) foreignKeys.get(id);

                    for (int i = 0; i < fKeys.size(); i++) {

                        ForeignKey fKey = (ForeignKey) fKeys.get(i);

                        if (doesObjectExist(fKey)) {
                            modifiedMap.put(fKey.getFQID(), fKey.getCMetadataType());
                        } else {
                            deletedMap.put(fKey.getFQID(), fKey.getCMetadataType());
                        }

                    }

                    List lstKeys = (List) keys.get(id);

                    for (int i = 0; i < lstKeys.size(); i++) {

                        Key key = (Key) lstKeys.get(i);

                        if (doesObjectExist(key)) {
                            modifiedMap.put(key.getFQID(), key.getCMetadataType());
                        } else {
                            deletedMap.put(key.getFQID(), key.getCMetadataType());
                        }
                    }
                }
                // The modified event is fired before the deleted one, and both are fired even when
                // one of the maps is empty.
                factory.fireMdObjectsModified(new MdFactoryEvent(factory, modifiedMap));
                factory.fireMdObjectsDeleted(new MdFactoryEvent(factory, deletedMap));
            }
        } catch (ServiceException ex) {
            // Service and remote failures, such as those from the existence checks, are passed to
            // Workspace handlers, and the run reports failure.
            Workspace.handleServiceException(ex);
            return false;
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
            return false;
        }
        return true;
    }


    /**
     * Asks the user's authentication server for the object's FQID within the object's repository.
     * The object counts as existing when the search returns at least one match. Each call is a
     * separate server round trip, so the cost grows with the number of child objects.
     */
    private boolean doesObjectExist(Root mdObject) throws RemoteException, ServiceException
    {
        IdFilter filter = new IdFilter(mdObject.getFQID());
        filter.setOMRRepository("A0000001." + mdObject.getRepositoryID());
        filter.setOMRTemplate("<Templates><Root Name=\"\" /></Templates>");
        filter.setOMRFlags(-2147483644);
         ServerInterface server = Workspace.getWorkspace().getUserContext().getAuthServer();
         List lBrowseObjects = server.browseSearch(filter);
         return !lBrowseObjects.isEmpty();
    }

    /**
     * Closing rule that ends one table's log block.
     */
    private static String getFormatLine()
    {

        String longCommentLine = "/********************************************************************************/";

        return ("\n" + longCommentLine + "\n");

    }

    /**
     * Opening banner for a table's log block; tableNumber is the zero-based loop index, so the
     * first table (i = 0) is shown as number 1.
     */
    private static String getFormatLine(String tableName, String tableId, int tableNumber)
    {

        tableId.substring(0, tableId.indexOf("."));

        String longCommentLine = "********************************************************************************";

        String shortCommentLine = "*\t";

        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("\n\n");
        stringBuffer.append("/" + longCommentLine);
        stringBuffer.append("\n\n");
        stringBuffer.append(shortCommentLine);
        stringBuffer.append(bundle.formatString("UpdateTableRunnable.TableNumber.Fmt.txt", new Integer(tableNumber + 1)));
        stringBuffer.append("\n");
        stringBuffer.append(shortCommentLine);
        stringBuffer.append(bundle.formatString("UpdateTableRunnable.TableName.Fmt.txt", tableName));
        stringBuffer.append("\n");
        stringBuffer.append(longCommentLine + "/");
        stringBuffer.append("\n\n");

        return stringBuffer.toString();
    }
}
