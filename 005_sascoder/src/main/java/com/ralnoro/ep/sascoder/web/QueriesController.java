/*
 * Serves query results for a session over GET. It reads paging and filter options from request
 * parameters and passes them, with the session id and table name, to QueriesService.getResults.
 * The returned QueryResults becomes the response body through @ResponseBody. Failures inside the
 * service call set an Exception header, set status 400 and return a null body.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.service.QueriesService;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Spring controller that implements the Queries service.  Allows the
 * client to do the following:
 * 
 * GET query results /sasexec/sessions/{session}/queries/{name}
 * 
 *
 */
@Controller
public class QueriesController implements ApplicationContextAware {
	ApplicationContext appContext;
	Logger logger = Logger.getLogger(getClass());
	
	@Autowired QueriesService queriesService;
	
	public static final String MEDIATYPE_JSON = "application/json";
	/**
	 * The .* pattern lets the name variable keep dots, so a path ending in work.cars binds name to
	 * work.cars whole.
	 */
	private static final String RESULTS_URI="/sasexec/sessions/{session}/queries/{name:.*}";
	
	@RequestMapping(value=RESULTS_URI, method=RequestMethod.GET)
	public @ResponseBody QueryResults get(
				@PathVariable("session") String uuid,
				@PathVariable("name") String tablename,
				HttpServletRequest nativeRequest, 
				HttpServletResponse response){
			  
				// Allows browser scripts from any origin to read this response.
				response.setHeader("Access-Control-Allow-Origin","*");

			  // Missing parameters leave firstobs and numobs at 0 and where at an empty string.
			  // Parsing runs before the try, so firstobs=abc throws NumberFormatException out of
			  // the method without setting the Exception header.
			  int firstobs = 0;
			  int numobs = 0;
			  String strFirstobs = nativeRequest.getParameter("firstobs");
			  if(strFirstobs != null){
				  firstobs = Integer.parseInt(strFirstobs);
			  }
			  
			  String strNumobs = nativeRequest.getParameter("numobs");
			  if(strNumobs != null){
				  numobs = Integer.parseInt(strNumobs);
			  }
			  
			  String whereClause = nativeRequest.getParameter("where");
			  if(whereClause == null){
				  whereClause = "";
			  }
			  
			  QueryResults r = null;
			  
			try {
				  // The session id given to the service is the value returned here, which replaces
				  // the path value.
				  uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);
				
				  r = queriesService.getResults(uuid, tablename, firstobs, numobs, whereClause);
			  } catch (Exception e) {
					response.setHeader("Exception", SASUtils.encodeException(e));
				    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				    return null;
			  }
			  return r;
	}
	
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appContext = applicationContext;
	}
}
