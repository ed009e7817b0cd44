/*
 * Spring MVC controller serving code-completion data over GET: the libraries visible in a
 * session's workspace, and the tables for a library fragment. Both handlers resolve the
 * RestSession by the trimmed session id and take a reserved workspace from it. Their results are
 * mapped to CompleterPayloadObject entries. Failures while listing libraries are logged and return
 * the entries gathered so far, which may be none; failures while listing tables propagate to the
 * caller. setApplicationContext does nothing, so appContext stays null.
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

import org.apache.log4j.Logger;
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

	private static final Logger _logger = Logger.getLogger(CompleterController.class);

	ApplicationContext appContext;   
	/**
	 * Created directly rather than injected, and shared by every request this controller instance
	 * handles.
	 */
	TablesService tablesService = new TablesService(); 
	
	final public static String MEDIATYPE_JSON = "application/json";

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	}
	
	
	/**
	 * The session is not null-checked, so an unknown id ends in an exception. getAllLibraries logs
	 * that exception, while getTables passes it on.
	 */
	private IWorkspace getWorkspace(String sessionId) throws Exception{
		RestSession rs = SessionManager.getSessionManager().getSession(sessionId.trim());
		IWorkspace sasSingleWs = rs.connectReservedEx();
		return sasSingleWs;
	}	
	
   private static final String GET_ALL_LIBRARIES_URI = "/sasexec/sessions/{session}/complete";    
   @RequestMapping( value = GET_ALL_LIBRARIES_URI, method = RequestMethod.GET )
   @ResponseBody
   public List getAllLibraries(@PathVariable("session") String sessionId,
                          HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
	   

		Vector<Libref> libnames = new Vector<Libref>();
		final List<CompleterPayloadObject> libs = new ArrayList<CompleterPayloadObject>();
		try{
			IWorkspace sasSingleWs = getWorkspace(sessionId);
			
				   
			libnames = LibrariesUtilities.getLibnames(sasSingleWs, true);	
			Iterator<Libref> libIter =  libnames.iterator();
			while(libIter.hasNext()){
				Libref lib = libIter.next();
				// Each library becomes an entry made of its id, its name and the kind LIBRARY.
				CompleterPayloadObject cpo = new CompleterPayloadObject(lib.getId(), lib.getName(), "LIBRARY");
				libs.add(cpo);
			}

		}
		catch(Exception e){
			_logger.error("Unable to get libraries", e);
		}
		
		return libs;
		
   }
    
    final private static String GET_LIBRARIES_URI = "/sasexec/sessions/{session}/complete/{library}";    
    @RequestMapping( value = GET_LIBRARIES_URI, method = RequestMethod.GET )
    @ResponseBody
    public List<CompleterPayloadObject> getTables(@PathVariable("session") String sessionId, @PathVariable("library") String libFragment,
                          HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
    	   
    	
		IWorkspace workspace = getWorkspace(sessionId);
		
		List<String> tableList = tablesService.getTableList(libFragment, workspace);
		List<CompleterPayloadObject> filtered = new ArrayList<CompleterPayloadObject>();
		
		Iterator<String> titer = tableList.iterator();
		while(titer.hasNext()){
			String tname = titer.next();
			// Names are split on dots. For example, SASHELP.CLASS gives the entry SASHELP.CLASS,
			// SASHELP and CLASS. A name with no dot makes tsplit[1] throw, which fails the whole
			// request.
			String[] tsplit = tname.split("\\.");
			CompleterPayloadObject cpo = new CompleterPayloadObject(tname, tsplit[0], tsplit[1]);
			filtered.add(cpo);
		}
		return filtered;
 }   
  
    
}
