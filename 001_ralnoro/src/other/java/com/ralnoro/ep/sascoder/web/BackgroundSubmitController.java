/*
 * Exposes two endpoints over the injected BackgroundSubmitService. One runs a job inside a session
 * created for that request alone and then ends that session. The other only creates a session and
 * returns its id.
 */
package com.ralnoro.ep.sascoder.web;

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

	Logger logger = Logger.getLogger(this.getClass());

	@Autowired
	BackgroundSubmitService backgroundSubmitService;

	private final static String BACKGROUNDSUBMIT_JOB_URI = "/sasexec/backgroundsubmit";
	private final static String GET_SESSION_ID = "/sasexec/return_session_id";
	
	@RequestMapping(value = BACKGROUNDSUBMIT_JOB_URI, method = RequestMethod.POST)
	@ResponseBody
	public String backgroundSubmit(HttpServletRequest nativeRequest,
			HttpServletResponse response){
		// The session is created outside the try, so an exception from createSession is not turned
		// into a 500 here.
		String uuid = backgroundSubmitService.createSession(nativeRequest, response);
		String msg = "";
		try {
			// The inner finally ends the session even when executeJob throws. A failure in either
			// call reaches the outer catch, giving status 500 and an empty message.
			try {
				msg = backgroundSubmitService.executeJob(uuid, nativeRequest, response);
			} finally {
				backgroundSubmitService.terminateSession(uuid, nativeRequest, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return msg;
	}

	@RequestMapping(value = GET_SESSION_ID, method = RequestMethod.GET)
	@ResponseBody
	public String createSession(HttpServletRequest nativeRequest,
			HttpServletResponse response){
		// The session returned here is not terminated by this controller.
		return backgroundSubmitService.createSession(nativeRequest, response);
		
	}		
	
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appContext = applicationContext;
	}

}
