/*
 * Logs creation of each HTTP session, and when the container destroys one, asks the shared
 * SessionManager to clean up the REST sessions tied to that HTTP session's id.
 */
package com.ralnoro.ep.sascoder.session;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SessionListener implements HttpSessionListener {

  private static final Logger _logger = LogManager.getLogger(SessionListener.class);

  public void sessionCreated(HttpSessionEvent evt) {
    _logger.debug("Session created");
  }

  public void sessionDestroyed(HttpSessionEvent evt) {
    _logger.debug("Session destroyed");
    HttpSession session = evt.getSession();
    SessionManager.getSessionManager().cleanupRestSessionsForHttpSession(session.getId());
  }
}
