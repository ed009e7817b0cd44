/*
 * Exposes a session's remote directory service through three GET endpoints that each return a list
 * of strings: server names, the default server name and directory actions. Each handler looks up
 * the session id from the path in the SessionManager singleton, calls the matching
 * DirectoryService method on that session's remote session, and returns the list as the response
 * body. All three share one failure path. Any exception in the lookup or the call, including a
 * lookup that yields nothing for an unknown id, sends a 404 with the encoded exception in an
 * "Exception" header and a null body.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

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
public class DirectoryController implements ApplicationContextAware {

	private static final Logger s_Logger = LogManager.getLogger(DirectoryController.class.getName());
	private static final String c_XML = "application/xml";
	private static final String c_DirectoryService = "/sasexec/{session}/directory";
	private static final String SERVER_LIST_URI = "/sasexec/{sessionid}/directory/serverNames";

	private static final String DEFAULT_SERVER_NAME_URI = "/sasexec/{sessionid}/directory/defaultServerName";

	private static final String ACTIONS_URI = "/sasexec/{sessionid}/directory/actions";
	
	@RequestMapping(value = SERVER_LIST_URI, method = RequestMethod.GET)
	@ResponseBody
	public List<String> serverNames(@PathVariable("sessionid") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) {
		List<String> res = null;
		// Get server names
		try {
			RestSession restSession = SessionManager.getSessionManager().getSession(sessionId);
			res = restSession.getRemoteSession().DirectoryService.getServerNames();
		} catch (Exception ex) {
			// The status is 404 whatever the cause, so the encoded exception in this header is the
			// only way a client can tell failures apart.
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
		}

		return res;
	}
	
	@RequestMapping(value = DEFAULT_SERVER_NAME_URI, method = RequestMethod.GET)
	@ResponseBody
	public List<String> defaultServer(@PathVariable("sessionid") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) {
		List<String> res = null;
		// Get the default server name as a single-element list
		try {
			RestSession restSession = SessionManager.getSessionManager().getSession(sessionId);
			// The single name is wrapped in a list so this body has the same shape as the other
			// two endpoints.
			String serverName = restSession.getRemoteSession().DirectoryService.getDefaultServerName();
			ArrayList<String> names = new ArrayList<String>();
			names.add(serverName);
			res = names;
		} catch (Exception ex) {
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
		}

		return res;
	}

	@RequestMapping(value = ACTIONS_URI, method = RequestMethod.GET)
	@ResponseBody
	public List<String> actions(@PathVariable("sessionid") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) {
		List<String> res = null;
		// Get directory actions
		try {
			RestSession restSession = SessionManager.getSessionManager().getSession(sessionId);
			res = restSession.getRemoteSession().DirectoryService.getActions();
		} catch (Exception ex) {
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
		}

		return res;
	}
	
	/**
	 * Spring assigns this through setApplicationContext when the controller bean is initialised.
	 */
	ApplicationContext appContext;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}
}
