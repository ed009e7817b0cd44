/*
 * Finds a data set name not yet used in a library on the session's default server, and checks
 * whether a given member exists there. generateDataSetName gets a workspace from the default
 * server and lists the data sets of the libref. It adds the caller's reserved names to that list.
 * It then returns the upper-cased base name, or that name with the smallest free positive number
 * appended. exists hands the check straight to the session's DirectoryService.
 */
package com.ralnoro.ep.sascoder.utilities.query;

import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IDataServicePackage.NoLibrary;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.LNameNoAssign;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.util.HashSet;
import java.util.List;

public class DataUtilities
{	
    /**
     * Returns null when the libref lookup or listing throws LNameNoAssign, NoLibrary or
     * GenericError. Other exceptions propagate. reservedList may be null, and null entries in it
     * are skipped.
     */
    public String generateDataSetName(RemoteSession remoteSession, String librefName, String baseName, List reservedList) throws Exception
    {
        String availableName = null;

        DirectoryService directoryService = remoteSession.DirectoryService;
		Server server = directoryService.getServer(directoryService.getDefaultServerName());
        // The workspace is requested with ReservedNoExecution priority and is used only for its
        // data service.
        IOMWorkspace ws = (IOMWorkspace) server.getWorkspace(IPoolable.Priority.ReservedNoExecution);				
        IDataService dataService = ws.getIDataService();

        try
        {
            ILibref iLibref = dataService.UseLibref(librefName);

            StringSeqHolder tableList = new StringSeqHolder();
            iLibref.ListDataSets(tableList);
            String[] tables = tableList.value;
            // Names from the listing are stored as returned. Reserved names are upper-cased before
            // they are added. Matching is exact, so a listed name in lower case would not block an
            // upper-case candidate.
            HashSet<String> tableHash = new HashSet<String>();
            for (int j = 0; j < tables.length; j++)
            {
                tableHash.add(tables[j]);
            }

            if (null != reservedList)
            {
                for (Object o : reservedList)
                {
                    if (null != o)
                    {
                        String name = o.toString().toUpperCase();
                        if (false == tableHash.contains(name))
                        {
                            tableHash.add(name);
                        }
                    }
                }
            }

            // Example: base name "sales" with SALES and SALES1 already present gives "SALES2".
            // With no SALES present, "SALES" is returned unchanged.
            String upperBaseName = baseName.toUpperCase();
            if (tableHash.contains(upperBaseName))
            {
                // Suffixes start at 1. The result stays null only if every suffix below
                // Integer.MAX_VALUE is taken.
                for (int i = 1; i < Integer.MAX_VALUE; i++)
                {
                    String cantidateName = upperBaseName + Integer.toString(i);
                    if (false == tableHash.contains(cantidateName))
                    {
                        availableName = cantidateName;
                        break;
                    }
                }
            }
            else
            {
                availableName = upperBaseName;
            }
        }
        catch (LNameNoAssign e)
        {
        }
        catch (NoLibrary e)
        {
        }
        catch (GenericError e)
        {
        }

        // Null here means either that the library could not be used or that no free name was
        // found.
        return availableName;
    }
	
	/**
	 * Checks libref.member on the default server and returns DirectoryService's status value as
	 * is.
	 */
	public DirectoryService.eOutputDataset_Status exists(RemoteSession remoteSession, String libref, String member) throws Exception
	{
		DirectoryService directoryService = remoteSession.DirectoryService;
		return directoryService.exists(directoryService.getDefaultServerName(), libref, member);
	}
}
