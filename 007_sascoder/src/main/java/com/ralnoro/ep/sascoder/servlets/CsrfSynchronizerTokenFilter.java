package com.ralnoro.ep.sascoder.servlets;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.util.UrlUtils;
import org.springframework.web.util.HtmlUtils;

/**
 * Defends against cross-site request forgery with a synchronizer token.  The token is kept in the
 * configured CsrfTokenRepository and exposed through response headers; requests that require protection
 * and don't carry the matching token in the token header or request parameter are rejected with a 403.
 * 
 */
@SuppressWarnings("deprecation")
public final class CsrfSynchronizerTokenFilter extends CsrfProtectionFilter {
	
	/**
	 * \PC is any code point outside Unicode category "Other" (control, format, unassigned, private
	 * use, surrogate). The anchors apply it to the whole string, and an empty string matches.
	 */
	private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$"); 

	protected static final String REQUEST_CSRF_ATTRIBUTE_NAME = "_csrf";
	
	public static final String RESPONSE_CSRF_TOKEN = "X-CSRF-TOKEN";
	public static final String RESPONSE_HEADER_NAME = "X-CSRF-HEADER";

	private static final String PERFORM_CHECK = "sas.web.csrf.token.performCheck";
	private static final String ALLOWED_HTTP_METHODS = "sas.web.csrf.token.allowedMethods";
	private static final String ALLOWED_PATHS = "sas.web.csrf.token.allowedPaths";

	private static final Logger logger = LogManager
			.getLogger(CsrfSynchronizerTokenFilter.class);

	/**
	 * Each template takes two %s values, the request URL first and then the token. A null token is
	 * formatted as "null".
	 */
	private static final Map<ResponseType,String> errorMessages = createErrorMessages();
	private static Map<ResponseType,String> createErrorMessages() {
		Map<ResponseType, String> map = new HashMap<ResponseType,String>();
		map.put(
			ResponseType.JSON,
			"{\"errorCode\": 403, \"httpStatusCode\": 403, \"details\": [\"path: %s\"], \"links\": [], " +
				"\"message\": \"Invalid CSRF Token '%s' was found on the request parameter '_csrf' or header 'X-CSRF-TOKEN'\", \"version\": 1}");
		map.put(
			ResponseType.XML,
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?><error errorCode=\"403\" httpStatusCode=\"403\"><details><detail>path: %s</detail></details><links/>" +
				"<message>Invalid CSRF Token '%s' was found on the request parameter '_csrf' or header 'X-CSRF-TOKEN'</message><version>1</version></error>");
		map.put(
			ResponseType.HTML,
			"You attempted to access a SAS application with the URL %s with an invalid CSRF Token '%s' on the request parameter '_csrf' or header 'X-CSRF-TOKEN'. This may be a result of malicious attack and has been blocked.");
		return map;
	}

	/**
	 * The configured default settings
	 */
	private Boolean performCheck; 
	/**
	 * Compared case-sensitively with getMethod(), which is why the property value is upper-cased.
	 */
	private Set<String> allowedMethods = new HashSet<String>(
			Arrays.asList("GET", "HEAD", "TRACE", "OPTIONS"));
	/**
	 * Servlet path prefixes that skip both the token check and the token response headers.
	 */
	private Set<String> allowedPaths = new HashSet<String>(Arrays.asList("/resources/"));

	/**
	 * Stores the initialization posture of this filter, and is concurrency
	 * protected with final variable initLock.
	 */
	private volatile boolean initialized = false;
	private final Object initLock = new Object();
	
	// This will be loaded from the application context.
	private CsrfTokenRepository tokenRepository;
	
	/**
	 * Property lists are split on commas without trimming, so "GET, POST" yields " POST".
	 * performCheck stays null unless its property is set, and initializeLazy settles it.
	 */
	public CsrfSynchronizerTokenFilter() {
		// Check if system properties are set for the CSRF filter, and if so allow them to override defaults
		String property = null;
		// Allow an override of the defaults
		if (null != (property = System.getProperty(PERFORM_CHECK))) {
			performCheck = Boolean.parseBoolean(property);
			if(logger.isDebugEnabled()) {
				logger.debug("performCheck = " + property);
			}
		}
		if (null != (property = System.getProperty(ALLOWED_HTTP_METHODS))) {
			allowedMethods = new HashSet<String>(Arrays.asList(property
					.toUpperCase().split(",")));
			if(logger.isDebugEnabled()) {
				logger.debug("allowedMethods = " + property);
			}
		}
		if (null != (property = System.getProperty(ALLOWED_PATHS))) {
			allowedPaths = new HashSet<String>(Arrays.asList(property
					.split(",")));
			if(logger.isDebugEnabled()) {
				logger.debug("allowedPaths = " + property);
			}
		}
	}

	@Autowired
	public void setCsrfTokenRepository(CsrfTokenRepository tokenRepository)
	{
		this.tokenRepository = tokenRepository;
	}
	

	/**
	 * Setters run after the constructor, so they replace both the defaults and any system property
	 * values.
	 */
	public void setPerformCheck(boolean performCheck) {
		this.performCheck = performCheck;
	}
	/*package*/ Boolean getPerformCheck() {
		return performCheck;
	}

	/**
	 * Keeps the given set itself rather than a copy.
	 */
	public void setAllowedMethods(Set<String> allowedMethods) {
		this.allowedMethods = allowedMethods;
	}
	/*package*/ Set<String> getAllowedMethods() {
		return this.allowedMethods;
	}

	public void setAllowedPaths(Set<String> allowedPaths) {
		this.allowedPaths = allowedPaths;
	}
	/*package*/ Set<String> getAllowedPaths() {
		return this.allowedPaths;
	}
	/**
	 * Exempt methods and paths pass first. Then a request needs a token only if it already has a
	 * session and an authenticated principal; getSession(false) never creates one.
	 */
	public boolean requiresCsrf(HttpServletRequest request) {
		if (allowedMethods.contains(request.getMethod())) {
			return false;
		}

		for ( String path : allowedPaths ) {
			if ( request.getServletPath()!=null && request.getServletPath().startsWith(path)) {
				return false;
			}
		}

		if (request.getSession(false) == null) {
			return false;
		}
		
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		return authentication != null && authentication.isAuthenticated();
	}

	/**
	 * Takes an action depending on whether the request includes a valid CSRF token.  If the
	 * request does not require CSRF protection, such as a GET, the request will not be inspected.  If the request
	 * has a valid token, the request will proceed.  If the request does not have a valid token, it is given
	 * a 403 message.
	 */
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
			FilterChain filterChain) throws ServletException, IOException {

		// Must come first: performCheck may still be null, and unboxing null below would throw
		// NullPointerException.
		initializeLazy();

		// Shortcut out if no CSRF checks are to be performed
		if (!performCheck) {
			filterChain.doFilter(request, response);
			return;
		}

		// If we are to perform checks, go ahead and configure out tokens
		CsrfToken csrfToken = tokenRepository.loadToken(request);
		// A token is created for every checked request, including exempt ones, so a first GET
		// hands the client a token for later requests.
		boolean missingToken = csrfToken == null;
		
		// First -- regardless of what kind of request this is, store a new CSRF token
		// if one doesn't already exist.
		if (missingToken) {
			csrfToken = tokenRepository.generateToken(request);
			tokenRepository.saveToken(csrfToken, request, response);
		}
		// We must make any CSRF token available as a request attribute in order to use one in forms (an input must have
		// name "..." and value "${_csrf.token}").
		// The request parameter and request attribute names are the same for each token
		request.setAttribute(CsrfToken.class.getName(), csrfToken);
		request.setAttribute(csrfToken.getParameterName(), csrfToken);
		// This will fill the CsrfToken header, such that it is easily acquired by a client-side script to be
		// used in a subsequent AJAX POST.
		bindHeaders(csrfToken, request, response);
        	
		// Skip the check for requests that don't require CSRF protection
		if ( !requiresCsrf(request)) {
			filterChain.doFilter(request, response);
			return;
		}


		// Otherwise we must ensure that the request has a CSRF token that matches the expected token
		// If it does not, a 403 response is written and we return
		
		// first try the header
	    String actualToken = request.getHeader(csrfToken.getHeaderName());
	    // The header wins over the parameter. A header that is present but wrong is not retried
	    // with the parameter. Control characters raise ServletException instead of producing a
	    // 403.
	    Matcher m;
	    if(actualToken != null) {
	      m = noCtrlCharsPattern.matcher(actualToken);
	      if(!m.matches()) { throw new ServletException("Invalid token"); }
	    }
	    
	    // if the header comes back null, we need to look in the parameter
	    if(actualToken == null){
	      actualToken = request.getParameter(csrfToken.getParameterName());
	      if(actualToken != null) {
	        m = noCtrlCharsPattern.matcher(actualToken);
	        if(!m.matches()) { throw new ServletException("Invalid token"); }
	      }
	    }
	    
		// A null actualToken never matches, so a protected request without a token is rejected. A
		// token generated just above cannot have been sent yet.
		if (!csrfToken.getToken().equals(actualToken)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Invalid CSRF token found for "
						+ UrlUtils.buildFullRequestUrl(request));
			}
			// The URL is validated before it is logged and written into the response body.
			String requestUrl = request.getRequestURL().toString();
			m = noCtrlCharsPattern.matcher(requestUrl);
			if(!m.matches()) { throw new ServletException("Invalid request url"); }
	        if (missingToken) {
	        	logger.warn("Denying access to '" + requestUrl + "' because of missing CSRF token.");
				writeResponse(request, response, requestUrl, actualToken);
	        }
	        else {
	        	logger.warn("Denying access to '" + requestUrl + "' because of invalid CSRF token.");
				writeResponse(request, response, requestUrl, actualToken);
	        }
			return;
		}
		
		filterChain.doFilter(request, response);
	}

	/**
	 * Sends the header name and the token only outside exempt paths and only when a session
	 * already exists.
	 */
	protected void bindHeaders(CsrfToken token, HttpServletRequest request, HttpServletResponse response) {
		for ( String path : allowedPaths ) {
			if ( request.getServletPath()!=null && request.getServletPath().startsWith(path)) {
				return;
			}
		}
	    if ((null != token) && (request.getSession(false) != null)) {
	    	response.setHeader(RESPONSE_HEADER_NAME, token.getHeaderName());
	    	response.setHeader(RESPONSE_CSRF_TOKEN, token.getToken());
	    }
	}

	/**
	 * An Accept header containing control characters raises IOException instead of producing a 403
	 * body.
	 */
	protected void writeResponse(HttpServletRequest request, HttpServletResponse response, String requestUrl, String actualToken) throws IOException {
		Matcher m;
		String acceptHeader = getMergedAcceptHeader(request);
		m = noCtrlCharsPattern.matcher(acceptHeader);
		if(!m.matches()) { throw new IOException("Invalid header"); }
		String contentType;

		ResponseType responseType = getPreferredMediaType(acceptHeader);
		switch (responseType) {
			case JSON:
				contentType = "application/vnd.sas.error+json";
				break;
			case XML:
				contentType = "application/vnd.sas.error+xml";
				break;
			// UNKNOWN is mapped to HTML because errorMessages has no UNKNOWN entry.
			default:
				responseType = ResponseType.HTML;
				contentType = "text/html";
				break;
		}

		// Escape the reflected values for markup responses
		if (responseType != ResponseType.JSON) {
			// The JSON body gets no escaping here.
			if (requestUrl != null) requestUrl = HtmlUtils.htmlEscape(requestUrl);
			if (actualToken != null) actualToken = HtmlUtils.htmlEscape(actualToken);
		}

		response.addHeader("Content-Type", contentType);
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		response.getWriter().println(String.format(errorMessages.get(responseType), requestUrl, actualToken));
	    return;
	}

	/**
	 * A double checked attempt to settle the performCheck setting, which defaults to false
	 * when it was not configured.
	 */
	/*package*/void initializeLazy() {
		// This is double-checked locking on a volatile flag. Afterwards performCheck is never
		// null: an unset value becomes false, and true or false is kept.
		if (!initialized) {
			synchronized (initLock) {
				if (!initialized) {
					 // Check to see if someone set the performCheck flag, and if they haven't and there was no default
					 // setting, establish the default setting.
					 if (null != performCheck && performCheck == false) {
						 // Explicitly disabled
						 initialized = true;
						 return;
					 }
					 if (null == performCheck) {
						 // Checking is turned off by default
						 if (logger.isDebugEnabled()) {
							 logger.debug("Not performing check by default since no " + PERFORM_CHECK +
								 " setting was present in JVM args or configuration settings");
						 }
						 performCheck = false;
						 initialized = true;
						 return;
					 }
					 // Initialized, for better or worse
					 initialized = true;
				}
			}
		}
	}
}
