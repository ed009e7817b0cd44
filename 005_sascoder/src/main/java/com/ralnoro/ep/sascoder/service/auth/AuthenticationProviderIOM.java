/*
 * Logs a user on through an IOM metadata server, builds the REST and remote sessions for that
 * user, and tears them down again on logout. logon settles on the credentials, where non-empty
 * auto-login values from the workspace service win over the request. It then resolves a locale and
 * connects a directory provider before creating the RestSession and RemoteSession. Session
 * attributes, workspace setup and licence data are handed to AuthenticationProviderCommon.
 * Exceptions raised during the connection steps do not escape; they become a Result with code -1.
 * setSasWorkspaceService has to be called before logon, because logon uses that service without a
 * null check.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.providers.IOMDirectoryProvider;
import com.ralnoro.ep.sascoder.persistence.storage.IOMFilesystemProvider;
import com.ralnoro.ep.sascoder.persistence.storage.IStorageProvider;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IWorkspace;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AuthenticationProviderIOM implements AuthenticationProvider {

	/*
	 * This is the login method for the IOM authenticator class
	 */
	@Override
	public Result logon(HttpServletRequest nativeRequest, String password, HttpServletResponse response) {
		// get the username
		String username = nativeRequest.getParameter("user");
		RestSession session = null;
		Result logonResult = null;
		// The web app's real root path goes into the shared SessionManager before any connection
		// work, so it is set even when logon later fails.
		String contextPath = nativeRequest.getSession().getServletContext().getRealPath(".");
		SessionManager.getSessionManager().setContextPath(contextPath);

		// The user and the password are overridden separately, so a configured auto-login user can
		// be combined with the password that was passed in, and the other way round.
		if (!StringUtil.isNullOrEmpty(m_SASWorkspaceService.getAutoLoginUser()))
			username = m_SASWorkspaceService.getAutoLoginUser();

		if (!StringUtil.isNullOrEmpty(m_SASWorkspaceService.getAutoLoginPassword()))
			password = m_SASWorkspaceService.getAutoLoginPassword();

		String locale = nativeRequest.getParameter("locale");

		// A non-empty locale parameter is passed to the Locale constructor as the language;
		// without it, the request's own locale is used.
		if (!StringUtil.isNullOrEmpty(locale)) {
			m_Locale = new Locale(locale);
		} else {
			m_Locale = nativeRequest.getLocale();
		}
		// A failure to load the bundle is only logged; logon goes on with the bundle left as it
		// was.
		try {
			m_bundle = NLSUtils.getResourceBundle(AuthenticationProviderIOM.class, m_Locale);
		} catch (Exception e) {
			_logger.error(e.getMessage());
		}
		try {
			_logger.debug("doing logon for user=" + username);

			String host = m_SASWorkspaceService.getSasMetadataService().getMetadataHost();
			int port = m_SASWorkspaceService.getSasMetadataService().getMetadataPort();

			// Connect using iOMDirectoryProvider
			IOMDirectoryProvider iDP = new IOMDirectoryProvider(host, Integer.toString(port), username, password,
					m_Locale);
			// The connection is made before any session object exists, so a failure here reaches
			// the catch while session is still null.
			iDP.connect();

			// create a new restSession
			session = new RestSession(nativeRequest.getRequestURL().toString(), username, password, host, port);

			// Create the RemoteSession with the specified IOMDirectoryProvider
			RemoteSession rs = new RemoteSession(nativeRequest, iDP, m_Locale, session.getId());
			// rs stays registered as the current session until the clear below, so the following
			// setup steps run while it is set.
			Util.setCurrentSession(rs);

			// Set Default Server Name.
			String serverName = rs.DirectoryService.getDefaultServerName();
			session.setServerName(serverName);

			session.initializeServers();

			AuthenticationProviderCommon.cleanupCookiesForSession(nativeRequest, session, response, username, password);

			// Now connect to the workspace.
			IWorkspace iWS = SessionManager.getSessionManager().getWorkSpace(serverName, session.getId());
			session.setWorkspace(iWS);

			// Now initialize workspace.
			AuthenticationProviderCommon.initializeWorkSpace(nativeRequest, session);

			session.cleanupPastSessions();

			// Now initialize a filesystem provider
			IStorageProvider iSP = new IOMFilesystemProvider(session.getWorkspace(), session.getUserDirectory());
			rs.StorageManager.setProvider(iSP);

			Util.clearCurrentSession();

			// Code 0 marks success, and the result carries the credentials, host, port and session
			// back to the caller.
			logonResult = new Result(0, "Logon successful", null);
			logonResult.setUser(username);
			logonResult.setPassword(password);
			logonResult.setHost(host);
			logonResult.setPort(Integer.toString(port));
			logonResult.setRestSession(session);

			// Licence data is loaded last; if it throws, the catch replaces the success result
			// with a -1 result.
			AuthenticationProviderCommon.loadSetInits(nativeRequest, session);
		} catch (Exception e) {
			Util.clearCurrentSession();
			_logger.error(e.getMessage());
			String msg = AuthenticationProviderCommon.processException(e);
			// session is null here when the failure came before the RestSession was created.
			logonResult = new Result(-1, msg, session);
		}
		return (logonResult);
	}

	@Override
	public void logout(String uuid, HttpServletRequest nativeRequest) throws Exception {
		try {
			RemoteSession rs = (RemoteSession) nativeRequest.getSession().getAttribute(uuid);
			nativeRequest.getSession().removeAttribute(uuid);

			rs.close();
		} catch (Exception ex) {
			_logger.error(ex.getMessage());
		}
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		SessionManager.getSessionManager().closeSession(session.getId(), nativeRequest);
	}

	/*
	 * Not needed for the integrated client so these throw a RuntimeException.
	 */

	@Override
	public String decorateUrl(String url) {
		throw new RuntimeException("This method should not be called for the integrated client.");
	}

	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		m_SASWorkspaceService = sasWorkspaceService;
	}

	@Override
	public String acquireTicket(String service) {
		throw new RuntimeException("This method should not be called for the integrated client.");
	}

	private Logger _logger = Logger.getLogger(this.getClass());

	/**
	 * Injected through setSasWorkspaceService and null until then.
	 */
	private SasWorkspaceService m_SASWorkspaceService;

	/**
	 * Overwritten on each logon call and shared by every caller of this instance.
	 */
	private Locale m_Locale = null;

	@SuppressWarnings("unused")
	private ResourceBundle m_bundle = null;

}
