/*
 * Spring MVC controller with one POST endpoint that starts a background job. It asks
 * BackgroundSubmitService to create a session from the login request and the servlet request and
 * response. It then executes the job under the returned id and sends the service's message back as
 * the response body. The application context is stored when Spring supplies it but is not
 * otherwise used here.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.service.backgroundsubmit.BackgroundSubmitService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BackgroundSubmitController implements ApplicationContextAware {
	ApplicationContext appContext;
	Logger logger = Logger.getLogger(getClass());
	
	@Autowired
	BackgroundSubmitService backgroundSubmitService;
	   
	private static final String BACKGROUNDSUBMIT_JOB_URI = "/sasexec/backgroundsubmit";
	@RequestMapping(value = BACKGROUNDSUBMIT_JOB_URI, method = RequestMethod.POST)
	public @ResponseBody
	String backgroundSubmit(LoginRequest loginRequest, 
			           HttpServletRequest nativeRequest,
					   HttpServletResponse response){
		// Only executeJob is inside the try. An exception from createSession leaves the method and
		// goes to Spring's own exception handling.
		String uuid = backgroundSubmitService.createSession(nativeRequest, loginRequest, response);
		String msg="";
		try {
			msg = backgroundSubmitService.executeJob(uuid, nativeRequest, response);
		} catch (Exception e) {
			// A failed job is logged and the client gets a server error status, so it can tell
			// failure from an empty result.
			logger.error("unable to submit background job.", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		// After a failed job this is still the empty initial string, sent with status 500.
		return msg;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appContext = applicationContext;

	}
}
