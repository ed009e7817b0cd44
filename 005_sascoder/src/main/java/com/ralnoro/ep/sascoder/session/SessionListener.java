/*
 * Logs servlet session creation and destruction. On destruction it fetches the authProvider bean
 * from the root Spring web application context and logs out the id stored in the session's
 * SASSession attribute.
 */
package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;

public class SessionListener implements HttpSessionListener {

	Logger	logger = Logger.getLogger(getClass());
	
	@Override
	public void sessionCreated(HttpSessionEvent evt) {
		logger.info("Session created");
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent evt) {
		logger.info("Session destroyed");
		HttpSession session = evt.getSession();
		ServletContext servletContext = session.getServletContext();
        WebApplicationContext appContext = (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
        AuthenticationProvider authProvider = (AuthenticationProvider)appContext.getBean("authProvider");   
        String id = (String) session.getAttribute("SASSession");
        try {
			// Any exception from logout is printed and swallowed, so it never propagates out of
			// the container's session-destroyed callback.
			authProvider.logout(id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
