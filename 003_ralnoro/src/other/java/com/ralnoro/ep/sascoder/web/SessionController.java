/*
 * Spring MVC controller behind the /sasexec REST endpoints. It logs users on and off through the
 * injected AuthenticationProvider, and it looks up, pings, resets, kills and lists sessions held
 * in the SessionManager singleton. It also serves redirects to configured help and install URLs, a
 * generated shortcut file, a list of charsets, static icons and a health map. Most session
 * handlers follow one pattern: look up the trimmed id, call validateSomething on the request, and
 * turn any exception into an encoded "Exception" header with status 404 and a null body. The login
 * POST fills in the static servlet context, and Spring fills in the static application context,
 * for other code to read.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SetInit;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.session.LicenseManager;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.Negotiation;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Terms;

import java.io.File;
import java.io.FileInputStream;
import java.io.Writer;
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

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SessionController implements ApplicationContextAware {
	/**
	 * Static, so getApplicationContext can hand it out without a controller instance; it is null
	 * until Spring calls setApplicationContext.
	 */
	private static ApplicationContext appContext;

	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Injected by Spring; post and CloseThread both go through it to log on and log off.
	 */
	@Autowired
	private AuthenticationProvider authProvider;

	public static final String MEDIATYPE_JSON = "application/json";
	String implInfo = "";
	private static final String CSRF_URI = "/sasexec/csrf";
	private static final String SESSION_URI = "/sasexec/sessions";
	/**
	 * Static and written by every login POST, so getServletContext returns null until the first
	 * POST to SESSION_URI.
	 */
	private static ServletContext servletContext; 
	private static final String GET_SESSION_URI = "/sasexec/sessions/{session}";
	private static final String GET_SETINITS = "/sasexec/sessions/{session}/setinits";
	private static final String CLOSE_SESSION_URI = "/sasexec/sessions/{session}";
	private static final String RESET_SESSION_URI = "/sasexec/sessions/{session}/reset";
	private static final String PING_SESSION_URI = "/sasexec/sessions/{session}/ping";
	private static final String KILL_SESSION_URI = "/sasexec/sessions/{session}/kill";
	private static final String INVALIDATE_SESSION_URI = "/sasexec/sessions/{session}/invalidate";
	private static final String GET_ALL_SESSIONS = "/sasexec/sessions/{session}/sessions";
	private static final String LOCALHOST_DOWNLOADER = "/sasexec/download";
	private static final String INSTALL_SGDESIGNER = "/sasexec/{session}/install/sgdesigner";
	private static final String NEGIOTATE = "/sasexec/negiotate";
	private static final String INSTALL_SGEDITOR = "/sasexec/{session}/install/sgeditor";
	private static final String SASHELP = "/sasexec/{session}/help/sas";
	private static final String PRODUCT_HELP = "/sasexec/{session}/help/product";
	private static final String COMMUNITY_HELP = "/sasexec/{session}/help/community";
	private static final String ENCODINGS = "/sasexec/{session}/encodings";
	private static final String START_SGDESIGNER = "/sasexec/{session}/sgdesigner";
	private static final String HEALTH_CHECK = "/health";
	private static final String FAVICON_URL = "/favicon.ico";
	private static final String LOG_URL = "/log.ico";
	private static final String PROCESSING_URL = "/processing.ico";	
	private static final String LOG_CSS_URL = "/log.css";

	/**
	 * Reads the Implementation-Version manifest value of the named package into implInfo;
	 * getImplementationVersion yields null when the manifest has no such entry.
	 */
	public SessionController() {
		Package mypackage = Package
				.getPackage("com.ralnoro.ep.sascoder.webdms.service.sas");
		implInfo = mypackage.getImplementationVersion();
	}
	
	/**
	 * Answers GET and HEAD with an empty body and does no work of its own.
	 */
	@RequestMapping(value=CSRF_URI, method={RequestMethod.GET, RequestMethod.HEAD})
	public @ResponseBody String csrf() {
		return "";
	}


	/**
	 * Logon handler for a form-encoded POST; the return value is written as the response body.
	 */
	@RequestMapping(value = SESSION_URI, method = RequestMethod.POST, consumes = "application/x-www-form-urlencoded")
	public @ResponseBody
	RestSession post(LoginRequest loginRequest, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
	{
		this.servletContext= nativeRequest.getSession().getServletContext();

		// A return value of 0 means success and that the Result carries the new RestSession; any
		// other value is a failure.
		Result authResult = authProvider.logon(nativeRequest, loginRequest, response);

		/* 
		 * At this point, we should have an instance of RestSession.  Otherwise, authentication has failed.    
		 */
		if (authResult.getReturnValue() == 0) {
			/*
			 * We have a valid rest session object!
			 */
			return (authResult.getRestSession());
		} else {
			/*
			 *  Something got messed up.  Tidy up and toss back an error.
			 */
			try {
				// A failed logon may still have created and registered a session, so it is removed
				// from the SessionManager map by id to keep a dead entry from lingering there.
				if (null != authResult.getRestSession()) {
					SessionManager.getSessionManager().getSessions().remove(    /* Blowing out the session. */
							authResult.getRestSession().getId());
				}
			} catch (Exception e) {
				// A failed cleanup is only logged at debug level so that the 401 below still
				// reaches the client.
				logger.debug("Unable to remove session.", e);
			}

			// Failures go back as status 401 with the provider's message in an "Exception" header
			// and a null body.
			response.setHeader("Exception", authResult.getMessage());		
			response.setStatus(401);
			return null;
		}

	}

	/**
	 * Returns the session for the id in the path when it exists and validateSomething accepts the
	 * request; otherwise responds 404.
	 */
	@RequestMapping(value = GET_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	RestSession getSession(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		try {
			// Looks the session up with getStealthSession, as getSetInit and pingSession do; the
			// other handlers call getSession.
			RestSession session = SessionManager.getSessionManager().getStealthSession(uuid.trim());			
			if (session == null) {
				throw new Exception("Invalid session.");	
			}
			
			session.validateSomething(nativeRequest);
			return (session);
			
		} catch (Exception e) {
	    	// Every failure, whether the id is unknown or validation throws, becomes a 404 with
	    	// the encoded exception in the header.
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		return null;
		}
	}

	/**
	 * Same lookup and validation as getSession, then asks the LicenseManager singleton for the
	 * SetInit that belongs to the session.
	 */
	@RequestMapping(value = GET_SETINITS, method = RequestMethod.GET)
	public @ResponseBody
	SetInit getSetInit(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		
		try {
			RestSession session = SessionManager.getSessionManager().getStealthSession(uuid.trim());			
			if (session == null) {
				throw new Exception("Invalid session.");	
			}
			
			session.validateSomething(nativeRequest);
			return (LicenseManager.getLicenseManager().getSetInit(session));
			
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		return null;
		}
	}


	
	/**
	 * Runs authProvider.logout on its own thread so that closeSession can cap how long it waits;
	 * failures are only logged at warn level.
	 */
	private class CloseThread extends Thread {
		private String _uuid;
		private HttpServletRequest _request;
		public CloseThread(String uuid, HttpServletRequest request) {
			_uuid = uuid;
			_request = request;
		}
		@Override
		public void run() {
			try {
				authProvider.logout(_uuid, _request);
			} catch (Exception e) {
				logger.warn("Logout failed.", e);
			}
		}
	}
	
	/**
	 * Handles DELETE by logging the session out, waiting up to 10 seconds for logout before
	 * forcing the close.
	 */
	@RequestMapping(value = CLOSE_SESSION_URI, method = RequestMethod.DELETE)
	public @ResponseBody
	void closeSession(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,HttpServletResponse response) {
		
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null) {
				throw new Exception("Invalid session.");	
			}
			session.validateSomething(nativeRequest);
			

			/*
			 * Let open submissions do non-destructive work.
			 */
			try {
				// Passes null to injectActiveWorkspace on each open submission before logout
				// begins; any exception here is swallowed so the close still goes ahead.
				Vector <Submission>submissions = SessionManager.getSessionManager().getSubmissions(uuid);
		
				for (int i = 0; i < submissions.size(); i++) {
					Submission s = (Submission)submissions.get(i);
					s.injectActiveWorkspace(null);
				}
			} catch (Exception e){
				
			}
			
			CloseThread t = new CloseThread(uuid, nativeRequest);		
			t.start();
			// Waits at most 1000 * 10 = 10,000 ms. If logout is still running, killClose forces
			// the session down; the logout thread is not interrupted and keeps running in the
			// background.
			t.join(1000 * 10);
			if (t.isAlive()) {
				session.killClose();
			}
			return;			
			
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		}
		
	}

	/**
	 * After lookup and validation, calls reset on the session and returns the same session object.
	 */
	@RequestMapping(value = RESET_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	RestSession resetSession(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,HttpServletResponse response) throws Exception{

		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());			
			if (session == null) {
				throw new Exception("Invalid session.");	
			}
			session.validateSomething(nativeRequest);
			session.reset();
			return session;			
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		return null;
		}

	} 
	
	/**
	 * JSON body of the ping response, built from public getters; lastAccessedTime starts at
	 * construction time, and pingSession overwrites it.
	 */
	private class DateHolder {
		private Timestamp lastAccessedTime = new Timestamp(System.currentTimeMillis());
		private boolean running = false;
		public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		public int getQueued() {
			return queued;
		}

		public void setQueued(int queued) {
			this.queued = queued;
		}

		private int queued = 0;

		/**
		 * @return the lastAccessedTime
		 */
		public Timestamp getLastAccessedTime() {
		 	return lastAccessedTime;
		}

		/**
		 * @param lastAccessedTime the lastAccessedTime to set
		 */
		public void setLastAccessedTime(Timestamp lastAccessedTime) {
			this.lastAccessedTime = lastAccessedTime;
		}

		/**
		 * Returns the time since last accessed, in milliseconds. 
		 */
		public long getLastAccessedSpanInMilliseconds() {
			long now = System.currentTimeMillis();
			long lastAccess = lastAccessedTime.getTime();	
			return now - lastAccess;
		}
	}

	/**
	 * Keep-alive handler that reports queued work, running state and the last access time for the
	 * session.
	 */
	@RequestMapping(value = PING_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	DateHolder pingSession(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,HttpServletResponse response) throws Exception{

		try {
			RestSession session = SessionManager.getSessionManager().getStealthSession(uuid.trim());			
			if (session == null) {
				throw new Exception("Invalid session.");	
			}
			
			session.validateSomething(nativeRequest);
			// tickle is called only while the session has running work; updateLastPingTime is
			// called on every valid ping.
			if (session.getTotalRunningCount() > 0) {
				session.tickle();
			}
			session.updateLastPingTime();
			
			DateHolder dh = new DateHolder();
			dh.setLastAccessedTime(session.getLastAccessedTime());
			// Adds the session's own queued count to the remote execution service's queued count,
			// for example 2 local and 3 remote give 5.
			dh.setQueued(session.getQueued() + session.getRemoteSession().ExecutionService_2.getQueuedCount());
			// Reports running when either the session says so or the remote service has at least
			// one running job.
			dh.setRunning(session.isRunning() || session.getRemoteSession().ExecutionService_2.getRunningCount() > 0);

			// Resets the HTTP session timeout to 86400 seconds, 24 hours, on each ping.
			nativeRequest.getSession().setMaxInactiveInterval(86400);

			return dh;					
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		return null;
		}

	} 

	/**
	 * After validation, calls kill on the session and returns it; despite the side effect, it is
	 * mapped to GET.
	 */
	@RequestMapping(value = KILL_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	RestSession killSession(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,HttpServletResponse response)throws Exception {

		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());			
			if (session == null) {
				throw new Exception("Invalid session.");	
			}
			session.validateSomething(nativeRequest);
			session.kill();
			return session;			
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		return null;
		}

	}
	
	/**
	 * Invalidates only the servlet HttpSession of the calling request; the RestSession stays in
	 * the SessionManager and is returned.
	 */
	@RequestMapping(value = INVALIDATE_SESSION_URI, method = RequestMethod.GET)
	public @ResponseBody
	RestSession invalidateSession(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,HttpServletResponse response)throws Exception {

		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());			
			if (session == null) {
				throw new Exception("Invalid session.");	
			}
			

			session.validateSomething(nativeRequest);
			nativeRequest.getSession().invalidate();
			return session;			
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		return null;
		}

	}

	
	/**
	 * Lists every registered session whose owner equals the owner of the given session, including
	 * that session itself.
	 */
	@RequestMapping(value = GET_ALL_SESSIONS, method = RequestMethod.GET)
	public @ResponseBody
	Vector<RestSession> getSessions(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,HttpServletResponse response) throws Exception
	{
		
		try {
			Vector <RestSession>list = new Vector <RestSession> ();
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());			
			if (session == null) {
				throw new Exception("Invalid session.");	
			}
			session.validateSomething(nativeRequest);
			String owner = session.getOwner();
			
			ConcurrentHashMap<String, RestSession> sessions = SessionManager.getSessionManager().getSessions();
			// Iterates the ConcurrentHashMap directly; its iterators are weakly consistent, so
			// sessions added or removed during the loop do not throw.
			Set set = sessions.entrySet();
			Iterator iterator = set.iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				session = (RestSession)entry.getValue();				
				// With a null owner the list stays empty, because owner != null is checked before
				// equals.
				if (owner != null && owner.equals(session.getOwner())) {
					list.add(session);
				}
		  	}

		  	return list;
		
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		return null;
		}		
		
	}
	
	@RequestMapping(value = LOCALHOST_DOWNLOADER, method = RequestMethod.GET)
	public @ResponseBody
	void localDownloader(HttpServletRequest nativeRequest,HttpServletResponse response) throws Exception{
		String file = nativeRequest.getParameter("file");	
		// Each property is one newline-separated line of the generated text, so a CR or LF in the
		// value would start extra lines; such input gets a 400.
		if (file.indexOf('\r') >= 0 || file.indexOf('\n') >= 0) {
			response.setStatus(400);
			return;
		}
		file = file.replace('\\','/');
		// Fixed section and property lines written as they stand; only the URL line depends on the
		// request.
		String text = "[{000214A0-0000-0000-C000-000000000046}]\n";
		text = text + "Prop4=31,url Local File Loader\n"; 
		text = text + "Prop3=19,2\n"; 
		text = text + "[{A7AF692E-098D-4C08-A225-D433CA835ED0}]\n";
		text = text + "Prop5=3,0\n"; 
		text = text + "Prop9=19,0\n"; 
		text = text + "[InternetShortcut]\n"; 
		text = text + "URL=file:///" + file + "\n";
		text = text + "IDList=\n"; 
		text = text + "[{9F4C2855-9F79-4B39-A8D0-E1D42DE1D5F3}]\n"; 
		text = text + "Prop5=8,Microsoft.Website.9CB8E698.8730F9E8\n"; 

		File f  = new File(file);		
		// The download name is the last path element with spaces turned into underscores plus
		// ".url", so "a b.sas" becomes "a_b.sas.url" before getSafeDownloadFile, which also gets
		// "SASLink".
		response.setHeader("Content-Disposition","attachment; filename=" 
			+ StringUtil.getSafeDownloadFile(f.getName().replace(' ','_')+ ".url", "SASLink"));
		response.setContentType("application/x-url");		
    		Writer w = response.getWriter();
    		w.write(text);
    		w.close();
		
	}
	
	/**
	 * Redirects to the install URL from the environment settings; no session lookup happens here.
	 */
	@RequestMapping(value=INSTALL_SGDESIGNER, method=RequestMethod.GET)
	public  @ResponseBody void installSGDesigner(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		response.sendRedirect(SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getInstallSGDesignerURL());
	}
	/**
	 * Returns the Terms produced by mutate on the shared Negotiation instance, with no input from
	 * the request.
	 */
	@RequestMapping(value=NEGIOTATE, method=RequestMethod.POST)
	public  @ResponseBody Terms negiotate(HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		Negotiation n = Negotiation.getNegotiator();
		return n.mutate();
	}
	
	/**
	 * Redirects to the configured editor install URL, in the same way as installSGDesigner.
	 */
	@RequestMapping(value=INSTALL_SGEDITOR, method=RequestMethod.GET)
	public 	@ResponseBody void installSGEditor(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		response.sendRedirect(SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getInstallSGEditorURL());
	}
	
	/**
	 * Redirects to the configured help URL.
	 */
	@RequestMapping(value=SASHELP, method=RequestMethod.GET)
	public 	@ResponseBody void sasHelp(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		response.sendRedirect(SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getSasHelpURL());
	}
	
	/**
	 * Redirects to the configured product help URL, which is rewritten only when the SAS mode is
	 * "wip" in any letter case.
	 */
	@RequestMapping(value=PRODUCT_HELP, method=RequestMethod.GET)
	public 	@ResponseBody void productHelp(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		String helpUrl = SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getProductHelpURL();
		boolean isWip = "wip".equalsIgnoreCase(SessionManager.getSessionManager().getSasMode());

		if (isWip) {
			// There is no catch here, so an invalid session propagates as an exception instead of
			// the 404 header pattern.
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());			
			if (session == null) {
				throw new Exception("Invalid session.");	
			}
	
			// Only a relative URL starting with "/" is made absolute against the request and gets
			// the locale appended, for example "/help?x=1" plus "&selectedLocale=en_US".
			if (null != helpUrl && helpUrl.startsWith("/")) {
				helpUrl = GeneralUtilities.buildAbsoluteUrl(nativeRequest, helpUrl);
				Locale locale = session.lookupLocale();
				helpUrl += "&selectedLocale="+ locale.toString();
			}
		}

		response.sendRedirect(helpUrl);
	}
	
	@RequestMapping(value=COMMUNITY_HELP, method=RequestMethod.GET)
	public 	@ResponseBody void communityHelp(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Redirects to the configured community URL.
		response.sendRedirect(SessionManager.getSessionManager().getEnvSettings().getResourceURLS().getProductCommunityURL());
	}
	
	/**
	 * Element type of the encodings list: a display name localized to the session's locale paired
	 * with the canonical charset name.
	 */
	private class Encoding {		
		String displayName;
		String Name;
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		
	}
	
	/**
	 * Returns one Encoding for each charset the JVM offers once the session id is known; unknown
	 * ids get the 404 header pattern.
	 */
	@RequestMapping(value=ENCODINGS, method=RequestMethod.GET)
	public 	@ResponseBody Vector enumEncodings(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
        		Vector encodings = new Vector ();
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());			
			if (session == null) {
				throw new Exception("Invalid session.");	
			}		

			// availableCharsets returns a map sorted by canonical name, so the list comes back in
			// that order.
			SortedMap map = Charset.availableCharsets();
			
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
        		Charset cs = (Charset)pairs.getValue();
        		Encoding e = new Encoding();
        		// The display name follows the session locale, while the name stays canonical and
        		// suitable for Charset.forName.
        		e.setDisplayName(cs.displayName(session.lookupLocale()));
        		e.setName(cs.name());
        		encodings.add(e);
   			 }
   			 return encodings;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));		
			response.setStatus(404);
			return null;
		}
	} 
	
	/**
	 * Responds 404 on every call and writes no body.
	 */
	@RequestMapping(value=START_SGDESIGNER, method=RequestMethod.GET)
	public 	@ResponseBody void startSGDesigner(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
			response.setStatus(404);
	}
	
	/**
	 * Health endpoint returning a fixed two-entry JSON map whose status is always "UP".
	 */
	@RequestMapping(value=HEALTH_CHECK, method=RequestMethod.GET,
			produces={"application/json; charset=UTF-8"})
	public 	@ResponseBody HashMap<String, String> startSGDesigner() throws Exception {
		HashMap <String, String> map = new HashMap <String, String>();
		map.put("description","SAS Studio");
		map.put("status","UP");		
		return map;
	}	
	
	@RequestMapping(value=FAVICON_URL, method=RequestMethod.GET)
	public 	@ResponseBody void showFavIcon(HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			// The icon path is resolved in the web application through getRealPath; if that yields
			// null or the file is missing, the exception is caught and turned into a 404.
			File f = new File(nativeRequest.getSession().getServletContext().getRealPath("/resources/favicon.ico"));		
			response.setContentType("image/x-icon");	
			FileUtilities.copyStream(new FileInputStream(f), response.getOutputStream());
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		}
	}
	
	@RequestMapping(value=LOG_URL, method=RequestMethod.GET)
	public 	@ResponseBody void showLogIcon(HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			// Same handling as showFavIcon, using the log icon resource.
			File f = new File(nativeRequest.getSession().getServletContext().getRealPath("/resources/log.ico"));		
			response.setContentType("image/x-icon");	
			FileUtilities.copyStream(new FileInputStream(f), response.getOutputStream());
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		}
	}	
	
	@RequestMapping(value=PROCESSING_URL, method=RequestMethod.GET)
	public 	@ResponseBody void showProcessingIcon(HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			// Same handling as showFavIcon, using the processing icon resource.
			File f = new File(nativeRequest.getSession().getServletContext().getRealPath("/resources/processing.ico"));		
			response.setContentType("image/x-icon");		
			FileUtilities.copyStream(new FileInputStream(f), response.getOutputStream());
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		}
	}	
	
	/**
	 * Sends an empty text/plain body with UTF-8 charset.
	 */
	@RequestMapping(value=LOG_CSS_URL, method=RequestMethod.GET)
	public 	@ResponseBody String emitLogCSS(HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			response.setContentType("text/plain;charset=utf-8");				
			return "";
		} catch (Exception e) {
	    	response.setHeader("Exception", SASUtils.encodeException(e));		
		response.setStatus(404);
		return "";
		}
	}	
	
	/**
	 * Static accessor for the context saved by the last login POST; null before any login.
	 */
	public static ServletContext getServletContext() {
		return servletContext;
	}		
	/**
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Writes the static field through the instance, so the last context Spring passes in is
		// the one every caller sees.
		this.appContext = applicationContext;		
	}
	
	/**
	 * Static access to the Spring context for code that is not itself a bean.
	 */
	public static ApplicationContext	getApplicationContext() {
		return appContext;		
	}
	

}
