/*
 * Registers this service as an OAuth client with SASLogon and handles the token calls that follow.
 * At startup, bootstrapRegistrationWithLogonWithRetry repeats bootstrapRegistrationWithLogon. That
 * method gets a client secret from Consul, trades the Consul token for an access token, and
 * compares the stored client record with the desired one. If the record differs it is deleted and
 * posted again; if it is missing it is posted. For browser users, redirectToSasLogon saves the
 * original URL in the session and sends the user to the authorize endpoint. A code passed to
 * retrieveOAuthTokenFromCode is then traded for a token, which validateOAuthToken checks and, on
 * 401, refreshes. Token endpoint calls use Basic auth built from the service id and the
 * Consul-held secret; registration calls use the Bearer access token.
 */
package com.ralnoro.studio.viya.logon;

import com.ralnoro.studio.viya.ConfigurationProperties;
import com.ralnoro.studio.viya.consul.ConsulUtilities;
import com.ralnoro.studio.viya.rest.RestUtilities;
import com.ralnoro.studio.viya.tenancy.TenantHolder;
import com.ralnoro.studio.viya.tenant.TenantUtilities;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class LogonUtilities {
	private static final Logger _logger = Logger.getLogger(LogonUtilities.class);	
	/**
	 * Session key shared by storeOriginalRequest and retrieveOriginalRequest, so the URL saved
	 * before the redirect can be read back after logon.
	 */
	private static final String STUDIO_ORIGINAL_REQUEST_ATTRIBUTE = "STUDIO_ORIGINAL_REQUEST";	
	
	/**
	 * Returns true as soon as one attempt succeeds. A setting of -1 retries forever; otherwise
	 * totalRetries + 1 attempts are made. For example, 2 gives three attempts with a sleep between
	 * each but none after the last, and 0 gives one attempt. A value below -1 leaves attemptsLeft
	 * at zero or less, so no attempt is made and false is returned.
	 */
	public static boolean bootstrapRegistrationWithLogonWithRetry() throws InterruptedException {
		
		int totalRetries = ConfigurationProperties.getInstance().getSaslogonRegisterRetries();
		boolean success = false;
		
		// If totalRetries is -1, then keep retrying forever.
		// Otherwise allow totalRetries + 1 attempts, sleeping
		// between them.
		
		boolean retryForever = ((-1 == totalRetries) ? true : false);		
		int attemptsLeft = totalRetries + 1;
		
		while (true == retryForever || attemptsLeft > 0 ){
			if (false == retryForever) {
				// Decrementing before the attempt makes attemptsLeft count the attempts still
				// allowed after this one, which the check below relies on.
				--attemptsLeft;
			}
			success = bootstrapRegistrationWithLogon();
			if (success) {
				_logger.debug("SASLogon registration successful.");
				break;
			}
			_logger.debug("SASLogon registration not successful.");
			// After the last failed attempt the sleep is skipped; continue re-tests the loop
			// condition, which is now false, so the loop ends.
			if ( false == retryForever && attemptsLeft <= 0)
			{
				continue;
			}
			// The configured pause is in seconds while Thread.sleep takes milliseconds; an
			// interrupt here ends the loop with InterruptedException.
			Thread.sleep(ConfigurationProperties.getInstance().getSaslogonRegisterSleepInSeconds() * 1000);
			System.out.println("Retrying registration...");			
		}
		
		if (false == success) {
			System.out.println("Giving up trying to register with SASLogon");
		}

		return success;
	}
	
	/**
	 * One registration attempt. It returns false if Consul yields a null or empty secret, or if no
	 * access token comes back. A non-404 HTTP error from the lookup or delete inside
	 * ensureLogonRegistrationUpToDate is not caught here, so it propagates out of the retry loop
	 * as an exception.
	 */
	private static boolean bootstrapRegistrationWithLogon() {		
		boolean success = false;
		RestTemplate rest = RestUtilities.getRestTemplate();
		// Retrieve or create the client secret
		String clientSecret = ConsulUtilities.retrieveOrCreateClientSecret();
		if (null != clientSecret && clientSecret.length() > 0) {
			// Retrieve an OAuth token using a CONSUL token
			OAuth2AccessToken accessToken = retrieveAccessTokenFromConsulToken(rest);
			if (null != accessToken) {
				boolean providerRegistered = ensureLogonRegistrationUpToDate(rest, accessToken, clientSecret);				
				success = providerRegistered;
			} else {
				_logger.debug("Unable to retrieve access token from /SASLogon.");
			}
		} else {
			_logger.debug("Unable to retrieve client secret from Consul.");
		}
		return success;
	}
	
	/**
	 * The registration counts as current only when a record exists and equals the desired
	 * properties. A differing record is deleted first; a missing one (404, so null) skips the
	 * delete. In both cases success then depends on the POST returning a non-null body.
	 */
	private static boolean ensureLogonRegistrationUpToDate(RestTemplate rest, OAuth2AccessToken accessToken, String clientSecret) {
		
		boolean success = false;
		// Retrieve the existing logon registration
		
		ClientProperties existingProperties = retrieveExistingLogonRegistration(rest, accessToken);
		if (null != existingProperties) {
			ClientProperties desiredProperties = retrieveDesiredClientProperties();
			// Equal records mean no write to SASLogon; any difference leads to delete followed by
			// re-register.
			if (desiredProperties.equals(existingProperties)) {
				_logger.debug("Already registered with /SASLogon");
				success = true;
			} else {
				// Removes the old record so the POST below creates its replacement under the same
				// client id.
				removeLogonRegistration(rest, accessToken);					
			}
		}
		
		if (false == success) 
		{		
			OAuth2RegisterResponse registerResponse = registerWithLogon(rest, accessToken, clientSecret);			
			if (null != registerResponse) {
				success = true;
			} else {
				_logger.debug("Unable to register with /SASLogon");
			}
		}
		
		return success;
	}
	
 	/**
 	 * Posts an empty body with the Consul token header to the consul clients endpoint, with
 	 * callback disabled and scoped by service id. Any error status is printed and turned into a
 	 * null return. No zone header is sent on this call.
 	 */
 	private static OAuth2AccessToken retrieveAccessTokenFromConsulToken(RestTemplate rest) {
		_logger.debug("Retrieving access token from SASLogon.");
		OAuth2AccessToken accessToken = null;
		
		HttpHeaders headers = new HttpHeaders();
		headers.add("X-Consul-Token", ConfigurationProperties.getInstance().getConsulToken());
		HttpEntity<String> requestEntity = new HttpEntity<String>("", headers);
		try {
			_logger.debug("Retrieving access token from SASLogon");
			ResponseEntity<OAuth2AccessToken> response = rest.exchange("/SASLogon/oauth/clients/consul?callback=false&serviceId=" + ConfigurationProperties.getInstance().getServiceId(), HttpMethod.POST, requestEntity, OAuth2AccessToken.class);
			accessToken = response.getBody();
			_logger.debug("Retrieving access token succeeded.");
		} catch (HttpStatusCodeException ex) {
			_logger.debug("Retrieving access token failed.");
			ex.printStackTrace();
		}		
 		return accessToken;
	}
	
 	/**
 	 * Builds the record expected in SASLogon: token validity, the context path as the only
 	 * redirect URI, and the service id as client id. These mirror fields that registerWithLogon
 	 * sets.
 	 */
 	private static ClientProperties retrieveDesiredClientProperties() {
		ClientProperties properties = new ClientProperties();
		properties.setAccessTokenValidity(ConfigurationProperties.getInstance().getSaslogonAccessTokenValidity());
		properties.getRedirectUri().add(ConfigurationProperties.getInstance().getContextPath());
		properties.setClientId(ConfigurationProperties.getInstance().getServiceId());
		return properties;
 	}
 	
	/**
	 * GETs this service's client record. A 404 yields null, which the caller treats as
	 * unregistered; any other error status is rethrown.
	 */
	private static ClientProperties retrieveExistingLogonRegistration(RestTemplate rest, OAuth2AccessToken accessToken) {
		ClientProperties properties = null;
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.add("Authorization", "Bearer " + accessToken.getAccessToken());
		
		// Provider tenants omit the zone header; other tenants send their tenant id as
		// X-Identity-Zone-Id.
		if (false == TenantHolder.isProvider()) {
			headers.add("X-Identity-Zone-Id", TenantHolder.get());
		}
		
		HttpEntity<String> requestEntity = new HttpEntity<String>("", headers);
		try {
			ResponseEntity<ClientProperties> response = rest.exchange("/SASLogon/oauth/clients/"+ConfigurationProperties.getInstance().getServiceId(), HttpMethod.GET, requestEntity, ClientProperties.class);
			properties = response.getBody();
		} catch (HttpStatusCodeException ex) {
			// Swallow it, we will re-register below
			if (ex.getStatusCode() != HttpStatus.NOT_FOUND) {
				throw ex;
			}
		}					
		return properties;
	}
	
	/**
	 * DELETEs this service's client record. A 404 is tolerated because there is nothing to remove;
	 * other error statuses are logged and rethrown.
	 */
	private static void removeLogonRegistration(RestTemplate rest, OAuth2AccessToken accessToken) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.add("Authorization", "Bearer " + accessToken.getAccessToken());
		
		if (false == TenantHolder.isProvider()) {
			headers.add("X-Identity-Zone-Id", TenantHolder.get());
		}		
		
		HttpEntity<String> requestEntity = new HttpEntity<String>("", headers);
		try {
			ResponseEntity<java.lang.String> response = rest.exchange("/SASLogon/oauth/clients/"+ConfigurationProperties.getInstance().getServiceId(), HttpMethod.DELETE, requestEntity, String.class);
			_logger.debug("Response from delete: " + response.getStatusCodeValue());
		} catch (HttpStatusCodeException ex) {			
			// Swallow it, we will re-register below
			_logger.debug("Response from delete: " + ex.getRawStatusCode());
			if (ex.getStatusCode() != HttpStatus.NOT_FOUND) {
				throw ex;
			}
		}					
	}
		
	/**
	 * Posts a new client with the secret and the context path as redirect URI. The request carries
	 * scopes openid and *, authorities uaa.resource and sasapp, and the client_credentials,
	 * authorization_code and refresh_token grants. Auto-approve and sessions are sent as the
	 * string "true". On an error status the method returns null.
	 */
	private static OAuth2RegisterResponse registerWithLogon(RestTemplate rest, OAuth2AccessToken accessToken, String clientSecret) {
		_logger.debug("Registering with SASLogon.");
		OAuth2RegisterResponse registerResponse = null;

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.add("Authorization", "Bearer " + accessToken.getAccessToken());
		
		if (false == TenantHolder.isProvider()) {
			headers.add("X-Identity-Zone-Id", TenantHolder.get());
		}		

		OAuth2RegisterRequest registerRequest = new OAuth2RegisterRequest();
		registerRequest.setClientId(ConfigurationProperties.getInstance().getServiceId());
		registerRequest.setClientSecret(clientSecret);
		registerRequest.setRedirectUri(ConfigurationProperties.getInstance().getContextPath());
		
		registerRequest.getScope().add("openid");
		registerRequest.getScope().add("*");
		registerRequest.setResourceIds("none");
		
		registerRequest.getAuthorities().add("uaa.resource");
		registerRequest.getAuthorities().add("sasapp");
		
		registerRequest.getAuthorizedGrantTypes().add("client_credentials");
		registerRequest.getAuthorizedGrantTypes().add("authorization_code");
		registerRequest.getAuthorizedGrantTypes().add("refresh_token");

		registerRequest.setAutoApprove("true");
		registerRequest.setAccessTokenValidity(ConfigurationProperties.getInstance().getSaslogonAccessTokenValidity());
		registerRequest.setUseSessions("true");

		HttpEntity<OAuth2RegisterRequest> requestEntity = new HttpEntity<OAuth2RegisterRequest>(registerRequest, headers);
		try {
			ResponseEntity<OAuth2RegisterResponse> response = rest.exchange("/SASLogon/oauth/clients", HttpMethod.POST, requestEntity, OAuth2RegisterResponse.class);
			registerResponse = response.getBody();
			_logger.debug("Register request successful.");
		} catch (HttpStatusCodeException ex) {
			_logger.debug("Register request failed.", ex);
		}		
		
		return registerResponse;
	}

	/**
	 * Saves the current path and query in the session, creating a session if none exists, then
	 * redirects to the authorize endpoint with response_type=code. For example, /app/main?x=1 is
	 * sent as redirect_uri=%2Fapp%2Fmain%3Fx%3D1. The same string must later reach
	 * retrieveOAuthTokenFromCode so the redirect_uri in the token request matches.
	 */
	public static void redirectToSasLogon(HttpServletRequest request, HttpServletResponse response) throws Exception {
		_logger.debug("Redirecting to SASLogon.");
		String redirectUri = reconstructOriginalRequest(request);
		storeOriginalRequest(request.getSession(), redirectUri);
		String logonUri = "/SASLogon/oauth/authorize?client_id=" + URLEncoder.encode(ConfigurationProperties.getInstance().getServiceId(), "UTF-8") + 
							"&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8") + 
							"&response_type=" + URLEncoder.encode("code","UTF-8");
		_logger.debug("Redirect URL: " + logonUri);
		response.sendRedirect(logonUri);
	}
	
	/*
	 * An authorization code has been passed to us. Retrieve an OAuth token
	 * from SASLogon.
	 * 
	 * code - Ephemeral SASLogon code
	 * originalRequest - the original request that SASLogon will use as a
	 * redirect_uri in retrieving the oauth token.
	 */
	 
	public static OAuth2AccessToken retrieveOAuthTokenFromCode(String code, String originalRequest) {
		_logger.debug("Retrieving OAuth token.");
		
		RestTemplate rest = RestUtilities.getRestTemplate();

		// Basic credentials are serviceId:secret in US-ASCII, Base64-encoded. For example, id "a"
		// and secret "b" give "Basic YTpi".
		String auth = ConfigurationProperties.getInstance().getServiceId() + ":" + ConsulUtilities.retrieveOrCreateClientSecret();
		byte[] encodedAuth = Base64.getEncoder().encode(auth.getBytes(Charset.forName("US-ASCII")));
		String authHeader = "Basic " + new String(encodedAuth);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		List<MediaType> acceptList = new ArrayList<MediaType>();
		acceptList.add(MediaType.APPLICATION_JSON);
		headers.setAccept(acceptList);
		headers.add("Authorization", authHeader);

		MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
		map.add("grant_type", "authorization_code");
		map.add("code", code);
		
		// We add this only if its non-null
		if (null != originalRequest) {
			map.add("redirect_uri", originalRequest);
		}

		HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(map, headers);

		OAuth2AccessToken oauthToken = null;
		try {
			// Only HttpStatusCodeException is caught, and in that case the method returns null.
			ResponseEntity<OAuth2AccessToken> responseEntity = rest.exchange("/SASLogon/oauth/token", HttpMethod.POST, requestEntity, OAuth2AccessToken.class);
			oauthToken = responseEntity.getBody();
			oauthToken.postInitialize();
			_logger.debug("OAuth token retrieved.");
		} catch (HttpStatusCodeException ex) {
			_logger.error("Unable to retrieve OAuth token for user.", ex);
			_logger.debug("Unable to retrieve OAuth token.", ex);
		}

		return oauthToken;
	}
	
	/**
	 * Same exchange as the code flow but with the client_credentials grant, so the token stands
	 * for the service itself and needs no code or redirect. registerCurrentTenantWithLogon uses it
	 * to test whether the current tenant exists.
	 */
	public static OAuth2AccessToken retrieveOAuthTokenForClient() {
		_logger.debug("Retrieving OAuth token.");
		
		RestTemplate rest = RestUtilities.getRestTemplate();

		String auth = ConfigurationProperties.getInstance().getServiceId() + ":" + ConsulUtilities.retrieveOrCreateClientSecret();
		byte[] encodedAuth = Base64.getEncoder().encode(auth.getBytes(Charset.forName("US-ASCII")));
		String authHeader = "Basic " + new String(encodedAuth);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		List<MediaType> acceptList = new ArrayList<MediaType>();
		acceptList.add(MediaType.APPLICATION_JSON);
		headers.setAccept(acceptList);
		headers.add("Authorization", authHeader);

		MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
		map.add("grant_type", "client_credentials");

		HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(map, headers);

		OAuth2AccessToken oauthToken = null;
		try {
			ResponseEntity<OAuth2AccessToken> responseEntity = rest.exchange("/SASLogon/oauth/token", HttpMethod.POST, requestEntity, OAuth2AccessToken.class);
			oauthToken = responseEntity.getBody();
			oauthToken.postInitialize();
			_logger.debug("OAuth token retrieved.");
		} catch (HttpStatusCodeException ex) {
			_logger.error("Unable to retrieve OAuth token for user.", ex);
			_logger.debug("Unable to retrieve OAuth token.", ex);
		}

		return oauthToken;
	}

	/**
	 * Posts the access token to check_token using Basic client auth. A success response returns
	 * the same token object. A 401 triggers a refresh and returns its result, which is null if
	 * there is no refresh token or the refresh fails. Any other error status returns null.
	 */
	public static OAuth2AccessToken validateOAuthToken(OAuth2AccessToken token) {

		_logger.debug("Validating OAuth token.");

		OAuth2AccessToken responseToken = null;

		RestTemplate rest = RestUtilities.getRestTemplate();

		String auth = ConfigurationProperties.getInstance().getServiceId() + ":" + ConsulUtilities.retrieveOrCreateClientSecret();
		byte[] encodedAuth = Base64.getEncoder().encode(auth.getBytes(Charset.forName("US-ASCII")));
		String authHeader = "Basic " + new String(encodedAuth);

		HttpHeaders headers = new HttpHeaders();

		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		List<MediaType> acceptList = new ArrayList<MediaType>();
		acceptList.add(MediaType.APPLICATION_JSON);
		headers.setAccept(acceptList);
		headers.add("Authorization", authHeader);
		// The zone header is added only when multi-tenancy is enabled and the tenant is not the
		// provider.
		if (ConfigurationProperties.getInstance().getMultiTenancyEnabled()) {
			if (false == TenantHolder.isProvider()) {
				headers.add("X-Identity-Zone-Id", TenantHolder.get());
			}
		}

		MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
		map.add("token", token.getAccessToken());

		HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(map, headers);

		try {
			rest.exchange("/SASLogon/check_token", HttpMethod.POST, requestEntity, String.class);
			responseToken = token;
		} catch (HttpStatusCodeException ex) {
			if (ex.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				// Try refreshing the token
				responseToken = refreshOAuthToken(token);
			} else {
				_logger.debug("Unable to validate token.", ex);
			}
		}

		return responseToken;

	}

	/**
	 * Trades the refresh token for a new access token. It returns null without a network call when
	 * the original token or its refresh token is null, and returns null on an error status.
	 */
	private static OAuth2AccessToken refreshOAuthToken(OAuth2AccessToken originalToken) {
		OAuth2AccessToken refreshedToken = null;
		if ((null != originalToken) && (null != originalToken.getRefreshToken())) {

			_logger.debug("Refreshing OAuth token.");

			RestTemplate rest = RestUtilities.getRestTemplate();

			String auth = ConfigurationProperties.getInstance().getServiceId() + ":" + ConsulUtilities.retrieveOrCreateClientSecret();
			byte[] encodedAuth = Base64.getEncoder().encode(auth.getBytes(Charset.forName("US-ASCII")));
			String authHeader = "Basic " + new String(encodedAuth);

			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
			List<MediaType> acceptList = new ArrayList<MediaType>();
			acceptList.add(MediaType.APPLICATION_JSON);
			headers.setAccept(acceptList);
			headers.add("Authorization", authHeader);

			MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
			map.add("grant_type", "refresh_token");
			map.add("refresh_token", originalToken.getRefreshToken());

			HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(map, headers);

			try {
				ResponseEntity<OAuth2AccessToken> responseEntity = rest.exchange("/SASLogon/oauth/token", HttpMethod.POST, requestEntity, OAuth2AccessToken.class);
				refreshedToken = responseEntity.getBody();
				refreshedToken.postInitialize();
				_logger.trace("OAuth token refreshed.");
			} catch (HttpStatusCodeException ex) {
				_logger.debug("Unable to refresh OAuth token.", ex);
			}

		}
		return refreshedToken;
	}
	
	/**
	 * Rebuilds path plus query without scheme or host, so the result is relative. For example, URI
	 * /app/page with query a=1 gives "/app/page?a=1"; with no query it gives "/app/page".
	 * getRequestURI already includes the context path.
	 */
	public static String reconstructOriginalRequest(HttpServletRequest request) {
		StringBuilder reconstructedURL = new StringBuilder();
		String requestURI = request.getRequestURI();
		String queryString = request.getQueryString();

		reconstructedURL.append(requestURI);
		if (null != queryString)
		{
			reconstructedURL.append("?");
			reconstructedURL.append(queryString);
		}
		return reconstructedURL.toString();
	}
	
	public static void storeOriginalRequest(HttpSession session, String originalRequest)
	{
		session.setAttribute(STUDIO_ORIGINAL_REQUEST_ATTRIBUTE, originalRequest);
	}
	
	/**
	 * Returns null if nothing was stored in this session.
	 */
	public static String retrieveOriginalRequest(HttpSession session)
	{
		return (String) session.getAttribute(STUDIO_ORIGINAL_REQUEST_ATTRIBUTE);		
	}
	
	/**
	 * Fetches a client_credentials token first and attempts registration only if TenantUtilities
	 * judges the current tenant valid with it. Registration then follows the same ensure path as
	 * bootstrap. The method returns false when the tenant is invalid or no access token is
	 * obtained.
	 */
	public static boolean registerCurrentTenantWithLogon() {
		_logger.debug("Registering current tenant with logon.");
		boolean success = false;
		RestTemplate rest = RestUtilities.getRestTemplate();
		// Retrieve client token to see if zone even exists

		OAuth2AccessToken clientToken = retrieveOAuthTokenForClient();					
		// If clientToken is valid then current tenant exists

		if (TenantUtilities.currentTenantIsValid(clientToken)) {
			OAuth2AccessToken accessToken = retrieveAccessTokenFromConsulToken(rest);
			String clientSecret = ConsulUtilities.retrieveOrCreateClientSecret();
			if (null != accessToken) {
				success = ensureLogonRegistrationUpToDate(rest, accessToken, clientSecret);
			}
		}
		
		_logger.debug("Registration status: " + success);
		
		return success;
		
	}

}
