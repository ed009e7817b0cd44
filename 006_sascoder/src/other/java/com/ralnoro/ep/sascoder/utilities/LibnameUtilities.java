/*
 * Lists, inspects, assigns and deassigns SAS library references for the session found under a
 * uuid. Each public method looks up the RestSession through SessionManager, connects to its
 * reserved workspace and calls that workspace's DataService. getLibrefConcats turns a libref's
 * level information into LibrefConcat objects and is shared by the listing, lookup and assignment
 * methods.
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

public class LibnameUtilities {

/**
Method that gets the librefs of the current sas session.  If the verbose flag is set to true
information on the concatenations of each library is also assembled.
 */
public static Vector<Libref> getLibnames(String uuid, boolean verbose) throws Exception {
	Vector<Libref> librefs = new Vector<Libref>();
	
//Obtain a session
RestSession session = SessionManager.getSessionManager().getSession(uuid);	

// Filled by ListLibrefs with one name per assigned libref.
StringSeqHolder refs = new StringSeqHolder();
try {
	IWorkspace sasWs = session.connectReservedEx();
	sasWs.DataService().ListLibrefs(refs);
	for (int i = 0; i < refs.value.length; i++) {
		String name = refs.value[i];
		Libref librefObj = new Libref(name);
		//name is unique, so it also serves as the id
		librefObj.setId(name);
		
		// The inner try keeps a failure on one libref from ending the loop over the rest.
		try {
			if(verbose == true){
				ILibref libref = sasWs.DataService().UseLibref(name);
				librefObj.setConcats(getLibrefConcats(uuid, libref));
			}
		} catch (Exception e) {
			//a library that cannot be accessed is listed without its concatenations
		}
		
		
		librefs.add(librefObj);
	}
} catch (Exception e) {
	// Any error while listing is printed, and the librefs gathered so far are returned, so the
	// caller sees a shorter list rather than an exception.
	e.printStackTrace();
} finally {
}

	return librefs;
}

public static Libref getLibnameWithConcats(String uuid, String name) throws Exception {
	RestSession session = SessionManager.getSessionManager().getSession(uuid);

	Libref librefObj = null;
	try {
		IWorkspace sasWs = session.connectReservedEx();
		librefObj = new Libref(name);
		
		ILibref libref = sasWs.DataService().UseLibref(name);
		
		librefObj.setConcats(getLibrefConcats(uuid, libref));
	} finally {
	}
	return librefObj;
}

public static Vector<LibrefConcat> getLibrefConcats(String uuid, ILibref libref) throws Exception {
	Vector<LibrefConcat> concats = new Vector<LibrefConcat>();
	
	StringSeqHolder datasets = new StringSeqHolder();
	
	libref.ListDataSets(datasets);
	
	boolean[] mask = {true, true, true, true, true, true};
	
	StringSeqHolder engineName = new StringSeqHolder();
	VariableArray2dOfLongHolder engineAttrs = new VariableArray2dOfLongHolder(); 
	LongSeqHolder libraryAttrs = new LongSeqHolder(); 
	StringSeqHolder physicalName = new StringSeqHolder(); 
	VariableArray2dOfStringHolder infoPropertyNames = new VariableArray2dOfStringHolder(); 
	VariableArray2dOfStringHolder infoPropertyValues = new VariableArray2dOfStringHolder(); 
	
	// LevelInfo fills parallel arrays: index j of each holder describes the same level of the
	// library.
	libref.LevelInfo(mask, engineName, engineAttrs, libraryAttrs, physicalName, infoPropertyNames, infoPropertyValues);
	
	for (int j = 0; j < engineName.value.length; j++) {
		LibrefConcat concat = new LibrefConcat();
		concat.setEngineName(engineName.value[j]);
		concat.setEngineAttrs(engineAttrs.value[j]);
		concat.setPhysicalName(physicalName.value[j]);
		
		int libAttr = libraryAttrs.value[j];
		// Only the exact values 4, 2, 1 and 0 set a flag, one each; any other value leaves all
		// four flags unset.
		if(libAttr == 4){concat.isTemp(true);}
		if (libAttr == 2){concat.isSequential(true);}
		if(libAttr == 1){concat.setReadOnly(true);}
		if(libAttr == 0){concat.setUserCreated(true);}
		
		Properties infoProperties = new Properties();
		
		// Names and values are paired by position k; Properties is a Hashtable, so a null name or
		// value throws NullPointerException.
		for(int k = 0; k < infoPropertyNames.value[j].length; k++){
			infoProperties.put(infoPropertyNames.value[j][k], infoPropertyValues.value[j][k]);
		}
		concat.setInfoProperties(infoProperties);
		
		concats.add(concat);
	}
	return concats;
}

public static Libref newLibname(String uuid, String name, String engine, String path, String options) throws Exception {
	
	Libref librefObj = null;
	
	//Obtain a session
	RestSession session = SessionManager.getSessionManager().getSession(uuid);	
	
	try {
		IWorkspace sasWs = session.connectReservedEx();
		
		// Assigns the libref on the server first, then reads its levels back to describe it.
		ILibref libref = sasWs.DataService().AssignLibref(name, engine, path, options);
		
		
		
		//create object to be returned in method
		librefObj = new Libref(name);
		//name is unique, so it also serves as the id
		librefObj.setId(name);
		
		librefObj.setConcats(getLibrefConcats(uuid, libref));
		
	} finally {
	}

	return librefObj;
}

public static void deassignLibname(String uuid, String name) throws Exception {
	
	//Obtain a session
	RestSession session = SessionManager.getSessionManager().getSession(uuid);	
	// Cached table rows for the library are dropped before the deassign, so they are gone even if
	// DeassignLibref throws.
	session.removeCachedTableRowsForLib(name);
	try {
		//Connect to an IOM Reserved workspace
		IWorkspace sasWs = session.connectReservedEx();

		sasWs.DataService().DeassignLibref(name);
		
	} finally {
	}
}

}
