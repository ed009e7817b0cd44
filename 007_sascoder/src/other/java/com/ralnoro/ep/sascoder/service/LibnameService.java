/*
 * Passes libref listing, lookup with concatenations, assignment and deassignment through to
 * LibnameUtilities, keyed by the session uuid. Only the listing method adds logic of its own: it
 * sorts the returned librefs according to the session's locale. The sasWorkspaceService field is
 * only set and returned, never used by these methods.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.LibnameUtilities;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.util.Collections;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LibnameService {
	
	SasWorkspaceService sasWorkspaceService;
		
	Logger logger = LogManager.getLogger(this.getClass());

	// Get all Librefs visible in workspace
	public Vector<Libref> getLibnames(String uuid) throws Exception {
		Vector<Libref> libnames = LibnameUtilities.getLibnames(uuid, true);
		
		//sort the results by libref
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		// The en_US locale sorts by Libref's natural ordering; any other locale sorts with the
		// comparator that Libref builds for that locale. Either way the Vector is sorted in place
		// before it is returned.
		if ("en_US".equals(session.lookupLocale().toString())) {
			Collections.sort(libnames);
		}
		else {
			Collections.sort(libnames, Libref.getComparator(session.lookupLocale()));
		}

		return libnames;
	}

	// Get a Libref with its concatenated librefs
	public Libref getLibnameWithConcats(String uuid, String name) throws Exception {
		// The utility call does all the work and this method passes its result through unchanged.
		Libref libname = LibnameUtilities.getLibnameWithConcats(uuid, name);
		return libname;
	}
  
	// Assign a Libref
	public Libref newLibname(String uuid, String name, String engine, String path, String options ) throws Exception {
		Libref libname = LibnameUtilities.newLibname(uuid, name, engine, path, options);
		return libname;
	}
	
	// Deassign a Libref
	public void deassignLibname(String uuid, String name) throws Exception {
		LibnameUtilities.deassignLibname(uuid, name);
	}
	

	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}

}
