/*
 * Lists, inspects, assigns and deassigns librefs through the DataService of a workspace the caller
 * passes in, and turns each libref into a Libref that carries one LibrefConcat per library level.
 * getLibnames, getLibnameWithConcats and newLibname all read levels through getLibrefConcats,
 * which queries LevelInfo and maps its parallel per-level arrays into concats. makeLibrefConcats
 * builds concats from a LibraryLevels representation instead of a live libref. Nothing is cached
 * between calls, so each call asks the workspace again.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.LibrefConcat;
import com.ralnoro.ep.sascoder.rest.representations.paas.LibraryLevels;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

public class LibrariesUtilities {

	/**
	 * Returns every libref name as a Libref whose id equals its name; concats are filled only when
	 * verbose is true. A libref whose level lookup throws is still listed, just without concats.
	 * If ListLibrefs itself throws, the stack trace is printed and an empty list is returned.
	 */
	public static Vector<Libref> getLibnames(IWorkspace sasWs, boolean verbose) throws Exception {
		Vector<Libref> librefs = new Vector<Libref>();
		StringSeqHolder refs = new StringSeqHolder();
		Libref librefObj;
		String name;
		
		try	{
			sasWs.DataService().ListLibrefs(refs);
			for (int i = 0; i < refs.value.length; i++) { 
				name = refs.value[i];
				librefObj = new Libref(name);
				librefObj.setId(name);
				
				// get libnames with concats
				try {
					if (verbose) {
						// UseLibref is called only in verbose mode, so a plain listing costs one
						// ListLibrefs call per invocation.
						ILibref libref = sasWs.DataService().UseLibref(name);
						librefObj.setConcats(getLibrefConcats(libref));
					}
				} catch (Exception badLib) {
					// bad libnames are listed without concats
				}
				librefs.add(librefObj);
			} 
		} catch (Exception e) {
			e.printStackTrace(); 
		}  
		
     	// Sorting uses Libref's natural ordering and runs even after a caught failure.
     	Collections.sort(librefs);

		return librefs;
	}
	
	/**
	 * Unlike getLibnames, any failure in UseLibref or in reading levels propagates, and the id is
	 * not set.
	 */
	public static Libref getLibnameWithConcats(IWorkspace sasWs, String name) throws Exception {
		Libref librefObj = new Libref(name);
		ILibref libref = sasWs.DataService().UseLibref(name);
		librefObj.setConcats(getLibrefConcats(libref));
		
		return librefObj;
	}
	
	/**
	 * Each index j of the LevelInfo outputs describes one level of the libref, so all arrays are
	 * read in step by j.
	 */
	public static Vector<LibrefConcat> getLibrefConcats(ILibref libref) throws Exception {
		Vector<LibrefConcat> concats = new Vector<LibrefConcat>();
		StringSeqHolder datasets = new StringSeqHolder();
		LibrefConcat concat = null;
		
        libref.ListDataSets(datasets);
        boolean[] mask = {true, true, true, true, true, true};
        StringSeqHolder  engineName = new StringSeqHolder();
        VariableArray2dOfLongHolder  engineAttrs = 
        		new VariableArray2dOfLongHolder();
        LongSeqHolder  libraryAttrs = new LongSeqHolder();
        StringSeqHolder physicalName = new StringSeqHolder();
        VariableArray2dOfStringHolder  infoPropertyNames =
        		new VariableArray2dOfStringHolder();
        VariableArray2dOfStringHolder  infoPropertyValues =
        	new VariableArray2dOfStringHolder();
        
        libref.LevelInfo(mask,  // included properties
            engineName,         // holds engine names by level
            engineAttrs,     // properties by level
            libraryAttrs, physicalName, infoPropertyNames, infoPropertyValues);
        
        
        // The level count comes from engineName; the other output arrays must hold at least that
        // many entries.
        for (int j = 0; j < engineName.value.length; j++)	{
        	concat = new LibrefConcat();
         	concat.setEngineName(engineName.value[j]);
         	concat.setEngineAttrs(engineAttrs.value[j]);
         	concat.setPhysicalName(physicalName.value[j]);
         	// Only the exact values 0, 1, 2 and 4 set a flag, so any other value, such as 3,
         	// leaves all four flags unset.
         	int libAttr = libraryAttrs.value[j];
         	if (libAttr == 4)  // 	LibraryAttrTemp = 4
         		concat.isTemp(true);
         	if (libAttr == 2)  //	LibraryAttrSequential = 2
         		concat.isSequential(true);
         	if (libAttr == 1)   //	LibraryAttrReadOnly = 1 
         		concat.setReadOnly(true);
         	if (libAttr == 0)   //	no attributes - user created
         		concat.setUserCreated(true);
         	
         	// info properties as a hashtable by level
         	Properties infoProperties = new Properties();
         	// Names and values for level j are paired by k; a repeated name keeps its last value
         	// because Properties.put replaces.
         	for (int k = 0; k < infoPropertyNames.value[j].length; k++)		{
         		infoProperties.put(infoPropertyNames.value[j][k], infoPropertyValues.value[j][k]);
         	}
         	concat.setInfoProperties(infoProperties);
         	concats.add(concat);
        }
		return concats;
	}
	
	public static Vector<LibrefConcat> makeLibrefConcats(LibraryLevels libLevels) {
		Vector<LibrefConcat> concats = new Vector<LibrefConcat>();
		LibrefConcat concat;
		
		// Any exception, for example a null libLevels, is swallowed and the concats built so far
		// are returned.
		try {
	        for (int j = 0; j < libLevels.getLevels().size(); j++)	{
	        	concat = new LibrefConcat();
	         	concat.setEngineName(libLevels.getLevels().get(j).getEngine());
	          	concat.setPhysicalName(libLevels.getLevels().get(j).getPhysicalName());
	         	concats.add(concat);
	        }
		} catch (Exception e) {
			
		}
		return concats;
	}
	
    // new library
	public static Libref newLibname(IWorkspace sasWs, String name, String engine, String path, String options) throws Exception {
	    	// The libref is assigned first and then its levels are read, so a failure while
	    	// reading levels leaves the new assignment in place.
	    	ILibref libref = sasWs.DataService().AssignLibref(name, engine, path, options);
			Libref librefObj = new Libref(name);
			librefObj.setId(name);
			librefObj.setConcats(getLibrefConcats(libref));
			return librefObj;

	}
	
    // delete library
	public static void deassignLibname(IWorkspace sasSingleWs, String name) throws Exception {
	    	sasSingleWs.DataService().DeassignLibref(name);
	}

}
