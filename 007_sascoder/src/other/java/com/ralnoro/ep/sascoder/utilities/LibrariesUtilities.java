/*
 * Performs the same libref listing, lookup, assignment and removal as the session-based helper,
 * but against an IWorkspace the caller already holds, so no session lookup or reservation happens
 * here. getLibrefConcats converts one libref's LevelInfo output into one LibrefConcat per level,
 * and the other methods attach that list to a Libref. getLibnames also sorts its result.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.LibrefConcat;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/// <summary>
/// This is the utility class that deals with libnames
/// </summary>
public class LibrariesUtilities 
{
	private final static Logger _logger =  LogManager.getLogger(LibnameUtilities.class);
	
    /**
     * With verbose true, each name is opened and its concats are read. A failure there is skipped,
     * and the libref is still listed without concats.
     */
    public static Vector<Libref> getLibnames(IWorkspace sasWs, boolean verbose) throws Exception {
    	Vector<Libref> librefs = new Vector<>();
    	
    	StringSeqHolder refs = new StringSeqHolder();
    	
		try {
			sasWs.DataService().ListLibrefs(refs);
	    	
	    	for (int i = 0; i < refs.value.length; i++) {
	    		String name = refs.value[i];
	    		Libref librefObj = new Libref(name);

	    		librefObj.setId(name);
	    		
	    		// We can't get concats for all, so just put them all in but try and get one if we can
	    		try {
	    			if (verbose) {
	    	    		ILibref libref = sasWs.DataService().UseLibref(name);
	    				librefObj.setConcats(getLibrefConcats(libref));
	    			}
	    		}
	    		catch (Exception e) {
	    			// skip
	    		}
	    		
	    		librefs.add(librefObj);
	    	}
		}
		catch (Exception e) {
			// A failure of the list call is only logged at debug level. The entries gathered so
			// far are still sorted and returned.
			_logger.debug("Unable to get libnames.", e);
		}
		
		// Sorting uses Libref's own natural ordering, so Libref must be Comparable.
		Collections.sort(librefs);

    	return librefs;
	}
	
    public static Libref getLibnameWithConcats(IWorkspace sasWs, String name) throws Exception {
    	Libref librefObj = null;
		
		librefObj = new Libref(name);
		
		ILibref libref = sasWs.DataService().UseLibref(name);
		librefObj.setConcats(getLibrefConcats(libref));
	
		return librefObj;
    }
    
    public static Vector<LibrefConcat> getLibrefConcats(ILibref libref) throws Exception {
    	Vector<LibrefConcat> concats = new Vector<>();
    	
    	boolean mask[] = new boolean[] { true, true, true, true, true, true };
    			
    	StringSeqHolder engineName = new StringSeqHolder();
		VariableArray2dOfLongHolder engineAttrs = new VariableArray2dOfLongHolder();
		LongSeqHolder libraryAttrs = new LongSeqHolder();
		StringSeqHolder physicalName = new StringSeqHolder();
		VariableArray2dOfStringHolder infoPropertyNames = new VariableArray2dOfStringHolder();
		VariableArray2dOfStringHolder infoPropertyValues = new VariableArray2dOfStringHolder();

		// Each holder is filled as a parallel array indexed by level j.
		libref.LevelInfo(mask, engineName, engineAttrs, libraryAttrs, physicalName, infoPropertyNames, infoPropertyValues);

		for (int j = 0; j < engineName.value.length; j++) {
			LibrefConcat concat = new LibrefConcat();

			concat.setEngineName(engineName.value[j]);
			concat.setEngineAttrs(engineAttrs.value[j]);
			concat.setPhysicalName(physicalName.value[j]);
			
			// Exact comparisons give each level at most one flag. For example, a value of 1 marks
			// a level read-only only, and a value of 3 sets none.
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

			// Property names and values for level j are paired by index k, and a repeated name
			// keeps the last value.
			for (int k = 0; k < infoPropertyNames.value[j].length; k++) {
				infoProperties.put(infoPropertyNames.value[j][k], infoPropertyValues.value[j][k]);
			}
			
			concat.setInfoProperties(infoProperties);
			concats.add(concat);			
		}		
		
		return concats;
    }

	public static Libref newLibname(IWorkspace sasWs, String name, String engine, String path, String options) throws Exception {
    	ILibref libref = sasWs.DataService().AssignLibref(name, engine, path, options);
    	Libref librefObj = new Libref(name);
		librefObj.setId(name);
		librefObj.setConcats(getLibrefConcats(libref));

    	return librefObj;
	}

	/**
	 * Only the workspace data service is called; no cached table rows are cleared here.
	 */
	public static void deassignLibname(IWorkspace sasSingleWs, String name) throws Exception {
		sasSingleWs.DataService().DeassignLibref(name);
	}
}
