/*
 * Helpers that work through a RemoteSession's DirectoryService and its default server. One picks a
 * data set name not already present in a library or in a caller's reserved list. The other asks
 * the directory whether a libref.member exists.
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
import java.util.Iterator;
import java.util.List;

public class DataUtilities
{
  /**
   * Generates a unique dataset name given the remoteSession, the libref name, the base dataset name, and a list
   * of existing/reserved dataset names.
   */
  public String generateDataSetName(final RemoteSession remoteSession, final String librefName, final String baseName, final List reservedList) throws Exception
  {
    // Collects the member names from ListDataSets and the upper-cased reserved names into one set.
    // It returns the upper-cased base name if that is free, otherwise the base with the smallest
    // free numeric suffix; for example, base temp with TEMP and TEMP1 in the set gives TEMP2.
    String availableName = null;

    final DirectoryService directoryService = remoteSession.DirectoryService;
    final Server server = directoryService.getServer(directoryService.getDefaultServerName());
    // The workspace is taken with ReservedNoExecution priority, and only its data service is used
    // here.
    final IOMWorkspace ws = (IOMWorkspace)server.getWorkspace(IPoolable.Priority.ReservedNoExecution);
    final IDataService dataService = ws.getIDataService();

    try
    {
      final ILibref iLibref = dataService.UseLibref(librefName);

      final StringSeqHolder tableList = new StringSeqHolder();
      // ListDataSets fills the holder's value array with the names of the data sets in the libref.
      iLibref.ListDataSets(tableList);

      final String[] tables = tableList.value;

      final HashSet<String> tableHash = new HashSet<String>();
      for (int j = 0; j < tables.length; j++)
        tableHash.add(tables[j]);

      if (null != reservedList)
      {
        final Iterator it = reservedList.iterator();
        while (it.hasNext())
        {
          final Object o = it.next();
          // Null entries in the reserved list are skipped; the others are added upper-cased
          // through toString.
          if (null != o)
          {
            final String name = o.toString().toUpperCase();
            if (tableHash.contains(name) == false)
              tableHash.add(name);
          }
        }
      }

      final String upperBaseName = baseName.toUpperCase();

      if (tableHash.contains(upperBaseName))
      {
        for (int i = 1; i < Integer.MAX_VALUE; ++i)
        {
          final String cantidateName = upperBaseName + Integer.toString(i);
          if (tableHash.contains(cantidateName) == false)
          {
            availableName = cantidateName;
            break;
          }
        }
      }
      else
        availableName = upperBaseName;
    }
    catch (final LNameNoAssign ex)
    {
    }
    catch (final NoLibrary ex)
    {
    }
    catch (final GenericError ex)
    {
    }

    // If the libref cannot be assigned or listed (LNameNoAssign, NoLibrary or GenericError), the
    // exception is dropped and null is returned.
    return availableName;
  }

  /**
   * Checks if the specified table exists or not.
   * 
   * @param remoteSession RemoteSession object.
   * @param libref Name of the libref.
   * @param member Name of the member.
   * @return The existence status of the table.
   */
  public DirectoryService.eOutputDataset_Status exists(final RemoteSession remoteSession, final String libref, final String member) throws Exception
  {
    // Delegates to DirectoryService.exists on the default server and returns its status unchanged.
    final DirectoryService directoryService = remoteSession.DirectoryService;
    return directoryService.exists(directoryService.getDefaultServerName(), libref, member);
  }
}
