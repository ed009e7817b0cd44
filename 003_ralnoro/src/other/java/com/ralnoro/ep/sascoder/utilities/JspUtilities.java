/*
 * Builds the per-request state that a JSP page writes into its inline script: a name-to-value map
 * of JavaScript variables and a Dojo loader configuration, then emits both as JSON. The
 * constructor runs init(), which reads the user agent and locale first, because
 * initJavascriptVariables and initDojoConfig both depend on them. Variable values come from the
 * optional rest session, Spring beans looked up by name (with hard-coded defaults when a bean is
 * absent), request parameters and system properties. The class also provides guards that redirect
 * unsupported browsers or users lacking required actions, and lookups and closing of the current
 * remote session.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.mail.MailService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.studio.viya.ConfigurationProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.util.UriUtils;

/**
 * Helper functionality for JSP pages
 */
public class JspUtilities {

	public static final String HEADER_USER_AGENT = "User-Agent";

	public static final String APP_RELATIVE_URL_UNSUPPORTED = "/not_supported";
	public static final String APP_RELATIVE_URL_NO_ACCESS = "/no_access";
	public static final String SUTOKEN_SYSTEM_PROPERTY_NAME = "webdms.singleUser.token";

	/**
	 * Shared Jackson writer used by toScriptJson for both the variable map and the Dojo config.
	 */
	protected static final ObjectWriter JSON_OBJECT_WRITER = new ObjectMapper().writer();

	/**
	 * This methods determines the appropriate Locale to use for a given request.
	 * The locale query parm is use if it exists, if not, the request locale is
	 * used.
	 * 
	 * @param request A ServletRequest used to get the locale query parm value.
	 * @return The locale for the given request.
	 */
	public static Locale getLocaleForRequest(ServletRequest request) {
		// Parameter value wins over the request's Accept-Language locale; a blank parameter falls
		// back to request.getLocale().
		Locale locale = null;
		String localeParameter = Util.getSafeString(request.getParameter("locale"));
		if (StringUtils.isNotBlank(localeParameter)) {
			// Hyphens are normalized so "en-US" and "en_US" parse alike: "en-US" becomes
			// ["en","US"], giving Locale("en","US"). The limit of 3 keeps any extra parts in the
			// variant, so "zh_Hant_TW_x" yields variant "TW_x".
			String[] localeSplit = localeParameter.replaceAll("-","_").split("_",3);
			switch (localeSplit.length) {
			case 1:
				locale = new Locale(localeSplit[0]);
				break;
			case 2:
				locale = new Locale(localeSplit[0], localeSplit[1]);
				break;
			// The limit caps the array at three entries, so the default branch only ever sees
			// exactly three.
			default:		
			locale = new Locale(localeSplit[0], localeSplit[1], localeSplit[2]);
			}
		} else {
			locale = request.getLocale();
		}
		return locale;
	}
	
    /**
     * This is to reject unsupported browsers
     * @param userAgent the user agent header value
     * @return false if the user agent is rejected
     */
    public static boolean isUserAgentSupported(String userAgent) {
    	
    	// A null user agent is treated as supported.
    	boolean rc = true;

    	if( userAgent != null) {
    		
    		// reject user agents containing markup, plain or as html entities
    		if (( userAgent.indexOf("&lt;") >= 0 && userAgent.indexOf("&gt;") >= 0 ) ||
					( userAgent.indexOf("<") >= 0 && userAgent.indexOf(">") >= 0 )) {
    			rc = false;
    		}
    		// Plain substring checks, so "MSIE 5.5" and "MSIE 6.0" are rejected as well.
    		if (( userAgent.indexOf("MSIE 6") >=0 )||  ( userAgent.indexOf("MSIE 5") >= 0)) {
    			rc = false;	
    		}
    		
    	}
 
    	return rc;
    }

    /**
     * Returns true if the collection contains any of the test items.
     * A NullPointerException thrown by the collection for an item is ignored.
     *
     * @param collection
     * @param testItems
     * @return
     */
    public static <T> boolean containsAny(Collection<? extends Object> collection, T... testItems) {

        // Null or empty inputs on either side give false rather than an exception.
        if( (collection == null) || collection.isEmpty() || testItems == null || testItems.length <= 0) {
            return false;
        }

        // convert collection to set if not a set already
        if( testItems.length > 1 && !(collection instanceof Set)) {
            collection = new HashSet<Object>(collection);
        }

        for( T testItem : testItems) {

            // Some collections throw NullPointerException from contains(null); such an item counts
            // as not found and the loop moves on.
            try {
                if( collection.contains(testItem)) {
                    return true;
                }
            }
            catch( NullPointerException e) {
                // ignore
            }
        }

        return false;
    }

    /**
     * Returns the ApplicationContext SpringBean identified by the provide name and type if present, else null
     *
     * @param name
     * @param requiredType
     * @return
     */
    public static <T> T safeGetBean(String name, Class<T> requiredType) {

        T rc = null;
        // Returns null, rather than failing, when no Spring context is registered yet.
        ApplicationContext applicationContext = SessionController.getApplicationContext();

        if( applicationContext != null) {

            try {
                // Both a missing bean and a bean of the wrong type throw BeansException
                // subclasses, so either case yields null.
                rc = applicationContext.getBean(name, requiredType);
            }
            catch( BeansException e) {
                // not found
            }
        }

        return rc;
    }

    /**
     * Removes the pending session id from the http session and returns the matching rest session, if any
     *
     * @param request HttpServletRequest
     * @return RestSession or null
     */
    public static RestSession extractPendingRestSession(HttpServletRequest request) {

        RestSession restSession = null;
        HttpSession httpSession = request.getSession();
        Object val = httpSession.getAttribute("PendingSASSession");
        // The attribute is removed before the lookup, so it is consumed exactly once even when the
        // lookup fails or returns nothing.
        httpSession.removeAttribute("PendingSASSession");

        if( null != val) {
            String sessionId = val.toString();
            try {
                // Any failure is logged and reported as a null result.
                restSession = SessionManager.getSessionManager().getSession(sessionId);
            }
            catch( Exception ex) {
                logger.error("Unable to retrieve pending rest session.", ex);
            }
        }

        return restSession;
    }

    /**
     * Decodes a URI component, keeping literal '+' characters; returns the input unchanged on failure
     *
     * @param astring
     * @return
     */
    public static String decodeUriComponent(String astring) {

        String rc = astring;
        if( astring != null) {
            try {
                // Plus signs are escaped first so URLDecoder keeps them rather than turning them
                // into spaces: "a+b%20c" becomes "a%2Bb%20c" and decodes to "a+b c". On any
                // decoding error the original string is returned.
                rc = URLDecoder.decode(astring.replace("+", "%2B"), "UTF-8");
            }
            catch( Exception e) {
                // ignore
            }
        }

        return rc;
    }

	protected final HttpServletRequest request;
	protected final HttpServletResponse response;
	
	private static final Logger logger = Logger.getLogger(JspUtilities.class);

	protected Locale locale;

	/**
	 * Insertion order is kept, so writeJavascriptVariables emits variables in the order first set;
	 * setting an existing name again replaces its value but keeps its original position.
	 */
	public Map<String, Object> javascriptVariables = new LinkedHashMap<String, Object>();

	protected String safeUserAgent;

	/**
	 * Loader options other than packages; getDojoConfigForOutput adds the package list on a copy
	 * at output time.
	 */
	protected Map<String, Object> dojoConfigWithoutPackages = new LinkedHashMap<String, Object>();

	/**
	 * Keyed by package name, so adding a package whose name already exists replaces the earlier
	 * entry in place.
	 */
	protected Map<String, Map<String, Object>> dojoPackagesMap = new LinkedHashMap<String, Map<String, Object>>();
	
    /**
     * Holds the result of any attempt to connect to the rest server
     */
	private RestSession _restSession;

    /**
     * General ctor.
     * 
     * @param restSession RestSession
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
	public JspUtilities(RestSession restSession, HttpServletRequest request, HttpServletResponse response) {
		assert request != null;
		assert response != null;
		// Validate throws IllegalArgumentException even when assertions are disabled.
		Validate.notNull(request);
		Validate.notNull(response);
		this._restSession = restSession;
		this.request = request;
		this.response = response;
		// init() is overridable and runs from the constructor, so an override executes before any
		// subclass field initializers.
		init();
	}


    /**
     * Overridable initializer
     */
	protected void init() {
		// Must run before initJavascriptVariables, which writes safeUserAgent and uses locale for
		// initLocale, dojoLocale and the signout URLs.
		safeUserAgent = Util.getSafeString(request.getHeader(HEADER_USER_AGENT));
		locale = getLocaleForRequest(request);
		initJavascriptVariables();
		initDojoConfig();
	}


    /**
     * Set a javascript variable to be written to the page
     * 
     * @param name String
     * @param value Object
     */
    public void setJavascriptVariable(String name, Object value) {
    	javascriptVariables.put(name, value);
	}
    /**
     * Set a javascript variable from a request parameter
     * 
     * @param javascriptName String
     * @param parameterName String
     */
	protected void _javascriptVariableForSafeStringRequestParameter(String javascriptName, String parameterName) {
		// A missing parameter is passed through Util.getSafeString before being stored.
		String value = Util.getSafeString(request.getParameter(parameterName));
		setJavascriptVariable(javascriptName, value);
	}


    /**
     * init Javascript from values emitted by context
     */
	protected void initJavascriptVariables() {
		RestSession restSession=_restSession;
		// Without a rest session the same session-related names are still set to null or an empty
		// list, so the page script can read every variable.
		if( null != restSession ) {
			ArrayList<String> workspaceServerList = restSession.getWorkspaceServerList();
	        if ( null == workspaceServerList ) {
	            // A null server list is written as an empty JSON array rather than null.
	            workspaceServerList = new ArrayList<String>();
	        }
	        setJavascriptVariable("sessionId",  restSession.getId());
	        setJavascriptVariable("userId", restSession.getOwner());
	        setJavascriptVariable("workspaceServerList", workspaceServerList);
	        setJavascriptVariable("sasUserHome", restSession.getUserDirectory());
	        setJavascriptVariable("studioDataHome", restSession.getStudioDataDirectory());
	        setJavascriptVariable("sasOS", restSession.getSasOS().trim());
	        setJavascriptVariable("sasVersion", restSession.getSasVersionLong());
	        setJavascriptVariable("sasVersionShort", restSession.getSasVersion());
	        setJavascriptVariable("sasWebClient", restSession.getClientHost());
	        setJavascriptVariable("sasHost", restSession.getSasHostForJavascript());
		} else {
	        setJavascriptVariable("sessionId",  null);
	        setJavascriptVariable("userId", null);
	        setJavascriptVariable("workspaceServerList", new ArrayList<String>());
	        setJavascriptVariable("sasUserHome", null);
	        setJavascriptVariable("studioDataHome", null);
	        setJavascriptVariable("sasOS", null);
	        setJavascriptVariable("reconnectToken", null);
	        setJavascriptVariable("sasVersion", null);
	        setJavascriptVariable("sasVersionShort", null);
	        setJavascriptVariable("sasWebClient", null);
	        setJavascriptVariable("sasHost", null);
		}			

		setJavascriptVariable("userAgent", safeUserAgent);
		// Version comes from the jar manifest of the named package.
		setJavascriptVariable("sasJarVersion",  Package.getPackage("com.ralnoro.ep.sascoder.webdms.service.sas").getImplementationVersion());

		{
			String sasWebHost = null;
			try {
                // Host lookup failures are swallowed, leaving sasWebHost as null.
                InetAddress ip = InetAddress.getLocalHost();
                sasWebHost = ip.getCanonicalHostName().toUpperCase();
			} catch (Exception ex) {}

			setJavascriptVariable("sasWebHost", sasWebHost);	
		}

		{
			// max upload-size can vary depending upon spring beans setup.. configured multi-part resolver
			long maxBytes = 10485760;   // 10 meg
			try {
				final CommonsMultipartResolver r = safeGetBean("multipartResolver", CommonsMultipartResolver.class);
				maxBytes = r.getFileUpload().getSizeMax();
			} catch (Exception ex) {}
			setJavascriptVariable("sasMaxUploadSize", maxBytes);
		}

		_javascriptVariableForSafeStringRequestParameter("sasZone", "zone");

		// The locale was resolved in init(); for Locale("en","US") initLocale is "en_US" and
		// dojoLocale is "en-us".
		setJavascriptVariable("initLocale", locale.toString());
		setJavascriptVariable("dojoLocale", getDojoLocale());
		setJavascriptVariable("isPaas", "false");
		
		MailService mailService = safeGetBean("studioMailService", MailService.class);
		
		// Mail stays disabled unless the bean exists and reports itself configured.
		boolean enableMail = mailService != null && mailService.isConfigured();
		setJavascriptVariable("enableMail", enableMail);
		
		// logout and timeout urls
		String logoutURL = getStudioLogoutUrl();
		String timeoutURL = getStudioTimeoutUrl();

		final SasWorkspaceService sasWorkspaceService =
				safeGetBean("sasWorkspaceService", SasWorkspaceService.class);

    	/* sasWorkspaceService may be null; defaults are used then */
        String autoLoginUser = null;
        String failureURL = null;
    	boolean allowBatchSubmit = false;
        boolean allowRepositories = false;
        boolean allowFolderShortcuts = false;
        int maxNumActiveBatchSubmissions = 5;
        int maxNumActiveBatchSubmissionsSystem = 20 ;
        int batchSubmissionResultsRetentionPeriod = 24;
        double maxSessionTimeoutInHours = 240.0;
        String studioMode = "general";
        String showLocalDrives = null;
        String allowUpload = null;
        boolean allowRefreshAfterSubmit = true;
        String largeTableRows = null;
        String cacheTableRows = null;
        String allowGetRecordCount = null;
        String sasMode = null;
        
        if (sasWorkspaceService != null) {
            autoLoginUser = sasWorkspaceService.getAutoLoginUser();
            // A blank auto-login user is normalized to null so the page sees one empty value.
            if (StringUtils.isBlank(autoLoginUser)) {
            	autoLoginUser = null;
            }
            failureURL = sasWorkspaceService.getFailureURL();
            allowBatchSubmit = sasWorkspaceService.isAllowBatchSubmit();
            allowRepositories = sasWorkspaceService.isAllowRepositories();
            allowFolderShortcuts = sasWorkspaceService.isAllowFolderShortcuts();
            maxNumActiveBatchSubmissions = sasWorkspaceService.getmaxNumActiveBatchSubmissions();
            maxNumActiveBatchSubmissionsSystem = sasWorkspaceService.getmaxNumActiveBatchSubmissionsSystem();
            batchSubmissionResultsRetentionPeriod = sasWorkspaceService.getbatchSubmissionResultsRetentionPeriod();
            maxSessionTimeoutInHours = sasWorkspaceService.getMaxSessionTimeoutInHours();
            studioMode = sasWorkspaceService.getStudioMode();
            
            showLocalDrives = sasWorkspaceService.getShowLocalDrives();
            allowUpload = sasWorkspaceService.getAllowUpload();
            largeTableRows = sasWorkspaceService.getLargeTableRows();
            cacheTableRows = sasWorkspaceService.getCacheTableRows();
            allowGetRecordCount = sasWorkspaceService.getAllowGetRecordCount();
            sasMode = sasWorkspaceService.getSasMode().toLowerCase();
            
            allowRefreshAfterSubmit = sasWorkspaceService.getAllowRefreshAfterSubmit();
        }
        // A blank or missing failure URL, including the case with no service bean, falls back to
        // the fixed documentation address.
        if (StringUtils.isBlank(failureURL)) {
        	failureURL = "http://support.ralnoro.com/documentation/onlinedoc/sasstudio";
        }
        setJavascriptVariable("autoLoginUser", autoLoginUser);
        setJavascriptVariable("failureURL", failureURL);
        
        setJavascriptVariable("logoutURL", logoutURL);
		setJavascriptVariable("timeoutURL", timeoutURL);
        setJavascriptVariable("studioMode", studioMode);
        
        setJavascriptVariable("allowBatchSubmit", allowBatchSubmit);
        setJavascriptVariable("allowRepositories", allowRepositories);
        setJavascriptVariable("allowFolderShortcuts", allowFolderShortcuts);
        setJavascriptVariable("maxNumActiveBatchSubmissions", maxNumActiveBatchSubmissions);
        setJavascriptVariable("maxNumActiveBatchSubmissionsSystem", maxNumActiveBatchSubmissionsSystem);
        setJavascriptVariable("batchSubmissionResultsRetentionPeriod", batchSubmissionResultsRetentionPeriod);
        setJavascriptVariable("maxSessionTimeoutInHours", maxSessionTimeoutInHours);
        
        setJavascriptVariable("showLocalDrives", showLocalDrives);
        setJavascriptVariable("allowUpload", allowUpload);
        setJavascriptVariable("largeTableRows", largeTableRows);
        setJavascriptVariable("cacheTableRows", cacheTableRows);
        setJavascriptVariable("allowGetRecordCount", allowGetRecordCount);
        setJavascriptVariable("sasMode", sasMode);
        
        setJavascriptVariable("allowRefreshAfterSubmit", allowRefreshAfterSubmit);

        String defaultEncoding = null;
        String defaultVVN = null;
        if (sasWorkspaceService != null) {
            defaultEncoding = sasWorkspaceService.getDefaultEncoding();
            defaultVVN = sasWorkspaceService.getDefaultVVN();
        }
        setJavascriptVariable("defaultEncoding", defaultEncoding);
        setJavascriptVariable("defaultVVN", defaultVVN);

        _javascriptVariableForSafeStringRequestParameter("debug", "debug");

        boolean showTools = false;
        boolean showCasAdministration = false;
        boolean showSystemRoot = false;
        String customPathRoot = "";
        boolean showExperimentalFeatures = false;
        int maxParallelWorkspaces = 3;
        boolean showSASFoldersTree = false;
        if (sasWorkspaceService != null) {
            showTools = sasWorkspaceService.isShowToolsMenu();
            showCasAdministration = sasWorkspaceService.isShowCasAdministration();
            showSystemRoot = sasWorkspaceService.isShowSystemRoot();
            customPathRoot = sasWorkspaceService.getCustomPathRoot();
            showExperimentalFeatures = sasWorkspaceService.isShowExperimentalFeatures();
            maxParallelWorkspaces = sasWorkspaceService.getMaxParallelWorkspaces();
            showSASFoldersTree = sasWorkspaceService.isShowSASFoldersTree();
        }
        
        setJavascriptVariable("showTools", showTools);
        setJavascriptVariable("showCasAdministration", showCasAdministration);
        setJavascriptVariable("showSystemRoot", showSystemRoot);
        setJavascriptVariable("customPathRoot", customPathRoot);
        setJavascriptVariable("showExperimentalFeatures", showExperimentalFeatures);
        setJavascriptVariable("maxParallelWorkspaces", maxParallelWorkspaces);
        setJavascriptVariable("showSASFoldersTree", showSASFoldersTree);
        
		// True unless the parameter equals "false" exactly, so a missing or other value means
		// production.
		boolean production = !"false".equals(Util.getSafeString(request.getParameter("production")));

		setJavascriptVariable("production", production);

		String openfileParameter = request.getParameter("openfile");
		if( openfileParameter != null) {

			try {
				// A parameter that cannot be decoded is dropped and written as null.
				openfileParameter = UriUtils.decode(openfileParameter, "UTF-8");
			}
			catch( Exception ex) {
				openfileParameter = null;
			}
		}

		setJavascriptVariable("openfileParameter", openfileParameter);

		String sutoken = null;
		try {
			// System.getProperty can throw SecurityException under a security manager; the token
			// then stays null.
			sutoken = System.getProperty(SUTOKEN_SYSTEM_PROPERTY_NAME);
		} catch (Exception ex) {
			/* ignore */
		}
		setJavascriptVariable("sutoken", sutoken);
		// Report-related variables always start with fixed values here; subclasses or callers can
		// overwrite them through setJavascriptVariable.
		setJavascriptVariable("reportApp", null);
		setJavascriptVariable("reportMode", false);
		setJavascriptVariable("testMode", false);
		setJavascriptVariable("drillDownMode", false);
		setJavascriptVariable("reportParameters", null);
	}
	
	/**
	 * Builds the logout link for one of three cases: the mode "wip" (any case) gives "Logoff";
	 * central logon gives the logon service's logout path with the encoded context path as
	 * callback; otherwise a relative signout link carries the locale plus optional token, report,
	 * host and user.
	 */
	private String getStudioLogoutUrl() {
    	String url = "";
		String sasMode = getSasMode();
    	
    	if ("wip".equalsIgnoreCase(sasMode)) {
    		url = "Logoff";
    	} else if (ConfigurationProperties.getInstance().isSasLogonEnabled()) {
			url = "/SASLogon/logout.do?callbackUrl=";
			try {
				// The context path is URL-encoded because it is passed as a query value; "/app"
				// becomes "%2Fapp".
				url += URLEncoder.encode(request.getContextPath(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}	
		} else {
			url =  "signout?locale=" + locale.toString();
	
			// append the single-user token if set
			String sutoken = null;
			try {
				sutoken = System.getProperty(JspUtilities.SUTOKEN_SYSTEM_PROPERTY_NAME);
				if (null != sutoken) {
		    		try {
		    			url += "&sutoken=" + URLEncoder.encode(sutoken, "UTF-8");
		    		} catch (UnsupportedEncodingException e) {}
				}
			} catch(Exception ignore) {}
	
			String reportApp = request.getParameter("report");
			if (null != reportApp) {
		    	try {
					// The report name is encoded twice, so "a b" becomes "a+b" and then "a%2Bb".
					url += "&report=" + URLEncoder.encode(URLEncoder.encode(reportApp, "UTF-8"), "UTF-8");
				} catch (UnsupportedEncodingException e) {}
			}
	
			String sasHost = request.getParameter("host");
			if (null != sasHost) {
		    	try {
					url += "&host=" + URLEncoder.encode(sasHost, "UTF-8");
					// The user is appended only when a host parameter was given and a rest session
					// exists.
					if( null != _restSession ) {
						url += "&user=" + URLEncoder.encode(_restSession.getOwner(), "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {}
			}
		}
		
		return url;
    }


	/**
	 * Follows the same three cases as getStudioLogoutUrl; only the "wip" and central-logon targets
	 * differ, and the signout link is built the same way.
	 */
	private String getStudioTimeoutUrl() {
    	String url = "";
		String sasMode = getSasMode();
		
    	if ("wip".equalsIgnoreCase(sasMode)) {
    		url = "/SASLogon/timedout";
    	} else if (ConfigurationProperties.getInstance().isSasLogonEnabled()) {
			url = "/SASLogon/timedout?callbackUrl=";
			try {
				url += URLEncoder.encode(request.getContextPath(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}	
		} else {
			url =  "signout?locale=" + locale.toString();
	
			// append the single-user token if set
			String sutoken = null;
			try {
				sutoken = System.getProperty(JspUtilities.SUTOKEN_SYSTEM_PROPERTY_NAME);
				if (null != sutoken) {
		    		try {
		    			url += "&sutoken=" + URLEncoder.encode(sutoken, "UTF-8");
		    		} catch (UnsupportedEncodingException e) {}
				}
			} catch(Exception ignore) {}
	
			String reportApp = request.getParameter("report");
			if (null != reportApp) {
		    	try {
					url += "&report=" + URLEncoder.encode(URLEncoder.encode(reportApp, "UTF-8"), "UTF-8");
				} catch (UnsupportedEncodingException e) {}
			}
	
			String sasHost = request.getParameter("host");
			if (null != sasHost) {
		    	try {
					url += "&host=" + URLEncoder.encode(sasHost, "UTF-8");
					if( null != _restSession ) {
						url += "&user=" + URLEncoder.encode(_restSession.getOwner(), "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {}
			}
		}
		
		return url;
    }
    

	/**
	 * Returns "" when the workspace service bean is absent, so neither URL builder matches "wip"
	 * in that case.
	 */
	private String getSasMode() {
		String mode = "";
		
		final SasWorkspaceService sasWorkspaceService =
				safeGetBean("sasWorkspaceService", SasWorkspaceService.class);
		
		if (null != sasWorkspaceService) {
			mode = sasWorkspaceService.getSasMode();
		} 
		return mode;
	}
	
	protected void initDojoConfig() {

		// These five entries are the base loader options; the Dojo locale is computed once here
		// from the locale resolved in init().
		dojoConfigWithoutPackages.put("async", Boolean.TRUE);
		dojoConfigWithoutPackages.put("parseOnLoad", Boolean.TRUE);
		dojoConfigWithoutPackages.put("tlmSiblingOfDojo", Boolean.FALSE);
		dojoConfigWithoutPackages.put("baseUrl", "resources/js");
		dojoConfigWithoutPackages.put("locale", getDojoLocale());

		initDojoPackages();
	}

	protected List<Map<String, Object>> getDojoPackagesAsList() {
		// A fresh list in map insertion order, so registration order decides the order in which
		// packages are written.
		return new ArrayList<Map<String, Object>>(dojoPackagesMap.values());
	}


	protected String getDojoLocale() {
		return getDojoLocale(locale);
	}

	public static String getDojoLocale(Locale locale) {
		// Underscores become hyphens and the result is lowercased with Locale.US so the output
		// does not depend on the server's default locale; an empty locale yields "".
		return locale.toString().replaceAll("_","-").toLowerCase(Locale.US);
	}
	/**
	 * Each call adds or replaces by name; subclasses can override to add packages or relocate
	 * existing ones.
	 */
	protected void initDojoPackages() {

		addDojoPackage("dojo", "dojo/dojo");
		addDojoPackage("dojo", "dojo/dojo");
		addDojoPackage("dgrid", "dojo/dgrid");
		addDojoPackage("put-selector", "dojo/put-selector");
		addDojoPackage("xstyle", "dojo/xstyle");
		addDojoPackage("dijit", "dojo/dijit");
		addDojoPackage("dojox", "dojo/dojox");

		addDojoPackage("util", "dojo/util");
		addDojoPackage("webdms", "webdms");
		addDojoPackage("nls", "nls");
		addDojoPackage("studio", "studio");
		addDojoPackage("CodeEditor", "sas-commons");

		addDojoPackage("appweaver", "../sas/perspectives/appweaver/js/appweaver");
		addDojoPackage("custom", "custom");

		addDojoPackage("com", "com");
		
		// cas
		addDojoPackage("cas", "webdms/cas");
	}

    public Map<String, Object> addDojoPackage(String name, String location) {
    	// Returns the created map so callers can add further keys such as "main" after
    	// registration.
    	Map<String, Object> dojoPackage = createDojoPackage(name, location);
        addDojoPackage(dojoPackage);
        return dojoPackage;
	}

	public void addDojoPackage(Map<String, Object> dojoPackage) {
		// Both the map and its "name" entry must be non-empty, otherwise IllegalArgumentException
		// is thrown; a non-String name fails with ClassCastException.
		Validate.notEmpty(dojoPackage);
		String name = (String) dojoPackage.get("name");
		Validate.notEmpty(name);

		dojoPackagesMap.put(name, dojoPackage);
	}

	protected Map<String, Object> createDojoPackage(String name, String location) {

		Map<String, Object> rc = new LinkedHashMap<String, Object>();
		rc.put("name", name);
		rc.put("location", location);

		return rc;
	}

	public Locale getLocale() {
		return locale;
	}
	/**
     * This is to reject unsupported browsers
     * @return boolean
     */
    public boolean isUserAgentSupported() {
        // Uses the header value sanitized in init(), not the raw header.
        return isUserAgentSupported(safeUserAgent);
    }

    /**
     * This is to reject unsupported browsers
     *
     * @return boolean - true if redirect was done. This zaps the response so any
     *         output after this should not be written.
     * @throws IOException
     */
    public boolean redirectUnsupportedUserAgents() throws IOException {

        boolean redirecting = false;
    	// After a redirect the response is committed, so callers must stop writing page output
    	// when true is returned.
    	if (!isUserAgentSupported()) {

    		String redirectUrl = GeneralUtilities.buildAbsoluteUrl(request, APP_RELATIVE_URL_UNSUPPORTED);
    		logger.info(request.getRequestURI() + " redirecting unsupported user agent " + safeUserAgent + " to " + redirectUrl);
    		response.sendRedirect(redirectUrl);
    		redirecting = true;
    	}

    	return redirecting;
    }

    public void writeJavascriptVariables(JspWriter out) throws IOException {
        for( Map.Entry<String, Object> entry : javascriptVariables.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            // Each entry becomes a global var statement; a null value prints as JSON null.
            out.println("var " + name + " = " + toScriptJson(value) + ";");
        }
    }

    /**
     * Serializes a value as JSON for embedding in an inline script block,
     * writing markup-significant characters as unicode escapes.
     */
    private static String toScriptJson(Object value) throws IOException {
        return JSON_OBJECT_WRITER.writeValueAsString(value)
                .replace("<", "\\u003c")
                .replace(">", "\\u003e")
                .replace("&", "\\u0026");
    }

    protected Map<String, Object> getDojoConfigForOutput(){
        // Copies the base options so that adding "packages" never alters the stored map, letting
        // the config be written more than once.
        Map<String, Object> dojoConfig = new LinkedHashMap<String, Object>(dojoConfigWithoutPackages);
        dojoConfig. put("packages", getDojoPackagesAsList());

        return dojoConfig;
    }



    public void writeJavascriptDojoConfig(JspWriter out) throws IOException {

        Map<String, Object> dojoConfig = getDojoConfigForOutput();

        out.print("dojoConfig = ");
        out.print(toScriptJson(dojoConfig));
        out.println(";");
        // An empty Dojo locale serializes as "", which is falsy, so the browser's language is used
        // instead.
        out.println("if (!dojoConfig.locale) dojoConfig.locale = window.navigator.language;");
	}

	public boolean isAnyActionAllowed(String... actions) {

		// Asking with no actions is treated as denied.
		if( actions == null || actions.length <= 0) {
			return false;
		}

		RemoteSession session = getRemoteSession();
		if( session == null) {
			if( logger.isDebugEnabled())
				logger.debug("isAnyActionAllowed returning false because no remote session, uri = " + request.getRequestURI());
			return false;
		}

		// A null action list means roles are not in force, so every request is allowed; an empty
		// list denies every action.
		Collection<String> allowedActions = session.DirectoryService.getActions();
		if( allowedActions == null) {
			if( logger.isDebugEnabled())
				logger.debug("isAnyActionAllowed returning true because roles not enabled (actions list is null)");
			return true;
		}

        // Passes when at least one requested action is in the allowed set.
        boolean rc = containsAny(allowedActions, actions);

        if( logger.isDebugEnabled()) {
        	logger.debug("isAnyActionAllowed: returning " + rc + " when desired actions = " + Arrays.asList(actions)
        			+ ", and current actions = " + allowedActions
        			+ ", uri = " + request.getRequestURI());
        }

        return rc;
	}
	
    public RemoteSession getRemoteSession() {

        // The thread's current session is preferred; the constructor's rest session is only a
        // fallback, and null is returned when both are absent.
        RemoteSession session = Util.getCurrentSession();
        if( session == null && null != _restSession) {

        	if( logger.isDebugEnabled()) {
        		logger.debug("getRemoteSession: no current session.  session id from http session = " + _restSession.getId()
        				+ ", uri = " + request.getRequestURI());
        	}

            session = _restSession.getRemoteSession();
        }

        return session;
    }

	public boolean redirectIfNoAllowedActions(String... actions) throws IOException {

		boolean redirecting = false;

		// Redirects to the no-access page when none of the actions are allowed, including when no
		// remote session exists or no actions were passed.
		if( !isAnyActionAllowed(actions)) {

    		String redirectUrl = GeneralUtilities.buildAbsoluteUrl(request, APP_RELATIVE_URL_NO_ACCESS);
    		logger.info(request.getRequestURI() + " redirecting to " + redirectUrl + " because none of the following actions allowed: "
    				+ Arrays.asList(actions));

    		response.sendRedirect(redirectUrl);
    		redirecting = true;
		}

		return redirecting;
	}
	
    public void closeSession() {

    	RemoteSession remoteSession = getRemoteSession();
    	// Nothing to close when neither the current nor the rest session gives a remote session.
    	if( remoteSession == null) {
    		return;
    	}

    	String uuid = remoteSession.UUID;

		logger.info(request.getRequestURI() + " closing session " + uuid);

		try {
			// A blank UUID is skipped; any failure in closing is logged and not rethrown, so page
			// rendering continues.
			if(StringUtils.isNotBlank (uuid) ) {
				uuid = uuid.trim ();
				SessionManager sessionManager = SessionManager.getSessionManager ();

				sessionManager.closeSession(uuid, request);
			}
		} catch (Exception e) {
			logger.error ("Exception while closing rest session: " + uuid, e);
		}
    }

}
