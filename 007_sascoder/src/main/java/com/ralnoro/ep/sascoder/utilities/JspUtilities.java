package com.ralnoro.ep.sascoder.utilities;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.mail.MailService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.svcs.webapp.util.ServletUtil;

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
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.util.UriUtils;

/**
 * This class is a utility wrapper around JSP pages.
 */
public class JspUtilities
{
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String APP_RELATIVE_URL_UNSUPPORTED = "/not_supported";
    public static final String APP_RELATIVE_URL_NO_ACCESS = "/no_access";
    public static final String SUTOKEN_SYSTEM_PROPERTY_NAME = "webdms.singleUser.token";

    protected static final ObjectWriter JSON_OBJECT_WRITER = new ObjectMapper().writer();

    protected final HttpServletRequest request;
    protected final HttpServletResponse response;
    private static final Logger logger = LogManager.getLogger(JspUtilities.class);

    /**
     * Reads the "locale" request parameter. When it is blank, the browser's request locale is used
     * instead.
     */
    public static Locale getLocaleForRequest(ServletRequest request) {
       String localeParameter = Util.getSafeString(request.getParameter("locale"));
       Locale locale;
       if (StringUtils.isNotBlank(localeParameter)) {
          try
          {
              NLSUtils.validateLocale(localeParameter);
          }
          catch (Exception ex)
          {
              // A locale parameter that fails validation falls back to en_US, not to the browser
              // locale, so a bad parameter still gives a predictable locale.
              localeParameter = "en_US";
          }
          
          // Hyphens become underscores and the split keeps at most three parts. For example,
          // "en-US" gives ["en", "US"], and "ja_JP_JP_x" gives ["ja", "JP", "JP_x"], so any extra
          // underscores stay in the variant.
          String[] localeSplit = localeParameter.replaceAll("-", "_").split("_",3);
          switch (localeSplit.length) {
             case 1: locale = new Locale (localeSplit[0]); break;
             case 2: locale = new Locale (localeSplit[0], localeSplit[1]); break;
             default:locale = new Locale (localeSplit[0], localeSplit[1], localeSplit[2]);
          }
       }
       else {
          locale = request.getLocale();
       }
       return locale;
    }

    /**
     * Returns whether the client's user agent is supported.
     * 
     * Internet Explorer 6 and 5 are not supported, and neither is a user agent
     * that appears to contain markup.
     * 
     * @param userAgent A string that is delivered with the HTTP header
     *     named "user-agent".
     * @return true if the user agent is supported.
     */
    public static boolean isUserAgentSupported(String userAgent) {
        boolean rc = true;
        // A null user agent counts as supported. Only the markup check and the MSIE check below
        // can reject one.
        if (userAgent != null) {
            // Lock down from XSS attacks when a character like '<' is entered in the header
            if ((userAgent.indexOf("&lt;") >= 0  &&  userAgent.indexOf("&gt;") >= 0)
                  ||
               (userAgent.indexOf("<") >= 0  &&  userAgent.indexOf(">") >= 0)) {
               rc = false;
            }

            // MSIE 6 and 5 are not supported
            if (userAgent.indexOf("MSIE 6") >= 0 || userAgent.indexOf("MSIE 5") >= 0) {
                rc = false;
            }
        }
        return rc;
    }

    /**
     * Checks if a collection contains any of the included arguments.
     *
     * @param <T>           vararg type of <b>testItems</b>.
     * @param collection    collection to test.
     * @param testItems     array of items to search for.
     * @return <code>true</code> if any of the test items appear in the <b>collection</b> and
     *         <code>false</code> otherwise.  Note, if <b>collection</b> is null or empty, or the
     *         <b>testItems</b> array is null or empty, this method will return false.
     * @see java.util.Collection#contains(Object)
     */
    public static <T> boolean containsAny(final Collection<? extends Object> collection, T... testItems) {
        // Returns false when the collection is null or empty, or when no test items are given.
        if (collection != null && !collection.isEmpty()) {
            if (testItems != null && testItems.length > 0) {
                // Use a set for faster lookups when more than one item is tested.
                Collection<? extends Object> collectionToUse = collection;
                // A HashSet copy is built only when there are several items to test and the
                // collection is not already a Set. For a single item, one contains call costs less
                // than the copy.
                if (testItems.length > 1 && (!(collectionToUse instanceof Set<?>))) {
                    collectionToUse = new HashSet<Object>(collectionToUse);
                }
                for (T testItem : testItems) {
                    // Some collections throw NullPointerException on contains(null). Such an item
                    // is treated as not found, and the loop goes on to the next one.
                    try {
                        if (collectionToUse.contains(testItem)) {
                            return true;
                        }
                    } catch (NullPointerException ex) {
                        // drop through loop
                    }
                }
            }
        }
        return false;
    }

    /**
     * Attempts to safely look up the bean from the bean factory.
     * If there is no application context, or if the bean is not found,
     * returns null rather than throwing an exception.
     * @param name Name of the bean to look up.
     * @param requiredType Type of the bean to expect.
     * @return The <b>Spring</b> bean, or null if not found.
     * @see org.springframework.beans.factory.BeanFactory#getBean(java.lang.String, java.lang.Class)
     */
    public static <T> T safeGetBean(String name, Class<T> requiredType) {
        T rc = null;
        // With no application context this returns null without attempting any lookup.
        ApplicationContext applicationContext = SessionController.getApplicationContext();
        if (applicationContext != null) {
            try {
                rc = applicationContext.getBean(name, requiredType);
            }
            catch (BeansException ex) {
                // Bean probably just not found; return null.
            }
        }
        return rc;
    }

   /**
    * If there is a pending RestSession in the current HTTP session, returns it.
    * Returns null if there is no session.
    * 
    */
   public static RestSession extractPendingRestSession(HttpServletRequest request)
   {
      RestSession restSession = null;
      // getSession() creates an HTTP session if none exists yet.
      HttpSession httpSession = request.getSession();
      Object val = httpSession.getAttribute("PendingSASSession");
      // The attribute is removed before the lookup, so a pending session is handed out at most
      // once, even when the lookup below fails.
      httpSession.removeAttribute("PendingSASSession");
      if (null != val)
      {
         String sessionId = val.toString();
         // Invokers of this method have to check for null in case the session
         // could not be retrieved.
         try
         {
             // Any lookup failure is logged and leaves the result null. Callers must check for
             // null.
             restSession = SessionManager.getSessionManager().getSession(sessionId);
         }
         catch (Exception ex)
         {
             logger.error("Unable to retrieve pending rest session.", ex);
         }
      }

      return restSession;
   }	
	
	/**
	 * Replacement for {@link java.net.URLDecoder#decode(java.lang.String, java.lang.String)}
	 * when the second argument is 'UTF-8'.
	 * Plus signs are first escaped with %2B, so they are kept as plus signs
	 * instead of being decoded to spaces.
	 * 
	 * @param astring a string to decode (possibly containing URL-encoded characters)
	 * @return returns the decoded string with any plus signs as just plus signs,
	 *         or the input unchanged if decoding fails
	 */
	public static String decodeUriComponent(String astring) {
		String rc = astring;
		if (astring != null) {
			try {
			   // First escape plus signs with %2B, then decode the string as URL-decoded.
				rc = URLDecoder.decode(astring.replace("+","%2B"), "UTF-8");
			} catch (Exception e) {
				//ignore
			}
		}
		return rc;
	}

	
	/** e.g. &quot;en-us&quot; (This is lower case, unlike the java equivalent.) */
	public static String getDojoLocale(Locale locale) {
	   // For example, Locale "en_US" becomes "en-us".
	   return locale.toString().replaceAll("_", "-").toLowerCase(Locale.US);
	}

	
	/** The JavaScript variables to write, by name. */
	public Map<String, Object> javascriptVariables = new LinkedHashMap<String, Object>();

	/** The Locale, as specified in the URL parameter or as taken from the browser's request. */
	protected Locale locale;

	protected String safeUserAgent;

	public JspUtilities(RestSession restSession, HttpServletRequest request, HttpServletResponse response) {
		assert request != null;
		assert response != null;
		// The asserts only run with assertions enabled, while Validate always throws on a null
		// request or response.
		Validate.notNull(request);
		Validate.notNull(response);
		// The rest session and request must be assigned before init(), because
		// initJavascriptVariables and getStudioTimeoutUrl read both.
		this._restSession = restSession;
		this.request = request;
		this.response = response;
		init();
	}

	/**
	 * The order matters. safeUserAgent feeds the userAgent variable, and locale must be set before
	 * initJavascriptVariables (initLocale, dojoLocale and the timeout URL) and before
	 * initDojoConfig.
	 */
	protected void init() {
		safeUserAgent = Util.getSafeString(request.getHeader(HEADER_USER_AGENT));
		locale = getLocaleForRequest(request);
		initJavascriptVariables();
		initDojoConfig();
	}

	protected Map<String, Object> dojoConfigWithoutPackages = new LinkedHashMap<String, Object>();
	protected Map<String, Map<String, Object>> dojoPackagesMap = new LinkedHashMap<String, Map<String, Object>>();

	private RestSession _restSession;

	public void setJavascriptVariable(String name, Object value) {
		// Setting an existing name replaces its value but keeps its original position in the
		// written output.
		javascriptVariables.put(name, value);
	}
	
	/**
	 * The parameter value passes through Util.getSafeString before it is exposed to the page.
	 */
	protected void _javascriptVariableForSafeStringRequestParameter(String javascriptName, String parameterName) {
		String value = Util.getSafeString(request.getParameter(parameterName));
		setJavascriptVariable(javascriptName, value);
	}

   /**
    * Sets general variables with session information like the user id. 
    */
	protected void initJavascriptVariables() {
	    //
	    // Get relevant info from the session.
	    // Set all these variables to null if the session is null.
	    //
	   	if (null != _restSession)
    	{
			// A null server list is replaced with an empty list, so the page always receives an
			// array here.
			ArrayList<String> workspaceServerList = _restSession.getWorkspaceServerList();
    		if (null == workspaceServerList)
    		{
    			workspaceServerList = new ArrayList<String>();
    		}	
	
			setJavascriptVariable("sessionId", _restSession.getId());
			setJavascriptVariable("userId", _restSession.getOwner());
			setJavascriptVariable("workspaceServerList", workspaceServerList);
			setJavascriptVariable("sasUserHome", _restSession.getUserDirectory());
			setJavascriptVariable("studioDataHome", _restSession.getStudioDataDirectory());
			setJavascriptVariable("sasOS", _restSession.getSasOS().trim());
			// No reconnect token: it would carry the session's password into the page.
			setJavascriptVariable("reconnectToken", null);
			setJavascriptVariable("sasVersion", _restSession.getSasVersionLong());
			setJavascriptVariable("sasVersionShort", _restSession.getSasVersion());
			setJavascriptVariable("sasWebClient", _restSession.getClientHost());
			setJavascriptVariable("sasHost", _restSession.getSasHostForJavascript());
		} 
		else
		{
			// With no rest session the same names are still defined, with null values and an empty
			// server list, so page scripts can rely on every variable existing.
			setJavascriptVariable("sessionId", null);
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
		String sasWebHost=null;
		try 
		{
			InetAddress ip = InetAddress.getLocalHost();
			// The local host name is upper-cased. If the lookup throws, sasWebHost is null.
			sasWebHost = (ip.getHostName()).toUpperCase();;
		}
		catch (Exception ex)
		{
			// Go ahead and set the variable to null if an exception is thrown
		}
		
		setJavascriptVariable("sasWebHost", sasWebHost);
		
		//
		// Set the maximum upload size
		//
		long maxBytes=10*1024*1024;
		try
		{
			CommonsMultipartResolver r = safeGetBean("multipartResolver", 
					CommonsMultipartResolver.class);
			maxBytes = r.getFileUpload().getSizeMax();
		}
		catch(Exception ex)
		{
		   // Go ahead and initialize to default size if an exception is thrown.
		}
		setJavascriptVariable("sasMaxUploadSize", maxBytes);

		//
		// Set some general variables.
		//

		_javascriptVariableForSafeStringRequestParameter("sasZone", "zone");

		setJavascriptVariable("initLocale", locale.toString());
		setJavascriptVariable("dojoLocale", getDojoLocale());

		setJavascriptVariable("isPaas", "false");

        //
        // Get whether mailing is enabled.
        //
        MailService mailService = safeGetBean("studioMailService", MailService.class);
        // Mail is enabled only when the bean exists and reports that it is configured.
        boolean enableMail = mailService != null && mailService.isConfigured();
        setJavascriptVariable("enableMail", enableMail);

        //
        // Disable GIT if no GIT version is available.
        //
        SasWorkspaceService sasWorkspaceService = safeGetBean("sasWorkspaceService", SasWorkspaceService.class);
        Double rcode=null;
        boolean gitUnavailable = false;
        try 
        {
		    rcode = GitUtilities.gitVersion(_restSession.getId());
		    if (rcode.equals(new Double(-1)))
		    {
			    // When the reported version is -1, Git is switched off for this page only
			    // when allowGit is read further down.
			    gitUnavailable = true;
		    }
        }
        catch (Exception e) 
        {
		    e.printStackTrace();
        }
 
		// Get the failure URL, either from the workspace service configuration or the default URL.
		String autoLoginUser = null;
		String failureURL = null;
		// This relies on locale already being set, because the timeout URL carries it.
		String timeoutURL = getStudioTimeoutUrl();

		// In "wip" client mode the servlet-provided timeout URL replaces the Studio signout URL.
		if ( (null != _restSession ) && ("wip".equalsIgnoreCase(_restSession.getClientMode())) )
			timeoutURL = ServletUtil.getTimeoutUrl(request);
		
		boolean allowBatchSubmit = false;
		boolean allowRepositories = false;
		boolean showCASTasks = true;
		boolean allowFolderShortcuts = false;
		boolean allowFTPShortcuts = false;
		boolean persistLibrariesTree = true;
		// These defaults apply only when no sasWorkspaceService bean exists. Otherwise every value
		// below comes from the service.
		int maxNumActiveBatchSubmissions = 5;
		int maxNumActiveBatchSubmissionsSystem = 20;
		int batchSubmissionResultsRetentionPeriod = 24;
		double maxSessionTimeoutInHours = 240;
		boolean allowResultsActions = true;
		String studioMode = "general";
		String allowUpload = null;
		String allowDownload = null;
		String allowEGPOpen = null;
		String largeTableRows = null;
		String cacheTableRows = null;
		String allowGetRecordCount = null;
		String sasMode = null;
		String allowGit = null;
		String defaultOutputLibraryForQuery="WORK";
		boolean useSortkeyFunction = true;
		
		if (sasWorkspaceService != null) {
			autoLoginUser = sasWorkspaceService.getAutoLoginUser();
			// A blank auto-login user is normalised to null, so the page sees null rather than an
			// empty or whitespace string.
			if (StringUtils.isBlank(autoLoginUser)) {
				autoLoginUser = null;
			}
			failureURL = sasWorkspaceService.getFailureURL();
			allowBatchSubmit = sasWorkspaceService.isAllowBatchSubmit();
			allowRepositories = sasWorkspaceService.isAllowRepositories();
			showCASTasks = sasWorkspaceService.isShowCASTasks();
			allowFolderShortcuts = sasWorkspaceService.isAllowFolderShortcuts();
			allowFTPShortcuts = sasWorkspaceService.isAllowFTPShortcuts();
			persistLibrariesTree = sasWorkspaceService.isPersistLibrariesTree();
			maxNumActiveBatchSubmissions = sasWorkspaceService.getmaxNumActiveBatchSubmissions();
			maxNumActiveBatchSubmissionsSystem = sasWorkspaceService.getmaxNumActiveBatchSubmissionsSystem();
			batchSubmissionResultsRetentionPeriod = sasWorkspaceService.getbatchSubmissionResultsRetentionPeriod();
			maxSessionTimeoutInHours = sasWorkspaceService.getMaxSessionTimeoutInHours();
			studioMode = sasWorkspaceService.getStudioMode();
			defaultOutputLibraryForQuery = sasWorkspaceService.getDefaultOutputLibraryForQuery();
			allowUpload = sasWorkspaceService.getAllowUpload();
			allowDownload = sasWorkspaceService.getAllowDownload();
			allowEGPOpen = sasWorkspaceService.getAllowEGPOpen();
			largeTableRows = sasWorkspaceService.getLargeTableRows();
			cacheTableRows = sasWorkspaceService.getCacheTableRows();
			allowGetRecordCount = sasWorkspaceService.getAllowGetRecordCount();
			sasMode = (sasWorkspaceService.getSasMode()).toLowerCase();
			allowGit = gitUnavailable ? "false" : sasWorkspaceService.getAllowGit();
			useSortkeyFunction = sasWorkspaceService.isUseSortkeyFunction();
			allowResultsActions = sasWorkspaceService.isAllowResultsActions();
		}
		
		// A blank failure URL, whether from the service or because there is no service, falls back
		// to the fixed documentation URL.
		if (StringUtils.isBlank(failureURL)) {
			failureURL = "http://support.ralnoro.com/documentation/onlinedoc/sasstudio";
		}
		setJavascriptVariable("autoLoginUser", autoLoginUser);  // may be null
		setJavascriptVariable("failureURL", failureURL);
		setJavascriptVariable("timeoutURL", timeoutURL);
		setJavascriptVariable("studioMode", studioMode);
		setJavascriptVariable("defaultOutputLibraryForQuery", defaultOutputLibraryForQuery);
		setJavascriptVariable("allowBatchSubmit", allowBatchSubmit);
		setJavascriptVariable("allowRepositories", allowRepositories);
		setJavascriptVariable("allowFolderShortcuts", allowFolderShortcuts);
		setJavascriptVariable("allowFTPShortcuts", allowFTPShortcuts);
		setJavascriptVariable("persistLibrariesTree", persistLibrariesTree);
		setJavascriptVariable("maxNumActiveBatchSubmissions", maxNumActiveBatchSubmissions);
		setJavascriptVariable("maxNumActiveBatchSubmissionsSystem", maxNumActiveBatchSubmissionsSystem);
		setJavascriptVariable("batchSubmissionResultsRetentionPeriod", batchSubmissionResultsRetentionPeriod);
		setJavascriptVariable("maxSessionTimeoutInHours", maxSessionTimeoutInHours);
		setJavascriptVariable("allowUpload", allowUpload);
		setJavascriptVariable("allowDownload", allowDownload);
		setJavascriptVariable("allowEGPOpen", allowEGPOpen);
		setJavascriptVariable("showBackgroundSubmitButton", false);
		setJavascriptVariable("largeTableRows", largeTableRows);
		setJavascriptVariable("cacheTableRows", cacheTableRows);
		setJavascriptVariable("allowGetRecordCount", allowGetRecordCount);
		setJavascriptVariable("sasMode", sasMode);
		setJavascriptVariable("allowGit", allowGit);
	    setJavascriptVariable("useSortkeyFunction", useSortkeyFunction);
		String defaultEncoding = null;
		String defaultVVN = null;
		String defaultVMN = null;
		String studioServerDisplayName = null;
		if (sasWorkspaceService != null) {
			defaultEncoding = sasWorkspaceService.getDefaultEncoding();
			defaultVVN = sasWorkspaceService.getDefaultVVN();
			defaultVMN = sasWorkspaceService.getDefaultVMN();
			studioServerDisplayName = sasWorkspaceService.getStudioServerDisplayName();
		}
		setJavascriptVariable("defaultEncoding", defaultEncoding);
		setJavascriptVariable("defaultVVN", defaultVVN);
		setJavascriptVariable("defaultVMN", defaultVMN);
		setJavascriptVariable("studioServerDisplayName", studioServerDisplayName);
		_javascriptVariableForSafeStringRequestParameter("debug", "debug");
		
		boolean showTools = false;
		boolean showSystemRoot = false;
		// customPathRoot defaults to an empty string, not null, when there is no workspace
		// service.
		String customPathRoot = "";
		boolean showExperimentalFeatures = false;
		int maxParallelWorkspaces = 3;
		boolean showSASFoldersTree = false;
		boolean showGitPassword = false; 
		boolean showGitSSLCertPath = false;
		boolean showSSHGitPassword = false;
		if (sasWorkspaceService != null) {
			showTools = sasWorkspaceService.isShowToolsMenu();
			showSystemRoot = sasWorkspaceService.isShowSystemRoot();
			customPathRoot = sasWorkspaceService.getCustomPathRoot();
			showExperimentalFeatures = sasWorkspaceService.isShowExperimentalFeatures();
			maxParallelWorkspaces = sasWorkspaceService.getMaxParallelWorkspaces();
			showSASFoldersTree = sasWorkspaceService.isShowSASFoldersTree();
			showGitPassword = sasWorkspaceService.isShowGitPassword();
			showGitSSLCertPath = sasWorkspaceService.isShowGitSSLCertPath();
			showSSHGitPassword = sasWorkspaceService.isShowSSHGitPassword();
		}
		setJavascriptVariable("showTools", showTools);
		setJavascriptVariable("showSystemRoot", showSystemRoot);
		setJavascriptVariable("customPathRoot", customPathRoot);
		setJavascriptVariable("showExperimentalFeatures", showExperimentalFeatures);
		setJavascriptVariable("maxParallelWorkspaces", maxParallelWorkspaces);
		setJavascriptVariable("showSASFoldersTree", showSASFoldersTree);
		setJavascriptVariable("showGitPassword", showGitPassword);
		setJavascriptVariable("showGitSSLCertPath", showGitSSLCertPath);
		setJavascriptVariable("showSSHGitPassword", showSSHGitPassword);
		
		// Production mode unless the "production" parameter is "false".
		boolean production = !"false".equals( Util.getSafeString(request.getParameter("production")) );
		setJavascriptVariable("production", production);
		
	    String openfileParameter = request.getParameter("openfile");
        // URI-decode, then html escape
        if (openfileParameter != null)
        {
           try
           {
              // The value is decoded first and escaped afterwards, so markup that was hidden by
              // percent-encoding is still escaped. If decoding fails, the variable is set to null
              // instead of the raw parameter.
              openfileParameter = UriUtils.decode(openfileParameter, "UTF-8");
              openfileParameter = StringEscapeUtils.escapeHtml4(openfileParameter);
           }
           catch (Exception ex)
           {
              openfileParameter = null;
           }
        }
	    setJavascriptVariable("openfileParameter", openfileParameter);
		
        String sutoken = null; // not normally defined
        try 
        {
        	// The token is read only from the system property, and reading failures leave it null.
        	sutoken = System.getProperty(SUTOKEN_SYSTEM_PROPERTY_NAME);
		
        }
        catch (Exception ex)
        {
        	// go ahead and set sutoken to null
        }
        setJavascriptVariable("sutoken", sutoken);
        
		String reportApp = null;
		setJavascriptVariable("reportApp", reportApp);
		setJavascriptVariable("reportMode", false);
		setJavascriptVariable("testMode", false);
		setJavascriptVariable("drillDownMode", false);
		setJavascriptVariable("reportParameters", null);
		setJavascriptVariable("allowResultsActions", allowResultsActions);
	}

	/**
	 * Builds a Studio URL to return to a SAS host to give the user
	 * an opportunity to log back in.
	 */
	private String getStudioTimeoutUrl()
	{
		// Form the timeout url for the user to log in.
		String url = "signout?locale=" + locale.toString();

		String sutoken = null; // not normally defined
		try 
		{ 
			sutoken = System.getProperty(SUTOKEN_SYSTEM_PROPERTY_NAME); 
		}
		catch (Exception e) 
		{
			// Go ahead and set sutoken to null by dropping through.
		}
		if (null != sutoken)
		{
			try 
			{
				// The token is URL-encoded so that '&' or '=' in it cannot split the query string.
				url += "&sutoken=" + URLEncoder.encode(sutoken,"UTF-8");
			} 
			catch (UnsupportedEncodingException e) 
			{
				// Go ahead and make the Studio URL without the sutoken.
			}
		}
		String reportApp = null;
		
		String sasHost = request.getParameter("host");
		if (null != sasHost)
		{
			try 
			{
				// The host comes straight from the request and is URL-encoded before it is
				// appended. The user is added only when a host is present and a rest session
				// exists.
				url += "&host=" + URLEncoder.encode(sasHost,"UTF-8");
				// The user is also appended when the host is specified.
				if (null != _restSession) {
					url += "&user=" + URLEncoder.encode(_restSession.getOwner(),"UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				// Drop through and keep the URL built so far.
			}							
		}
		
		return url;
	}
	
	/**
	 * Initializes the dojoConfig javascript variable. This method is
	 * called once from the constructor.
	 */
	protected void initDojoConfig() {
		// LinkedHashMap keeps these keys in insertion order in the serialized dojoConfig.
		dojoConfigWithoutPackages.put("async", true);
		dojoConfigWithoutPackages.put("parseOnLoad", Boolean.TRUE);
		dojoConfigWithoutPackages.put("tlmSiblingOfDojo", Boolean.FALSE);
		// The base URL embeds the jar version in the resource path.
		dojoConfigWithoutPackages.put("baseUrl", "proxy/" + SASUtils.getJarVersion() + "/resources/js");
		dojoConfigWithoutPackages.put("locale", getDojoLocale());

		// Packages are kept separately and merged in only at output time by
		// getDojoConfigForOutput.
		initDojoPackages();
	}

	protected List<Map<String, Object>> getDojoPackagesAsList() {
		// Returns a new list on each call, in the order the packages were first added.
		return new ArrayList<Map<String, Object>>(dojoPackagesMap.values());
	}
	
	/** e.g. &quot;en-us&quot; (This is lower case, unlike the java equivalent.) */
	protected String getDojoLocale() {
	   return getDojoLocale(locale);
	}

	
	protected void initDojoPackages() {
		addDojoPackage("dojo", "dojo/dojo");
		addDojoPackage("dojo", "dojo/dojo");
		addDojoPackage("dgrid", "dojo/dgrid");
		// dgrid has an external dependency on put-selector.
		addDojoPackage("put-selector", "dojo/put-selector");
		addDojoPackage("xstyle", "dojo/xstyle");
		addDojoPackage("dijit", "dojo/dijit");
		addDojoPackage("dojox", "dojo/dojox");
		addDojoPackage("util", "dojo/util");		
	    addDojoPackage("webdms", "webdms");
		addDojoPackage("nls", "nls");
		addDojoPackage("studio", "studio");
		addDojoPackage("CodeEditor", "sas-commons");
		// Appweaver perspective
		addDojoPackage("appweaver", "../sas/perspectives/appweaver/js/appweaver");
        addDojoPackage("custom", "custom");
        addDojoPackage("com", "com");
        addDojoPackage("cas", "webdms/cas");
	}

	public Map<String, Object> addDojoPackage(String name, String location) {
		Map<String, Object> dojoPackage = createDojoPackage(name, location);
		addDojoPackage(dojoPackage);
		return dojoPackage;
	}

	public void addDojoPackage(Map<String, Object> dojoPackage) {
		// Validate rejects a null or empty package map and a null or empty name.
		Validate.notEmpty(dojoPackage);
		String name = (String)dojoPackage.get("name");
		Validate.notEmpty(name);
		// Packages are keyed by name. Adding a name again replaces its entry but keeps the
		// position it first had.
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

	public boolean isUserAgentSupported() {
		return isUserAgentSupported(safeUserAgent);
	}

	/**
	 * Checks to see if the specified browser/version is supported, and if not then redirects to the
	 * unsupported page.
	 * 
	 */
	public boolean redirectUnsupportedUserAgents() throws IOException {
		boolean redirecting = false;
		// After sendRedirect the response is committed, so the JSP must not write further output
		// when this returns true.
		if (!isUserAgentSupported()) {
			String redirectUrl = GeneralUtilities.buildAbsoluteUrl(request, APP_RELATIVE_URL_UNSUPPORTED);
			logger.info(request.getRequestURI() + " redirecting unsupported user agent " + safeUserAgent + " to " + redirectUrl);
			response.sendRedirect(redirectUrl);
			redirecting = true;
		}
		return redirecting;
	}

	public void writeJavascriptVariables(JspWriter out) throws IOException {
		for (Map.Entry<String, Object> entry : javascriptVariables.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			// Each value is written through Jackson, so strings are quoted and escaped as JSON.
			// Names are written raw and must be valid JavaScript identifiers.
			out.println("var " + name + " = " + JSON_OBJECT_WRITER.writeValueAsString(value) + ";");
		}
	}	

	protected Map<String, Object> getDojoConfigForOutput() {
		// A copy is taken so that "packages" is never stored in dojoConfigWithoutPackages, and
		// each call reflects the current package map.
		Map<String, Object> dojoConfig = new LinkedHashMap<String, Object>(dojoConfigWithoutPackages);
		dojoConfig.put("packages", getDojoPackagesAsList());
		return dojoConfig;
	}
	
	public void writeJavascriptDojoConfig(JspWriter out) throws IOException {
		ObjectWriter objectWriter = JSON_OBJECT_WRITER;
		Map<String, Object> dojoConfig = getDojoConfigForOutput();
		out.print("dojoConfig = ");
		out.print(objectWriter.writeValueAsString(dojoConfig));
		out.println(";");

		// Fall back to the browser's language if no locale is configured.
        out.println("if (!dojoConfig.locale) "
        	      + "dojoConfig.locale = window.navigator.language;");
	}

	/**
	 * If no actions, then returns false.
	 * Returns false if there is no remote session, and true if roles are not enabled
	 * (the allowed actions list is null).  Otherwise returns whether any of the actions is allowed.
	 */
	public boolean isAnyActionAllowed(String... actions) {
		if (actions != null && actions.length > 0) {
			// Uses the thread's current session first, then the rest session's remote session.
			RemoteSession session = getRemoteSession();
			if (session == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("isAnyActionAllowed returning false because no remote session, uri = " + request.getRequestURI());
				}
				return false;
			} else {
				Collection<String> allowedActions = session.DirectoryService.getActions();
				// A null action list means roles are disabled, while an empty list means nothing
				// is allowed.
				if (allowedActions == null) {
					// roles not enabled, so let everything through
					if (logger.isDebugEnabled()) {
						logger.debug("isAnyActionAllowed returning true because roles not enabled (actions list is null)");
					}
					return true;
				} else {
					// The cast passes the array itself as the varargs array rather than wrapping
					// it as a single element.
					boolean rc = JspUtilities.containsAny(allowedActions, (Object[])actions);
					if (logger.isDebugEnabled()) {
						logger.debug("isAnyActionAllowed: returning " + rc + " when desired actions = " + Arrays.asList(actions) + ", and current actions = " + allowedActions + ", uri = " + request.getRequestURI());
					}
					return rc;
				}
			}
		} else {
			// A null or empty action list is treated as nothing allowed, so
			// redirectIfNoAllowedActions with no actions always redirects.
			return false;
		}
	}

	public RemoteSession getRemoteSession() {
		RemoteSession session = Util.getCurrentSession();
        if (session == null) {
           if (null != _restSession) {
              if (logger.isDebugEnabled()) {
                 logger.debug("getRemoteSession: no current session.  session id from http session = "
                  + _restSession.getId() + ", uri = " + request.getRequestURI());
              }
              // This fallback is used only when no current session is bound and a rest session was
              // given to the constructor.
              session = _restSession.getRemoteSession();
           }
        }
        return session;
	}
	
	/**
	 * Redirects to the no_access URL if none of the specified actions
	 * are allowed, which prevents the loading of the requested JSP.
	 * Does not redirect otherwise.  The JSP can therefore simply call this method and
	 * then return if it returns true.
	 * <p>
	 * If there is no remote session, this method redirects to the no access URL.
	 *
	 * @return true if redirecting.
	 */
	public boolean redirectIfNoAllowedActions(String... actions) throws IOException {
		boolean redirecting = false;
		// This redirects both when none of the actions are allowed and when there is no remote
		// session. The caller must stop rendering when true is returned.
		if (!isAnyActionAllowed(actions)) {
			String redirectUrl = GeneralUtilities.buildAbsoluteUrl(request, APP_RELATIVE_URL_NO_ACCESS);
			logger.info(request.getRequestURI() + " redirecting to " + redirectUrl
					+ " because none of the following actions allowed: " + Arrays.asList(actions));
			response.sendRedirect(redirectUrl);
			redirecting = true;
		}
		return redirecting;
	}

	/**
	 * Closes the current remote session, if there is one.
	 */
	public void closeSession() {
	   RemoteSession remoteSession = getRemoteSession();
	   // If no current session, then we are already logged off.
	   if (remoteSession == null) {
	      return;
	   }
		String uuid = remoteSession.UUID;
		logger.info(request.getRequestURI() + " closing session " + uuid);
		try {
			// A blank UUID is logged as closing but nothing is closed. The trimmed value is what
			// the session manager receives.
			if (StringUtils.isNotBlank(uuid)) {
				uuid = uuid.trim(); // Just to be safe
		        SessionManager.getSessionManager().closeSession(uuid, request);
			}
		}
		catch (Exception ex) {
            // Close failures are logged and not rethrown, so a sign-out page still renders.
            logger.error("Exception while closing rest session "+uuid +":  ", ex);
		}
	}
}
