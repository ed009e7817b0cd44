/*
 * Starts a PaaS SAS session for a user already signed in through CAS single sign-on, using the
 * Spring Security context rather than sending a password. logon takes the current Authentication,
 * asks decorateUrl for the sessions URL carrying a CAS proxy ticket from acquireTicket, posts a
 * JSON session request, and turns the parsed reply into a RestSession whose details go into the
 * HTTP session. acquireTicket needs the current Authentication to be a CasAuthenticationToken. A
 * failed session request gives a -1 Result, while ticket and parsing failures are thrown as
 * RuntimeException.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.paas.SasSessionPaas;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.Result;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

public class AuthenticationProviderCloudSSO implements AuthenticationProvider {

	/**
	 * RestTemplate used to make service calls.
	 */
	private RestTemplate template;

	/**
	 * Receives the SASSession and SASUser attributes; SASUser is also written to the request's own
	 * session further down.
	 */
	@Autowired
	private HttpSession httpSession;
	
	EnvSettings envSettings;
	
	Logger logger = Logger.getLogger(getClass());

	@Override
	public Result logon(HttpServletRequest nativeRequest,
			LoginRequest loginRequest, HttpServletResponse response) {
		// The password is never sent to a server here; it is only handed to the RestSession, as an
		// empty string when missing.
		String password = (loginRequest.getSecurePassword() == null) ? "" : loginRequest.getSecurePassword().unsealAsString();
		String sessionUuid = null;
		Result casLogonStatus = null;
		RestSession sasSession = null;

		Authentication auth = SecurityContextHolder.getContext()
				.getAuthentication();
		
		// Logon requires an existing sign-in in the security context; without one it throws
		// instead of returning a Result.
		if (auth == null) {
			throw new RuntimeException(
					"Authentication object is null at session start.");
		}
		this.template = new RestTemplate();
		// Setup RestTemplate Error Handler
		this.template.setErrorHandler(new RestTemplateErrorHandler());

		
		String paasSessionsUrl = this.envSettings.getPaasBaseUrl() + "/sasexec/sessions";

		/**
		 * Call REST service to create new SAS session Add ticket to this
		 * service request.
		 */

		// setup SAS Session HttpHeaders
		HttpHeaders headers2 = new HttpHeaders();
		headers2.setContentType(MediaType.APPLICATION_JSON);

		List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
		acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
		headers2.setAccept(acceptableMediaTypes);

		String body = "{ \"ods\": \"html\"}";
		HttpEntity<String> sessionRequest = new HttpEntity<String>(body,
				headers2);
		
		// Called outside the try below, so a missing or wrong-typed CAS token or an unavailable
		// proxy ticket propagates out of logon as RuntimeException.
		String decoratedPaasServiceUrl = decorateUrl(paasSessionsUrl);
		ResponseEntity<String> sasSessionResponse = null;
		
		// Request errors are only logged, leaving sasSessionResponse null so that the else branch
		// returns the -1 Result.
		try {
			sasSessionResponse = template.exchange(decoratedPaasServiceUrl,
					HttpMethod.POST, sessionRequest, String.class);

		} catch (HttpServerErrorException ex) {
			ex.printStackTrace();
			logger.error("HttpServerErrorException when creating new SAS session:"
					+ ex.getMessage());

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("Exception when creating new SAS session:"
					+ ex.getMessage());
		}
		
		if (sasSessionResponse != null && HttpStatus.CREATED == sasSessionResponse.getStatusCode()) {

			String sessionJson = sasSessionResponse.getBody();

			SasSessionPaas paasSasSession = null;
			ObjectMapper mapper = new ObjectMapper();

			try {
				paasSasSession = mapper.readValue(sessionJson,
						SasSessionPaas.class);
			} catch (Exception ex) {
				logger.error(
						"Exception when parsing new SAS session:"
								+ ex.getMessage(), ex);

				// Unlike a failed request, an unreadable reply aborts logon with an exception
				// instead of a -1 Result.
				throw new RuntimeException("Error parsing SAS session response - " + ex.getMessage());
			}

			
			sessionUuid = paasSasSession.getId();
			logger.info("created SAS session with id=" + sessionUuid);

			// The username comes from the authenticated principal, not from request parameters.
			String username = auth.getName();

			try {
				sasSession = new RestSession(
						nativeRequest.getRequestURL().toString(), sessionUuid,
						paasSasSession.getLinks(), this, username, password);

			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("Exception when creating new UserSession:"
						+ ex.getMessage());
				
				throw new RuntimeException("Exception when creating new UserSession - " + ex.getMessage());
			}

			// SASSession is set only through the injected HttpSession, while SASUser is written
			// both there and on the request's session.
			this.httpSession.setAttribute("SASSession", sessionUuid);
			this.httpSession.setAttribute("SASUser", username);
			
			nativeRequest.getSession().setAttribute("SASUser", username);
			
			// SSO sessions keep an empty reconnect token
			String encoded = "";
			nativeRequest.getSession().setAttribute("SASReconnectToken",  encoded);
			nativeRequest.getSession().setAttribute("SASVersion", "9.04");
			nativeRequest.getSession().setAttribute("SASOS", "Linux");
			nativeRequest.getSession().setAttribute("workspaceServerList", sasSession.getWorkspaceServerList());
			nativeRequest.getSession().setAttribute("SASUserHome", "~");
			nativeRequest.getSession().setAttribute("isPaas", "true");
			nativeRequest.getSession().setAttribute("allowUpload", this.envSettings.getAllowUpload());
			
			// Save client details on the session.
			sasSession.setRemoteAddr(nativeRequest.getRemoteAddr());
			sasSession.setRemoteHost(nativeRequest.getRemoteHost());
			sasSession.setUserAgent(com.ralnoro.ep.sascoder.utilities.Util.getSafeString(nativeRequest.getHeader("User-Agent")));
			
			// Set context.
			String contextPath = nativeRequest.getSession().getServletContext().getRealPath(".");
			// Hands the web application's real root path to the SessionManager.
			SessionManager.getSessionManager().setContextPath(contextPath);

			casLogonStatus = new Result(0, "Success creating PAAS SAS Session ", sasSession );
		} else {
			logger.info("unable to get SAS session after successful logon to CAS for user="
					+ auth.getName());
			casLogonStatus = new Result(-1, "Logon failed.");
		}

		return casLogonStatus;
	}

	@Override
	public String decorateUrl(String url) {
		String proxyTicket = acquireTicket(url);
		if (url.indexOf('?') > -1) {
			return url + "&ticket=" + proxyTicket;
		}
		return url + "?ticket=" + proxyTicket;
	}

	@Override
	public String acquireTicket(String service) {
		Authentication auth = SecurityContextHolder.getContext()
				.getAuthentication();
		// Proxy tickets come from the CAS assertion, so only a CasAuthenticationToken can supply
		// them; any other authentication type is rejected.
		if (!(auth instanceof org.springframework.security.cas.authentication.CasAuthenticationToken)) {
			throw new RuntimeException(
					"ERROR: Authentication token is of wrong type: "
							+ auth.getClass());
		}
		CasAuthenticationToken casAuth = (CasAuthenticationToken) auth;

		// Each call asks the CAS principal for a new proxy ticket for this exact service URL; a
		// null reply is turned into an exception.
		String proxyTicket = casAuth.getAssertion().getPrincipal()
				.getProxyTicketFor(service);

		if (proxyTicket == null) {
			throw new RuntimeException("Unable to acquire proxy ticket");
		}

		return proxyTicket;
	}

	public EnvSettings getEnvSettings() {
		return envSettings;
	}

	public void setEnvSettings(EnvSettings envSettings) {
		this.envSettings = envSettings;
	}


	@Override
	public void logout(String uuid, HttpServletRequest nativeRequest) throws Exception {
		
		// Trims the id before closing the session; a null uuid throws NullPointerException.
		SessionManager.getSessionManager().closeSession(uuid.trim(), nativeRequest);
		
	}
}
