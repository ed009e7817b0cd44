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

/**
 * Static helpers that list, assign and deassign librefs in the reserved workspace of a session.
 */
public class LibnameUtilities {

	/**
	 * Returns the names of all available librefs. If verbose is true, also returns
	 * extended information about concatenations for each libref.
	 * 
	 * @param uuid id of the session whose workspace is used
	 * @param verbose true to indicate more verbose output, list all concatenated
	 *        directories and settings for libnames
	 * @return names of all available librefs
	 * @throws Exception exception
	 */
	public static Vector<Libref> getLibnames(String uuid, boolean verbose) throws Exception {
		Vector<Libref> librefs = new Vector<>();
        RestSession session = SessionManager.getSessionManager().getSession(uuid);
		StringSeqHolder refs = new StringSeqHolder();
		try {
			IWorkspace sasWs = session.connectReservedEx();
			sasWs.DataService().ListLibrefs(refs);
			// The result keeps the order returned by ListLibrefs.
			for (int i = 0; i < refs.value.length; i++) {
				String name = refs.value[i];
				Libref librefObj = new Libref(name);
        librefObj.setId(name);
				// If a libref's concatenations cannot be read, it is still listed, just without
				// concatenations.
				try {
					if (verbose) {
						ILibref libref = sasWs.DataService().UseLibref(name);
						librefObj.setConcats(getLibrefConcats(uuid, libref));
					}
				} catch (Exception badLib) {
				}
				librefs.add(librefObj);
			}

		} catch (Exception e) {
			throw e;
		}
		return librefs;
	}

	/**
	 * Returns the list of concats for libnames
	 * 
	 * @param uuid id of the session
	 * @param libref selected libref to check concats for
	 * @return list of concats for libref
	 * @throws Exception exception
	 */
	public static Vector<LibrefConcat> getLibrefConcats(String uuid, ILibref libref) throws Exception {
		Vector<LibrefConcat> concats = new Vector<LibrefConcat>();
		
		// All six flags are true, so every level detail is requested from LevelInfo.
		boolean[] mask = {true, true, true, true, true, true};
		StringSeqHolder engineName = new StringSeqHolder();
		VariableArray2dOfLongHolder engineAttrs = new VariableArray2dOfLongHolder();
		LongSeqHolder libraryAttrs = new LongSeqHolder();
		StringSeqHolder physicalName = new StringSeqHolder();
		VariableArray2dOfStringHolder infoPropertyNames = new VariableArray2dOfStringHolder();
		VariableArray2dOfStringHolder infoPropertyValues = new VariableArray2dOfStringHolder();
		libref.LevelInfo(mask, engineName, engineAttrs, libraryAttrs, physicalName, infoPropertyNames,
				infoPropertyValues);

		// The holders are parallel arrays indexed by level. Each level becomes one LibrefConcat,
		// in the order LevelInfo returns them.
		for (int j = 0; j < engineName.value.length; j++) {
			LibrefConcat concat = new LibrefConcat();
			concat.setEngineName(engineName.value[j]);
			concat.setEngineAttrs(engineAttrs.value[j]);
			concat.setPhysicalName(physicalName.value[j]);
			// Each value is compared for equality, so it sets at most one of the four flags. Any
			// value other than 4, 2, 1 or 0 leaves all four unset.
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
			// The name and value arrays are paired by index. A repeated name keeps its last value,
			// and a null name or value throws NullPointerException.
			Properties infoProperties = new Properties();
			for (int k = 0; k < infoPropertyNames.value[j].length; k++) {
				infoProperties.put(infoPropertyNames.value[j][k], infoPropertyValues.value[j][k]);
			}
			concat.setInfoProperties(infoProperties);
			concats.add(concat);	
		}
		
		return concats;
	}

	/**
	 * Assigns libname to the session's workspace
	 * 
	 * @param uuid id of the session whose workspace is used
	 * @param name libref name
	 * @param engine libname engine
	 * @param path libname path
	 * @param options (optional)libname or datasetoptions
	 * @return the assigned libref
	 * @throws Exception exception
	 */
	public static Libref newLibname(String uuid, String name, String engine, String path, String options) throws Exception {
		Libref librefObj = null;
        RestSession session = SessionManager.getSessionManager().getSession(uuid);
		
		try {
			IWorkspace sasWs = session.connectReservedEx();
			ILibref libref = sasWs.DataService().AssignLibref(name, engine, path, options);
			librefObj = new Libref(name);
            librefObj.setId(name);
			librefObj.setConcats(getLibrefConcats(uuid, libref));
		} catch (Exception e) {
			throw e;
		}
		
		return librefObj;
	}

	/**
	 * Deassigns libname
	 * 
	 * @param uuid id of the session whose workspace is used
	 * @param name libref name
	 * @throws Exception exception
	 */
	public static void deassignLibname(String uuid, String name) throws Exception {
        RestSession session = SessionManager.getSessionManager().getSession(uuid);
        // The cached rows are dropped before the deassign, so they are gone even if DeassignLibref
        // throws.
        session.removeCachedTableRowsForLib(name);
		
		try {
			IWorkspace sasWs = session.connectReservedEx();
			sasWs.DataService().DeassignLibref(name);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static Libref getLibnameWithConcats(String uuid, String name) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		Libref librefObj = null;
		
		try {
			IWorkspace sasWs = session.connectReservedEx();
			// Unlike getLibnames and newLibname, this method sets no id on the Libref.
			librefObj= new Libref(name);
			ILibref libref = sasWs.DataService().UseLibref(name);
			librefObj.setConcats(getLibrefConcats(uuid, libref));
		} catch (Exception e) {
			throw e;
		}
		
		return librefObj;
	}

}
