/*
 * Service layer for SAS library references, keyed by a session uuid. It hands listing, fetching,
 * assigning and deassigning librefs to LibnameUtilities. Only listing does work of its own,
 * sorting the result for the session's locale.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.LibnameUtilities;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.util.Collections;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LibnameService {
	
	SasWorkspaceService sasWorkspaceService;
	Logger logger = Logger.getLogger(this.getClass());

	public Vector<Libref> getLibnames(String uuid) throws Exception 
	{
		Vector<Libref> libnames;
		libnames = LibnameUtilities.getLibnames(uuid, true);

		// sort the results into the user's locale order
		RestSession session  = SessionManager.getSessionManager().getSession(uuid.trim());
		// For the en_US locale the librefs keep their natural ordering. Any other locale uses the
		// comparator Libref builds for that locale, so the sort order follows the session's
		// language.
		if("en_US".equals(session.lookupLocale().toString()))
			Collections.sort(libnames);
		else
			Collections.sort(libnames, Libref.getComparator(session.lookupLocale()));
	    
		return libnames;
	}

	public Libref getLibnameWithConcats(String uuid, String name) throws Exception
	{
		Libref libname;
		// The Libref comes straight from LibnameUtilities; any exception passes through to the
		// caller unchanged.
		libname = LibnameUtilities.getLibnameWithConcats(uuid, name);
	    
		return libname;
	}

	public Libref newLibname(String uuid, String name, String engine, String path, String options) throws Exception
	{
		Libref libname;
		libname = LibnameUtilities.newLibname(uuid, name, engine, path, options);
	    
		return libname;
	}

	public void deassignLibname(String uuid, String name) throws Exception
	{
		// Nothing is returned; failures surface only as exceptions from LibnameUtilities.
		LibnameUtilities.deassignLibname(uuid, name);
	}

	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}
}
