/*
 * Wraps a directory provider and passes user, locale and server-list queries through to it, after
 * handing it the remote session in the constructor. Server lookup by name is a case-insensitive
 * scan of the provider's list. exists, createNewOutputDataName and getEngineType share the same
 * pattern: look up the server, take a workspace at ReservedNoExecution priority, list its librefs
 * through the data service, then inspect one library's data sets or engine.
 * createNewOutputDataName builds candidate table names with convertSuffix, which pads numbers to
 * four digits.
 */
package com.ralnoro.ep.sascoder.directory;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IDataServicePackage.NoLibrary;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.naming.AuthenticationException;

import org.apache.log4j.Logger;

public class DirectoryService extends RemoteObject {
    private static final Logger s_Logger = Logger.getLogger(DirectoryService.class.getName());

    /**
     * Set once in the constructor; every delegating method below calls it, so it must not be null.
     */
    IDirectoryProvider m_Provider;

    /**
     * The provider is bound to the session before any other call, so provider methods called later
     * can rely on it.
     */
    public DirectoryService(IDirectoryProvider iDP, RemoteSession rs) {
        m_Provider = iDP;
        m_Provider.setRemoteSession(rs);
    }

    public String getUserid() {
        return m_Provider.getUserid();
    }

    /**
     * A null name from the provider becomes an empty string, so this method never returns null.
     */
    public String getUserName() {
        String name = m_Provider.getUserName();
        if (name == null)
            name = "";
        return name;
    }

    public List<Server> getServers() throws Exception {
        return m_Provider.getServers();
    }

    /**
     * Names keep the order of getServers, and provider exceptions propagate to the caller.
     */
    public List<String> getServerNames() throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        List<Server> servers = getServers();
        for (Server server : servers) {
            names.add(server.Name);
        }
        return names;
    }

    /**
     * Returns the first server whose name matches ignoring case, so with duplicates the earlier
     * one wins. A null name matches nothing. Any exception from getServers is logged at debug
     * level and swallowed, so null means either no match or a failed lookup.
     */
    public Server getServer(String name) {
        try {
            List<Server> list = getServers();
            Iterator<Server> i = list.iterator();
            while (i.hasNext()) {
                Server s = i.next();
                if (s.Name.equalsIgnoreCase(name))
                    return s;
            }
        } catch (Exception ex) {
            s_Logger.debug("Unable to get server.", ex);
        }
        return null;
    }

    public String getDefaultServerName() throws Exception {
        return m_Provider.getDefaultServerName();
    }

    public void setDefaultServerName(String serverName) throws Exception {
        m_Provider.setDefaultServerName(serverName);
    }

    @Override
    public String getKey() {
        // The class name and IID are joined with no separator.
        return String.format("%s%s", getClass().getName(), IID);
    }

    public String getFoundationID() {
        return m_Provider.getFoundationID();
    }

    public List<String> getActions() {
        return m_Provider.getActions();
    }

    public Locale getLocale() {
        return m_Provider.getLocale();
    }

    public UserContextInterface getUserContext() {
        return m_Provider.getUserContext();
    }

    public void close() {
        m_Provider.close();
    }

    /**
     * exists returns DATASET_EXISTS, DATASET_IS_UNIQUE or LIBRARY_DOES_NOT_EXIST.
     */
    public enum eOutputDataset_Status {
        DATASET_EXISTS,
        DATASET_IS_UNIQUE,
        LIBRARY_DOES_NOT_EXIST,
        LIBREF_EXCLUDED,
        LIBREF_NOT_INCLUDED,
        INPUT_OUTPUT_EQUAL
    }

    /**
     * Reports whether table is in library libref on the named server. The libref and table names
     * are both compared ignoring case.
     */
    public eOutputDataset_Status exists(String server, String libref,
            String table) throws Exception {
        Server s = getServer(server);
        IOMWorkspace ws = (IOMWorkspace) s
                .getWorkspace(IPoolable.Priority.ReservedNoExecution);
        IDataService ds = ws.getIDataService();

        // This value remains when no listed libref matches.
        eOutputDataset_Status eReturnCode = eOutputDataset_Status.LIBRARY_DOES_NOT_EXIST;

        // The same holder serves every matching libref, because each ListDataSets call overwrites
        // its value.
        StringSeqHolder tableList = new StringSeqHolder();
        StringSeqHolder librefsHolder = new StringSeqHolder();
        ds.ListLibrefs(librefsHolder);
        String librefs[] = librefsHolder.value;
        for (int i = 0; i < librefs.length; ++i) {
            // The server's own spelling librefs[i] is passed to UseLibref, so a caller's different
            // case still works. The loop keeps going after a match that lacks the table, and the
            // result stays DATASET_IS_UNIQUE.
            if (libref.equalsIgnoreCase(librefs[i])) {
                eReturnCode = eOutputDataset_Status.DATASET_IS_UNIQUE;
                try {
                    ILibref ilibref = ds.UseLibref(librefs[i]);
                    ilibref.ListDataSets(tableList);
                    String tables[] = tableList.value;
                    for (int j = 0; j < tables.length; ++j) {
                        if (table.equalsIgnoreCase(tables[j])) {
                            return eOutputDataset_Status.DATASET_EXISTS;
                        }
                    }
                } catch (NoLibrary Ex) {
                    return eOutputDataset_Status.LIBRARY_DOES_NOT_EXIST;
                }
            }
        }
        return eReturnCode;
    }

    /**
     * Returns the numeric suffix that makes prefix plus suffix a name not yet used in libref, or 0
     * when the bare prefix is free. Unlike exists, the libref check here is case-sensitive
     * (HashSet), and tables are matched against the upper-cased prefix.
     */
    public int createNewOutputDataName(String server, String libref,
            String prefix, int suffix) throws Exception {
        Server s = getServer(server);
        IOMWorkspace ws = (IOMWorkspace) s
                .getWorkspace(IPoolable.Priority.ReservedNoExecution);
        IDataService ds = ws.getIDataService();

        StringSeqHolder librefsHolder = new StringSeqHolder();
        ds.ListLibrefs(librefsHolder);
        String librefs[] = librefsHolder.value;
        HashSet<String> librefHash = new HashSet<String>();
        for (int i = 0; i < librefs.length; ++i) {
            librefHash.add(librefs[i]);
        }

        // -1 tells the caller the libref is not assigned on the server.
        int retSuffix = -1;
        if (librefHash.contains(libref)) {
            StringSeqHolder tableList = new StringSeqHolder();
            ILibref ilibref = ds.UseLibref(libref);
            ilibref.ListDataSets(tableList);
            String tables[] = tableList.value;
            HashSet<String> tableHash = new HashSet<String>();
            for (int j = 0; j < tables.length; ++j) {
                tableHash.add(tables[j]);
            }

            retSuffix = suffix;
            String upperPrefix = prefix.toUpperCase();
            // Only a starting suffix of 0 can yield the unsuffixed name. Any positive suffix skips
            // this check.
            if ((retSuffix == 0) && (tableHash.contains(upperPrefix) == false)) {
                // no suffix on the first table name
                return retSuffix;
            }

            // A start of 0 becomes 1, so the first numbered candidate is PREFIX0001.
            if (retSuffix == 0)
                ++retSuffix;

            String prefixSuffix = upperPrefix + convertSuffix(retSuffix);
            // Example: prefix "out", suffix 0, tables OUT and OUT0001. The bare name is taken, so
            // the check moves to 1; OUT0001 is taken, so it moves to 2; OUT0002 is free, and the
            // method returns 2.
            while (tableHash.contains(prefixSuffix)) {
                ++retSuffix;
                prefixSuffix = upperPrefix + convertSuffix(retSuffix);
            }
        }

        return retSuffix;
    }

    /**
     * Returns the engine name of libref, or "" when the libref is not listed (exact-case match) or
     * cannot be opened.
     */
    public String getEngineType(String server, String libref) throws AuthenticationException, Exception {
        String returnValue = "";

        Server s = getServer(server);
        IOMWorkspace ws = (IOMWorkspace) s.getWorkspace(IPoolable.Priority.ReservedNoExecution);
        IDataService ds = ws.getIDataService();

        StringSeqHolder librefsHolder = new StringSeqHolder();
        ds.ListLibrefs(librefsHolder);
        String librefs[] = librefsHolder.value;

        HashSet<String> librefHash = new HashSet<String>();
        for (int i = 0; i < librefs.length; ++i) {
            librefHash.add(librefs[i]);
        }

        if (librefHash.contains(libref)) {
            try {
                ILibref ilibref = ds.UseLibref(libref);
                // Only the first of the five level-info flags is set. The other holders are still
                // passed because LevelInfo requires all of its output parameters.
                boolean[] levelinfoMask = new boolean[5];

                // request only the engine name
                levelinfoMask[0] = true;
                StringSeqHolder engineNameHolder = new StringSeqHolder();
                VariableArray2dOfLongHolder unneededInts = new VariableArray2dOfLongHolder();
                LongSeqHolder unneededArray = new LongSeqHolder();
                StringSeqHolder unneededEngineHolder = new StringSeqHolder();
                VariableArray2dOfStringHolder unneededInfo = new VariableArray2dOfStringHolder();
                VariableArray2dOfStringHolder unneededInfoMore = new VariableArray2dOfStringHolder();
                ilibref.LevelInfo(levelinfoMask, engineNameHolder, unneededInts, unneededArray, unneededEngineHolder, unneededInfo, unneededInfoMore);
                // Only the first entry of the returned engine-name sequence is used.
                returnValue = engineNameHolder.value[0];
            } catch (NoLibrary ex) {
                returnValue = "";
            }
        }

        return returnValue;
    }

    private String convertSuffix(int suffix) {
        // pad the suffix to four digits with leading zeros
        String outSuffix = Integer.toString(suffix);
        // Example: 7 becomes "0007" and 42 becomes "0042". 12345 is already five characters, so it
        // is left as is.
        while (outSuffix.length() < 4) {
            outSuffix = "0" + outSuffix;
        }
        return outSuffix;
    }
}
