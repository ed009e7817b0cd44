package com.ralnoro.ep.sascoder.webdms.service.sas;

import com.ralnoro.ep.sascoder.utilities.SecureString;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

/**
 * Bean of studio settings, filled through its setters. Most setters store the value as given. Only
 * the VVN, VMN and encoding setters validate, and they silently keep the previous value when the
 * input is rejected.
 */
public class SasWorkspaceService {
	private SasMetadataService sasMetadataService = null;
	private boolean allowResultsActions = true;
    private String autoLoginUser = null;
    private SecureString autoLoginPassword = null;
    private boolean showToolsMenu = true;
    private String customPathRoot="";
    private boolean showSystemRoot=true;
    private boolean allowRepositories=true;
	private String globalSettings="!SASRoot/GlobalStudioSettings";
    private boolean showExperimentalFeatures=true;
    private boolean allowFolderShortcuts=true;
    private boolean allowFTPShortcuts = false;
    private boolean allowBatchSubmit=true;
    private String studioMode="general";
    /**
     * -1 is the default here, and this class attaches no meaning to it and does no range check.
     */
    private int maximumUserSessions=-1;
    private String privacyStatementURL = "";
    private boolean showCASTasks=true;
    private boolean persistLibrariesTree = true;
    private boolean useSortkeyFunction = true;
    private String defaultOutputLibraryForQuery="WORK";
    public int getMaximumUserSessions() {
		return maximumUserSessions;
	}
	public void setMaximumUserSessions(int maximumUserSessions) {
		this.maximumUserSessions = maximumUserSessions;
	}
	private String taskSource = "ctm.json.txt";
    private String snippetSource = "templates.json.txt";
    /**
     * Starts with the same file name as snippetSource, but the two are set independently.
     */
    private String utilitiesSource = "templates.json.txt";
    private String perspectiveSource = "perspective.json.txt";
    private String studioDataParentDirectory=null;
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
    /**
     * Stored as a bare int, and no unit is applied in this class.
     */
    private int batchSubmissionResultsRetentionPeriod = 24;
    /**
     * Defaults to 240 hours, which is 10 days.
     */
    private double maxSessionTimeoutInHours=240;
    public double getMaxSessionTimeoutInHours() {
		return maxSessionTimeoutInHours;
	}
	public void setMaxSessionTimeoutInHours(double maxSessionTimeoutInHours) {
		this.maxSessionTimeoutInHours = maxSessionTimeoutInHours;
	}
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
	

	public boolean isAllowFTPShortcuts() {
		return allowFTPShortcuts;
	}
	public void setAllowFTPShortcuts(boolean allowFTPShortcuts) {
		this.allowFTPShortcuts = allowFTPShortcuts;
	}
	private boolean showSASFoldersTree =true;
	private boolean showGitPassword = false;
	private boolean showSSLCertPath = false; 
	private boolean showSSHGitPassword = false;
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
	public String getDefaultOutputLibraryForQuery() {
		return defaultOutputLibraryForQuery;
	}
	public void setDefaultOutputLibraryForQuery(String defaultOutputLibraryForQuery) {
		this.defaultOutputLibraryForQuery = defaultOutputLibraryForQuery;
	}
	private int longPollingHoldTimeSeconds = 30; 
    private String failureURL="";
    private String defaultVVN = "ANY";
    private String defaultVMN = "EXTEND";
    private String defaultEncoding="UTF-8";
    private String studioServerDisplayName="";
  
	public String getDefaultVVN() {
		return defaultVVN;
	}
	public void setDefaultVVN(String defaultVVN) {
		// A null argument throws NullPointerException from vvnValid rather than being ignored.
		if(vvnValid(defaultVVN)) {
			this.defaultVVN = defaultVVN;
		}
	}

	public String getDefaultVMN() {
		return defaultVMN;
	}
	public void setDefaultVMN(String defaultVMN) {
		if(vmnValid(defaultVMN)) {
			this.defaultVMN = defaultVMN;
		}
	}
   
	public String getStudioServerDisplayName() {
		return studioServerDisplayName;
	}
	public void setStudioServerDisplayName(String studioServerDisplayName) {
		this.studioServerDisplayName = studioServerDisplayName;
	}
	/**
	 * Flag indicating type of SAS folder tree to be used initially.
	 * boolean
	 */
	public boolean isShowSASFoldersTree() {
		return showSASFoldersTree;
	}
	public void setShowSASFoldersTree(boolean showSASFoldersTree) {
		this.showSASFoldersTree = showSASFoldersTree;
	}

	/**
	 * Flag indicating show password for Git clone
	 * boolean
	 */
	public boolean isShowGitPassword() {
		return showGitPassword;
	}
	public void setShowGitPassword(boolean showGitPassword) {
		this.showGitPassword = showGitPassword;
	}

	/**
	 * Flag indicating if we show SSL Certificate Path for Git interaction
	 * boolean
	 */
	public boolean isShowGitSSLCertPath() {
		return showSSLCertPath;
	}
	public void setShowGitSSLCertPath(boolean showSSLCertPath) {
		this.showSSLCertPath = showSSLCertPath;
	}

	/**
	 * Flag indicating if we show SSH Private Key and SSH Password controls / fields in Git Clone wizard
	 * boolean
	 */
	public boolean isShowSSHGitPassword() {
		return showSSHGitPassword;
	}
	public void setShowSSHGitPassword(boolean showSSHGitPassword) {
		this.showSSHGitPassword = showSSHGitPassword;
	}

	/**
	 * Supported VVN options:  V7, ANY, UPCASE
	 * boolean
	 */
	private Boolean vvnValid(String vvn){
		if(vvn.isEmpty()) return false;
		if(!vvn.equalsIgnoreCase("V7") 
				&& !vvn.equalsIgnoreCase("ANY")
				&& !vvn.equalsIgnoreCase("UPCASE")) return false;
		return true;
	}

	/**
	 * Supported VMN options:  COMPAT, EXTEND
	 * boolean
	 */
	private Boolean vmnValid(String vmn){
		if(vmn.isEmpty()) return false;
		if(!vmn.equalsIgnoreCase("COMPAT") 
				&& !vmn.equalsIgnoreCase("EXTEND")) return false;
		return true;
	}

	/**
	 * Default encoding; only UTF-8 or an available charset is accepted by the setter.
	 * String
	 */	
	public String getDefaultEncoding() {
		return defaultEncoding;
	}
	/**
	 * Rejected names leave the previous encoding in place, with no error raised.
	 */
	public void setDefaultEncoding(String defaultEncoding) {
		if(encodingValid(defaultEncoding)) {
			this.defaultEncoding = defaultEncoding;
		}
	}
	/**
	 * Accepts UTF-8 directly, otherwise does a case-insensitive match against the canonical names
	 * from Charset.availableCharsets(). Aliases such as "latin1" are not matched unless they are
	 * canonical names. A null input throws inside the try and yields false.
	 */
	private Boolean encodingValid(String encoding){
		try {
			if(encoding.isEmpty()) return false;
			if(encoding.equalsIgnoreCase("UTF-8")) return true;

			SortedMap<String, Charset> map = Charset.availableCharsets();
			Iterator<Map.Entry<String, Charset>> it = map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, Charset> pairs = it.next();
				Charset cs = pairs.getValue();
				if(cs.name().equalsIgnoreCase(encoding)) return true;
			}
			return false;

		} catch(Exception e) {
			return false;
		}
	}

	public String getFailureURL() {
		return failureURL;
	}
	public void setFailureURL(String FailureURL) {
		this.failureURL = FailureURL;
	}
	/**
	 * Maximum number of workspaces a customer can open which are doing some work at the same time
	 * int
	 */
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

	/**
	 * Flag indicating type if experimental features to be shown or not.
	 * boolean
	 */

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
	/**
	 * Boolean value to show Tools menu with submenu items in the FolderViewTree context menu
	 * @return boolean
	 */
	public boolean isShowToolsMenu() {
		return showToolsMenu;
	}
	/**
	 * Setter specifying boolean value to show Tools menu with submenu items in the FolderViewTree context menu 
	 * @param showToolsMenu - boolean flag
	 */
	public void setShowToolsMenu(boolean showToolsMenu) {
		this.showToolsMenu = showToolsMenu;
	}

	/**
	 * Auto login user identifier used with the password to login to SAS.
	 * @return String
	 */
	public String getAutoLoginUser() {
		return autoLoginUser;
	}
	/**
	 * Setter specifying User name used to authenticate the session.
	 * @param autoLoginUser - String - a user name used in combination with the password to establish SAS logical 
	 * workspace.
	 */
	public void setAutoLoginUser(String autoLoginUser) {
		this.autoLoginUser = autoLoginUser;
	}

	/**
	 * Password used with User name.
	 * @return SecureString
	 */
	public SecureString getAutoLoginPassword() {
		return autoLoginPassword;
	}
	/**
	 * Setter specifying password used to authenticate the session.
	 * @param autoLoginPassword - char[] password; the input array is zeroed after being copied.
	 */
	public void setAutoLoginPassword(char[] autoLoginPassword) {
		// The caller's array is cleared by this call, so it cannot be reused afterwards. Each call
		// replaces the previous SecureString.
		this.autoLoginPassword = SecureString.createAndZeroInputCharArray(autoLoginPassword);
	}

	private String sasMode = "IOM";
	private String loginSkinning ="SODA";
	/**
	 * These flags and counts are kept as strings, for example largeTableRows "50000". Parsing is
	 * left to the consumers.
	 */
	private String allowUpload = "true";
	private String allowDownload = "true";
	private String largeTableRows = "50000";
	private String cacheTableRows = "true";
	private String nativeEngines = "";
	private String allowGetRecordCount="true";
	private String allowEGPOpen="false";
	private String allowGit = "true";	
	public String getAllowEGPOpen() {
		return allowEGPOpen;
	}
	public void setAllowEGPOpen(String allowEGPOpen) {
		this.allowEGPOpen = allowEGPOpen;
	}
	public String getAllowGit() {
		return allowGit;
	}	

	public void setAllowGit(String allowGit) {
		this.allowGit = allowGit;
	}
	/**
	 * Allow Upload option
	 * @return String
	 */
	public String getAllowUpload() {
		return allowUpload;
	}
	/**
	 * Setter specifying whether to allow Upload option
	 * @param allowUpload - String flag
	 */
	public void setAllowUpload(String allowUpload) {	
		this.allowUpload = allowUpload;
	}
	/**
	 * Allow Download option
	 * @return String
	 */
	public String getAllowDownload() {
		return allowDownload;
	}
	/**
	 * Setter specifying whether to allow Download option for results
	 * @param allowDownload - String flag
	 */
	public void setAllowDownload(String allowDownload ) {	
		this.allowDownload = allowDownload;
	}	
	/**
	 * Allow large tables rows option
	 * @return String
	 */
	public String getLargeTableRows() {
		return largeTableRows;
	}
	/**
	 * Setter specifying number of rows to consider the table as large
	 * @param largeTableRows - String number of rows
	 */
	public void setLargeTableRows(String largeTableRows) {	
		this.largeTableRows = largeTableRows;
	}	
	/**
	 * Allow cache table rows option
	 * @return String
	 */
	public String getCacheTableRows() {
		return cacheTableRows;
	}
	/**
	 * Setter specifying whether to allow Cache rows option for large results
	 * @param cacheTableRows - String flag
	 */
	public void setCacheTableRows(String cacheTableRows) {	
		this.cacheTableRows = cacheTableRows;
	}	
	/**
	 * Native Engines access to SAS DataSets option
	 * @return String
	 */
	public String getNativeEngines() {
		return nativeEngines;
	}
	/**
	 * Setter specifying whether to allow SAS Native Engine-based access to SAS data set
	 * @param nativeEngines - String
	 */
	public void setNativeEngines(String nativeEngines) {	
		this.nativeEngines = nativeEngines;
	}
	/**
	 * Allow Get Record Count option
	 * @return String
	 */
	public String getAllowGetRecordCount() {
		return allowGetRecordCount;
	}

	/**
	 * Setter specifying whether to allow Get Record Count option
	 * @param allowGetRecordCount - String flag
	 */
	public void setAllowGetRecordCount(String allowGetRecordCount) {	
		this.allowGetRecordCount = allowGetRecordCount;
	}

	/**
	 * Login skinning option.
	 * @return String
	 */
	public String getLoginSkinning() {
		return loginSkinning;
	}
	/**
	 * Setter specifying the login skinning option.
	 * @param loginSkinning - String
	 */
	public void setLoginSkinning(String loginSkinning) {
		this.loginSkinning = loginSkinning;
	}

	/**
	 * General SAS mode operation LOCAL or IOM.
	 * @return String
	 */
	public String getSasMode() {
		return sasMode;
	}
	/**
	 * Setter specifying whether to use LOCAL or IOM server connection options.
	 * @param sasMode- String ( either LOCAL or IOM)
	 */
	public void setSasMode(String sasMode) {
		this.sasMode = sasMode;
	}
	public SasMetadataService getSasMetadataService() {
		return sasMetadataService;
	}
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
	public boolean isAllowResultsActions() {
		return allowResultsActions;
	}
	public void setAllowResultsActions(boolean f) {
		allowResultsActions = f;
	}
	/**
	 * Defaults to -1. The setter stores any int without checking it.
	 */
	private int m_maxLogLinesThreshold = -1;
	public void setMaxLogLinesThreshold(int x) {
		m_maxLogLinesThreshold = x;
	}
	public int getMaxLogLinesThreshold() {
		return m_maxLogLinesThreshold;
	}
}
