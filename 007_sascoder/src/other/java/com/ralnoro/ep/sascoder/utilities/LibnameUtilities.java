/*
 * Reads and changes SAS library references for a session identified by uuid. Each entry point
 * looks the session up through the session manager, reserves a workspace with connectReservedEx,
 * and calls the workspace data service. getLibrefConcats turns one libref's LevelInfo result into
 * one LibrefConcat per concatenation level, and the other methods use it to fill a Libref's
 * concats.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.LibrefConcat;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/// <summary>
/// This is the utility class that deals with libnames
/// </summary>
public class LibnameUtilities 
{
	private final static Logger _logger =  LogManager.getLogger(LibnameUtilities.class);
	
    /**
     * Every listed name is returned, even when its concats cannot be read, and with verbose false
     * no per-libref call is made. If the list call itself fails, the error is logged and whatever
     * was collected so far is returned. A failing session lookup is thrown.
     */
    public static Vector<Libref> getLibnames(String uuid, boolean verbose) throws Exception {
    	Vector<Libref> librefs = new Vector<Libref>();
    	
    	RestSession session = SessionManager.getSessionManager().getSession(uuid);
    	StringSeqHolder refs = new StringSeqHolder();
    	
		try {
			IWorkspace sasWs = session.connectReservedEx();
			sasWs.DataService().ListLibrefs(refs);
	    	
	    	for (int i = 0; i < refs.value.length; i++) {
	    		String name = refs.value[i];
	    		Libref librefObj = new Libref(name);
	    		librefObj.setId(name);
	    		
	    		// We can't get concats for all, so just put them all in but try and get one if we can
	    		try {
	    			if (verbose) {
	    	    		ILibref libref = sasWs.DataService().UseLibref(name);
	    				librefObj.setConcats(getLibrefConcats(uuid, libref));
	    			}
	    		}
	    		catch (Exception e) {
	    			// skip
	    		}
	    		
	    		librefs.add(librefObj);
	    	}
		}
		catch (Exception e) {
			_logger.error("Unable to get libnames.", e);
		}
		
    	return librefs;
	}
	
    /**
     * Unlike getLibnames, failures from UseLibref or LevelInfo reach the caller. Only the name is
     * set here, not the id.
     */
    public static Libref getLibnameWithConcats(String uuid, String name) throws Exception {
    	RestSession session = SessionManager.getSessionManager().getSession(uuid);

    	Libref librefObj = null;
		IWorkspace sasWs = session.connectReservedEx();	
		
		librefObj = new Libref(name);
		
		ILibref libref = sasWs.DataService().UseLibref(name);
		librefObj.setConcats(getLibrefConcats(uuid, libref));
	
		return librefObj;
    }
    
    public static Vector<LibrefConcat> getLibrefConcats(String uuid, ILibref libref) throws Exception {
    	Vector<LibrefConcat> concats = new Vector<LibrefConcat>();
    	
    	boolean mask[] = new boolean[] { true, true, true, true, true, true };
    			
    	StringSeqHolder engineName = new StringSeqHolder();
		VariableArray2dOfLongHolder engineAttrs = new VariableArray2dOfLongHolder();
		LongSeqHolder libraryAttrs = new LongSeqHolder();
		StringSeqHolder physicalName = new StringSeqHolder();
		VariableArray2dOfStringHolder infoPropertyNames = new VariableArray2dOfStringHolder();
		VariableArray2dOfStringHolder infoPropertyValues = new VariableArray2dOfStringHolder();

		// All six mask entries are true, so every output holder is filled. Index j is shared
		// across the holders and marks one level.
		libref.LevelInfo(mask, engineName, engineAttrs, libraryAttrs, physicalName, infoPropertyNames, infoPropertyValues);

		for (int j = 0; j < engineName.value.length; j++) {
			LibrefConcat concat = new LibrefConcat();

			concat.setEngineName(engineName.value[j]);
			concat.setEngineAttrs(engineAttrs.value[j]);
			concat.setPhysicalName(physicalName.value[j]);
			
			// The attribute is compared against single values, so each level gets at most one of
			// the four flags: 4 sets temp, 2 sequential, 1 read-only and 0 user-created. Any other
			// value sets none.
			int libAttr = libraryAttrs.value[j];
			
			if (libAttr == 4) {
				concat.isTemp(true);
			}

			if (libAttr == 2) {
				concat.isSequential(true);
			}

			if (libAttr == 1) {
				concat.setReadOnly(true);
			}

			if (libAttr == 0) {
				concat.setUserCreated(true);
			}
			
			Properties infoProperties = new Properties();

			// Names and values for level j are paired by position k into a fresh Properties, so a
			// repeated name keeps its last value.
			for (int k = 0; k < infoPropertyNames.value[j].length; k++) {
				infoProperties.put(infoPropertyNames.value[j][k], infoPropertyValues.value[j][k]);
			}
			
			concat.setInfoProperties(infoProperties);
			concats.add(concat);			
		}		
		
		return concats;
    }

	public static Libref newLibname(String uuid, String name, String engine, String path, String options) throws Exception {
		Libref librefObj = null;
    	RestSession session = SessionManager.getSessionManager().getSession(uuid);
    	
    	IWorkspace sasWs = session.connectReservedEx();
    	// The libref is assigned before its level info is read, and an exception from either step
    	// reaches the caller.
    	ILibref libref = sasWs.DataService().AssignLibref(name, engine, path, options);
    	
    	librefObj = new Libref(name);
		librefObj.setId(name);
		librefObj.setConcats(getLibrefConcats(uuid, libref));
    	
    	return librefObj;
	}

	public static void deassignLibname(String uuid, String name) throws Exception {
    	RestSession session = SessionManager.getSessionManager().getSession(uuid);

		// The session's cached table rows for this library are dropped before the deassign call,
		// so they are gone even if DeassignLibref then throws.
		session.removeCachedTableRowsForLib(name);

		IWorkspace sasWs = session.connectReservedEx();
		sasWs.DataService().DeassignLibref(name);
	}
}
