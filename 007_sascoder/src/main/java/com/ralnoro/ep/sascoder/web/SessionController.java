/*
 * Serves the session REST endpoints through Spring MVC. A POST logon creates a RestSession through
 * the injected AuthenticationProvider and enforces a per-user session limit read from the
 * sasWorkspaceService bean. Most per-session handlers first look up the trimmed path id in the
 * SessionManager singleton and then act on that session. Most handlers catch failures, put the
 * encoded exception into an "Exception" response header, set 404 (401 for refused logons) and
 * return null, so clients read that header instead of a body. The static application context set
 * by Spring and the servlet context captured at logon are shared through static getters, which
 * return null until each has been set.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.MissingCredentialsException;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SetInit;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.session.LicenseManager;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.Negotiation;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Terms;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.io.File;
import java.io.FileInputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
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
 * A Controller which provides session endpoints for REST Browsing.
 */
@Controller
public class SessionController implements ApplicationContextAware {
	/**
	 * Static so that getApplicationContext can be called without an instance, as post and
	 * startSGDesigner do to fetch the sasWorkspaceService bean by name; it is set once Spring
	 * calls setApplicationContext.
	 */
	private static ApplicationContext appContext;
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Used by post to log on and by CloseThread to log out, so both paths go through the same
	 * provider.
	 */
	@Autowired
	private AuthenticationProvider authProvider;

	/**
	 * Referenced by the produces attribute of changeWorkspace, which limits that endpoint to JSON
	 * responses.
	 */
	public static final String MEDIATYPE_JSON = "application/json";

	String implInfo = "";

	/**
	 * implInfo takes the Implementation-Version that the JAR manifest declares for the
	 * sasworkspace service package, and is null when the manifest declares none.
	 */
	public SessionController() {
		Package p = Package.getPackage("com.ralnoro.ep.sascoder.webdms.service.sas");
		implInfo = p.getImplementationVersion();
	}

	/**
	 * All of the REST endpoints supported in this implementation.
	 */
	private static final String SESSION_URI = "/sasexec/sessions";
	/**
	 * Overwritten on every logon attempt in post, so it holds the context of the most recent logon
	 * request and is null before the first one.
	 */
	private static ServletContext servletContext;
	private static final String GET_SESSION_URI = "/sasexec/sessions/{session}";
	private static final String GET_SETINITS = "/sasexec/sessions/{session}/setinits";
	/**
	 * Same path as GET_SESSION_URI; Spring tells the two handlers apart only by HTTP method, GET
	 * returning the session and DELETE closing it.
	 */
	private static final String CLOSE_SESSION_URI = "/sasexec/sessions/{session}";
	private static final String RESET_SESSION_URI = "/sasexec/sessions/{session}/reset";
	private static final String PING_SESSION_URI = "/sasexec/sessions/{session}/ping";
	private static final String KILL_SESSION_URI = "/sasexec/sessions/{session}/kill";
	private static final String INVALIDATE_SESSION_URI = "/sasexec/sessions/{session}/invalidate";
	private static final String GET_ALL_SESSIONS = "/sasexec/sessions/{session}/sessions";
	private static final String LOCALHOST_DOWNLOADER = "/sasexec/download";
	private static final String CHANGE_WORKSPACE = "/sasexec/sessions/{session}/workspace";
	private static final String INSTALL_SGDESIGNER = "/sasexec/{session}/install/sgdesigner";
	private static final String NEGIOTATE = "/sasexec/negiotate";
	private static final String INSTALL_SGEDITOR = "/sasexec/{session}/install/sgeditor";
	private static final String SASHELP = "/sasexec/{session}/help/sas";
	private static final String PRODUCT_HELP = "/sasexec/{session}/help/product";
	private static final String KEYBOARD_HELP = "/sasexec/{session}/help/keyboard";
	private static final String COMMUNITY_HELP = "/sasexec/{session}/help/community";
	private static final String ENCODINGS = "/sasexec/{session}/encodings";
	private static final String START_SGDESIGNER = "/sasexec/{session}/sgdesigner";
	/**
	 * These root-level paths sit outside /sasexec and take no session id, so their handlers do no
	 * session lookup.
	 */
	private static final String FAVICON_URL = "/favicon.ico";
	private static final String LOG_URL = "/log.ico";
	private static final String PROCESSING_URL = "/processing.ico";
	private static final String LOG_CSS_URL = "/log.css";
	private static final String HEALTH_CHECK = "/health";
	
	/**
	 * Logs on and creates a session.
	 * 
	 * @return the new session, or null if the logon failed
	 */
	@RequestMapping(value = SESSION_URI, method = RequestMethod.POST)
	public @ResponseBody
	RestSession post(LoginRequest loginRequest, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		// Any exception from logon, the bean lookup or session counting reaches the outer catch,
		// which answers 404 with the encoded exception instead of 401.
		try 
        {
			servletContext = nativeRequest.getSession().getServletContext();
			Result authResult = authProvider.logon(nativeRequest,
					loginRequest, response);
			// A return value of zero means the logon succeeded; any other value takes the failure
			// branch.
			if (authResult.getReturnValue() == 0)
            {				
				ApplicationContext ctxt = SessionController.getApplicationContext();
				SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
				// A configured maximum of zero or below turns the per-user limit off completely.
				if (sasWorkspaceService.getMaximumUserSessions() > 0 ) 
                {
					RestSession session = authResult.getRestSession();
					String user = session.getOwner();
					int sessionCount = SessionManager.getSessionManager().getSessionCountByUser(user);
					// The comparison is strict: with a maximum of 2, a count of 2 passes and a
					// count of 3 closes the new session and answers 401.
					if (sessionCount > sasWorkspaceService.getMaximumUserSessions() ) 
                    {
						// The refusal text comes from the resource bundle in the locale of the
						// session being refused.
						String msg = NLSUtils.getResourceBundle(null,session.lookupLocale()).getString("MaximumSessionExceeded.txt");
						// close the session
						SessionManager.getSessionManager().closeSession(session.getId(),nativeRequest);
						response.setHeader("Exception", msg);
						response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
						return null;			
					}
				}
				return authResult.getRestSession();
			} 
            else 
            {
				// unable to log in, so unregister the session from the session
				// manager
				try
                {
					// A failed logon can still leave an entry under the returned session's id, so
					// it is removed straight from the manager's map; if the result carries no
					// session, the resulting exception is only logged at debug level.
					SessionManager.getSessionManager().getSessions().remove(authResult.getRestSession().getId());
				} 
                catch (Exception e) 
                {
					logger.debug("Unable to remove session.", e);
				}
				// The provider's message goes into the header as is, unlike the
				// SASUtils.encodeException output used on the other error paths.
				response.setHeader("Exception", authResult.getMessage());
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				return null;
			}
		} 
        catch (Exception e) 
        {
			logger.debug("Unable to create session.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

	/**
	 * Gets the session.
	 * 
	 * @return the session
	 */
	@RequestMapping(value = GET_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	RestSession getSession(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
    {
		try 
        {
			// The id is trimmed before lookup so that whitespace around the path segment does not
			// cause a miss; this handler, getSetInit and pingSession use getStealthSession, while
			// the other handlers use getSession.
			RestSession session = SessionManager.getSessionManager()
					.getStealthSession(uuid.trim());
			if (session == null)
            {
				// A missing session is turned into an exception so that it shares the catch
				// block's 404 response.
				throw new Exception("Invalid session.");
			}
			return session;
		}
        catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	/**
	 * Gets the setinit of the session.
	 * 
	 * @return the setinit
	 */
	@RequestMapping(value = GET_SETINITS, method = RequestMethod.GET)
	public @ResponseBody
	SetInit getSetInit(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		try
        {
			RestSession session = SessionManager.getSessionManager().getStealthSession(uuid.trim());
			if (session == null)
            {
				throw new Exception("Invalid session.");
			}
			// The license data comes from the LicenseManager singleton, which receives both the
			// request and the resolved session.
			return LicenseManager.getLicenseManager().getSetInit(nativeRequest, session);
		} 
        catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	/**
	 * Closes a session
	 */
	@RequestMapping(value = CLOSE_SESSION_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void closeSession(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) 
    {
		try 
        {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
            {
				throw new Exception("Invalid session.");
			}
			try
            {
				// Before logging out, each submission of the session has its active workspace
				// cleared; any failure here is swallowed so the close still goes ahead.
				Vector<Submission> submissions = SessionManager.getSessionManager().getSubmissions(uuid);
				for ( int i = 0 ; i < submissions.size(); i++)
                {
					Submission s = submissions.get(i);
					s.injectActiveWorkspace(null);
				}
			}
			catch ( Exception e)
            {
			}
			// log out in the background; kill the session if that takes longer than 10 seconds
			CloseThread t = new CloseThread(uuid, nativeRequest);
			t.start();
			// Waits at most 10000 ms for the logout thread; the request thread then carries on
			// whether or not logout has finished.
			t.join(10000);
			if (t.isAlive()) 
            {
				// killClose runs only when logout is still in progress after the wait; the logout
				// thread is not interrupted and keeps running.
				session.killClose();
			}
		} 
        catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Inner, not static, so that run can reach the controller's authProvider and logger; it keeps
	 * the request so that logout gets the same context as the DELETE call.
	 */
	private class CloseThread extends Thread {
		private String _uuid;
		private HttpServletRequest _request;
		
		public CloseThread(String uuid, HttpServletRequest request)
        {
			super();
			_uuid = uuid;
			_request = request;
		}

		public void run() 
        {
			try 
            {
				authProvider.logout(_uuid, _request);
			} 
            catch (Exception e) 
            {
				// Failures are only logged because the thread runs apart from the request, and the
				// caller has already answered or switched to killClose.
				logger.warn("Logout failed.", e);
			}
		}
	}

	/**
	 * Resets a session
	 */
	@RequestMapping(value = RESET_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	RestSession resetSession(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		try 
        {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
            {
				throw new Exception("Invalid session.");
			}
			// reset acts on the registered session in place, and the same object is returned as
			// the response body.
			session.reset();
			return session;
		} 
        catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	/**
	 * Used to return the ping
	 */
	private class DateHolder 
    {
		/**
		 * DateHolder is the body returned by pingSession; the constructor values are defaults that
		 * pingSession overwrites.
		 */
		private Timestamp lastAccessedTime;
	        public DateHolder() 
	        {
	        		lastAccessedTime = new Timestamp(System.currentTimeMillis());
	        		running = false;
	        }
	        private boolean running;
		public boolean isRunning() 
		{
			return running;
		}

		public void setRunning(boolean running) 
		{
			this.running = running;
		}

		public int getQueued() 
		{
			return queued;
		}

		public void setQueued(int queued) 
		{
			this.queued = queued;
		}

		private int queued;
		
		public Timestamp getLastAccessedTime() 
		{
			return lastAccessedTime;
		}

		public void setLastAccessedTime(Timestamp lastAccessedTime) 
		{
			this.lastAccessedTime = lastAccessedTime;
		}

		/**
		 * Measured against the clock at call time, not at construction; a lastAccessedTime 1500 ms
		 * in the past yields 1500.
		 */
		public long getLastAccessedSpanInMilliseconds()
		{
			long now = System.currentTimeMillis();
			long lastAccess = this.lastAccessedTime.getTime();

			return now - lastAccess;
		}
	}
	
	/**
	 * Pings a session
	 */
	@RequestMapping(value = PING_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody DateHolder pingSession(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
	{
		try 
        {
			RestSession session = SessionManager.getSessionManager().getStealthSession(uuid.trim());
			if (session == null)               
			{
				throw new Exception("Invalid session.");
			}
			// tickle is sent only while the session reports running work; an idle session just has
			// its ping time updated.
			if (session.getTotalRunningCount() > 0)
            {
				session.tickle();
			}
			session.updateLastPingTime();
			DateHolder dh = new DateHolder();
			dh.setLastAccessedTime(session.getLastAccessedTime());
			// Queued work is the sum of the session's own queue and the remote execution service's
			// queue, so 2 plus 1 reports 3.
			dh.setQueued(session.getQueued() + session.getRemoteSession().executionService.getQueuedCount());
			// Reports running if either the session itself or the remote execution service has
			// work in progress.
			dh.setRunning( session.isRunning() || session.getRemoteSession().executionService.getRunningCount() > 0);
			
			// bulk up the HTTP session timeout value
			HttpSession httpSession = nativeRequest.getSession();
			// The timeout is reapplied on every ping, so an HTTP session whose client keeps
			// pinging expires only after a full day without requests.
			httpSession.setMaxInactiveInterval(86400); // 24 hours

			return dh;
		} 
        catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;

	}

	/**
	 * Kills a session
	 */
	@RequestMapping(value = KILL_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody RestSession killSession(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		try 
        {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
            {
				throw new Exception("Invalid session.");
			}
			// The request's cookie must pass validateCookie before anything is killed; if it
			// fails, the exception leads to the 404 path and the session stays alive.
			session.validateCookie(nativeRequest);
			session.kill();
			return session;
		} 
        catch (Exception e)
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;

	}
	
	/**
	 * Invalidates the HTTP session
	 */
	@RequestMapping(value = INVALIDATE_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody RestSession invalidateSession(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
    {
		try
        {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
            {
				throw new Exception("Invalid session.");
			}
			session.validateCookie(nativeRequest);
			// Only the servlet HttpSession is invalidated; the RestSession stays registered in the
			// SessionManager and is returned.
			nativeRequest.getSession().invalidate();
			return session;
		} 
        catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}
	
	/**
	 * Returns all sessions
	 */
	@RequestMapping(value = GET_ALL_SESSIONS ,method = RequestMethod.GET)
	public @ResponseBody Vector<RestSession> getSessions(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		try 
        {
			Vector<RestSession> list = new Vector<RestSession>();

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
            {
				throw new Exception("Invalid session.");
			}
			// Sessions are matched by owner name, so the result includes the session named in the
			// path as well as the owner's other sessions; a null owner yields an empty list.
			String owner = session.getOwner();
			ConcurrentHashMap<String, RestSession> sessions = SessionManager
					.getSessionManager().getSessions();

			Set set = sessions.entrySet();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) 
            {
				Map.Entry entry = (Map.Entry) iterator.next();
				// The loop reuses the session variable, so after the loop it no longer refers to
				// the session named in the path.
				session = (RestSession) entry.getValue();
				if (owner != null && owner.equals(session.getOwner()))
				{
					list.add(session);
				}
			}

			return list;
		} 
        catch (Exception e)
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	/**
	 * Returns an internet shortcut (.url) file pointing to a local file
	 */
	@RequestMapping(value = LOCALHOST_DOWNLOADER ,method = RequestMethod.GET)
	public @ResponseBody void localDownloader(
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		String file = nativeRequest.getParameter("file");
		// The value is written as its own line in the generated text, so a carriage return or line
		// feed could add extra lines; such values get 400 and nothing is written.
		if (file.indexOf('\r') >= 0 || file.indexOf('\n') >= 0)
		{
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		// adjust windows slashes
		file = file.replace('\\', '/');

		// The bracketed sections and Prop lines are fixed text written as is; only the URL line
		// depends on the request.
		String text = "[{000214A0-0000-0000-C000-000000000046}]\n";
		text += "Prop4=31,url Local File Loader\n";
		text += "Prop3=19,2\n";

		text += "[{A7AF692E-098D-4C08-A225-D433CA835ED0}]\n";
		text += "Prop5=3,0\n";
		text += "Prop9=19,0\n";

		text += "[InternetShortcut]\n";
		text += "URL=file:///" + file + "\n"; // point to this location

		text += "[{9F4C2855-9F79-4B39-A8D0-E1D42DE1D5F3}]\n";
		text += "Prop5=8,Microsoft.Website.9CB8E698.8730F9E8\n";
		// set output
		File f = new File(file);
		// The download name is the last path element with spaces replaced by underscores plus
		// ".url", so "my file.sas" gives "my_file.sas.url" before getSafeDownloadFile, with
		// "SASLink" as the other argument.
		response.setHeader("Content-Disposition", "attachment; filename="
				+ StringUtil.getSafeDownloadFile(f.getName().replace(' ', '_') + ".url", "SASLink"));
		response.setContentType("application/x-url");
		Writer w = response.getWriter();
		w.write(text);
		w.close();
	}

	/**
	 * Change Active Workspace
	 * 
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @return the session
	 * @throws Exception
	 */
	@RequestMapping(value = CHANGE_WORKSPACE ,method = RequestMethod.POST, produces = MEDIATYPE_JSON)
	public @ResponseBody RestSession changeWorkspace(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			// The body is read as one JSON object; missing serverName, userName or password keys
			// come through as null values.
			Map<String, String> map = mapper.readValue(
					nativeRequest.getInputStream(), Map.class);
			String serverName = map.get("serverName");
			String userName = map.get("userName");
			// The password is wrapped in a SecureString before it reaches changeWorkspace.
			SecureString password = SecureString.createFromString(map.get("password"));

			// change workspace
			session.changeWorkspace(nativeRequest, serverName, userName,
					password);

			return session;
		} 
        catch (MissingCredentialsException ex)
        {
			// Both failure paths answer 404, and the LoginFailed header tells them apart: "true"
			// only for MissingCredentialsException and "false" for every other error.
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setHeader("LoginFailed", "true");
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("LoginFailed", "false");
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	/*
	 * Redirects to the install URL for the SGDesigner
	 */
	@RequestMapping(value = INSTALL_SGDESIGNER ,method = RequestMethod.GET)
	public @ResponseBody void installSGDesigner(
			@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		// The target comes from the resource URLs in the SessionManager environment settings; this
		// redirect and the other plain redirects below do no session lookup.
		response.sendRedirect(SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getInstallSGDesignerURL());
	}

	/*
	 * Redirects to the install URL for the SGEditor
	 */
	@RequestMapping(value = INSTALL_SGEDITOR ,method = RequestMethod.GET)
	public @ResponseBody void installSGEditor(
			@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		response.sendRedirect(SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getInstallSGEditorURL());
	}

	/*
	 * Redirects to the URL for the SAS help
	 */
	@RequestMapping(value = SASHELP, method = RequestMethod.GET)
	public @ResponseBody void sasHelp(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		response.sendRedirect(SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getSasHelpURL());
	}


	/*
	 * Returns the URL for the SAS product help
	 */
	@RequestMapping(value = PRODUCT_HELP, method = RequestMethod.GET)
	public @ResponseBody void productHelp(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		// The configured URL is read before the session check, but a missing session throws before
		// any redirect is sent.
		String helpUrl =SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getProductHelpURL();
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		if (session == null) 
        {
		    throw new Exception("Invalid session.");
		}
	    if ( null != helpUrl )
        {
		    Locale locale = session.lookupLocale();
		    // The locale is appended with "&", which expects the configured URL to already carry a
		    // query string; "...?topic=x" with locale en_US becomes "...?topic=x&locale=en_US".
		    helpUrl = helpUrl + "&locale=" + locale.toString();
		}
		response.sendRedirect(helpUrl);
	}

	/*
	 * Returns the URL for the SAS keyboard shortcuts
	 */
	@RequestMapping(value = KEYBOARD_HELP, method = RequestMethod.GET)
	public @ResponseBody void keyboardHelp(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		String keyboardUrl =SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getKeyboardHelpURL();
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		if (session == null) 
        {
		    throw new Exception("Invalid session.");
		}
	    if ( null != keyboardUrl )
        {
		    Locale locale = session.lookupLocale();
		    // Same locale suffix as productHelp, for example "&locale=de_DE" for a German session.
		    keyboardUrl = keyboardUrl + "&locale=" + locale.toString();
		}
		response.sendRedirect(keyboardUrl);
		
	}

	/*
	 * Returns the URL for the Community Help
	 */
	@RequestMapping(value = COMMUNITY_HELP, method = RequestMethod.GET)
	public @ResponseBody void communityHelp(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
    {
		// Unlike product and keyboard help, no locale is added and no session lookup is done.
		response.sendRedirect(SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getProductCommunityURL());
	}

	/**
	 * Encoding holds one charset's canonical name and its display name for the list returned by
	 * enumEncodings.
	 */
	private class Encoding
    {
		public String getDisplayName() 
        {
			return displayName;
		}

		public void setDisplayName(String displayName) 
		{
			this.displayName = displayName;
		}

		public String getName() 
		{
			return Name;
		}

		public void setName(String name) 
		{
			Name = name;
		}

		String displayName;
		String Name;
	}

	/*
	 * getAvailable Encodings
	 */
	@RequestMapping(value = ENCODINGS, method = RequestMethod.GET)
	public @ResponseBody Vector enumEncodings(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception 
            {
		try {
			Vector<Encoding> encodings = new Vector<Encoding>();
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null) 
            {
				throw new Exception("Invalid session.");
			}
			// availableCharsets returns a map sorted by canonical name, so the list comes back in
			// that order, with each display name given in the session's locale.
			SortedMap map = Charset.availableCharsets();
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) 
            {
				Map.Entry pairs = (Map.Entry) it.next();
				Charset cs = (Charset) pairs.getValue();
				Encoding e = new Encoding();
				e.setDisplayName(cs.displayName(session.lookupLocale()));
				e.setName(cs.name());
				encodings.add(e);
			}
			return encodings;
		} 
        catch (Exception e)
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;

	}
	
	
	/**
	 * Returns the negotiated terms
	 * @param nativeRequest
	 * @param response
	 */
	@RequestMapping(value = NEGIOTATE, method = RequestMethod.POST)
	public @ResponseBody Terms negiotate( HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
    {
		// No session is needed; the response is whatever Terms the shared negotiator's mutate call
		// returns.
		Negotiation n = Negotiation.getNegotiator();
		return n.mutate();
	}
	/**
	 * Triggers the starting of the SG Designer
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 */
	@RequestMapping(value = START_SGDESIGNER, method = RequestMethod.GET)
	public @ResponseBody void startSGDesigner(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null) 
            {
				throw new Exception("Invalid session.");
			}
			// The remote session is kept as an HttpSession attribute under the session id; when
			// present it is made current first, otherwise the current session already set in Util
			// is used.
			RemoteSession rs = (RemoteSession) nativeRequest.getSession().getAttribute(uuid);
			if (rs != null) 
            {
				Util.setCurrentSession(rs);
			}
			DirectoryService ds = Util.getCurrentSession().DirectoryService;
			String serverName = ds.getDefaultServerName();
			Server server = ds.getServer(serverName);
			String user = session.getOwner();
			// The autoexec path is the user's directory followed by "/autoexec.sas", so a
			// directory of /home/u gives /home/u/autoexec.sas.
			String auto = session.getUserDirectory() + "/autoexec.sas";
			String host = server.Hostname;
			if ( server.Hostname.equalsIgnoreCase("localhost")) 
            {
				// "localhost" is replaced by this machine's host name, because the launcher runs
				// on the client, where localhost would point at the client itself.
				host = InetAddress.getLocalHost().getHostName();
			}

			// launcher file: host, port, user, password and autoexec entries
			String text = "\n";
			// Each entry is a fixed opaque key followed by SASUtils.encodeValue of its value, one
			// entry per line; the keys are written as is.
			text += "{SAS002}870F9C572AB4CBA737C2ECB7=";
			text += SASUtils.encodeValue(host) + "\n";
			text += "{SAS002}432049164207B2DC43DEA91D=";
			text += SASUtils.encodeValue(server.Port) + "\n";
			text += "{SAS002}8CA676231588B8440260D837=";
			text += SASUtils.encodeValue(user) + "\n";
			text += "{SAS002}DA9A0A5C20629B7F34D2C88A165E5530=";
			text += SASUtils.encodeValue(session.findPassword()) + "\n";
			text += "{SAS002}BA7B9D063A6AF6E134167FE52C63B53B=";
			text += SASUtils.encodeValue(auto) + "\n";

			ApplicationContext ctxt = SessionController
					.getApplicationContext();
			SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt
					.getBean("sasWorkspaceService");
			// SAS mode
			text += "{SAS002}48A9BB574D8BE3362026EFF5=";
			// The mode is written upper-cased and, unlike the other values, is not passed through
			// encodeValue.
			text += sasWorkspaceService.getSasMode().toUpperCase() + "\n";
			// The mode is compared without regard to case; only the three listed modes skip the
			// metadata block.
			if (sasWorkspaceService.getSasMode().equalsIgnoreCase("SINGLE")
					|| sasWorkspaceService.getSasMode().equalsIgnoreCase(
							"IOMLIGHT")
					|| sasWorkspaceService.getSasMode().equalsIgnoreCase(
							"WIPLITE")) 
            {
				// omit the metadata entries in SINGLE, IOMLIGHT and WIPLITE mode
			} 
            else 
            {
				// metadata host
				text += "{SAS002}94FD310922C4C3E62B76BBAC4D0998C0=";
				text += SASUtils.encodeValue(sasWorkspaceService
						.getSasMetadataService().getMetadataHost())
						+ "\n";

				// logical server name
				text += "{SAS002}6476AC4B445552801394D34726DEE5B3=";
				text += SASUtils.encodeValue(server.LogicalName) + "\n";

				// auth domain
				text += "{SAS002}6FB1831E4293F0B238E4D8E601519D175491688F=";
				text += SASUtils.encodeValue(server.AuthDomain) + "\n";

				// metadata port
				text += "{SAS002}EB62BD0350C25846051CC53754A4DCB1=";
				// The port is concatenated with an empty string so that encodeValue receives it as
				// text.
				text += SASUtils.encodeValue(sasWorkspaceService
						.getSasMetadataService().getMetadataPort()
						+ "")
						+ "\n";

				// foundation ID
				text += "{SAS002}375CB6331FB196FB2FF9C4B45B3D26E242512664=";
				text += SASUtils.encodeValue(ds.getFoundationID()) + "\n";

			}

			// set output
			response.setHeader("Content-Disposition","attachment; filename=launcher.sgdwe");
			// The attachment header and this content type make the browser save or open the text
			// as a launcher.sgdwe file instead of showing it.
			response.setContentType("application/sas-sgdwe");
			Writer w = response.getWriter();
			w.write(text);
			w.close();
		} 
        catch (Exception e)
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Answers the health check that the service registration names.
	 */
	@RequestMapping(value = HEALTH_CHECK, method = RequestMethod.GET, produces = {"application/json; charset=UTF-8"})
	public @ResponseBody HashMap<String, String> healthCheck() {
		// The answer is fixed: status is always "UP" and no session, workspace or backend is
		// checked.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("description", "SAS Studio");
		map.put("status", "UP");
		return map;
	}

	@RequestMapping(value = FAVICON_URL, method = RequestMethod.GET)
	public @ResponseBody void showFavIcon(HttpServletRequest nativeRequest, HttpServletResponse response)
    {
		try
        {
			// The icon path is resolved against the web application root; this handler asks the
			// request for the servlet context directly, while the two icon handlers below go
			// through getSession(), which creates an HTTP session if none exists.
			File f = new File(nativeRequest.getServletContext().getRealPath("./resources/favicon.ico"));
			response.setContentType("image/x-icon");
			FileUtilities.copyStream(new FileInputStream(f),response.getOutputStream());
		} catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	@RequestMapping(value = LOG_URL, method = RequestMethod.GET)
	public @ResponseBody void showLogIcon(HttpServletRequest nativeRequest, HttpServletResponse response) 
    {
		try 
        {
			File f = new File(nativeRequest.getSession().getServletContext().getRealPath("./resources/log.ico"));
			response.setContentType("image/x-icon");
			FileUtilities.copyStream(new FileInputStream(f), response.getOutputStream());
		} 
        catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	@RequestMapping(value = PROCESSING_URL, method = RequestMethod.GET)
	public @ResponseBody void showProcessingIcon(HttpServletRequest nativeRequest, HttpServletResponse response) 
    {
		try 
        {
			File f = new File(nativeRequest.getSession().getServletContext().getRealPath("./resources/processing.ico"));
			response.setContentType("image/x-icon");
			FileUtilities.copyStream(new FileInputStream(f), response.getOutputStream());
		} 
        catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}


	@RequestMapping(value = LOG_CSS_URL, method = RequestMethod.GET)
	public @ResponseBody String emitLogCSS(HttpServletRequest nativeRequest,HttpServletResponse response) 
    {
		try
        {
			response.setContentType("text/plain;charset=utf-8");
			// The stylesheet body is always empty; only the content type is set.
			return "";
		} 
        catch (Exception e) 
        {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return "";
	}	
	
	/**
	 * Returns the context captured by the most recent logon in post, or null if no logon has run
	 * yet.
	 */
	public static  ServletContext getServletContext() 
	{
		return servletContext;
	}

	/**
	 * Spring calls this because the class implements ApplicationContextAware; storing the context
	 * in the static field lets static callers reach beans.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException 
    {
		appContext = applicationContext;
	}
	
	/**
	 * Static accessor used by post and startSGDesigner to look up the sasWorkspaceService bean by
	 * name.
	 */
	public static ApplicationContext getApplicationContext() 
    {
		return appContext;
	}
}
