/*
 * Signs a user in over HTTP. The three-argument logon normalizes the submitted password, then
 * either reuses an existing RestSession or runs the four-argument logon, and after a fresh logon
 * asks the submissionProvider bean to clean up stale batch assets for the new session's UUID. The
 * four-argument logon checks the context path, request URL and HTTP session id for control
 * characters and gets a directory provider from the overridable createDirectoryProvider hook. Only
 * if that provider allows one of two actions does it build a RestSession and its RemoteSession.
 * When no CTM host is given, it also connects a workspace, reads host and version details into the
 * session, loads licence values and attaches a storage provider.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.persistence.storage.IOMFilesystemProvider;
import com.ralnoro.ep.sascoder.persistence.storage.IStorageProvider;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SetInit;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProvider;
import com.ralnoro.ep.sascoder.session.LicenseManager;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IHostSystem;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.net.InetAddress;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

public class AuthenticationProviderCommon implements AuthenticationProvider {

	/**
	 * Matches only strings made entirely of characters outside the Unicode Other category (\PC),
	 * so any control, format or unassigned character makes the whole match fail; an empty string
	 * matches.
	 */
	private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");
	private static final Logger _logger = LogManager.getLogger(AuthenticationProviderCommon.class);

	//--------------------------------------------------------------------------------
	private SasWorkspaceService _sasWorkspaceService;

	/**
	 * Injected by Spring; logon declares a local variable of the same name, fetched by bean name
	 * from the root web application context, and uses that one instead.
	 */
	@Autowired
	SubmissionProvider submissionProvider;

	public void setSasWorkspaceService(SasWorkspaceService wss){
		_sasWorkspaceService = wss;
	}

	public SasWorkspaceService getSasWorkspaceService(){
		return _sasWorkspaceService;
	}
	//--------------------------------------------------------------------------------

	@Override
	public Result logon(HttpServletRequest nativeRequest, LoginRequest loginRequest, HttpServletResponse response) throws SasPasswordEncodingException {
		// Normalizes the password before logging on: a missing one becomes empty, a 'key' request
		// parameter runs it through SASUtils.mutateDecode, and a brace prefix selects a decoder. A
		// '{we}' password without a 'reset' parameter does not log on again; it must match the
		// password stored in the RestSession named by loginRequest.getSession(), and that session
		// is returned.
		Result logonResult = null;
		SecureString password = loginRequest.getSecurePassword();
		if (password == null) {
			password = SecureString.createFromString("");
		}
		String key = nativeRequest.getParameter("key");
		String reset = nativeRequest.getParameter("reset");
		// Key decoding happens before the prefix checks, so a key-decoded value that starts with a
		// brace prefix is decoded a second time below.
		if (key != null && password != null) {
			String pwOut = SASUtils.mutateDecode(password.unsealAsString(), key);
			password = SecureString.createFromString(pwOut);
		}
		boolean doLogon = true;
		if (null != password) {
			if (password.startsWith("{we}")) {
				password = SecureString.createFromString(SASUtils.weDecode(password.unsealAsString()));
				// With 'reset' present, the decoded password falls through to a full logon instead
				// of reusing the session.
				if (reset == null) {
					try {
						// Any failure in this block, whether a missing uuid, an unknown session or
						// a password mismatch, is caught below and reported as the same -1
						// 'Original session is invalid.' result.
						String uuid = loginRequest.getSession();
						if (uuid == null) {
							throw new Exception("Original session is invalid.");
						}
						RestSession session = SessionManager.getSessionManager().getSession(uuid);
						if (session == null || !session.findPassword().equals(password.unsealAsString())) {
							throw new Exception("Original session is invalid.");
						}
						logonResult = new Result(0, "Logon successful", null);
						logonResult.setRestSession(session);
						// doLogon false skips both the full logon and the stale-asset cleanup
						// below, so the reused session keeps its existing assets.
						doLogon = false;
					} catch (Exception e) {
						return new Result(-1, "Original session is invalid.");
					}
				}
			} else if (password.startsWith("{sas001}")) {
				// This branch also uses SasPasswordString.decode, but a
				// SasPasswordEncodingException here propagates to the caller, whereas the generic
				// '{' branch below turns it into a -1 Result.
				password = SecureString.createFromString(SasPasswordString.decode(password.unsealAsString()));
			} else	if (password.startsWith("{")) {
				try {
					password =  decodePassword(password);
				} catch (SasPasswordEncodingException e) {
					return new Result(-1, "unable to use password");
				}	
			}
		}

		if (doLogon) {
			logonResult = logon(nativeRequest,loginRequest,password,response);
		}

		//Attempt to cleanup any past submission assets associated with the session.
		try {
			// Runs only after a fresh logon that produced a session. Any failure, including a
			// missing context or bean, is only logged at debug level and leaves logonResult
			// unchanged.
			if (doLogon && logonResult != null && logonResult.getRestSession() != null) {
				ServletContext servletContext = nativeRequest.getSession().getServletContext(); 
				WebApplicationContext appContext = (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
				SubmissionProvider submissionProvider = (SubmissionProvider) appContext.getBean("submissionProvider");

				RestSession currSession = logonResult.getRestSession();
				String uuid = currSession.getRemoteSession().UUID;
				submissionProvider.cleanupStaleBatchAssets(uuid);
			}
		} catch (Exception e) {
			_logger.debug(e);
		}

		return logonResult;
	}

	private SecureString decodePassword(SecureString encodedPassword) throws SasPasswordEncodingException {
		return SecureString.createFromString( SasPasswordString.decode(encodedPassword.unsealAsString()));
	}

	/**
	 * Performs the actual sign-in and turns any Exception into a -1 Result. That Result's message
	 * comes from extractExceptionMessage and carries the session if one was already built. A
	 * provider that allows neither AccessSASStudio nor AccessSASStudioReports gets a -1 Result
	 * with the localized NoAccess.txt message instead.
	 */
	public Result logon(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password, HttpServletResponse response) {
		Result logonResult = null;
		RestSession session = null;
		try {
			String ctmHost = loginRequest.getCtmhost();

			//get the real file path to the services root and set it in the session manager
			String contextPath = nativeRequest.getSession().getServletContext().getRealPath("/");
			Matcher m = noCtrlCharsPattern.matcher(contextPath);
			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid context path");
			}
			// The validated path goes to the process-wide SessionManager singleton rather than to
			// this session.
			SessionManager.getSessionManager().setContextPath(contextPath);

			//create and connect the Directory Provider
			IDirectoryProvider dp = createDirectoryProvider(nativeRequest, loginRequest, password);
			_logger.debug("doing logon for user="+dp.getUserid());

			if (dp.isActionAllowed("AccessSASStudio") || dp.isActionAllowed("AccessSASStudioReports")) {
				String url = nativeRequest.getRequestURL().toString();
				m = noCtrlCharsPattern.matcher(url);
				if (!m.matches()) {
					throw new IllegalArgumentException("Invalid url"); 
				}
				String httpSessionId = nativeRequest.getSession().getId();
				m = noCtrlCharsPattern.matcher(httpSessionId);
				if (!m.matches()) {
					throw new IllegalArgumentException("Invalid value");
				}
				//create the RestSession
				session = new RestSession(url, httpSessionId, dp.getUserid(), dp.getPassword());
				session.setClientMode(dp.getMode());
				session.setCtmHost(ctmHost);
				//create the remote session (to hold Workspace and library list)
				RemoteSession rs = new RemoteSession(nativeRequest, dp, session);
				session.setRemoteSession(rs);
				//set it in the local thread.
				Util.setCurrentSession(rs);
				session.setServerName(dp.getDefaultServerName());
				session.initializeServers();

				//cleanup cookies 
				cleanupCookiesForSession(nativeRequest,loginRequest,session,response,dp.getUserid(),password);

				//connect directly when no CTM host is given
				if (null == session.getCtmHost()) {
					// A subclass returning false skips workspace initialization, licence loading
					// and storage setup, yet the logon still reports success.
					boolean connectionMade = makeInitialWorkspaceConnection(nativeRequest,response,session,password);
					if (connectionMade) {
						initializeWorkSpace(nativeRequest, session);
						loadSetInits(nativeRequest,session);

						session.cleanupPastSessions();

						//set up the storage provider for the workspace
						IStorageProvider iSP = new IOMFilesystemProvider(session.getWorkspace(), session.getUserDirectory(), session.getStudioDataDirectory());

						rs.StorageManager.setProvider(iSP);
					}
				}

				// With a CTM host set, none of the workspace steps above run, and success is still
				// reported here.
				logonResult = new Result(0, "Logon successful", session);
				logonResult.setRestSession(session);

			} else {
				//no access allowed
				logonResult = new Result(-1, getResourceMessage(dp.getLocale(), "NoAccess.txt"), null);
			}



		} catch (Exception e) {
			_logger.error("Error during logon",e);
			String msg = extractExceptionMessage(e);
			logonResult = new Result(-1, msg, session);
		}
		return logonResult;

	}

	/**
	 * This may be overridden in derived classes.
	 */
	protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password) throws Exception {
		// Returning null makes the four-argument logon fail when it reads dp.getUserid, which the
		// catch there turns into a -1 Result; a working provider comes from subclasses overriding
		// this.
		return null;
	};

	/**
	 * This may be overridden in derived classes.
	 */
	protected boolean makeInitialWorkspaceConnection(HttpServletRequest nativeRequest, HttpServletResponse response, RestSession session, SecureString password) throws Exception {
		// The default just connects the session; initializeWorkSpace later calls session.connect
		// again and uses the workspace it returns.
		session.connect();
		return true;
	}

	@Override
	public void logout(String uuid, HttpServletRequest nativeRequest) throws Exception {
		// If removeAttribute throws, the error is logged and the method returns, but the finally
		// block still calls closeSession; only the closeSession call receives the trimmed uuid.
		try {
			nativeRequest.getSession().removeAttribute(uuid);
		} catch (Exception ex) {
			_logger.error("Unable to remove session.",ex);
			return;
		} finally {
			SessionManager.getSessionManager().closeSession(uuid.trim(), nativeRequest);
		}
	}

	protected void cleanupCookiesForSession(HttpServletRequest nativeRequest, LoginRequest loginRequest, RestSession session, HttpServletResponse response, String username, SecureString password) throws SasPasswordEncodingException {
		// Records the pending session id on the HTTP session, then copies client address, host,
		// sanitized User-Agent and, if given, the time zone into the RestSession.
		nativeRequest.getSession().setAttribute("PendingSASSession", session.getId());
		session.setRemoteAddr(nativeRequest.getRemoteAddr());
		session.setRemoteHost(nativeRequest.getRemoteHost());
		session.setUserAgent(Util.getSafeString(nativeRequest.getHeader("User-Agent")));

		String zone = loginRequest.getZone();
		if (zone != null) {
			session.setTimeZone(zone);
		}
	}

	/**
	 * Connects the session's workspace and fills the RestSession with host and version details
	 * read from the server. It then adds system user id, host name, user name and streaming-log
	 * values from the workspace data service. A non-empty locale request parameter is applied to
	 * the session before connecting.
	 */
	public static void initializeWorkSpace(HttpServletRequest nativeRequest, RestSession session) throws Exception {
		// Set locale
		ApplicationContext ctxt = SessionController.getApplicationContext();
		SasWorkspaceService wsService = (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");
		String locale=nativeRequest.getParameter("locale");

		if (locale != null && locale.length() > 0) 
		{
			session.configureLocale(NLSUtils.getLocale(locale));
		}

		IWorkspace ws = session.connect();

		//major version, sysvlong (M#), operating system
		IHostSystem hs = ws.Utilities().HostSystem();
		StringSeqHolder software = new StringSeqHolder();
		VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
		hs.GetInfo(software, hardware);
		// The software sequence from GetInfo is read by position: entry 0 is parsed as the
		// version, entry 1 is the long version text searched for an M-number below, and entries 2
		// to 4 are joined with spaces as the OS text. Fewer than five entries throws here and
		// aborts the logon.
		String sysvlong = software.value[1];
		String os = software.value[2] + " " + software.value[3] +" " + software.value[4];
		session.setSasOS(os);

		try {
			session.setSasVersion(Double.parseDouble(software.value[0]));
		} catch (Exception e) {
			_logger.error("Unable to parse version.",e);
		}
		// Resolved outside any try, so a failure aborts the logon; the result is only used below
		// to replace a 'localhost' server host.
		InetAddress ip = InetAddress.getLocalHost();
		try  {
			// Reverse lookup of the client address; any failure leaves the client host unset.
			InetAddress ip2 = InetAddress.getByName(GeneralUtilities.getClientIpAddr(nativeRequest));
			session.setClientHost(ip2.getHostName().toUpperCase());
		} catch (Exception e) {
			//can't resolve name from IP address - no worries 
		}

		//set the hostname
		String host = session.getSasHost();
		// A host of 'localhost' in any case becomes this machine's host name, and a null or empty
		// host falls back to the workspace's DNS name. The result is upper-cased for
		// setSasHostForJavascript.
		if (host != null && host.equalsIgnoreCase("localhost")) {
			host = ip.getHostName();
		}
		if (host == null || host.length() == 0) {
			host = hs.DNSName().trim();
		}
		session.setSasHostForJavascript(host.toUpperCase());
		session.setSasVersionLong(sysvlong.trim());
		// Set after the JavaScript host has been derived, so the session's host field ends up
		// holding the OS text built above.
		session.setSasHost(os);

		// Adds the maintenance level as hundredths; for example, version '9.4' with a long version
		// containing 'M3' gives about 9.43. Levels are tested from M1 to M9 and the first match
		// wins. A long version containing 'M0', or no M-number at all, keeps the plain parsed
		// value.
		try {
			session.setSasVersion(Double.parseDouble(software.value[0]));
			double v = session.getSasVersion();
			if (!(sysvlong.indexOf("M0") > -1))
			{
				if (sysvlong.indexOf("M1") > -1) {
					v += 0.01;
				} else if (sysvlong.indexOf("M2") > -1) {
					v += 0.02;
				} else if (sysvlong.indexOf("M3") > -1) {
					v += 0.03;
				} else if (sysvlong.indexOf("M4") > -1) {
					v += 0.04;
				} else if (sysvlong.indexOf("M5") > -1) {
					v += 0.05;
				} else if (sysvlong.indexOf("M6") > -1) {
					v += 0.06;
				} else if (sysvlong.indexOf("M7") > -1) {
					v += 0.07;
				} else if (sysvlong.indexOf("M8") > -1) {
					v += 0.08;
				} else if (sysvlong.indexOf("M9") > -1) {
					v += 0.09;
				}		
			}
			session.setSasVersion(v);

		} catch (Exception e) {
			_logger.error("Unable to parse version.",e);
		}

		// Each of these makes its own query against the workspace data service.
		session.setSasSysUserId(SASUtils.getSysUserIdFromWorkspace(ws.DataService()));
		session.setSasSysHostName(SASUtils.getSysHostNameFromWorkspace(ws.DataService()));
		session.setSasSysUserName(SASUtils.getSysUserNameFromWorkspace(ws.DataService()));
		session.setSasSysStreamingLog(SASUtils.getSysStreamingLog(ws.DataService()));
	}

	public static void loadSetInits(HttpServletRequest nativeRequest, RestSession session) {
		// The session receives seven fields from the SetInit that the LicenseManager singleton
		// returns for this request and session.
		SetInit  setInit = LicenseManager.getLicenseManager().getSetInit(nativeRequest, session);
		//set up values for the client in the session variables so other calls don't have to go after this information
		session.setGrace(setInit.getGrace());
		session.setWarn(setInit.getWarn());
		session.setFinalExpiration(setInit.getFinalExpiration());
		session.setSiteName(setInit.getSiteName());
		session.setSiteNum(setInit.getSiteNum());
		session.setExpiration(setInit.getExpiration());
		session.setWarningPeriod(setInit.getWarningPeriod());
	}

	/**
	 * Prefers wrapped causes: for a chain e -> c1 -> c2 the result is c1's message, a newline and
	 * c2's message; with only c1 it is c1's message; with no cause it is e's localized message. A
	 * null cause message becomes the text 'null' in the two-cause case, and the result is passed
	 * through SASUtils.encodeURI.
	 */
	protected String extractExceptionMessage(Exception ex) {
		String msg;
		if (ex.getCause() != null && ex.getCause().getCause() != null) {
			msg = ex.getCause().getMessage()+"\n"+ex.getCause().getCause().getMessage();
		} else if (ex.getCause() != null) {
			msg = ex.getCause().getMessage(); 
		} else {
			msg = ex.getLocalizedMessage();
		}
		msg = SASUtils.encodeURI(msg);
		return msg;
	}

	/**
	 * Falls back to the key itself when the bundle is null or the lookup throws; for example, a
	 * missing entry returns 'NoAccess.txt' unchanged.
	 */
	protected String getResourceMessage(Locale locale, String key) {
		String message = key;
		try {
			ResourceBundle resourceBundle = NLSUtils.getResourceBundle(AuthenticationProviderCommon.class, locale);
			if (null != resourceBundle) {
				message = resourceBundle.getString(key);
			}
		} catch (Exception e) {
			_logger.error("Unable to get resource message.",e);
		}
		return message;
	}

	protected Locale getLocale(HttpServletRequest nativeRequest, LoginRequest loginRequest) {
		Locale locale;
		//get the locale from the login request first, then fall back to the http request
		String localeParameter = loginRequest.getLocale();
		if (localeParameter != null && localeParameter.length() > 0) 
		{
			locale = NLSUtils.getLocale(localeParameter);
		} else {
			locale = nativeRequest.getLocale();
		}
		return locale;
	}
}
