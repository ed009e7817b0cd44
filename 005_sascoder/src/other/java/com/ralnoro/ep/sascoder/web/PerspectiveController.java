/*
 * Exposes perspective data to the client. A GET on the session's perspectives path streams a fixed
 * JSON file from the web application's resources. GET, PUT and DELETE on
 * /perspectives/{session}/{id} delegate to PerspectiveService getObject, addObject and
 * deleteObject and return the service result as the response body. Each delegating handler returns
 * null when perspectiveService is null, which leaves the response body empty.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.PerspectiveObject;
import com.ralnoro.ep.sascoder.service.PerspectiveService;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;

import java.io.FileInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Spring controller providing endpoints to the client program.  Provides access to getting perspective and
 * providing services for perspective server operations.  Will handle GET, PUT, and DELETE operations
 * on the resources
 * 
 */
@Controller
public class PerspectiveController implements ApplicationContextAware {
	ApplicationContext appContext;
	Logger logger = Logger.getLogger(getClass());
	@Autowired PerspectiveService perspectiveService;
	
	public static final String MEDIATYPE_JSON = "application/json";
	private static final String GET_PERSPECTIVES_SERVICE="/sasexec/{session}/perspectives";
	private static final String PERSPECTIVES_SERVICE="/perspectives/{session}/{id}";
	
	@RequestMapping(value=GET_PERSPECTIVES_SERVICE, method=RequestMethod.GET)
	public @ResponseBody void getPerspectives(@PathVariable("session") String session,
				HttpServletRequest nativeRequest, 
				HttpServletResponse response) throws Exception {
			
			// getRealPath maps the relative resource path onto the file system under the deployed
			// web application root, so the file must exist in the deployed application.
			String path = nativeRequest.getSession().getServletContext().getRealPath("resources/sas/perspectives/perspective.json.txt");
			FileInputStream fs = new FileInputStream(path);
			// The content type is set before copying so that it is in place when the bytes are
			// committed to the client.
			response.setContentType(MEDIATYPE_JSON);
			FileUtilities.copyStream(fs, response.getOutputStream());
	}
	
	
	@RequestMapping(value=PERSPECTIVES_SERVICE, method=RequestMethod.GET)
	public @ResponseBody PerspectiveObject getTemplate(@PathVariable("session") String session,
		 		@PathVariable("id") String id,
				HttpServletRequest nativeRequest, 
				HttpServletResponse response) throws Exception {

		PerspectiveObject po = null;
		
		if(perspectiveService != null){
			// Looks up the object by id within the session, and whatever object the service
			// returns is serialized as the body.
			po = perspectiveService.getObject(id, session);
		}
		
		return po;
	}
	
	@RequestMapping(value=PERSPECTIVES_SERVICE, method=RequestMethod.PUT)
	public @ResponseBody PerspectiveObject updateTemplate(@RequestBody PerspectiveObject PerspectiveObject,
				@PathVariable("session") String session,
		 		@PathVariable("id") String id,
				HttpServletRequest nativeRequest, 
				HttpServletResponse response) throws Exception {
		
		PerspectiveObject po = null;
		
		if(perspectiveService != null){
			// addObject receives the deserialized request body and the session, and the object it
			// returns is what the client receives.
			po = perspectiveService.addObject(PerspectiveObject, session);
		}
		
		return po;
	}
	
	@RequestMapping(value=PERSPECTIVES_SERVICE, method=RequestMethod.DELETE)
	public @ResponseBody String deleteTemplate(@PathVariable("session") String session,
		 		@PathVariable("id") String id,
				HttpServletRequest nativeRequest, 
				HttpServletResponse response) throws Exception {
		
		String str = null;
		
		if(perspectiveService != null){
			// The string returned by deleteObject becomes the response body.
			str = perspectiveService.deleteObject(id, session);
		}
		
		return str;
	}
	
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Spring calls this once while creating the bean and stores the context in appContext.
		appContext = applicationContext;
	}
}
