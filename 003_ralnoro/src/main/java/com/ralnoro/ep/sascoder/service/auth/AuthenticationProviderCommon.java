/*
 * Logs a user on from a login request and returns a Result with code 0 or -1. First the supplied
 * password is normalized by its prefix. Then either an existing REST session is reused, or a new
 * one is built through a directory provider that subclasses supply. After a fresh logon, stale
 * batch assets for the new session are cleaned up. The new-session path has a fixed order:
 * authenticate and check access actions, create and link the RestSession and RemoteSession, record
 * request details, and then, unless a CTM host is given, connect to a workspace and load SAS,
 * license and storage data into the session.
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
import java.net.URLDecoder;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Subclasses change authentication by overriding createDirectoryProvider and
 * makeInitialWorkspaceConnection. The base createDirectoryProvider yields null, so the base class
 * alone cannot complete a new logon.
 */
public class AuthenticationProviderCommon implements AuthenticationProvider
{
	private static final Logger _logger = Logger.getLogger(AuthenticationProviderCommon.class);
	/**
	 * Injected through setSasWorkspaceService. Subclasses read the SAS mode and the auto-login
	 * settings from it through the getter, so it must be set before their createDirectoryProvider
	 * runs.
	 */
	private SasWorkspaceService _sasWorkspaceService;

	public void setSasWorkspaceService(SasWorkspaceService wss)
	{
		_sasWorkspaceService = wss;
	}
	
	public SasWorkspaceService getSasWorkspaceService()
	{
		return _sasWorkspaceService;
	}
	
	@Autowired
	SubmissionProvider submissionProvider;
	
	
	/**
	 * Entry point. A -1 Result comes back for an invalid reused session, for a password that
	 * cannot be decoded, or from the inner logon. Only a successful fresh logon triggers batch
	 * cleanup.
	 */
	@Override
	public Result logon(HttpServletRequest nativeRequest, LoginRequest loginRequest, HttpServletResponse response) throws SasPasswordEncodingException 
	{
		Result logonResult = null;
		
		SecureString password = loginRequest.getSecurePassword();
		// A missing password becomes an empty SecureString, so the prefix checks below always have
		// a value to test.
		if (password == null) {
			password = SecureString.createFromString("");
		}

		// When key is present, the password is first run through SASUtils.mutateDecode with it,
		// before any prefix handling.
		String key = nativeRequest.getParameter("key");
		// Only {we} passwords look at reset. Any non-null value, even an empty one, forces a fresh
		// logon instead of reusing a session.
		String reset = nativeRequest.getParameter("reset");
		
		// If key is passed, unscramble the password that was read from parameters.
		
		if ((key != null) && (password != null)) 
		{
			password = SecureString.createFromString(SASUtils.mutateDecode(password.unsealAsString(), key));
		}

		// Cleared only when an existing session is reused. It then suppresses both the new logon
		// and the stale batch cleanup at the end.
		boolean doLogon = true;
		
		if (null != password)
		{
			
			// The order of checks matters: {we} and {sas001} are tested before the generic brace
			// check, so only other brace-prefixed values go through decodePassword. A value
			// without a leading brace is used as it is.
			if (password.startsWith("{we}")) 
			{
				// use the simple decode internal to WebDMS 
				password = SecureString.createFromString(SASUtils.weDecode(password.unsealAsString()));
				
				// without a reset, reuse the existing session instead of logging on again
				if (reset == null) 
				{
					try 
					{
						// attempt to recreate the session from the session id passed
						String uuid = loginRequest.getSession();
						// Any failure in this block, including a lookup exception, produces the
						// same -1 Result, so a caller cannot tell a missing UUID from a wrong
						// token.
						if (uuid == null) 
						{
							throw new Exception("Original session is invalid.");
						}
						RestSession session = SessionManager.getSessionManager().getSession(uuid);
						// only a caller holding the session's own password (its reconnect token) may reuse it
						if (session == null || !session.findPassword().equals(password.unsealAsString()))
						{
							throw new Exception("Original session is invalid.");
						}
						// The reused session is returned unchanged, and no new directory lookup or
						// workspace connection happens.
						logonResult = new Result(0, "Logon successful", null);
						logonResult.setRestSession(session);
						doLogon = false;
						
					}
					catch (Exception e)
					{
						// the original session could not be restored
						return new Result(-1, "Original session is invalid.");
					}
				} 
			} 
			else if (password.startsWith("{sas001}")) 
			{
				password = SecureString.createFromString(SasPasswordString.decode(password.unsealAsString()));
			} 
			else if (password.startsWith("{")) 
			{
				try 
				{
					// A decoding failure ends the logon with -1 "unable to use password" instead
					// of propagating the exception.
					password = decodePassword(password);
				} 
				catch (SasPasswordEncodingException e) 
				{
					// Fail to Decode password
					return new Result(-1, "unable to use password");
				}
			}
		}
		
		if (doLogon) 
		{
	
			// A request with neither server nor host uses this provider's own
			// createDirectoryProvider. If either is set, the logon goes to a newly created
			// AuthenticationProviderInternal.
			String server = loginRequest.getServer();
			String host = loginRequest.getHost();
	
			// If we don't have a server, use default login flow.
			if (server == null && host == null) 
			{
				logonResult = logon(nativeRequest, loginRequest, password, response);
			} 
			else 
			{
				// we have a server! must be internal mode.
				AuthenticationProviderInternal ap = new AuthenticationProviderInternal();
	            
	            // The internal provider is created with new, so it takes the workspace service
	            // from the web application context. Its createDirectoryProvider reads the SAS mode
	            // from that service.
	            ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
	            SasWorkspaceService sws = (SasWorkspaceService)ctx.getBean("sasWorkspaceService");
	            // The shared service's SAS mode is saved here and restored after the internal
	            // logon. Whatever mode the internal path leaves behind does not persist.
	            String sasMode = sws.getSasMode();
	            ap.setSasWorkspaceService(sws);
	            
				logonResult = ap.logon(nativeRequest, loginRequest, password, response);
	            sws.setSasMode(sasMode);
			}
		}
		
		// Cleanup is best-effort. Any exception, such as a Result without a session, is logged at
		// debug level, and the logon result is still returned.
		try
		{
			ServletContext servletContext = nativeRequest.getSession().getServletContext();
			WebApplicationContext appContext = (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
			SubmissionProvider submissionProvider = (SubmissionProvider)appContext.getBean("submissionProvider");
			String uuid = logonResult.getRestSession().getRemoteSession().UUID;
			// Only a fresh logon cleans up stale batch assets; a reused session's assets are left
			// as they are.
			if (doLogon)
			{
				submissionProvider.cleanupStaleBatchAssets(uuid);
			}
		}
		catch (Exception e)
		{
			_logger.debug(e);
		}
		return logonResult;
	}
	
	// decodes a SasPasswordString-encoded password
	private SecureString decodePassword(SecureString encodedPassword) throws SasPasswordEncodingException 
	{
		return SecureString.createFromString(SasPasswordString.decode(encodedPassword.unsealAsString()));
	}

	/**
	 * Performs the logon with an already decoded password. On any thrown error it returns -1 with
	 * the URI-encoded message. That Result holds whatever session was built so far, which is null
	 * if the failure came before the RestSession was created.
	 */
	public Result logon(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password, HttpServletResponse response) 
	{
		Result logonResult = null;
		RestSession session = null;
		
		String ctmHost = loginRequest.getCtmhost();
		
		// The application's real path is stored on the SessionManager singleton before any session
		// work, for every logon attempt.
		String contextPath =nativeRequest.getSession().getServletContext().getRealPath("/");
		SessionManager.getSessionManager().setContextPath(contextPath);
		
		try 
		{

			// Load the directory provider.
			
			IDirectoryProvider dp = createDirectoryProvider(nativeRequest, loginRequest, password);

			// With the base createDirectoryProvider the provider is null, so this call throws and
			// the catch returns -1. Subclasses return an already connected provider.
			_logger.debug("doing logon for user="+dp.getUserid());
			// the user needs at least one of the access actions
			if (!(dp.isActionAllowed("AccessSASStudio") || dp.isActionAllowed("AccessSASStudioReports")))
			{
				// NoAccess.txt is looked up in the provider's locale. If the bundle or key is
				// missing, the key itself becomes the message.
				logonResult = new Result(-1, getResourceMessage(dp.getLocale(), "NoAccess.txt"), null);
				return logonResult;
			}			
			
			// Set up the session.
			String url = nativeRequest.getRequestURL().toString(); 
			String httpSessionId = nativeRequest.getSession().getId();
			// User id and password come from the directory provider, not from the request, so
			// auto-login overrides made by subclasses carry into the session.
			session = new RestSession(url, httpSessionId, dp.getUserid(), dp.getPassword());
			session.setClientMode(dp.getMode());
			session.setCtmHost(ctmHost);

			// The session and the remote session reference each other. The remote session is also
			// registered as current through Util before servers are initialized.
			RemoteSession rs = new RemoteSession(nativeRequest, dp, session);
			session.setRemoteSession(rs);
			Util.setCurrentSession(rs);

			session.setServerName(dp.getDefaultServerName());
			
			session.initializeServers();
			
			// Stores the session id as PendingSASSession in the HTTP session and records the
			// client address, host, user agent and time zone. The base version changes no cookies.
			this.cleanupCookiesForSession(nativeRequest, loginRequest, session, response, dp.getUserid(), password);

			
			// When a CTM host is supplied, no workspace connection is made. The SAS info, license
			// data and storage provider then stay unset, yet the logon still succeeds.
			if (null == session.getCtmHost())
			{
				// The connection method is a subclass hook. In the base it only calls
				// session.connect and returns true, so the block always runs unless connect
				// throws.
				boolean connectionMade = this.makeInitialWorkspaceConnection(nativeRequest, response, session, password);
				if (connectionMade)
				{
					// The order is fixed: workspace info first, then license data, then removal of
					// past sessions. The storage provider is built last from the connected
					// workspace and the session's directories.
					initializeWorkSpace(nativeRequest, session);
					loadSetInits(nativeRequest, session);
					session.cleanupPastSessions();

					IStorageProvider iSP = new IOMFilesystemProvider(session.getWorkspace(), session.getUserDirectory(), session.getStudioDataDirectory());
					rs.StorageManager.setProvider(iSP);
				}
			}
			logonResult = new Result(0, "Logon successful", session);
			logonResult.setRestSession(session);
		}
		catch (Exception e) 
		{
			_logger.error("Error during logon", e);
	
			String msg = extractExceptionMessage(e);
			logonResult = new Result(-1, msg, session);
		}

		return logonResult;
	}
	
	/**
	 * Hook for subclasses. It must return a connected provider whose user id, password, locale,
	 * mode and default server the logon then copies into the session.
	 */
	protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password) throws Exception
	{
		return null;
	}
	
	/**
	 * Returns whether a workspace connection was made. Exceptions propagate to logon's catch and
	 * become a -1 Result.
	 */
	protected boolean makeInitialWorkspaceConnection(HttpServletRequest nativeRequest, HttpServletResponse response, RestSession session, SecureString password) throws Exception
	{
		session.connect();
		return true;
	}
	
	/**
	 * uuid must be non-null because it is trimmed in the finally block. SessionManager closes the
	 * session even when removing the HTTP session attribute fails.
	 */
	public void logout(String uuid, HttpServletRequest nativeRequest) throws Exception 
	{
		
		try
		{
			nativeRequest.getSession().removeAttribute(uuid);
		}
		catch (Exception ex)
		{
			_logger.error("Unable to remove session.", ex);
		}
		finally
		{
			SessionManager.getSessionManager().closeSession(uuid.trim(), nativeRequest);
		}
		
	}
	
	
	
	protected void cleanupCookiesForSession(HttpServletRequest nativeRequest, LoginRequest loginRequest, RestSession session, HttpServletResponse response, String username, SecureString password)
			throws SasPasswordEncodingException 
	{
		// save the session off
		nativeRequest.getSession().setAttribute("PendingSASSession", session.getId());
		
		session.setRemoteAddr(nativeRequest.getRemoteAddr());
		session.setRemoteHost(nativeRequest.getRemoteHost());
		session.setUserAgent(Util.getSafeString(nativeRequest.getHeader("User-Agent")));
		
		String zone = loginRequest.getZone();
		if (zone != null) 
		{
			try
			{
				// The zone arrives URL-encoded; for example, America%2FNew_York becomes
				// America/New_York. If decoding fails, the raw value is stored unchanged.
				zone = URLDecoder.decode(zone, "UTF-8");
			}
			catch (Exception e)
			{
			}
			
			session.setTimeZone(zone);
		}
		
			
	}
	
	
	/**
	 * Requires a connectable session. It reads the SAS host system's software info and stores the
	 * OS, version, host names and system values on the session, and it throws if the workspace
	 * cannot be reached.
	 */
	public static void initializeWorkSpace(HttpServletRequest nativeRequest, RestSession session) throws Exception 
	{

		ApplicationContext ctxt = SessionController.getApplicationContext();
		
		SasWorkspaceService wsService 	= (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
		String locale = nativeRequest.getParameter("locale"); 
		// An empty or absent locale parameter leaves the session locale as it was.
		if (locale != null && locale.length() > 0) 
		{
			session.configureLocale(NLSUtils.getLocale(locale));
		}
		
		
		IWorkspace ws   = session.connect();
		IHostSystem hs  = ws.Utilities().HostSystem();

		StringSeqHolder software = new StringSeqHolder();
		VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
		hs.GetInfo(software, hardware);
		// Software info is read by position: index 0 is the numeric version, 1 the long version
		// string, and 2 to 4 are joined with spaces into the OS text.
		String sysvlong = software.value[1];
		String os = software.value[2] + " " + software.value[3] + " " + software.value[4];
		session.setSasOS(os);
		
		try
		{
			// If parsing fails, the error is logged and the session keeps its previous version.
			// The value is set again below with the maintenance level added.
			session.setSasVersion(Double.parseDouble(software.value[0]));
		}
		catch(Exception e)
		{
			_logger.error("Unable to parse version.", e);
		}
				
		// This machine's address is used only when the SAS host is literally localhost.
		InetAddress ip = InetAddress.getLocalHost();
		try
		{
			// The client host name is best-effort: a failed lookup silently leaves it unset.
			InetAddress ip2 = InetAddress.getByName(GeneralUtilities.getClientIpAddr(nativeRequest));
			session.setClientHost(ip2.getHostName().toUpperCase());;
		}
		catch (Exception e)
		{
		
		}
		
		// Host resolution: localhost becomes this machine's name, null or empty becomes the DNS
		// name reported by SAS, and any other value is kept. The result is upper-cased for
		// JavaScript.
		String host = session.getSasHost();
		if (host != null && host.equalsIgnoreCase("localhost"))
			host = ip.getHostName();
		if(host == null || host.length() == 0)
			host = hs.DNSName().trim();
		
		session.setSasHostForJavascript(host.toUpperCase());
		session.setSasVersionLong(sysvlong.trim());
		// The SAS host field is then replaced with the OS string, so the resolved name survives
		// only in SasHostForJavascript.
		session.setSasHost(os);
		
		try
		{
			// Example: a numeric version 9.4 with a long version containing M3 gives about 9.43.
			// The first match in the order M0 to M9 wins, so a string containing both M0 and M5
			// gets no increment.
			session.setSasVersion(Double.parseDouble(software.value[0]));
			
			double v = session.getSasVersion();
			
			// add the maintenance level from the long version string
			if (sysvlong.indexOf("M0") > -1)
			{
				// do nothing
			} 
			else if (sysvlong.indexOf("M1") > -1) v += .01;
			else if (sysvlong.indexOf("M2") > -1) v += .02;
			else if (sysvlong.indexOf("M3") > -1) v += .03;
			else if (sysvlong.indexOf("M4") > -1) v += .04;
			else if (sysvlong.indexOf("M5") > -1) v += .05;
			else if (sysvlong.indexOf("M6") > -1) v += .06;
			else if (sysvlong.indexOf("M7") > -1) v += .07;
			else if (sysvlong.indexOf("M8") > -1) v += .08;
			else if (sysvlong.indexOf("M9") > -1) v += .09;

			session.setSasVersion(v);
		}
		catch(Exception e)
		{
			_logger.error("Unable to parse version.", e);
		}

		session.setSasSysUserId(SASUtils.getSysUserIdFromWorkspace( ws.DataService()));
		session.setSasSysHostName(SASUtils.getSysHostNameFromWorkspace(ws.DataService()));	
		session.setSasSysUserName(SASUtils.getSysUserNameFromWorkspace(ws.DataService()));
		session.setSasSysStreamingLog(SASUtils.getSysStreamingLog(ws.DataService()));		
	}
		
	/**
	 * Copies the grace, warning, expiration and site data from the LicenseManager's SetInit for
	 * this request onto the session.
	 */
	public static void loadSetInits(HttpServletRequest nativeRequest, RestSession session) 
	{
		SetInit si = LicenseManager.getLicenseManager().getSetInit(nativeRequest, session);
		
		session.setGrace(si.getGrace());
		session.setWarn(si.getWarn());
		
		session.setFinalExpiration(si.getFinalExpiration());
		session.setSiteName(si.getSiteName());
		session.setSiteNum(si.getSiteNum());
		session.setExpiration(si.getExpiration());
		session.setWarningPeriod(si.getWarningPeriod());
	}
	
	/**
	 * Builds a URI-encoded message from the exception's cause and, if present, the cause's cause.
	 * @param ex
	 * @return The encoded message.
	 */
	protected String extractExceptionMessage(Exception ex)
	{
		String msg;
		// Without a cause, the exception's own localized message is used. Causes deeper than two
		// levels are ignored; for example, ex caused by A caused by B gives A's message, a
		// newline, then B's.
		if (ex.getCause() != null && ex.getCause().getCause() != null)
		{
			msg = ex.getCause().getMessage() + "\n" + ex.getCause().getCause().getMessage();
		}
		else
		{
			if (ex.getCause() != null)
			{
				msg = ex.getCause().getMessage();
			}
			else
			{
				msg = ex.getLocalizedMessage();
			}
		}
		return SASUtils.encodeURI(msg);
	}
	
	/**
	 * Returns the specified resource message, or the key if it can't be found.
	 * @param locale
	 * @param key
	 * @return The message.
	 */
	protected String getResourceMessage(Locale locale, String key) 
	{
		String message = key;
		try
		{
			ResourceBundle resourceBundle = NLSUtils.getResourceBundle(AuthenticationProviderCommon.class, locale);
			if (null != resourceBundle) 
			{
				// A missing key makes getString throw. That is logged, and the key is kept as the
				// message.
				message = resourceBundle.getString(key);
			}
		}
		catch(Exception e)
		{
			_logger.error("Unable to get resource message.", e);
		}
		return message;
	}
	
	/**
	 * Get the locale that was passed by the caller or get it by the servlet request. 
	 * @param nativeRequest
	 * @param loginRequest
	 * @return The locale.
	 */
	protected Locale getLocale(HttpServletRequest nativeRequest, LoginRequest loginRequest)
	{
		String localeParameter = loginRequest.getLocale();

		Locale locale;
		// An empty locale string counts as absent, so the request's locale from the servlet is
		// used.
		if (localeParameter != null && localeParameter.length() > 0)
		{
			locale = NLSUtils.getLocale(localeParameter);
		}
		else
		{
			locale = nativeRequest.getLocale();
		}
		
		return locale;
	}

}
