/*
 * Signs a user in to a PaaS SAS environment by exchanging a username and password for a CAS
 * ticket-granting ticket, then using service tickets from it to create a remote SAS session. logon
 * drives the path: casLogon posts the credentials, getSASSession stores the returned
 * ticket-granting URL in a field and asks decorateUrl for a ticketed sessions URL, and the parsed
 * session becomes a RestSession whose details are copied into the HTTP session. acquireTicket and
 * decorateUrl read that field, so they need an earlier logon on the same instance to have reached
 * getSASSession. Failures are reported as a Result with code -1, success as code 0 carrying the
 * RestSession.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.paas.SasSessionPaas;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.util.SasPasswordEncodingException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

public class AuthenticationProviderCloud implements AuthenticationProvider {
	
	/**
	 * Location of the CAS ticket-granting ticket, taken from the Location header of the
	 * credentials POST; it is overwritten on every logon, so the most recent logon on this
	 * instance decides where service tickets are requested.
	 */
	private String ticketGrantingTicketUrl;
	
	/**
	 * Supplies the PaaS base URL and the upload flag; it must be set through setEnvSettings before
	 * logon, otherwise casLogon throws NullPointerException, which the final catch in logon turns
	 * into a -1 Result.
	 */
	EnvSettings envSettings;

	Logger logger = Logger.getLogger(getClass());

	
	@Override
	public Result logon(HttpServletRequest nativeRequest, LoginRequest loginRequest, HttpServletResponse response) {
		// A missing secure password is sent to CAS as an empty string rather than null.
		String password = (loginRequest.getSecurePassword() == null) ? "" : loginRequest.getSecurePassword().unsealAsString();
		String sessionUuid = null;
		RestSession restSession = null;
		Result casLogonStatus = null;
		try {
			// The username comes from the raw request parameter user, not from the LoginRequest;
			// casLogon reads the same parameter again.
			String username = nativeRequest.getParameter("user");
			ResponseEntity<String> casResponse = this.casLogon(nativeRequest, password, response);
			// Only 201 Created counts as a granted ticket; Spring's default error handler in
			// casLogon already throws on 4xx and 5xx replies, so those end in the generic catch
			// below as a -1 Result.
			if (HttpStatus.CREATED == casResponse.getStatusCode()) {

				// Returns null on any failure to create or parse the remote session, which maps to
				// the -1 Result in the else branch.
				SasSessionPaas PaasSasSession = this.getSASSession(nativeRequest, casResponse);
				if (PaasSasSession != null) {
					sessionUuid = PaasSasSession.getId();
					logger.info("created SAS session for user =" + username + " with id=" + sessionUuid);
					
					restSession = new RestSession(nativeRequest.getRequestURL().toString(), sessionUuid,
							PaasSasSession.getLinks(), this, username, password);

					nativeRequest.getSession().setAttribute("SASSession", restSession.getId());
					nativeRequest.getSession().setAttribute("SASUser", username);
					
					// The real path of the web application root is handed to the SessionManager
					// returned by getSessionManager.
					String contextPath = nativeRequest.getSession().getServletContext().getRealPath(".");
					
					// Set context.
					com.ralnoro.ep.sascoder.session.SessionManager.getSessionManager().setContextPath(contextPath);
					
					String reconnectToken = null;
					//reconnectToken set to encrypted password
					//TODO find a better way to store the password
					reconnectToken = SASUtils.weEncode(password) ;
					nativeRequest.getSession().setAttribute("SASReconnectToken", reconnectToken );
					nativeRequest.getSession().setAttribute("workspaceServerList", restSession.getWorkspaceServerList());
					nativeRequest.getSession().setAttribute("SASVersion", "9.04");
					nativeRequest.getSession().setAttribute("SASOS", "Linux");
					nativeRequest.getSession().setAttribute("SASUserHome", "~");
					nativeRequest.getSession().setAttribute("SASMode", "cloud");
					// getLocalHost throws UnknownHostException when the server's own name cannot
					// be resolved, which makes logon return -1 after the remote SAS session has
					// already been created.
					InetAddress ip = InetAddress.getLocalHost();
					nativeRequest.getSession().setAttribute("SASWebHost", ip.getHostAddress());
					nativeRequest.getSession().setAttribute("SASWebClient", GeneralUtilities.getClientIpAddr(nativeRequest));
					nativeRequest.getSession().setAttribute("isPaas", "true");
					nativeRequest.getSession().setAttribute("allowUpload", this.envSettings.getAllowUpload());
					
					// Save client details on the session.
					restSession.setRemoteAddr(nativeRequest.getRemoteAddr());
					restSession.setRemoteHost(nativeRequest.getRemoteHost());
					restSession.setUserAgent(com.ralnoro.ep.sascoder.utilities.Util.getSafeString(nativeRequest.getHeader("User-Agent")));
					
					logger.info("created SAS Rest session for user =" + username);
					
					casLogonStatus = new Result(0, "Success creating PAAS SAS session.", restSession);
				} else {
					casLogonStatus = new Result(-1, "Error creating PAAS SAS Session.");
				}
			} else {
				logger.error("CAS logon failed for " + username + ", status=" + casResponse.getStatusCode() );
				casLogonStatus = new Result(-1, "Logon failed.");
			}

		} catch (SasPasswordEncodingException spe) {
			spe.printStackTrace();
			logger.error("SasPasswordEncodingException encountered.");
			casLogonStatus = new Result(-1, "Error creating PAAS SAS Session " + spe.getMessage());
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			logger.error("Exception when creating new Restsession:" + uhe.getMessage());
			casLogonStatus = new Result(-1, "Error creating PAAS SAS Session " + uhe.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Exception when creating new Restsession:" + e.getMessage());
			casLogonStatus = new Result(-1, "Error creating PAAS SAS Session " + e.getMessage());
		}

		return casLogonStatus;
	}

	@Override
	public String decorateUrl(String url) {
		// Each call fetches a fresh service ticket for exactly this URL, including any query
		// string it already has.
		String serviceTicket = acquireTicket(url);
		
		if (url.indexOf('?') > -1) {
			return url + "&ticket=" + serviceTicket;
		}
		return url + "?ticket=" + serviceTicket;
	}

	@Override
	public String acquireTicket(String service) {
		// Posts the service URL as a form field to ticketGrantingTicketUrl; while that field is
		// still null, before any logon, the request fails.
		RestTemplate restTemplate = new RestTemplate();
		MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
		form.add("service", service);
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(form, headers);

		ResponseEntity<String> response = restTemplate
				.exchange(ticketGrantingTicketUrl, HttpMethod.POST, request, String.class);

		HttpStatus status = response.getStatusCode();
		// The default error handler already throws on 4xx and 5xx, so this check rejects other
		// non-200 replies such as 201.
		if (HttpStatus.OK != status) {
			throw new RuntimeException("Unable to acquire ticket: " + response);
		}

		// The response body is used as the ticket exactly as returned, without trimming.
		String serviceTicket = response.getBody();
		
		// Only the time is logged, never the ticket value.
		Date curDate = new Date();
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append("At ");
		stringBuf.append(curDate.toString());
		stringBuf.append(", got service ticket");

		String logMsg = stringBuf.toString();

		logger.info(logMsg);
		
		return serviceTicket;
	}

	@Override
	public void logout(String uuid, HttpServletRequest nativeRequest) throws Exception {

		// Surrounding whitespace is removed before the id reaches closeSession; a null uuid throws
		// NullPointerException here.
		SessionManager.getSessionManager().closeSession(uuid.trim(), nativeRequest);

	}

	public EnvSettings getEnvSettings() {
		return envSettings;
	}

	public void setEnvSettings(EnvSettings envSettings) {
		this.envSettings = envSettings;
	}

	private ResponseEntity<String> casLogon(HttpServletRequest nativeRequest, String password,
			HttpServletResponse response) {
		RestTemplate restTemplate = new RestTemplate();
		String username = nativeRequest.getParameter("user");

		// Credentials go as a form POST to the CAS REST tickets endpoint under the PaaS base URL;
		// the reply's Location header carries the ticket-granting ticket URL that getSASSession
		// reads.
		String ticketsUrl = envSettings.getPaasBaseUrl() + "/cas/v1/tickets";
		MultiValueMap<String, String> casForm = new LinkedMultiValueMap<String, String>();
		casForm.add("username", username);
		casForm.add("password", password);
		HttpHeaders casHeaders = new HttpHeaders();
		casHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		HttpEntity<MultiValueMap<String, String>> casHttpEntity = new HttpEntity<MultiValueMap<String, String>>(casForm, casHeaders);

		return restTemplate.exchange(ticketsUrl, HttpMethod.POST, casHttpEntity,
				String.class);
	}

	/**
	 * Synchronized on the provider so that writing ticketGrantingTicketUrl and the ticket request
	 * that reads it through decorateUrl happen together for one logon at a time.
	 */
	private synchronized SasSessionPaas getSASSession(HttpServletRequest nativeRequest, ResponseEntity<String> casResponse) {
		SasSessionPaas sasSession = null;

		try {
			RestTemplate restTemplate = new RestTemplate();
			// Setup RestTemplate Error Handler
			restTemplate.setErrorHandler(new RestTemplateErrorHandler());
			HttpHeaders headers = casResponse.getHeaders();

			// Must be stored before decorateUrl runs below, because acquireTicket posts to this
			// field; a reply without a Location header leaves it null and the ticket request fails
			// into the catch blocks.
			ticketGrantingTicketUrl = headers.getFirst("Location");

			String paasSessionsUrl = envSettings.getPaasBaseUrl() + "/sasexec/sessions";
			logger.info("ticketGrantingTicketUrl=[" + ticketGrantingTicketUrl + "]");
			logger.info("paasSessionsUrl=[" + paasSessionsUrl + "]");
			/**
			 * Call REST service to create new SAS session Add ticket to this
			 * service request.
			 */
			String decoratedPaasServiceUrl = decorateUrl(paasSessionsUrl);

			// setup SAS Session HttpHeaders
			HttpHeaders headers2 = new HttpHeaders();
			headers2.setContentType(MediaType.APPLICATION_JSON);

			List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
			acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
			headers2.setAccept(acceptableMediaTypes);

			// Asks for a session whose ODS output is HTML.
			String body = "{ \"ods\": \"html\"}";
			HttpEntity<String> sessionRequest = new HttpEntity<String>(body, headers2);

			ResponseEntity<String> sessionResponse = null;

			sessionResponse = restTemplate.exchange(decoratedPaasServiceUrl, HttpMethod.POST, sessionRequest,
					String.class);

			// Only 201 Created is parsed; any other status that reaches this point without an
			// exception returns null.
			if (HttpStatus.CREATED == sessionResponse.getStatusCode()) {

				String sessionJson = sessionResponse.getBody();

				ObjectMapper mapper = new ObjectMapper();

				sasSession = mapper.readValue(sessionJson, SasSessionPaas.class);

			} else {
				sasSession = null;
				String username = nativeRequest.getParameter("user");

				logger.info("unable to get SAS session after successful logon to CAS for user=" + username);
			}
		} catch (HttpServerErrorException hsee) {
			sasSession = null;
			hsee.printStackTrace();
			logger.error("HttpServerErrorException when creating new SAS session:" + hsee.getMessage());
		} catch (JsonParseException jpe) {
			sasSession = null;
			jpe.printStackTrace();
			logger.error("JsonParseException when parsing new SAS session:" + jpe.getMessage());
		} catch (JsonMappingException jme) {
			sasSession = null;
			jme.printStackTrace();
			logger.error("JsonMappingException when parsing new SAS session:" + jme.getMessage());
		} catch (IOException ioe) {
			sasSession = null;
			ioe.printStackTrace();
			logger.error("IOException when parsing new SAS session:" + ioe.getMessage());
		} catch (Exception e) {
			sasSession = null;
			e.printStackTrace();
			logger.error("Exception when creating new SAS session:" + e.getMessage());
		}

		return sasSession;
	}
}
