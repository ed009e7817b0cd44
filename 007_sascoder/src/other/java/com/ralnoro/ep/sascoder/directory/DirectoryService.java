/*
 * Presents a directory provider as a remote object and uses it to look up servers and to query a
 * server's data service about librefs and data sets. The constructor binds the provider to a
 * session, and the identity and server accessors delegate to the provider. exists,
 * createNewOutputDataName and getEngineType each follow the same steps: resolve a server by name
 * through getServer, take a workspace at ReservedNoExecution priority, and list the librefs. They
 * then inspect one library's data sets or its engine.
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
import java.util.List;
import java.util.Locale;

import javax.naming.AuthenticationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DirectoryService extends RemoteObject {

	IDirectoryProvider m_Provider;
		
	/**
	 * The provider receives the session here, before any delegated call can reach it.
	 */
	public DirectoryService(IDirectoryProvider a_Provider, RemoteSession a_Session) {
		super();
		m_Provider = a_Provider;
		m_Provider.setRemoteSession(a_Session);
	}
	
	public String getUserid() {
		return m_Provider.getUserid();
	}
	
	/**
	 * Never returns null: a missing name becomes an empty string.
	 */
	public String getUserName() {
		String returnValue = m_Provider.getUserName();
		if(returnValue == null) {
			returnValue = "";
		}
		return returnValue;
	}
	
	public List<Server> getServers() throws Exception {
		return m_Provider.getServers();
	}
	
	/**
	 * Calls getServers once and keeps the provider's order.
	 */
	public List<String> getServerNames() throws Exception {
		ArrayList<String> returnValue = new ArrayList<String>();
		
		for(Server s : getServers())
			returnValue.add(s.Name);
		
		return returnValue;
	}
	
	/**
	 * Matches names ignoring case and returns the first match. Returns null both when nothing
	 * matches and when listing fails; a failure is logged only at debug level.
	 */
	public Server getServer(String s) {
		try {
			final List<Server> servers = getServers();
			for (Server server : servers)
				if(server.Name.equalsIgnoreCase(s))
					return server;
			return null;
		}
		catch (Exception e) {
			s_Logger.debug("Unable to get server.", e);
			return null;
		}
	}
	
	public String getDefaultServerName() throws Exception {
		return m_Provider.getDefaultServerName();
	}
	
	public void setDefaultServerName(String defaultName) throws Exception {
		m_Provider.setDefaultServerName(defaultName);
	}

	/*********************************
	 *  Inherited from RemoteObject.
	 ********************************/
	
	@Override
	public String getKey() {
		// Combines the class name with the inherited IID, so keys differ between instances only
		// through IID.
		return String.format("%s%s", this.getClass().getName(), IID);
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
	 * Of these values, exists returns only DATASET_EXISTS, DATASET_IS_UNIQUE and
	 * LIBRARY_DOES_NOT_EXIST.
	 */
	public enum eOutputDataset_Status {
		DATASET_EXISTS, 
		DATASET_IS_UNIQUE, 
		LIBRARY_DOES_NOT_EXIST, 
		LIBREF_EXCLUDED, 
		LIBREF_NOT_INCLUDED, 
		INPUT_OUTPUT_EQUAL, 
		UNIQUE_VALIDATION_FAILED
	}
	
	public eOutputDataset_Status exists(final String server, final String libref, final String table) throws Exception {
		//Get the appropriate server from the directory service
		final Server s = getServer(server);
		
		final IOMWorkspace ws = (IOMWorkspace) s.getWorkspace(IPoolable.Priority.ReservedNoExecution);
		final IDataService ds = ws.getIDataService();
		
		// Remains the result when no listed libref matches the requested one.
		eOutputDataset_Status eReturnCode = eOutputDataset_Status.LIBRARY_DOES_NOT_EXIST;
		
		//Get the list of Librefs
		final StringSeqHolder tableList = new StringSeqHolder();
		
		final StringSeqHolder librefsHolder = new StringSeqHolder();
		ds.ListLibrefs(librefsHolder);
		final String[] librefs = librefsHolder.value;
		
		for (int i = 0; i < librefs.length; i++) {
                // Libref matching here ignores case. createNewOutputDataName and getEngineType
                // instead use exact set lookups.
                if (libref.equalsIgnoreCase(librefs[i])){
                   //Found the LIBREF
                   //Assume that the desired table is new.  Only change the return code if the table exists.
                   eReturnCode = eOutputDataset_Status.DATASET_IS_UNIQUE;
                   try {
                	   final ILibref ilibref = ds.UseLibref(librefs[i]);
	                   ilibref.ListDataSets(tableList);
	                   final String[] tables = tableList.value;
	                   
	                   for (int j = 0; j < tables.length; j++) {
	                       // Table names are compared ignoring case, so MyTable and MYTABLE count
	                       // as the same data set.
	                       if (table.equalsIgnoreCase(tables[j])) {
	                    	   return eOutputDataset_Status.DATASET_EXISTS;
	                       }
	                   }
                   } catch (final NoLibrary Ex) {
                	   return eOutputDataset_Status.LIBRARY_DOES_NOT_EXIST;
                   }
                }   
        }
		
		return eReturnCode;
	}
	
	/**
	 * Returns -1 when the libref is not listed (exact case). Returns 0 when suffix is 0 and the
	 * upper-cased prefix itself is free. Otherwise returns the first free zero-padded name's
	 * suffix, counting up from suffix, or from 1 when suffix is 0. Example: prefix out, suffix 0,
	 * tables OUT and OUT0001. OUT is taken, so the search starts at 1; OUT0001 is taken and
	 * OUT0002 is free, so 2 is returned.
	 */
	public int createNewOutputDataName(final String server, final String libref, final String prefix, 
									   final int suffix) throws Exception {
		int retSuffix;
		//Get the appropriate server from the directory service
		final Server s = getServer(server);
		
		final IOMWorkspace ws = (IOMWorkspace) s.getWorkspace(IPoolable.Priority.ReservedNoExecution);
		final IDataService ds = ws.getIDataService();
		
		//Get the list of Librefs
		final StringSeqHolder librefsHolder = new StringSeqHolder();

		ds.ListLibrefs(librefsHolder);
		final String[] librefs = librefsHolder.value;
		final HashSet<String> librefHash = new HashSet<String>();
		
		for (int i = 0; i < librefs.length; i++) {
           	librefHash.add(librefs[i]);
        }
		
		retSuffix = -1;
		if(librefHash.contains(libref)) {
			//Found the LIBREF
			//Get the list of tables
			final StringSeqHolder tableList = new StringSeqHolder();
			final ILibref ilibref = ds.UseLibref(libref);
            ilibref.ListDataSets(tableList);
            final String[] tables = tableList.value;
            
            final HashSet<String> tableHash = new HashSet<String>();
            for (int j = 0; j < tables.length; j++) {
            	tableHash.add(tables[j]);
            }
            
            retSuffix = suffix;
            // Candidates are upper-cased but the table set is checked exactly, so only table names
            // listed in upper case block a candidate.
            final String upperPrefix = prefix.toUpperCase();
            if(retSuffix == 0 && !tableHash.contains(upperPrefix)) {
            	return retSuffix;
            } else if(retSuffix == 0) {
            	++retSuffix;
            }
            String prefixSuffix = upperPrefix + convertSuffix(retSuffix);
            // Each pass adds one and rebuilds the padded name; the loop ends at the first name not
            // in the set.
            while(tableHash.contains(prefixSuffix)) {
            	++retSuffix;
            	prefixSuffix = upperPrefix + convertSuffix(retSuffix);
            }
        }
		
		return retSuffix;
	}
	
	public String getEngineType(final String server, final String libref) throws AuthenticationException, Exception {
		String returnValue = "";
		//Get the appropriate server from the directory service
		final Server s = getServer(server);
		
		final IOMWorkspace ws = (IOMWorkspace) s.getWorkspace(IPoolable.Priority.ReservedNoExecution);
		final IDataService ds = ws.getIDataService();
		
		//Get the list of Librefs
		final StringSeqHolder librefsHolder = new StringSeqHolder();
		
		ds.ListLibrefs(librefsHolder);
		final String[] librefs = librefsHolder.value;
		final HashSet<String> librefHash = new HashSet<String>();
		
		for (int i = 0; i < librefs.length; i++) {
           	librefHash.add(librefs[i]);
        }
		
		if(librefHash.contains(libref)) {
			try {
			final ILibref ilibref = ds.UseLibref(libref);
			
			// Only the first flag is set, which requests just the engine name. The other holders
			// are filled by the call but ignored.
			final boolean[] levelinfoMask = new boolean[5];
			levelinfoMask[0] = true;
			
			final StringSeqHolder engineNameHolder = new StringSeqHolder();
			final VariableArray2dOfLongHolder throwaway1 = new VariableArray2dOfLongHolder();
			final LongSeqHolder throwaway2 = new LongSeqHolder();
			final StringSeqHolder throwaway3 = new StringSeqHolder();
			final VariableArray2dOfStringHolder throwaway4 = new VariableArray2dOfStringHolder();
			final VariableArray2dOfStringHolder throwaway5 = new VariableArray2dOfStringHolder();
			
			ilibref.LevelInfo(levelinfoMask, engineNameHolder, throwaway1, throwaway2, throwaway3, throwaway4, throwaway5);
			// The engine name is taken from the first element of the returned sequence.
			returnValue = engineNameHolder.value[0];
			
			} catch(NoLibrary ex) {
				// A listed libref that cannot be used yields an empty string, just as an unlisted
				// one does.
				returnValue = "";
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Left-pads with zeros to at least four characters: 7 becomes 0007, while 12345 stays 12345.
	 */
	private String convertSuffix(int suffix) {
		String outSuffix = Integer.toString(suffix);
		
		while(outSuffix.length() < 4)
			outSuffix = '0' + outSuffix;
		
		return outSuffix;
	}

	/**
	 * Used by getServer to record listing failures.
	 */
	private static final Logger s_Logger = LogManager.getLogger(DirectoryService.class.getName());
}
