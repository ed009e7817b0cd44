/*
 * Authenticates a web request against SAS and builds the RestSession that later calls work
 * through. The request-level logon decodes the password parameter by its prefix. It then reuses an
 * existing session, hands off to AuthenticationProviderInternal when a server or host is named, or
 * runs the common logon. The common logon asks createDirectoryProvider for credentials, checks
 * access, and builds and registers the RestSession and RemoteSession. Unless a ctmhost is given,
 * it also connects a workspace, reads host and version details, loads license settings and
 * attaches file storage.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.persistence.storage.IOMFilesystemProvider;
import com.ralnoro.ep.sascoder.persistence.storage.IStorageProvider;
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

public class AuthenticationProviderCommon implements AuthenticationProvider {

	private final static Logger _logger = Logger.getLogger(AuthenticationProviderCommon.class);

	/**
	 * Set through the setter. The request logon path looks up its workspace service in the
	 * application context rather than reading this field.
	 */
	private SasWorkspaceService _sasWorkspaceService;
	@Autowired
	SubmissionProvider submissionProvider;

	public void setSasWorkspaceService(final SasWorkspaceService wss) {
		_sasWorkspaceService = wss;
	}
	public SasWorkspaceService getSasWorkspaceService() {
		return _sasWorkspaceService;
	}

	/**
	 * logon preprocesses the incoming request and password and orchestrates the various authspaces.
	 *
	 * @param nativeRequest
	 */
	@Override
	public Result logon(final HttpServletRequest nativeRequest, final HttpServletResponse response) throws SasPasswordEncodingException {
		Result logonResult = null;
		String rawPassword = null;
		/**
		  * 1. if 'password' starts with {we}, reuse the existing session named by the 'session' parameter
		  *    unless 'reset' is given
		  * 2. if 'password' is an encoded string, decode it
		 */
		rawPassword = nativeRequest.getParameter("password");
		// When a key is sent, the password is first run through mutateDecode with it, so the
		// prefix checks below see the decoded text.
		String key = nativeRequest.getParameter("key");
		final String reset = nativeRequest.getParameter("reset");
		if ((key != null) && (rawPassword != null)) {
			rawPassword = SASUtils.mutateDecode(rawPassword, key);
		}
		String password = rawPassword;
		boolean doLogon = true;
		// Null values become empty strings so the prefix checks cannot throw.
		if (password == null) {
			password = "";
		}
		if (rawPassword == null) {
			rawPassword = "";
		}
		// On the {we} path, the decoded value must equal the password stored on the session named
		// by the 'session' parameter, and that session is reused without a new logon. A missing
		// parameter, missing session, mismatch or lookup error returns -1. When 'reset' is given,
		// the decoded password goes through a normal logon instead.
		if (password.startsWith("{we}")) {
			password = SASUtils.weDecode(password);
			if (reset == null) {
				try {
					final String uuid = nativeRequest.getParameter("session");
					if (uuid == null) {
						throw new Exception("Original session is invalid.");
					}
					else {
						try {
							final RestSession session = SessionManager.getSessionManager().getSession(uuid);
							if (session == null || !session.findPassword().equals(password)) {
								return new Result(-1, "Original session is invalid.");
							}
							logonResult = new Result(0, "Logon successful", null);
							logonResult.setRestSession(session);
							doLogon = false;
						}
						catch (final Exception e) {
							return new Result(-1, "Original session is invalid.");
						}
					}
				}
				catch (final Exception e){
					return new Result(-1, "Original session is invalid.");
				}
			}
		}
 		else if (password.startsWith("{sas001}")) {
 			// {sas001} values are decoded directly by SasPasswordString.
 			password = SasPasswordString.decode(password);
 		}
 		else if (rawPassword.startsWith("{")) {
 			// Any other text starting with '{' goes through decodePassword. A decoding failure
 			// ends logon with -1 'unable to use password'.
 			try {
 			password = decodePassword(rawPassword);
 			}
 			catch (final SasPasswordEncodingException e) {
 				return new Result(-1, "unable to use password"); //$NON-NLS-1$
 			}
 		}

		if (doLogon) {
			final String server = nativeRequest.getParameter("server");
			final String host = nativeRequest.getParameter("host");
			// A server or host parameter routes logon to AuthenticationProviderInternal. The
			// service's SAS mode is saved first and restored afterwards, so the mode is the same
			// after that logon as before it.
			if (server != null || host != null) {
				final AuthenticationProviderInternal ap = new AuthenticationProviderInternal();
				final ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
				final SasWorkspaceService sws = (SasWorkspaceService)ctx.getBean("sasWorkspaceService");
				String sasMode = sws.getSasMode();
				ap.setSasWorkspaceService(sws);
				logonResult = ap.logon(nativeRequest, password, response);
				sws.setSasMode(sasMode);
			}
			else {
				logonResult = logon(nativeRequest, password, response);
			}
		}

		// Stale batch assets for the session UUID are cleaned only after a fresh logon, not when a
		// session was reused. If logon failed, the session or remote session can be missing. The
		// resulting exception is logged at debug level and the result is still returned.
		try {
			final ServletContext servletContext = nativeRequest.getSession().getServletContext();
			final WebApplicationContext appContext = (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
			final SubmissionProvider submissionProvider = (SubmissionProvider) appContext.getBean("submissionProvider");
			String uuid = logonResult.getRestSession().getRemoteSession().UUID;
			if (doLogon) {
				submissionProvider.cleanupStaleBatchAssets(uuid);
			}
		}
		catch (final Exception e) {
			_logger.debug(e);
		}
		return logonResult;
	}
	/**
	 * Decrypt the password. 
	 * 
	 * @param encodedPassword - a possibly encrypted password
	 * @return a decrypted password
	 * @throws SasPasswordEncodingException
	 *     if a password decrypting error occurs
	 */
	private String decodePassword(String encodedPassword) throws SasPasswordEncodingException {
		String decodedPassword = encodedPassword;
		if (encodedPassword.startsWith("{we}")) {
			String tmpPassword = encodedPassword.substring(("{we}".length()));
			tmpPassword = "{sas002}" + tmpPassword;
			decodedPassword = SasPasswordString.decode(tmpPassword);
		}
		decodedPassword = SasPasswordString.decode(encodedPassword);
		return decodedPassword;
	}
	/**
	 * Returns 0 with the new session on success. Returns -1 with a message when access is denied
	 * or any step throws; after a throw the session may be null or only partly set up.
	 */
	public Result logon(final HttpServletRequest nativeRequest, final String password, final HttpServletResponse response) {
		Result logonResult = null;
		RestSession session = null;

		String ctmHost = nativeRequest.getParameter("ctmhost");

		final String contextPath = nativeRequest.getSession().getServletContext().getRealPath(".");
		SessionManager.getSessionManager().setContextPath(contextPath);

		// determine credentials
		try {
			// The base createDirectoryProvider returns null, and getUserid is called on the result
			// here. A subclass that logs users on must therefore return a provider.
			final IDirectoryProvider dp = createDirectoryProvider(nativeRequest, password);
			_logger.debug("doing logon for user=" + dp.getUserid());

			// verify the user is allowed
			if (!dp.isActionAllowed("AccessSASStudio") && !dp.isActionAllowed("AccessSASStudioReports")) {
				// Either of the two actions is enough. Lacking both returns -1 with the localized
				// NoAccess.txt text, or with the key itself if the bundle has no entry.
				logonResult = new Result(-1, getResourceMessage(dp.getLocale(), "NoAccess.txt"), null);

				return logonResult;
			}
			final String url = nativeRequest.getRequestURL().toString();
			String httpSessionId = nativeRequest.getSession().getId();
			session = new RestSession(url, httpSessionId, dp.getUserid(), dp.getPassword());
			session.setCtmHost(ctmHost);

			// The RemoteSession is attached to the RestSession before it becomes the current
			// session. Servers are initialized only after the default server name is set.
			RemoteSession rs = new RemoteSession(nativeRequest, dp, session);
			session.setRemoteSession(rs);

			Util.setCurrentSession(rs);
			session.setServerName(dp.getDefaultServerName());
			session.initializeServers();
			cleanupCookiesForSession(nativeRequest, session, response, dp.getUserid(), password);

			// the workspace connection is only made when no ctmhost is given
			if (null == session.getCtmHost()) {
				// Host details, license settings, cleanup of past sessions and storage all depend
				// on the workspace, so they run only when the first connection reports success.
				final boolean connectionMade = makeInitialWorkspaceConnection(nativeRequest, response, session, password);
				if (connectionMade) {
					AuthenticationProviderCommon.initializeWorkSpace(nativeRequest, session);
					AuthenticationProviderCommon.loadSetInits(nativeRequest, session);
					session.cleanupPastSessions();

					// Storage is rooted at the session's user and studio data directories on the
					// connected workspace.
					IStorageProvider iSP = new IOMFilesystemProvider(session.getWorkspace(),session.getUserDirectory(), session.getStudioDataDirectory());
					rs.StorageManager.setProvider(iSP);
				}
			}

			logonResult = new Result(0, "Logon successful", session);
			logonResult.setRestSession(session);
		} catch (final Exception e) {
			_logger.error("Error during logon", e);
			final String msg = extractExceptionMessage(e);
			logonResult = new Result(-1, msg, session);
		}
		return logonResult;
	}
	protected IDirectoryProvider createDirectoryProvider(final HttpServletRequest nativeRequest, final String password) throws Exception {
		// subclass determines source of authentication
		return null;
	}
	/**
	 * By default the first connection connects the session and reports success. A throw propagates
	 * to logon and becomes a -1 result.
	 */
	protected boolean makeInitialWorkspaceConnection(final HttpServletRequest nativeRequest, final HttpServletResponse response, final RestSession session, final String password) throws Exception {
		session.connect();
		return true;
	}
	@Override

	public void logout(final String uuid, final HttpServletRequest nativeRequest) throws Exception {
		try {
			nativeRequest.getSession().removeAttribute(uuid);
		} catch (final Exception ex) {
			_logger.error("Unable to remove session.", ex);
		} finally {
			SessionManager.getSessionManager().closeSession(uuid.trim(), nativeRequest);
		}
	}

	/**
	 * Records the pending session id in the HTTP session and copies the client address, host, user
	 * agent and time zone onto the RestSession.
	 */
	protected void cleanupCookiesForSession(final HttpServletRequest nativeRequest, final RestSession session, final HttpServletResponse response, final String username,
																					final String password) throws SasPasswordEncodingException {
		nativeRequest.getSession().setAttribute("PendingSASSession", session.getId());
		session.setRemoteAddr(nativeRequest.getRemoteAddr());
		session.setRemoteHost(nativeRequest.getRemoteHost());
		session.setUserAgent(Util.getSafeString(nativeRequest.getHeader("User-Agent")));

		 // if a zone parameter is given, it sets the session's timezone
		String zone = nativeRequest.getParameter("zone");
		if (zone != null) {
			try {
				// A URL-encoded zone such as America%2FNew_York becomes America/New_York. If
				// decoding throws, the raw value is kept.
				zone = URLDecoder.decode(zone, "UTF-8");
			} catch (Exception e){
			}
			session.setTimeZone(zone);
		}
	}

	/**
	 * While on the server, determine host, version, and uid.
	 * 
	 * 
	 * @param nativeRequest
	 * @param session
	 * @throws Exception
	 */
	public static void initializeWorkSpace(HttpServletRequest nativeRequest,final RestSession session) throws Exception
	{
		ApplicationContext ctxt = SessionController.getApplicationContext();
		SasWorkspaceService wsService = (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");
		// A non-empty locale parameter is applied before connecting.
		String locale = nativeRequest.getParameter("locale");

		if (null != locale && 0 < locale.length()) {
			session.configureLocale(NLSUtils.getLocale(locale));
		}

		IWorkspace ws = session.connect();

		IHostSystem hs = ws.Utilities().HostSystem();
		StringSeqHolder software = new StringSeqHolder();
		VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
		hs.GetInfo(software,hardware);
		// GetInfo must return at least five software entries. Index 0 is parsed as the numeric
		// version, index 1 is kept as the long version string, and indexes 2 to 4 are joined with
		// spaces as the OS text.
		String sysvlong = software.value[1];
		String os = software.value[2]+" "+software.value[3]+" "+software.value[4];

		session.setSasOS(os);
		try {
			session.setSasVersion(Double.parseDouble(software.value[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		InetAddress ip = InetAddress.getLocalHost();
		try{
			// A reverse lookup of the client address gives the upper-cased client host. Any lookup
			// failure leaves it unset.
			InetAddress ip2 = InetAddress.getByName(GeneralUtilities.getClientIpAddr(nativeRequest));
			session.setClientHost(ip2.getCanonicalHostName().toUpperCase());
		}catch(Exception e){
			
		}
		// A session host of localhost becomes this machine's canonical name, and a null or empty
		// one falls back to the workspace's DNS name. Only the upper-cased result reaches
		// sasHostForJavascript, because sasHost is then replaced with the OS text.
		String host=session.getSasHost();
		if ("localhost".equalsIgnoreCase(host))
			host=ip.getCanonicalHostName();
		if (host == null || host.length() == 0) {
			host = hs.DNSName().trim();
		}
		session.setSasHostForJavascript(host.toUpperCase());
		session.setSasVersionLong(sysvlong.trim());
		session.setSasHost(os);

		try {
			session.setSasVersion(Double.parseDouble(software.value[0]));
			double v = session.getSasVersion();
			
			// The first marker found, tested from M0 through M9, adds hundredths to the version.
			// For example, version '9.4' with a long version containing 'M5' gives 9.45, and M0 or
			// no marker leaves it unchanged. A parse failure is logged and whatever version was
			// set earlier remains.
			if (sysvlong.indexOf("M0") > -1) {
				// no change
			}
			else if (sysvlong.indexOf("M1") > -1) {
				v += .01;
			}
			else if (sysvlong.indexOf("M2") > -1) {
				v += .02;
			}
			else if (sysvlong.indexOf("M3") > -1) {
				v += .03;
			}
			else if (sysvlong.indexOf("M4") > -1) {
				v += .04;
			}
			else if (sysvlong.indexOf("M5") > -1) {
				v += .05;
			}
			else if (sysvlong.indexOf("M6") > -1) {
				v += .06;
			}
			else if (sysvlong.indexOf("M7") > -1) {
				v += .07;
			}
			else if (sysvlong.indexOf("M8") > -1) {
				v += .08;
			}
			else if (sysvlong.indexOf("M9") > -1) {
				v += .09;
			}
			session.setSasVersion(v);
		}
		catch (Exception e) {
			_logger.error("Unable to parse version.", e);
		}
		//Grab SYSUSERID and SYSHOSTNAME from the workspace.
		session.setSasSysUserId(SASUtils.getSysUserIdFromWorkspace(ws.DataService()));
		session.setSasSysHostName(SASUtils.getSysHostNameFromWorkspace(ws.DataService()));
	}

	/**
	 * Copies the grace, warning, expiration and site fields from the license manager's SetInit for
	 * this request onto the session.
	 */
	public static void loadSetInits(HttpServletRequest nativeRequest, final RestSession session)
	{
        com.ralnoro.ep.sascoder.rest.representations.SetInit setInit = LicenseManager.getLicenseManager().getSetInit(nativeRequest,session);
		session.setGrace(setInit.getGrace());
		session.setWarn(setInit.getWarn());
		session.setFinalExpiration(setInit.getFinalExpiration());
		session.setSiteName(setInit.getSiteName());
		session.setSiteNum(setInit.getSiteNum());
		session.setExpiration(setInit.getExpiration());
		session.setWarningPeriod(setInit.getWarningPeriod());
	}

	/**
	 * Uses up to two levels of causes. A wrapper whose cause says 'A', whose own cause says 'B',
	 * yields A, a newline, then B. A single cause gives just its message, and no cause gives the
	 * exception's localized message. The result is URI-encoded.
	 */
	protected String extractExceptionMessage(final Exception ex) {
		final String msg;
		if (ex.getCause() != null && ex.getCause().getCause() != null) {
			msg = ex.getCause().getMessage() + "\n" + ex.getCause().getCause().getMessage();
		} else if (ex.getCause() != null) {
			msg = ex.getCause().getMessage();
		} else {
			msg = ex.getLocalizedMessage();
		}
		return SASUtils.encodeURI(msg);
	}
	/**
	 * If the resource bundle contains the matching key, return the message.  If not present,
	 * return the key
	 * 
	 * @param locale
	 * @param key
	 * @return
	 */
	protected String getResourceMessage(final Locale locale, final String key) {
		// A missing key makes getString throw. The error is logged and the key itself is returned.
		String message = key;
		try {
			final ResourceBundle resourceBundle = NLSUtils.getResourceBundle(AuthenticationProviderCommon.class, locale);
			if (null != resourceBundle) {
				message = resourceBundle.getString(key);
			}
		} catch (final Exception e) {
			_logger.error(e.getMessage());
		}
		return message;

	}
	/**
	 * A non-empty locale parameter wins; otherwise the request's own locale is used.
	 */
	protected Locale getLocale(final HttpServletRequest nativeRequest) {
		Locale locale;
		final String localeParameter = nativeRequest.getParameter("locale");

		if (null != localeParameter && 0 < localeParameter.length()) {
			locale = NLSUtils.getLocale(localeParameter);
		} else {
			locale = nativeRequest.getLocale();
		}

		return locale;
	}
}
