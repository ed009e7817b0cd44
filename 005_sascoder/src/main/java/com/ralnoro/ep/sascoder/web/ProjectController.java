/*
 * Handles two POST endpoints that pass a client request to Invoker.callMethod and write its string
 * result back as XML. Both handlers follow the same steps: read the body as a JSON string, invoke,
 * set the content type and print the result. On an exception the response gets an Exception header
 * holding SASUtils.encodeException of the error, and status 404 instead of a body.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.rmp.Invoker;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ProjectController implements ApplicationContextAware {
	ApplicationContext appContext;
	
	@RequestMapping(value=c_ProjectManager, method=RequestMethod.POST)
	public @ResponseBody void projectManager(@PathVariable("session") String session,			
				HttpServletRequest nativeRequest, 
				HttpServletResponse response) throws Exception {

		try{
			
			ObjectMapper mapper = new ObjectMapper();
			// The body must be a JSON string literal. A body of "\"abc\"" yields abc, while a JSON
			// object makes readValue throw and the handler reply 404.
			String request = mapper.readValue(nativeRequest.getInputStream(),String.class);
			String ret = Invoker.callMethod(request);
			
			PrintWriter w = response.getWriter();
			response.setContentType(c_XML);
			w.println(ret);

		}catch (Exception e) {
			// Errors are reported through this header and the status, so clients must check both
			// rather than rely on the body.
			response.setHeader("Exception", SASUtils.encodeException(e));
		    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@RequestMapping(value=c_Project, method=RequestMethod.POST)
	public @ResponseBody void project(@PathVariable("session") String uuid,				
				@PathVariable("project") String project,									
				HttpServletRequest nativeRequest, 
				HttpServletResponse response) throws Exception {

		try{
			
			ObjectMapper mapper = new ObjectMapper();
			String request = mapper.readValue(nativeRequest.getInputStream(),String.class);
			String ret = Invoker.callMethod(request);
			
			response.setContentType(c_XML);
			PrintWriter w = response.getWriter();
			w.println(ret);
		}catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
		    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	
	/**
	 * Spring calls this once while creating the bean and passes in its ApplicationContext.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appContext = applicationContext;
	}
	
	private static final Logger s_Logger = Logger.getLogger(ProjectController.class.getName());
	
	private static final String c_XML = "application/xml";
	private static final String c_ProjectManager="/sasexec/{session}/projects";
	private static final String c_Project="/sasexec/{session}/projects/{project}";	
}
