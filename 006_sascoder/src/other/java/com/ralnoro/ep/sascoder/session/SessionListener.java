/*
 * Logs HTTP session creation and destruction. On destruction, it asks the session manager to clean
 * up the REST sessions tied to that HTTP session id.
 */
package com.ralnoro.ep.sascoder.session;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

/***
 * HttpSessionListener implementation to listen for session create/destroy events.
 * 
 */
public class SessionListener implements HttpSessionListener {

	private static final Logger _logger = Logger.getLogger(SessionListener.class);
	
	@Override
	public void sessionCreated(HttpSessionEvent evt) {
		_logger.debug("Session created");
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent evt) {

		_logger.debug("Session destroyed");
		HttpSession session = evt.getSession();
		// Runs for both timeouts and explicit invalidation of the HTTP session.
		SessionManager.getSessionManager().cleanupRestSessionsForHttpSession(session.getId());
	}
}
