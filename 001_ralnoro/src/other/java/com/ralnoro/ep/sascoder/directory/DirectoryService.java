/*
 * Puts a directory provider behind a remote object: the constructor binds the provider to the
 * remote session, and user, server, locale and action queries are forwarded to it. Server lookups
 * by name scan the provider's server list with a case-insensitive match. The two dataset methods
 * take a reserved, non-executing workspace from the named server, list its librefs through the
 * data service, and then check or search table names in the chosen library.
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
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

// This class is here to act as an interface between who needs to
// use directory services and the actual directory provider
public class DirectoryService extends RemoteObject
{
    IDirectoryProvider m_Provider;

    /**
     * The provider is bound to the session before anything else uses it, so a null provider fails
     * here with a NullPointerException.
     */
    public DirectoryService(IDirectoryProvider iDP, RemoteSession remoteSession)
    {
        m_Provider = iDP;
        m_Provider.setRemoteSession(remoteSession);
    }

    public String getUserid()
    {
        return m_Provider.getUserid();
    }

    /**
     * A missing name comes back as an empty string, so callers can show or concatenate it without
     * a null check.
     */
    public String getUserName()
    {
        String name = m_Provider.getUserName();
        if (name == null)
            name = "";
        return name;
    }

    public List<Server> getServers() throws Exception
    {
        return m_Provider.getServers();
    }

    public List<String> getServerNames() throws Exception
    {
        ArrayList<String> names = new ArrayList<String>();
        // Any exception from the provider's server list propagates to the caller, unlike
        // getServer, which swallows it.
        for(Server server : this.getServers())
            names.add(server.Name);
        return names;
    }

    /**
     * Returns the first server whose Name matches ignoring case. It returns null when nothing
     * matches, when name is null, or when building the list throws; in that last case the
     * exception is logged and not rethrown.
     */
    public Server getServer(String name)
    {
        Server s;
        try
        {
            List<Server> list = this.getServers();
            for (Iterator i = list.iterator(); i.hasNext();)
            {
                s = (Server) i.next();
                if (s.Name.equalsIgnoreCase(name))
                    return s;
            }
        }
        catch (Exception ex)
        {
            s_Logger.error(ex.getMessage(), ex);
        }
        return null;
    }

    public String getDefaultServerName() throws Exception
    {
        return m_Provider.getDefaultServerName();
    }

    public void setDefaultServerName(String serverName) throws Exception
    {
        m_Provider.setDefaultServerName(serverName);
    }

    @Override
    public String getKey()
    {
        // The key joins the class name with the inherited IID, so two instances of this class
        // differ only by IID.
        return String.format("%s%s", this.getClass().getName(), this.IID);
    }

    public String getFoundationID()
    {
        return m_Provider.getFoundationID();
    }

    public List<String> getActions()
    {
        return m_Provider.getActions();
    }

    public Locale getLocale()
    {
        return m_Provider.getLocale();
    }

    public UserContextInterface getUserContext()
    {
        return m_Provider.getUserContext();
    }

    public void close()
    {
        m_Provider.close();
    }

    static public enum eOutputDataset_Status
    {
        DATASET_EXISTS, DATASET_IS_UNIQUE, LIBRARY_DOES_NOT_EXIST, INPUT_OUTPUT_EQUAL
    };

    /**
     * The server must be one that getServer can find; otherwise s is null and the workspace call
     * throws. The result starts as LIBRARY_DOES_NOT_EXIST, becomes DATASET_IS_UNIQUE once a libref
     * matches ignoring case, and DATASET_EXISTS is returned as soon as a table matches. For
     * example, libref "work" holding {"A","B"} gives DATASET_EXISTS for "b" and DATASET_IS_UNIQUE
     * for "c".
     */
    public eOutputDataset_Status exists(String server, String libref, String table) throws Exception
    {
        Server s = getServer(server);
        IOMWorkspace ws = (IOMWorkspace) s.getWorkspace(IPoolable.Priority.ReservedNoExecution);
        IDataService ds = ws.getIDataService();
        eOutputDataset_Status eReturnCode = eOutputDataset_Status.LIBRARY_DOES_NOT_EXIST;

        StringSeqHolder tableList = new StringSeqHolder();
        StringSeqHolder librefsHolder = new StringSeqHolder();
        // iterate over libref
        ds.ListLibrefs(librefsHolder);

        String[] librefs = librefsHolder.value;
        for (int i = 0; i < librefs.length; i++)
        {
            if (libref.equalsIgnoreCase(librefs[i]))
            {
                eReturnCode = eOutputDataset_Status.DATASET_IS_UNIQUE;
                // iterate over tables
                try
                {
                    ILibref ilibref = ds.UseLibref(librefs[i]);
                    ilibref.ListDataSets(tableList);

                    String[] tables = tableList.value;
                    for (int j = 0; j < tables.length; j++)
                    {
                        if (table.equalsIgnoreCase(tables[j]))
                            return eOutputDataset_Status.DATASET_EXISTS;
                    }
                }
                catch (NoLibrary Ex)
                {
                    // The libref was listed but cannot be used or listed, so it is reported the
                    // same way as a libref that is not there.
                    return eOutputDataset_Status.LIBRARY_DOES_NOT_EXIST;
                }
            }
        }

        return eReturnCode;
    }

    /**
     * Returns -1 when the libref is not in the list; unlike exists, this check is case-sensitive.
     * Table names are compared against the upper-cased prefix, also case-sensitively. A suffix of
     * 0 asks for the bare prefix first. Example: prefix "out", suffix 0, tables {"OUT","OUT0001"}:
     * "OUT" is taken, so the search starts at 1; "OUT0001" is taken and "OUT0002" is free, so 2 is
     * returned. A non-zero suffix starts the search at that number.
     */
    public int createNewOutputDataName(String server, String libref, String prefix, int suffix) throws Exception
    {
        Server s = getServer(server);
        IOMWorkspace ws = (IOMWorkspace) s.getWorkspace(IPoolable.Priority.ReservedNoExecution);
        IDataService ds = ws.getIDataService();

        // get a list of the all of the librefs
        StringSeqHolder librefsHolder = new StringSeqHolder();
        ds.ListLibrefs(librefsHolder);
        // put list of librefs in a hash set
        String[] librefs = librefsHolder.value;
        HashSet<String> librefHash = new HashSet<String>();
        for (int i = 0; i < librefs.length; i++)
            librefHash.add(librefs[i]);

        int retSuffix = -1;
        if (librefHash.contains(libref)) // check to see whether or not we have the the libref in question
        {
            // -get a list of all of the datasets in the libref
            StringSeqHolder tableList = new StringSeqHolder();
            ILibref ilibref = ds.UseLibref(libref);
            ilibref.ListDataSets(tableList);

            // - put tables in a hash set
            String[] tables = tableList.value;
            HashSet<String> tableHash = new HashSet<String>();
            for (int j = 0; j < tables.length; j++)
                tableHash.add(tables[j]);

            // start suggesting tables
            retSuffix = suffix;
            String upperPrefix = prefix.toUpperCase();

            // if the first suggestion is free then use it
            if (retSuffix == 0 && !tableHash.contains(upperPrefix))
                return retSuffix;

            // otherwise try "prefix0001", "prefix0002", "prefix0003"
            // until you find one that is unique
            if (retSuffix == 0) // numbered suggestions start at 1
                retSuffix++;

            String prefixSuffix = upperPrefix + convertSuffix(retSuffix);
            while (tableHash.contains(prefixSuffix))
            {
                retSuffix++;
                prefixSuffix = upperPrefix + convertSuffix(retSuffix);
            }
        }
        return retSuffix;
    }

    // Pads the suffix with leading zeros to at least four digits
    private String convertSuffix(int suffix)
    {
        String outSuffix = Integer.toString(suffix);
        while (outSuffix.length() < 4)
            outSuffix = "0" + outSuffix;
        return outSuffix;
    }

    private final static Logger s_Logger = Logger.getLogger(DirectoryService.class.getName());

}
