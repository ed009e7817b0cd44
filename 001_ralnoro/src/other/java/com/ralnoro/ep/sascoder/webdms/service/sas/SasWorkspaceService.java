/*
 * Holds the configuration of a workspace service as a bean of defaults and accessors:
 * user-interface switches, batch submission limits, template and task source file names, session
 * limits, encoding and a link to a metadata service. Almost every setter stores its value as
 * given; only setDefaultVVN and setDefaultEncoding check the value first and silently keep the old
 * one when it is rejected. Several yes-or-no options near the end are held as the strings "true"
 * or "false" rather than booleans, and the numeric largeTableRows is a string too, so whoever
 * reads them must parse them.
 */
package com.ralnoro.ep.sascoder.webdms.service.sas;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

public class SasWorkspaceService {
	/**
	 * Null until setSasMetadataService is called; this class only stores and returns it.
	 */
	private SasMetadataService sasMetadataService = null;
	/**
	 * Both auto-login fields default to null and are stored and returned unchanged.
	 */
	private String autoLoginUser = null;
	private String autoLoginPassword = null;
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
	 * Starts at -1; nothing in this class reads or interprets the value.
	 */
	private int maximumUserSessions = -1;
	
	public int getMaximumUserSessions() {
		return maximumUserSessions;
	}

	public void setMaximumUserSessions(int maximumUserSessions) {
		this.maximumUserSessions = maximumUserSessions;
	}
	
	private String taskSource = "ctm.json.txt";
	private String snippetSource = "templates.json.txt";
	/**
	 * Shares its default file name with snippetSource; the two can be set separately.
	 */
	private String utilitiesSource = "templates.json.txt";
	private String perspectiveSource = "perspective.json.txt";
	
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
	
	/**
	 * Defaults are 5 for maxNumActiveBatchSubmissions and 20 for the System variant; no setter
	 * here checks ranges or how the two relate.
	 */
	private int maxNumActiveBatchSubmissions                = 5;
	private int maxNumActiveBatchSubmissionsSystem          = 20;
	private int batchSubmissionResultsRetentionPeriod       = 24;
	/**
	 * A double, so fractional hours such as 0.5 can be set; the default of 240 hours equals ten
	 * days.
	 */
	private double maxSessionTimeoutInHours					= 240;
	
	
	
	public double getMaxSessionTimeoutInHours() {
		return maxSessionTimeoutInHours;
	}
	public void setMaxSessionTimeoutInHours(double maxSessionTimeoutInHours) {
		this.maxSessionTimeoutInHours = maxSessionTimeoutInHours;
	}

	public int getmaxNumActiveBatchSubmissionsSystem()
	{
		return this.maxNumActiveBatchSubmissionsSystem;
	}

	public void setmaxNumActiveBatchSubmissionsSystem(int value)
	{
		this.maxNumActiveBatchSubmissionsSystem = value;
	}
	public int getmaxNumActiveBatchSubmissions()
	{
		return this.maxNumActiveBatchSubmissions;
	}

	public void setmaxNumActiveBatchSubmissions(int value)
	{
		this.maxNumActiveBatchSubmissions = value;
	}
	public int getbatchSubmissionResultsRetentionPeriod()
	{
		return this.batchSubmissionResultsRetentionPeriod;
	}

	public void setbatchSubmissionResultsRetentionPeriod(int value)
	{
		this.batchSubmissionResultsRetentionPeriod = value;
	}
	
	
	public boolean isAllowBatchSubmit() {
		return allowBatchSubmit;
	}
	public void setAllowBatchSubmit(boolean allowBatchSubmit) {
		this.allowBatchSubmit = allowBatchSubmit;
	}
	public boolean isAllowFolderShortcuts() {
		return allowFolderShortcuts;
	}
	public void setAllowFolderShortcuts(boolean allowFolderShortcuts) {
		this.allowFolderShortcuts = allowFolderShortcuts;
	}
	
	private boolean showSASFoldersTree = true;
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
	
	/**
	 * Defaults to 30 seconds and, like maxParallelWorkspaces at 3, is stored without a range
	 * check.
	 */
	private int longPollingHoldTimeSeconds = 30;
	private String failureURL = "";
	/**
	 * Defaults to ANY, one of the two values vvnValid accepts.
	 */
	private String defaultVVN = "ANY";
	private String defaultEncoding = "UTF-8";
		
	public String getDefaultVVN() {
		return defaultVVN;
	}
	public void setDefaultVVN(String defaultVVN) {
		// Rejected values leave the current setting unchanged without any signal, and an accepted
		// value keeps the caller's case: v7 is stored as v7, while V8 is ignored. A null argument
		// reaches isEmpty in vvnValid and throws a NullPointerException, so callers must pass a
		// string.
		if (vvnValid(defaultVVN))
		{
			this.defaultVVN = defaultVVN; //Override only with value which is
		}                         //allowed value;
		                          //Defaults to ANY
	}
	public boolean isShowSASFoldersTree() 
	{
		
		return showSASFoldersTree;
	}
	public void setShowSASFoldersTree(boolean showSASFoldersTree) {
		this.showSASFoldersTree = showSASFoldersTree;
	}
	
	/*
	// check for vvn value: V7 or ANY
	 */
	private Boolean vvnValid (String vvn)
	{
		if (vvn.isEmpty())
		{
			return false;
		}	
		if (vvn.equalsIgnoreCase("V7") || vvn.equalsIgnoreCase("ANY"))
		{    //valid value
			return true;    
		}
		else
		{   //invalid value
			return false;
		}
	}
	public String getDefaultEncoding() {
		return defaultEncoding;
	}
	public void setDefaultEncoding(String defaultEncoding) {
		// Unlike setDefaultVVN, a null argument is tolerated here: encodingValid catches the
		// resulting exception and returns false, leaving the old encoding in place.
		if (encodingValid(defaultEncoding)) {
			this.defaultEncoding = defaultEncoding;	
		}
	}
	
	/**
	 * Accepts UTF-8 directly, otherwise compares the input with the canonical name of each charset
	 * the running JVM offers, ignoring case. Aliases are not checked, so iso-8859-1 passes because
	 * the canonical name is ISO-8859-1, while the alias latin1 returns false.
	 */
	private Boolean encodingValid(String encoding) {
		try {
			if (encoding.isEmpty()) {
				return false;
			}
			
			if (encoding.equalsIgnoreCase("UTF-8")) {
				return true;
			}
			
			SortedMap<String,Charset> Charsets = Charset.availableCharsets();
			// The raw Iterator returns Object, which is why each entry is cast back to Map.Entry
			// below.
			Iterator it = Charsets.entrySet().iterator();
		
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String,Charset> pairs = (Map.Entry<String,Charset>)it.next();
				Charset cs = pairs.getValue();
				if (cs.name().equalsIgnoreCase(encoding))
					return true;
			}
			return false; //Reached when Charset iterator is complete and we did not find encoding
		}
		catch (Exception e) {
			return false;
		}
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
		this.longPollingHoldTimeSeconds = value;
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
	public String getAutoLoginPassword() {
		return autoLoginPassword;
	}
	public void setAutoLoginPassword(String autoLoginPassword) {
		this.autoLoginPassword = autoLoginPassword;
	}
	
	private String sasMode = "IOM";
	private String loginSkinning = "SODA";	
	/**
	 * These options are strings, not booleans, and their setters store any text given; reading
	 * code must compare them with "true" itself.
	 */
	private String showLocalDrives = "true";
	private String allowUpload = "true";
	private String allowDownload    = "true";
	/**
	 * A row count kept as text; nothing here parses it, so a non-numeric value is accepted.
	 */
	private String largeTableRows = "50000";
	private String cacheTableRows = "true";
	private String nativeEngines = "";
	private String allowGetRecordCount = "true";
	/**
	 * Of the yes-or-no strings above, the only one that defaults to "false".
	 */
	private String allowEGPOpen = "false";	
	public String getAllowEGPOpen() {
		return allowEGPOpen;
	}
	public void setAllowEGPOpen(String allowEGPOpen) {
		this.allowEGPOpen = allowEGPOpen;
	}
	public String getShowLocalDrives() {
		return showLocalDrives;
	}
	public void setShowLocalDrives(String showLocalDrives) {
		this.showLocalDrives = showLocalDrives;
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
	public SasMetadataService getSasMetadataService()
	{
		return sasMetadataService;
	}

	public void setSasMetadataService(SasMetadataService aSasMetadataService)
	{
		this.sasMetadataService = aSasMetadataService;
	}
	
}
