package com.ralnoro.studio.viya.logon;

import com.ralnoro.studio.viya.ConfigurationProperties;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Lets a request through only with a SASLogon token in its session, when SASLogon integration is
 * enabled. Without one the browser is sent to SASLogon; SASLogon sends it back with a code, which
 * is traded for a token before the browser returns to the page it first asked for. The token is
 * held in OAuth2TokenHolder while the request runs.
 */
public class LogonFilter implements Filter {
	private static final Logger _logger = Logger.getLogger(LogonFilter.class);
	private static final String STUDIO_OAUTH_TOKEN_ATTRIBUTE = "STUDIO_OAUTH_TOKEN";

	private final WhitelistService _whitelistService = new WhitelistService();

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;

		// Requests that pass here never create a session or get a token in OAuth2TokenHolder.
		if (false == ConfigurationProperties.getInstance().isSasLogonEnabled() || _whitelistService.isWhitelisted(request)) {
			chain.doFilter(request, response);
			return;
		}

		// Creates a session if there is none, so the token and the original request have somewhere
		// to be kept.
		HttpSession session = request.getSession();
		OAuth2AccessToken token = (OAuth2AccessToken) session.getAttribute(STUDIO_OAUTH_TOKEN_ATTRIBUTE);
		String code = request.getParameter("code");

		try {
			if (null == token && null != code) {
				// Back from SASLogon: the redirect_uri sent then was the stored original request.
				String originalRequest = LogonUtilities.retrieveOriginalRequest(session);
				token = LogonUtilities.retrieveOAuthTokenFromCode(code, originalRequest);
				// A failed exchange returns null and falls through to a fresh redirect to
				// SASLogon.
				if (null != token) {
					_logger.debug("Logged on through SASLogon.");
					session.setAttribute(STUDIO_OAUTH_TOKEN_ATTRIBUTE, token);
					// Redirecting drops the code from the address bar, so a reload does not try to
					// trade it again.
					response.sendRedirect((null != originalRequest) ? originalRequest : request.getContextPath() + "/");
					return;
				}
			} else if (null != token && token.isExpired()) {
				// Gives the same token, a refreshed one, or null.
				token = LogonUtilities.validateOAuthToken(token);
			}

			if (null == token) {
				session.removeAttribute(STUDIO_OAUTH_TOKEN_ATTRIBUTE);
				LogonUtilities.redirectToSasLogon(request, response);
				return;
			}
		} catch (IOException ex) {
			// Rethrown as is, since doFilter may throw IOException; anything else is wrapped.
			throw ex;
		} catch (Exception ex) {
			throw new ServletException(ex);
		}

		// Stored again because validation may have given a refreshed token.
		session.setAttribute(STUDIO_OAUTH_TOKEN_ATTRIBUTE, token);
		OAuth2TokenHolder.setToken(token);
		try {
			chain.doFilter(request, response);
		} finally {
			// Pooled threads would otherwise keep this user's token for the next request.
			OAuth2TokenHolder.clearToken();
		}
	}
}
