/*
 * Runs a background job in one POST. BackgroundSubmitService first creates a session id; the id is
 * checked, the job is executed under it, and the job's message becomes the response body. On any
 * exception the handler logs it, sets status 500, ends the session and returns an empty string.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.service.backgroundsubmit.BackgroundSubmitService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BackgroundSubmitController implements ApplicationContextAware{

	ApplicationContext appContext;
	Logger logger = LogManager.getLogger(this.getClass());

	@Autowired
	BackgroundSubmitService backgroundSubmitService;

	private static final String BACKGROUNDSUBMIT_JOB_URI = "/sasexec/backgroundsubmit"; 


	@RequestMapping(value={BACKGROUNDSUBMIT_JOB_URI}, method=RequestMethod.POST)
	@ResponseBody
	public String backgroundSubmit(LoginRequest loginRequest, HttpServletRequest nativeRequest, HttpServletResponse response){

		// The session is created before the try, so an exception thrown by createSession itself is
		// not caught here.
		String uuid = this.backgroundSubmitService.createSession(nativeRequest, loginRequest, response);
		String msg ="";
		try
		{
			// The id must hold no character of Unicode category C (control, format, private-use,
			// surrogate or unassigned); an empty id passes.
			Matcher m = noCtrlCharsPattern.matcher(uuid);
			if ( !m.matches() )  
			{
				throw new Exception("Invalid session id");
			}

			msg = this.backgroundSubmitService.executeJob(uuid, nativeRequest, response);
		}
		catch (Exception e)
		{
			this.logger.error("unable to submit background job.", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Ends the session created above, so a failed submit does not leave it open.
			this.backgroundSubmitService.terminateSession(uuid, nativeRequest, response);
		}
		return msg;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appContext = applicationContext;
	}

	/**
	 * \PC matches one character outside Unicode general category C; anchored and repeated, it must
	 * cover the whole id.
	 */
	private static final Pattern noCtrlCharsPattern = Pattern
			.compile("^(\\PC)*$");
}
