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

/**
 * Performs the same libref operations as LibnameUtilities, but the caller passes the workspace, so
 * no session is looked up here.
 */
public class LibrariesUtilities {

	/* Method that gets the librefs of the current sas session.  If the verbose flag is set to true
	information on the concatenations of each library is also assembled.
		
		@param sasWs an IWorkspace object for interacting with the SAS remote server
		@param verbose indicating whether the concatenations of each libref should be retrieved
		@return a sorted vector of libref objects
		 */ 
	public static Vector<Libref> getLibnames(IWorkspace sasWs, boolean verbose) throws Exception {
		Vector<Libref> librefs = new Vector<Libref>();

		StringSeqHolder refs = new StringSeqHolder();

		try {

			sasWs.DataService().ListLibrefs(refs);
			for (int i = 0; i < refs.value.length; i++) {
				String name = refs.value[i];
				Libref librefObj = new Libref(name);
				//name is unique, so it also serves as the id
				librefObj.setId(name);

				try {
					if(verbose == true){
						ILibref libref = sasWs.DataService().UseLibref(name);
						librefObj.setConcats(getLibrefConcats(libref));
					}
				} catch (Exception e) {
					//a library that cannot be accessed is listed without its concatenations
				}
				librefs.add(librefObj);
			}
		} catch (Exception e) {
			// On failure the error is printed and the partial list is still sorted and returned,
			// so the caller never sees this exception.
			e.printStackTrace();
		}

		// The order comes from Libref's natural ordering. The server's listing order is not kept.
		Collections.sort(librefs);
		return librefs;
	}

	/**
	 * This method is used for getting the concatenated folders (or levels) of a library
	 * @param sasWs
	 * @param name the libref or "name" for the library you would like to examine
	 * @return returns a libref objects
	 * @throws Exception
	 */
	public static Libref getLibnameWithConcats(IWorkspace sasWs, String name) throws Exception {

		Libref librefObj = new Libref(name);
		ILibref libref = sasWs.DataService().UseLibref(name);
		librefObj.setConcats(getLibrefConcats(libref));

		return librefObj;
	}

	/**
	 * This method is used to obtain the concatenated folders (or levels) of a library defined by the ILibref object passed to it
	 * @param libref the unique libref object that contains a remote object representing a library
	 * @return a vector of libref concats that contains information about how to access a library
	 */
	public static Vector<LibrefConcat> getLibrefConcats(ILibref libref) throws Exception {
		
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

		libref.LevelInfo(mask, engineName, engineAttrs, libraryAttrs, physicalName, infoPropertyNames, infoPropertyValues);

		// The holders are parallel arrays: entry j of each describes the same level, and
		// engineName sets the count.
		for (int j = 0; j < engineName.value.length; j++) {
			LibrefConcat concat = new LibrefConcat();
			concat.setEngineName(engineName.value[j]);
			concat.setEngineAttrs(engineAttrs.value[j]);
			concat.setPhysicalName(physicalName.value[j]);

			// Only the exact values 4, 2, 1 and 0 set a flag. Any other value sets none, and at
			// most one flag is set per level.
			int libAttr = libraryAttrs.value[j];
			if(libAttr == 4){concat.isTemp(true);}
			if (libAttr == 2){concat.isSequential(true);}
			if(libAttr == 1){concat.setReadOnly(true);}
			if(libAttr == 0){concat.setUserCreated(true);}

			Properties infoProperties = new Properties();

			// Names and values pair by index k. A repeated name keeps the last value, and a null
			// name or value makes Properties.put throw.
			for(int k = 0; k < infoPropertyNames.value[j].length; k++){
				infoProperties.put(infoPropertyNames.value[j][k], infoPropertyValues.value[j][k]);
			}
			concat.setInfoProperties(infoProperties);

			concats.add(concat);
		}
		return concats;
	}

	/**
	 * This method is used to create a new library (via the AssignLibref method)
	 * @param sasWs
	 * @param name the name of the libref
	 * @param engine the engine to use to access the data
	 * @param path the (full) physical path of the local or remote folder
	 * @param options options to handle the specific engine used
	 * @return a libref object containing the name and libname concatenations 
	 */
	public static Libref newLibname(IWorkspace sasWs, String name, String engine, String path, String options) throws Exception {

		// The assignment happens first. If reading the levels throws afterwards, the libref
		// remains assigned on the server.
		ILibref libref = sasWs.DataService().AssignLibref(name, engine, path, options);

		//create object to be returned in method
		Libref librefObj = new Libref(name);
		//name is unique, so it also serves as the id
		librefObj.setId(name);

		librefObj.setConcats(getLibrefConcats(libref));


		return librefObj;
	}

	/**
	 * This method is used to deassign a library when provided its name
	 * @param sasSingleWs
	 * @param name the libref or name of the library to deassign
	 * @throws Exception
	 */
	public static void deassignLibname(IWorkspace sasSingleWs, String name) throws Exception {

		// Only the server-side libref is removed here. No session cache is touched.
		sasSingleWs.DataService().DeassignLibref(name);

	}

}
