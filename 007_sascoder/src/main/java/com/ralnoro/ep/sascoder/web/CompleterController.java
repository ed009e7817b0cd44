/*
 * Feeds code completion for a session: one GET lists all libraries, and another lists the tables
 * for a library fragment. Both resolve the session's workspace through SessionManager and wrap
 * each result in a CompleterPayloadObject of id, display name and type. Library entries come from
 * LibrariesUtilities and are typed "LIBRARY"; table entries come from TablesService and take their
 * type from the text after the last dot.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.CompleterPayloadObject;
import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.TablesService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.iom.SAS.IWorkspace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CompleterController implements ApplicationContextAware {

	private static final Logger _logger = LogManager.getLogger(CompleterController.class);

	ApplicationContext appContext;
	/**
	 * One TablesService instance is shared by every request this controller serves.
	 */
	TablesService tablesService = new TablesService();

	public final static String MEDIATYPE_JSON = "application/json";

	private final static String GET_ALL_LIBRARIES_URI = "/sasexec/sessions/{session}/complete";
	private final static String GET_LIBRARIES_URI = "/sasexec/sessions/{session}/complete/{library}";

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	}

	/**
	 * The id is trimmed before the lookup; the workspace comes from the session's
	 * connectReservedEx.
	 */
	private IWorkspace getWorkspace(String sessionId) throws Exception {
		RestSession rs = SessionManager.getSessionManager().getSession(sessionId.trim());
		return rs.connectReservedEx();
	}

	@RequestMapping(value = (GET_ALL_LIBRARIES_URI), method = RequestMethod.GET)
	@ResponseBody
	public List getAllLibraries(@PathVariable("session") String sessionId, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		Vector<Libref> libnames = new Vector<Libref>();
		List<CompleterPayloadObject> libs = new ArrayList<CompleterPayloadObject>();
		// Errors are logged and swallowed: the caller gets whatever libraries were collected
		// before the failure, possibly none.
		try {
			IWorkspace sasSingleWs = getWorkspace(sessionId);
			libnames = LibrariesUtilities.getLibnames(sasSingleWs, true);
			Iterator<Libref> libIter = libnames.iterator();
			while (libIter.hasNext()) {
				Libref lib = libIter.next();
				CompleterPayloadObject cpo = new CompleterPayloadObject(lib.getId(), lib.getName(), "LIBRARY");
				libs.add(cpo);
			}

		} catch (Exception e) {
			CompleterController._logger.error("Unable to get libraries", e);
		}

		return libs;

	}

	@RequestMapping(value = (GET_LIBRARIES_URI), method = RequestMethod.GET)
	@ResponseBody
	public List<CompleterPayloadObject> getTables(@PathVariable("session") String sessionId,
			@PathVariable("library") String libFragment, HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		IWorkspace workspace = getWorkspace(sessionId);

		// Unlike getAllLibraries, errors here propagate to the caller.
		List<String> tableList = tablesService.getTableList(libFragment, workspace);
		List<CompleterPayloadObject> filtered = new ArrayList<CompleterPayloadObject>();
		Iterator<String> titer = tableList.iterator();
		while (titer.hasNext()) {
			String tname = titer.next();
			// Each entry is split at its last dot: "CLASS.DATA" gives table "CLASS" and type
			// "DATA", and "A.B.VIEW" gives "A.B" and "VIEW". An entry with no dot makes
			// substring(0, -1) throw.
			int idx = tname.lastIndexOf(".");
			String table = tname.substring(0, idx);
			String type = tname.substring(idx + 1, tname.length());
			CompleterPayloadObject cpo = new CompleterPayloadObject(tname, table, type);
			filtered.add(cpo);
		}
		return filtered;
	}
}
