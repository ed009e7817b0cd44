/*
 * Holds workspace settings as plain fields with built-in defaults, each read and written through
 * its own getter and setter, plus a reference to a SasMetadataService. Most setters store their
 * argument unchanged. setDefaultVVN and setDefaultEncoding first run the value through vvnValid or
 * encodingValid and silently keep the current value when the check fails, and setAutoLoginPassword
 * wraps the char array in a SecureString. Every field starts non-null except sasMetadataService,
 * autoLoginUser, autoLoginPassword and studioDataParentDirectory, which stay null until set. No
 * call order is required, and no method synchronizes, so nothing coordinates writes made from
 * different threads.
 */
package com.ralnoro.ep.sascoder.webdms.service.sas;

import com.ralnoro.ep.sascoder.utilities.SecureString;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

public class SasWorkspaceService
{
	/**
	 * Starts null, so getSasMetadataService returns null until setSasMetadataService has been
	 * called.
	 */
	private SasMetadataService sasMetadataService = null;
	
	private String autoLoginUser = null;
	/**
	 * Kept as a SecureString rather than a char array; it is null until setAutoLoginPassword runs,
	 * and autoLoginUser is likewise null until set.
	 */
	private SecureString autoLoginPassword = null;
	
	private boolean showToolsMenu = true;
	private String customPathRoot = "";
	private boolean showSystemRoot = true;
	private boolean allowRepositories = true;
	private String globalSettings = "!SASRoot/GlobalStudioSettings";
	private boolean showExperimentalFeatures = true;
	private boolean allowFolderShortcuts = true;
	private boolean allowBatchSubmit = true;
	private String studioMode = "general";
	/**
	 * Starts at -1; setMaximumUserSessions stores any int, negative or zero included, with no
	 * range check.
	 */
	private int maximumUserSessions = -1 ;
	private String privacyStatementURL = "";
	private boolean showCASTasks = true;
	private boolean persistLibrariesTree = true;
	private boolean useSortkeyFunction = true;


	public int getMaximumUserSessions() {
		return maximumUserSessions;
	}

	public void setMaximumUserSessions(int maximumUserSessions) {
		this.maximumUserSessions = maximumUserSessions;
	}

	/**
	 * These four hold file names as plain strings. snippetSource and utilitiesSource share the
	 * default "templates.json.txt" but are separate fields, so setting one leaves the other
	 * unchanged.
	 */
	private String taskSource = "ctm.json.txt";
	private String snippetSource = "templates.json.txt";
	private String utilitiesSource = "templates.json.txt";
	private String perspectiveSource = "perspective.json.txt";
	
	/**
	 * Unlike the source file names, this has no default and reads as null until set.
	 */
	private String studioDataParentDirectory = null;
	
	public String getStudioDataParentDirectory() {
		return studioDataParentDirectory;
	}

	public void setStudioDataParentDirectory(String studioDataParentDirectory) {
		this.studioDataParentDirectory = studioDataParentDirectory;
	}

	public String getStudioMode() {
		return studioMode;
	}

	public void setStudioMode(String studioMode) {
		this.studioMode = studioMode;
	}

	public String getTaskSource() {
		return taskSource;
	}

	public void setTaskSource(String taskSource) {
		this.taskSource = taskSource;
	}

	public String getSnippetSource() {
		return snippetSource;
	}

	public void setSnippetSource(String snippetSource) {
		this.snippetSource = snippetSource;
	}

	public String getUtilitiesSource() {
		return utilitiesSource;
	}

	public void setUtilitiesSource(String utilitiesSource) {
		this.utilitiesSource = utilitiesSource;
	}

	public String getPerspectiveSource() {
		return perspectiveSource;
	}

	public void setPerspectiveSource(String perspectiveSource) {
		this.perspectiveSource = perspectiveSource;
	}
	
	private int maxNumActiveBatchSubmissions = 5;
	private int maxNumActiveBatchSubmissionsSystem = 20;	
	private int batchSubmissionResultsRetentionPeriod = 24;
	/**
	 * These limits take any value through their setters without checks. maxSessionTimeoutInHours
	 * is a double, so a value such as 1.5 is kept exactly rather than rounded.
	 */
	private double maxSessionTimeoutInHours = 240;


	public double getMaxSessionTimeoutInHours() {
		return maxSessionTimeoutInHours;
	}

	public void setMaxSessionTimeoutInHours(double maxSessionTimeoutInHours) {
		this.maxSessionTimeoutInHours = maxSessionTimeoutInHours;
	}
	
	/**
	 * The batch accessors spell the property with a lowercase letter after get or set, so callers
	 * must use these exact method names.
	 */
	public int getmaxNumActiveBatchSubmissionsSystem() {
		return maxNumActiveBatchSubmissionsSystem;
	}

	public void setmaxNumActiveBatchSubmissionsSystem(int maxNumActiveBatchSubmissionsSystem) {
		this.maxNumActiveBatchSubmissionsSystem = maxNumActiveBatchSubmissionsSystem;
	}
	
	public int getmaxNumActiveBatchSubmissions() {
		return maxNumActiveBatchSubmissions;
	}

	public void setmaxNumActiveBatchSubmissions(int maxNumActiveBatchSubmissions) {
		this.maxNumActiveBatchSubmissions = maxNumActiveBatchSubmissions;
	}
	
	public int getbatchSubmissionResultsRetentionPeriod() {
		return batchSubmissionResultsRetentionPeriod;
	}

	public void setbatchSubmissionResultsRetentionPeriod(int batchSubmissionResultsRetentionPeriod) {
		this.batchSubmissionResultsRetentionPeriod = batchSubmissionResultsRetentionPeriod;
	}
	
	public boolean isAllowBatchSubmit() {
		return allowBatchSubmit;
	}

	public void setAllowBatchSubmit(boolean allowBatchSubmit) {
		this.allowBatchSubmit = allowBatchSubmit;
	}
	
	public boolean isPersistLibrariesTree() {
		return persistLibrariesTree;
	}

	public void setPersistLibrariesTree(boolean persistLibrariesTree) {
		this.persistLibrariesTree = persistLibrariesTree;
	}
	
	public boolean isUseSortkeyFunction() {
		return useSortkeyFunction;
	}

	public void setUseSortkeyFunction(boolean useSortkeyFunction) {
		this.useSortkeyFunction = useSortkeyFunction;
	}
	
	public boolean isAllowFolderShortcuts() {
		return allowFolderShortcuts;
	}

	public void setAllowFolderShortcuts(boolean allowFolderShortcuts) {
		this.allowFolderShortcuts = allowFolderShortcuts;
	}
	
	private boolean showSASFoldersTree = true;
	/**
	 * Although declared mid-class, these are initialized with the other fields, in textual order,
	 * before the object is returned by new; none of the initializers depends on another.
	 */
	private int maxParallelWorkspaces = 3;

	
	public boolean isAllowRepositories() {
		return allowRepositories;
	}

	public void setAllowRepositories(boolean allowRepositories) {
		this.allowRepositories = allowRepositories;
	}
	
    public String getGlobalSettings() {
        return globalSettings;
    }

    public void setGlobalSettings(String globalSettings) {
        this.globalSettings = globalSettings;
    }

	private int longPollingHoldTimeSeconds = 30;
	
	private String failureURL = "";
	/**
	 * Both defaults pass the checks their setters apply: vvnValid accepts "ANY" and encodingValid
	 * accepts "UTF-8" directly, so the object starts in a state the setters could also produce.
	 */
	private String defaultVVN = "ANY";
	private String defaultEncoding = "UTF-8";
	
	public String getDefaultVVN() {
		return defaultVVN;
	}

	public void setDefaultVVN(String defaultVVN) {
		// A rejected value is dropped without an error and the old value stays. For example,
		// setDefaultVVN("v7") stores "v7" as written, since the check ignores case, while
		// setDefaultVVN("V9") leaves "ANY" in place.
		if (vvnValid(defaultVVN))
			this.defaultVVN = defaultVVN;
	}

	public boolean isShowSASFoldersTree() {
		return showSASFoldersTree;
	}

	public void setShowSASFoldersTree(boolean showSASFoldersTree) {
		this.showSASFoldersTree = showSASFoldersTree;
	}

	/**
	 * Accepts only "V7" or "ANY", in any letter case; the result is a boxed Boolean that the
	 * setter's if unboxes. A null argument throws NullPointerException at isEmpty, and because
	 * nothing here catches it, the exception leaves setDefaultVVN.
	 */
	private Boolean vvnValid(String vvn) {
		if (vvn.isEmpty())
			return false;
		
		if (vvn.equalsIgnoreCase("V7") || vvn.equalsIgnoreCase("ANY"))
			return true;
		
		return false;
		
	}
	
	public String getDefaultEncoding() {
		return defaultEncoding;
	}

	public void setDefaultEncoding(String defaultEncoding) {
		// Follows the same pattern as setDefaultVVN: the value is stored as passed only when
		// encodingValid returns true, so setDefaultEncoding("utf-8") keeps the lowercase spelling.
		if (encodingValid(defaultEncoding))
			this.defaultEncoding = defaultEncoding;
	}


	private Boolean encodingValid(String encoding) {
	    try {
	        // Inside the try, a null argument throws here and is caught below, so null simply
	        // yields false and the current encoding is kept.
	        if ( encoding.isEmpty())
	            return false;
	        
            // Short path for the default encoding, skipping the scan of every installed charset.
            if (encoding.equalsIgnoreCase("UTF-8") )
                return true;	            
            
            // Charset.availableCharsets lists the charsets of the running JVM, so whether a name
            // passes depends on that runtime.
            SortedMap<String, Charset> map = Charset.availableCharsets(); 
            Iterator<Map.Entry<String, Charset>> it = map.entrySet().iterator();
                while (it.hasNext()) 
                {
                    Map.Entry<String, Charset> pairs = it.next();
                    Charset cs = pairs.getValue();
                    // Only each charset's canonical name is compared, ignoring case, so
                    // "iso-8859-1" matches ISO-8859-1, but an alias that is not a canonical name
                    // is rejected.
                    if (cs.name().equalsIgnoreCase(encoding) )
                        return true;
                }
	    }
	    catch (Exception e) {}
	    // Reached when no canonical name matched or when any exception was caught above, which
	    // makes the setter ignore the value.
	    return false;
	}
	
	public String getFailureURL() {
		return failureURL;
	}

	public void setFailureURL(String failureURL) {
		this.failureURL = failureURL;
	}
	
    public int getMaxParallelWorkspaces() {
        return maxParallelWorkspaces;
    }

    public void setMaxParallelWorkspaces(int maxParallelWorkspaces) {
        this.maxParallelWorkspaces = maxParallelWorkspaces;
    }

    public int getLongPollingHoldTimeSeconds() {
        return longPollingHoldTimeSeconds;
    }

    public void setLongPollingHoldTimeSeconds(int value) {
        longPollingHoldTimeSeconds = value;
    }
    
	public boolean isShowExperimentalFeatures() {
		return showExperimentalFeatures;
	}

	public void setShowExperimentalFeatures(boolean showExperimentalFeatures) {
		this.showExperimentalFeatures = showExperimentalFeatures;
	}
	
	public String getCustomPathRoot() {
		return customPathRoot;
	}

	public void setCustomPathRoot(String customPathRoot) {
		this.customPathRoot = customPathRoot;
	}
	
	public boolean isShowSystemRoot() {
		return showSystemRoot;
	}

	public void setShowSystemRoot(boolean showSystemRoot) {
		this.showSystemRoot = showSystemRoot;
	}

	public boolean isShowToolsMenu() {
		return showToolsMenu;
	}

	public void setShowToolsMenu(boolean showToolsMenu) {
		this.showToolsMenu = showToolsMenu;
	}
	
	public String getAutoLoginUser() {
		return autoLoginUser;
	}

	public void setAutoLoginUser(String autoLoginUser) {
		this.autoLoginUser = autoLoginUser;
	}

	public SecureString getAutoLoginPassword() {
		return autoLoginPassword;
	}

	public void setAutoLoginPassword(char[] autoLoginPassword) {
		// The caller's char array goes to SecureString.createAndZeroInputCharArray, and only the
		// returned SecureString is stored, so the getter hands back a SecureString, not the array
		// that was passed in.
		this.autoLoginPassword = SecureString.createAndZeroInputCharArray(autoLoginPassword);
	}


	/**
	 * These options are kept as text: "true", "false" and "50000" are strings. The setters store
	 * any string without parsing, and readers must convert the values themselves.
	 */
	private String sasMode = "IOM";
	private String loginSkinning = "SODA";
	private String allowUpload = "true";
	private String allowDownload = "true";
	private String largeTableRows = "50000";
	private String cacheTableRows = "true";
	private String nativeEngines = "";
	private String allowGetRecordCount = "true";
	private String allowEGPOpen = "false";
	
	public String getAllowEGPOpen() {
		return allowEGPOpen;
	}

	public void setAllowEGPOpen(String allowEGPOpen) {
		this.allowEGPOpen = allowEGPOpen;
	}

	public String getAllowUpload() {
		return allowUpload;
	}

	public void setAllowUpload(String allowUpload) {
		this.allowUpload = allowUpload;
	}

	public String getAllowDownload() {
		return allowDownload;
	}

	public void setAllowDownload(String allowDownload) {
		this.allowDownload = allowDownload;
	}

	public String getLargeTableRows() {
		return largeTableRows;
	}

	public void setLargeTableRows(String largeTableRows) {
		this.largeTableRows = largeTableRows;
	}

	public String getCacheTableRows() {
		return cacheTableRows;
	}

	public void setCacheTableRows(String cacheTableRows) {
		this.cacheTableRows = cacheTableRows;
	}
	
	public String getNativeEngines() {
		return nativeEngines;
	}

	public void setNativeEngines(String nativeEngines) {
		this.nativeEngines = nativeEngines;
	}

	public String getAllowGetRecordCount() {
		return allowGetRecordCount;
	}

	public void setAllowGetRecordCount(String allowGetRecordCount) {
		this.allowGetRecordCount = allowGetRecordCount;
	}

	public String getLoginSkinning() {
		return loginSkinning;
	}

	public void setLoginSkinning(String loginSkinning) {
		this.loginSkinning = loginSkinning;
	}

	public String getSasMode() {
		return sasMode;
	}
	
	public void setSasMode(String sasMode) {
		this.sasMode = sasMode;
	}
	
	
    public SasMetadataService getSasMetadataService() {
    	return sasMetadataService;
    }
    
    /**
     * Replaces the reference without a null check, so passing null makes getSasMetadataService
     * return null again.
     */
    public void setSasMetadataService(SasMetadataService aSasMetadataService) {
    	this.sasMetadataService = aSasMetadataService;
    }

    public String getPrivacyStatementURL() {
        return privacyStatementURL;
    }

    public void setPrivacyStatementURL(String privacyStatementURL) {
        this.privacyStatementURL = privacyStatementURL;
    }
    
	public boolean isShowCASTasks() {
		return showCASTasks;
	}

	public void setShowCASTasks(boolean showCASTasks) {
		this.showCASTasks = showCASTasks;
	}
}
