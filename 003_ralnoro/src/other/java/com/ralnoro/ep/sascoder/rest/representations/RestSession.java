/*
 * Keeps the server-side state of one REST client session against a SAS IOM workspace server. That
 * state covers identity and password, JVM and OS properties, license-style limits, cached table
 * row counts, FTP shortcuts and file references, and a per-session temp directory. The constructor
 * registers the session with the SessionManager singleton, reads switches from the
 * sasWorkspaceService bean and creates the temp directory. After setServerName, the workspace,
 * submission and kill calls go through SessionManager, keyed by serverName and the session uuid.
 * FTP listing, FTP deletion and other generated SAS programs run through executeSASCode, which
 * serializes submissions on execLock and collects log errors and listing lines. close() tears down
 * submissions, remote image folders, the temp directory and the workspace before closing the
 * RemoteSession.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.persistence.storage.IOMFilesystemProvider;
import com.ralnoro.ep.sascoder.persistence.storage.IStorageProvider;
import com.ralnoro.ep.sascoder.persistence.storage.TemplateManager;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.JspUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IDataSet;
import com.ralnoro.iom.SAS.IFileInfo;
import com.ralnoro.iom.SAS.IFileInfoHelper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileService_1_4;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.net.util.DateConverter;
import com.ralnoro.rio.MVAAnnotatedResultSet;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.studio.viya.utilities.SecureString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *
 * REST representation of a basic session currently.
 */
public class RestSession {
	/**
	 * Filled only by Spring field injection and returned by getEnvSetting; when an instance is
	 * built with new outside the container it stays null.
	 */
	@Autowired
    private EnvSettings envSettings;
	
	/**
	 * Stored as given by the constructor; getBaseURL strips the "sasexec/sessions" segment from it
	 * on every read.
	 */
	private String baseURL = "";
	private String version = "4.2";
	private String javaVersion;
	private String javaHome;
	private String javaVendor;
	private String objectUUID;
	/**
	 * Defaults to "basic", and setClientMode folds "iomlight" into the same value, so a client
	 * cannot get "iomlight" stored here.
	 */
	private String clientMode = "basic";
	/**
	 * executeSASCode compares this to "true" ignoring case; with the empty default, the
	 * IOMLOGAUTOFLUSH server option is left untouched.
	 */
	private String sasSysStreamingLog = "";
	private SetInit _setInit = new SetInit();
	private String jarVersion;
	private String osName;
	private String osVersion;
	@JsonIgnore
	private String httpSessionId;
	
	/**
	 * Absolute path of the directory named after the session uuid, set by
	 * initializeSessionTempDirectory and removed recursively when the session's workspace
	 * resources are closed.
	 */
	@JsonIgnore
	private String sessionTempPath;

	public String getSasSysStreamingLog() {
		return sasSysStreamingLog;
	}

	public void setSasSysStreamingLog(String sasSysStreamingLog) {
		this.sasSysStreamingLog = sasSysStreamingLog;
	}

	public String getObjectUUID() {
		return objectUUID;
	}

	public void setObjectUUID(String objectUUID) {
		this.objectUUID = objectUUID;
	}

	public String getJavaVendor() {
		return javaVendor;
	}

	public void setJavaVendor(String javaVendor) {
		this.javaVendor = javaVendor;
	}

	public String getJarVersion() {
		return jarVersion;
	}

	public void setJarVersion(String jarVersion) {
		this.jarVersion = jarVersion;
	}

	public String getJavaHome() {
		return javaHome;
	}

	public void setJavaHome(String javaHome) {
		this.javaHome = javaHome;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
   
    public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	@JsonIgnore
	public String getHttpSessionId() {
    	return httpSessionId;
    }
	
	@JsonIgnore
	public String getSessionTempPath(){
		return sessionTempPath;
	}

	// Keep track of ftp file refs for later deletion
	private ArrayList<FileReferenceObject> ftpFileRefs = new ArrayList<FileReferenceObject>();
	// Keep track of file locks for parallel file I/O operations
	private HashMap<String, Object> fileLockHash = new HashMap<String, Object>();	
	
	/**
	 * Monitor for executeSASCode, so that the flush, submit and drain sequence of one program is
	 * not interleaved with another on the same session's language service.
	 */
	private Object execLock = new Object();
	/**
	 * Held by loadFtpShortcuts and loadFtpRefContent, so that reloading the shortcut lists and
	 * listing an FTP folder do not run at the same time for this session.
	 */
	private Object ftpLock = new Object();
	/**
	 * Guards the ftpFileRefs list in addFtpFileRef, deleteFtpFileRef and getFtpFileRefs; it is
	 * separate from ftpLock, so fileref bookkeeping does not wait on a running FTP listing.
	 */
	private Object ftpShortcutListLock = new Object();
	/**
	 * Serializes opening FTP streams and deleting FTP files in getFtpFileStreamAndRef and
	 * deleteFtpFile.
	 */
	private Object ftpFileLock = new Object();
	
	/**
	 * Not locked anywhere in this class; findSubmissionLock hands the same object to callers so
	 * that they can synchronize their submissions together.
	 */
	private Object submissionLock = new Object();
	
	/**
	 * Plain field read and written without a lock; getTotalRunningCount counts it as one running
	 * job when true.
	 */
	private boolean running = false;
	/**
	 * incrementQueued and decrementQueued change this under queueLock, but getQueued and setQueued
	 * read and write it directly without that lock.
	 */
	private int queued=0;
	private Object queueLock = new Object();
	
	
	/**
	 * Keyed by "libname.tableName" as built in getTableRows. The values are the IntHolder objects
	 * filled by GetRecordCounts, and the entries are cleared by reset and by the two
	 * removeCachedTableRows methods.
	 */
	private ConcurrentHashMap<String, IntHolder> cachedTableRows = new ConcurrentHashMap<String, IntHolder>();
	/**
	 * Parallel to cachedTableRows with the same keys; it holds the creation-date holder from
	 * OpenDataSet, and getTableMetadata compares it to decide whether the cached count is dropped.
	 */
	private ConcurrentHashMap<String, DateTimeHolder> cachedTableRowsDate = new ConcurrentHashMap<String, DateTimeHolder>();
	/**
	 * Turned off in the constructor when the sasWorkspaceService cacheTableRows setting is exactly
	 * "false"; when off, getTableRows neither reads nor fills the caches.
	 */
	private boolean allowCachedTableRows = true;
	/**
	 * Turned off when the allowGetRecordCount setting is exactly "false"; getTableRows then
	 * returns -1 at once without touching the server.
	 */
	private boolean allowGetRecordCount = true;

	@JsonIgnore
	private TemplateManager templateManager = new TemplateManager(this);
	@JsonIgnore
	public TemplateManager getTemplateManager() {
		return this.templateManager;
	}
	
	@JsonIgnore
	private RemoteSession remoteSession;
	@JsonIgnore
	public RemoteSession getRemoteSession() {
		return remoteSession;
	}
	
	public void setRemoteSession(RemoteSession remoteSession) {
		this.remoteSession = remoteSession;
	}
	
	/**
	 * Looks up the server by the current serverName on the RemoteSession's directory and asks for
	 * an existing non-pooled workspace without creating one. The result is "" when no such
	 * workspace exists or when any step throws; the error is only logged.
	 */
	public String getWebwork() {
		String webwork = "";
		try {
			Server server = this.remoteSession.DirectoryService.getServer(serverName);
			IOMWorkspace wsWrapper = server.getExistingNonPooledWithoutCreating();
			if (null != wsWrapper) {
				webwork = wsWrapper.getWebWorkPath();
			}
		} catch (Exception ex) {
			_logger.error("Unable to get file IO workspace.", ex);
		}
		return webwork;
	}
	
	public int getQueued() {
		return this.queued;
	}
	
	public void setQueued(int queued) {
		this.queued = queued;
	}
	
	/**
	 * Each increment should be matched by a decrementQueued call, or getTotalQueuedCount stays too
	 * high for the rest of the session.
	 */
	public void incrementQueued() {
		synchronized(queueLock) {
			this.queued++;
		}
	}
	
	public void decrementQueued() {
		synchronized(queueLock) {
			this.queued--;
		}
	}
	
	public boolean isRunning() {
		return this.running;
	}
	
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	/**
	 * Adds the jobs queued locally to those the execution service reports, for example 2 local and
	 * 3 in the service gives 5; it needs remoteSession to be set, or the call throws a
	 * NullPointerException.
	 */
	public int getTotalQueuedCount() {
		return this.getQueued() + this.getRemoteSession().ExecutionService_2.getQueuedCount();
	}
	
	/**
	 * The running flag counts as at most one job, to which the execution service's running count
	 * is added; with running true and a service count of 2, the result is 3.
	 */
	public int getTotalRunningCount() {
		int running = 0;
		if(isRunning()) {
			running++;
		}
		running += this.getRemoteSession().ExecutionService_2.getRunningCount();
		return running;
	}
	
	/**
	 * Returns the same monitor object on every call, so that separate callers synchronizing on it
	 * exclude each other.
	 */
	public Object findSubmissionLock()
	{
		return submissionLock;
	}
	
	public void addFtpFileRef(FileReferenceObject ref) {
		synchronized(ftpShortcutListLock) {
			ftpFileRefs.add(ref);
		}
	}
	
	/**
	 * Compares names ignoring case, so "MYREF" removes an entry named "myref"; only the first
	 * match is removed, and an unknown name leaves the list unchanged.
	 */
	public void deleteFtpFileRef(String refName) {
		synchronized(ftpShortcutListLock) {
			int idx = -1;
			for (int i = 0; i < ftpFileRefs.size(); i++) {
				if (ftpFileRefs.get(i).getName().equalsIgnoreCase(refName))	{
					idx = i;
					break;
				}
			}
			if (idx != -1) {
				ftpFileRefs.remove(idx);
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy; the lock covers only the read of the field, so a caller
	 * iterating the list is not protected by ftpShortcutListLock.
	 */
	public ArrayList<FileReferenceObject> getFtpFileRefs() {
		synchronized(ftpShortcutListLock) {
			return this.ftpFileRefs;
		}
	}
	
	/**
	 * Initializes all FTP filerefs upon session startup
	 * @param wsWrapper
	 * @throws IOException
	 * 
	 */
	public void initFtpFilerefsFromAutoexec (IOMWorkspace wsWrapper) throws IOException {
		
		// Reads the whole autoexec file from the workspace server into a string and then registers
		// one FTP file reference per matching FILENAME statement. Read errors are logged and leave
		// the string null, so nothing is registered. A malformed FILENAME statement instead throws
		// an IOException out of this method, and any statements after it are not registered.
		IWorkspace ws = null;
		IFileref autoExecRef = null;
		IBinaryStream autoExecStream = null;
		ByteArrayOutputStream bInput = null;
		
		String autoExecString = null;
		
		try {
			
			String autoExecPath = wsWrapper.getAutoexecPath();
			ws = wsWrapper.getIWorkspace();
			
			StringHolder aName = new StringHolder();
			// An empty fileref name lets the server choose one, which it returns in aName; the
			// finally block deassigns the reference through FilerefName() to match whatever name
			// was assigned.
			autoExecRef = ws.FileService().AssignFileref("", "DISK", autoExecPath, "", aName);	
			
			IFileInfo fileInfo = IFileInfoHelper.narrow(autoExecRef);
			// Only a status value of 0 leads to reading the file; any other status goes to the
			// skip branch, and autoExecString stays null.
			if(0 == fileInfo.StatusValue()) {
				
				_logger.debug("Initializing FTP filerefs from autoexec.");

				// Chunk size for each Read call; the loop ends when a read returns a null or empty
				// octet sequence, so a 10000-byte file takes reads of 4096, 4096 and 1808 bytes
				// and then one empty read.
				int size = 4096;
				
				// Read the autoexec file
				autoExecStream = autoExecRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				bInput = new ByteArrayOutputStream();
				OctetSeqHolder data = new OctetSeqHolder();
				autoExecStream.Read(size, data);
                while (data.value != null && data.value.length != 0) {
                        bInput.write(data.value, 0, data.value.length);
                        autoExecStream.Read(size, data);
                }
                // Decodes the bytes with the platform default charset.
                autoExecString = bInput.toString();
			} else {
				_logger.debug("Skipping initialization of FTP filerefs because there is no autoexec.");
			}
		} catch (Exception e) {
			_logger.error("Error initializaing FTP filerefs.", e);
		} finally {
			try {
				if (null != autoExecStream) {
					autoExecStream.Close();
				}
				if (null != bInput) {
					bInput.close();
				}
				// ws is assigned before autoExecRef in the try block, so ws is non-null whenever
				// this deassign runs.
				if (null != autoExecRef) {
					ws.FileService().DeassignFileref(autoExecRef.FilerefName());
				}
			} catch (Exception ex) {
				_logger.error("Error closing files for FTP fileref initialization.", ex);
			}
		}
		// The pattern is case sensitive and uses single spaces: "FILENAME", a 1 to 8 character
		// name starting with a letter or underscore, "FTP", then anything up to the last semicolon
		// on that line, because dot does not match a line break. A lowercase "filename" statement
		// is not picked up.
		String fileNameRegExStr = "FILENAME [a-zA-Z_][a-zA-Z0-9_]{0,7} FTP .*;";

		// If FILENAME .. FTP has been found, parse out the filename information
		Pattern p = Pattern.compile(fileNameRegExStr);
	    if (autoExecString != null) {
	    	Matcher m = p.matcher(autoExecString);
		    // Each match becomes a FileReferenceObject through initFtpFilerefFromFilename and is
		    // added under ftpShortcutListLock by addFtpFileRef.
		    while (m.find()) {
		       String fileNameStat = autoExecString.substring(m.start(), m.end());
		       FileReferenceObject fileRefObj = initFtpFilerefFromFilename(fileNameStat);
		       addFtpFileRef(fileRefObj); // Add the initialized filerefs in the session.
		    }
	    }
	}
	
	/**
	 * Builds an FTP file reference from a FILENAME ... FTP statement.
	 * @param fileNameStat the FILENAME statement
	 * @return the file reference object
	 * @throws IOException if the statement lacks a required part
	 */
	public FileReferenceObject initFtpFilerefFromFilename(String fileNameStat)
			throws IOException {
		// Obtain only the name, file name, host, port and directory
		String regex = "[^\\s\"']+|\"[^\"]*\"|'[^']*'";	
		// Tokens are either runs of characters with no whitespace or quotes, or whole single- or
		// double-quoted strings. For example, "HOST = 'h'" gives three tokens, but "HOST='h'"
		// gives two ("HOST=" and "'h'"), and a trailing "'/d';" splits into "'/d'" and ";".
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(fileNameStat);			
		String fileRefName = null;
		String ftpFileName = null;
		String ftpServerHost = null;
		String ftpServerPort = null;
		String ftpFileFolder = null;
		// Fields are picked by token position alone, not by keyword: token 2 is the fileref name,
		// 4 the file, 13 the host, 16 the port and 19 the folder. A statement with different
		// spacing around "=" or a different option order shifts these positions. Scanning stops at
		// token 19.
		int g = 1;
		for (g = 1; m.find(); g++)		
		{
			if (g == 2) { // Obtain FileRef Name
				fileRefName = m.group();;
			}
			else if (g == 4) { // Obtain FTP file name
				ftpFileName = m.group().replaceAll("'", "").replaceAll("\"", "");
			}
			else if (g == 13) { // Obtain FTP server name
				ftpServerHost = m.group().replaceAll("'", "").replaceAll("\"", "");
			}
			else if (g == 16) { // Obtain FTP server port
				ftpServerPort = m.group();;
			}
			else if (g == 19) { // Obtain FTP folder
				ftpFileFolder = m.group().replaceAll("'", "").replaceAll("\"", "");
				break;
			}
		}
		// If the statement has fewer than 19 tokens, some of the five values stay null and the
		// whole statement is rejected with an IOException that includes its text.
		if (fileRefName == null || ftpFileName == null || ftpServerHost == null || ftpServerPort == null || ftpFileFolder == null)
			throw new IOException("Invalid FILENAME command: " + fileNameStat);
		else {
			String ftpRefUrl = "ftp://" + ftpServerHost + ":" + ftpServerPort + "/";
			if (ftpFileFolder.length() > 0)
				ftpRefUrl += ftpFileFolder + "/";
			ftpRefUrl += ftpFileName;
			// The fourth argument is empty, and the original statement text is kept as the last
			// argument alongside the built URL.
			return new FileReferenceObject(fileRefName, ftpRefUrl, "FTP", "", fileNameStat);
		}
	}
	
	public String getBaseURL() {
		// replaceAll treats the text as a pattern, but it has no special characters here, so every
		// literal occurrence is removed; a stored "/app/sasexec/sessions" is returned as "/app/".
		return baseURL.replaceAll("sasexec/sessions", "");
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	private static final Logger _logger = Logger.getLogger( RestSession.class.getName() );
	private String timeZone;
	private String ctmHost;
	
	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getCtmHost() {
		return ctmHost;
	}

	public void setCtmHost(String ctmHost) {
		this.ctmHost = ctmHost;
	}

	private int workspaceConnectionError = 0;
	
	public int getWorkspaceConnectionError() {
		return workspaceConnectionError;
	}
	
	public void setWorkspaceConnectionError(int errorCode) {
		this.workspaceConnectionError = errorCode;
	}

	private String workspaceConnectionErrorMessage = "";
	private String sasOS;
	private String sasSysHostName;
	private String sasSysUserId;
	private String sasSysUserName;
	@JsonIgnore
	private String sasSysCasInit;
	private Vector<Link> links;
	
	public String getWorkspaceConnectionErrorMessage() {
		return workspaceConnectionErrorMessage;
	}
	
	public void setWorkspaceConnectionErrorMessage(String message) {
		this.workspaceConnectionErrorMessage = message;
	}
	
	public RestSession() {
		
	}
	
	public String getSasOS() {
		return sasOS;
	}

	public void setSasOS(String sasOS) {
		this.sasOS = sasOS;
	}

	public String getSasSysHostName() {
		return sasSysHostName;
	}

	public void setSasSysHostName(String sasSysHostName) {
		this.sasSysHostName = sasSysHostName;
	}

	public String getSasSysUserId() {
		return sasSysUserId;
	}

	public void setSasSysUserId(String sasSysUserId) {
		this.sasSysUserId = sasSysUserId;
	}

	public String getSasSysUserName() {
		return sasSysUserName;
	}

	public void setSasSysUserName(String sasSysUserName) {
		this.sasSysUserName = sasSysUserName;
	}
	
	@JsonIgnore
	public String getSasSysCasInit() {
		return sasSysCasInit;
	}

	public void setSasSysCasInit(String sasSysCasInit) {
		this.sasSysCasInit = sasSysCasInit;
	}

	private HashMap<String, Link> paasLinksMap = new HashMap<String, Link>();	
	private String uuid;
	private String owner="";
	private SecureString password;
	/**
	 * All four timestamps are taken when the object is created, by field initialization; only
	 * lastAccessedTime and lastPingTime are refreshed later, by tickle and updateLastPingTime.
	 */
	private Timestamp date = new Timestamp(System.currentTimeMillis());
	private Timestamp lastAccessedTime = new Timestamp(System.currentTimeMillis());
	private Timestamp lastPingTime = new Timestamp(System.currentTimeMillis()); 
	private Timestamp creationTime = new Timestamp(System.currentTimeMillis());
	private String remoteHost = "";
	private String remoteAddr = "";
	private String userAgent = "";
	
	private String sasVersionLong = "";
	private double sasVersion = 9.41;
	private String sasHost = "";
	private String sasHostForJavascript;
	private String clientHost = "";
	
	/**
	 * Defaults apply until a setter overrides them: "*" for the site fields, 9999 for grace and
	 * warn, and expiry times one 365-day year ahead.
	 */
	private String siteName = "*";
	private String siteNum = "*";
	private int grace = 9999;
	private int warn = 9999;
	/**
	 * 1000L * 60 * 60 * 24 * 365 is 31,536,000,000 milliseconds; the L suffix keeps the product in
	 * long arithmetic, which would overflow as int.
	 */
	private long warningPeriod = System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 365L);
	private long finalExpiration = System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 365L);
	private long expiration = System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 365L);
	private ArrayList<String> workspaceServerList = new ArrayList<String>();

	private ArrayList<FTPReference> ftpShortcuts = new ArrayList<FTPReference>();
	private ArrayList<String> ftpShortcutsPrefs = new ArrayList<String>();
	private boolean ftpShortcutsLoaded = false;
	
	private String serverName;
	
	public ArrayList<String> getWorkspaceServerList() {
		return workspaceServerList;
	}

	public void setWorkspaceServerList(ArrayList<String> workspaceServerList) {
		this.workspaceServerList = workspaceServerList;
	}
	
	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	
	public long getWarningPeriod() {
		return warningPeriod;
	}

	public void setWarningPeriod(long warningPeriod) {
		this.warningPeriod = warningPeriod;
	}

	public long getFinalExpiration() {
		return finalExpiration;
	}

	public void setFinalExpiration(long finalExpiration) {
		this.finalExpiration = finalExpiration;
	}

	public long getExpiration() {
		return expiration;
	}

	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}
	
	public String getSiteNum() {
		return siteNum;
	}

	public void setSiteNum(String siteNum) {
		this.siteNum = siteNum;
	}

	public int getGrace() {
		return grace;
	}

	public void setGrace(int grace) {
		this.grace = grace;
	}

	public int getWarn() {
		return warn;
	}

	public void setWarn(int warn) {
		this.warn = warn;
	}

	/**
	 * Starts as the JVM default locale. It is used to parse month names in FTP listings and to
	 * choose the resource bundle in deleteFtpFile; the lookupLocale and configureLocale names are
	 * not bean accessors, so Jackson does not treat it as a property.
	 */
	private Locale locale = Locale.getDefault();	
	private String lastSubmissionID = null;
	@JsonIgnore
	private IOMWorkspace workspace;

	public Locale lookupLocale() {
		return locale;
	}

	public void configureLocale(Locale locale) {
		this.locale = locale;
	}
	
	public String getClientHost() {
		return clientHost;
	}

	public void setClientHost(String clientHost) {
		this.clientHost = clientHost;
	}
	
	/**
	 * The steps run in a fixed order: assign the ids and credentials, read the JVM properties,
	 * register with SessionManager, read the workspace service switches, and create the temp
	 * directory. A failure to create the directory throws after the session is already registered
	 * with SessionManager.
	 */
	public RestSession (String url, String httpSessionId, String user,SecureString password) throws Exception{

		this.uuid = GeneralUtilities.generateUuid();
		this.baseURL = url;
		this.httpSessionId = httpSessionId;
		this.links = new Vector<Link>();
		this.owner = user;
		this.password = password;
		
		try
        {
	        this.javaVersion = System.getProperty("java.version");
	        this.javaHome = System.getProperty("java.home");
			this.osName = System.getProperty("os.name");
			this.osVersion = System.getProperty("os.version");
			this.javaVendor = System.getProperty("java.vendor");
	        this.objectUUID = GeneralUtilities.generateUuid();
	        
	        // A missing implementation version falls back to "Playpen Build"; an exception in this
	        // block, including a null Package, is logged at debug level and leaves the remaining
	        // properties unset.
	        this.jarVersion = Package.getPackage("com.ralnoro.ep.sascoder.webdms.service.sas").getImplementationVersion();
	        if(this.jarVersion == null)
	        {
	        	this.jarVersion = "Playpen Build";
	        }
        }
        catch (Exception e)
        {
        	_logger.debug("Unable to initialize java properties", e);
        }
		
		// Registration happens before the temp directory exists, so other code can already find
		// this session through SessionManager by the time initializeSessionTempDirectory runs.
		SessionManager.getSessionManager().setSession(this);
		SasWorkspaceService sasWorkspaceService = JspUtilities.safeGetBean("sasWorkspaceService", SasWorkspaceService.class);
		// The comparison is exact and case sensitive, so "False" leaves caching enabled.
		String cacheTableRows = sasWorkspaceService.getCacheTableRows();
		if (cacheTableRows.equals("false")) {
			this.allowCachedTableRows = false;
		}
		String engines = sasWorkspaceService.getNativeEngines();
		// Called on the Libref type rather than on an instance, so this session's engine list is
		// applied there as a type-level value.
		Libref.setNativeEngines(engines);
		
		String getRecordCnt = sasWorkspaceService.getAllowGetRecordCount();
		if (getRecordCnt.equals("false")) {
			this.allowGetRecordCount = false;
		}
		
		// Needs uuid, which was assigned at the top of the constructor, because the directory is
		// named by getId().
		this.initializeSessionTempDirectory();
		
		_logger.debug("New rest session established with a uuid of " + this.uuid);
	}
	
	/**
	 * Creates <temp session root>/<uuid> through FileUtil.createDirectoryWithRetry; a false result
	 * throws, and sessionTempPath is then left unset.
	 */
	private void initializeSessionTempDirectory() throws Exception{
		java.io.File tempDir = new java.io.File(SessionManager.getSessionManager().getTempSessionRootPath());
		java.io.File sessionTempDir = new java.io.File(tempDir, this.getId());
		boolean success = FileUtil.createDirectoryWithRetry(sessionTempDir);
			if(!success) {
			throw new Exception("Unable to create session temp directory.");
		}
		this.sessionTempPath = sessionTempDir.getAbsolutePath();
	} 
	
	/**
	 * Builds a fresh list from every server the RemoteSession's directory reports and replaces the
	 * stored list; it needs remoteSession to be set first.
	 */
	public void initializeServers() throws Exception
	{
		ArrayList<String> workspaceServerList = new ArrayList<String>();
		RemoteSession rs = this.getRemoteSession();
		for(Server server : rs.DirectoryService.getServers())
		{
			workspaceServerList.add(server.Name);
		}
		this.setWorkspaceServerList(workspaceServerList);
	}
	
	/**
	 * Both overloads ask SessionManager for a reserved workspace keyed by server name and this
	 * session's uuid; the no-argument form uses the stored serverName.
	 */
	public IWorkspace connectReservedEx() throws Exception {
		return SessionManager.getSessionManager().getReservedWorkspace(this.serverName, this.uuid);
	}
	
	public IWorkspace connectReservedEx(String serverName) throws Exception {
		return SessionManager.getSessionManager().getReservedWorkspace(serverName, this.uuid);
	}
	
	/**
	 * The wrapper returned here is what submissionDisconnectReserved expects back, and both calls
	 * use the same serverName and uuid.
	 */
	public IOMWorkspace submissionConnectReserved() throws Exception
	{
		return SessionManager.getSessionManager().submissionConnectReserved(this.serverName, this.uuid);
	}
	
	public void submissionDisconnectReserved(IOMWorkspace wsWrapper) throws Exception
	{
		SessionManager.getSessionManager().submissionDisconnectReserved(this.serverName, wsWrapper, this.uuid);
	}
	
	public IWorkspace connect() throws Exception {
		return connect(null, null);
	}

	/**
	 * Stores the wrapper in the workspace field, which getWorkspace, killClose and reset depend
	 * on; the no-argument connect passes null credentials through to SessionManager.
	 */
	public IWorkspace connect(String userName, SecureString password) throws Exception
	{
		this.workspace = SessionManager.getSessionManager().getWorkSpace(this.serverName, this.uuid, userName, password);
		return this.workspace.getIWorkspace();
	}
	
	public IOMWorkspace connectProxy() throws Exception {
		return connectProxy(null, null);
	}

	public IOMWorkspace connectProxy(String userName, SecureString password) throws Exception
	{
		this.workspace = SessionManager.getSessionManager().getWorkSpace(this.serverName, this.uuid, userName, password);
		return this.workspace;
	}

	/**
	 * Closes the pooled workspaces first (a failure is only logged), reconnects, and builds a new
	 * storage provider over the fresh workspace and the user and studio data directories. It
	 * installs that provider on the current thread's session through Util.getCurrentSession, then
	 * empties both row-count caches.
	 */
	public  void reset() throws Exception {
		try {
			SessionManager.getSessionManager().closeAllPooledWorkspaces(this.serverName, this.uuid);
		} catch (Exception e) {
			_logger.debug("Unable to close workspaces", e);
		}
		
		// Must come before getWorkspace on the next line, because getWorkspace dereferences the
		// workspace field that connect assigns.
		this.connect();
		
		IStorageProvider iSP = new IOMFilesystemProvider(this.getWorkspace(),this.getUserDirectory(),this.getStudioDataDirectory());
		
		Util.getCurrentSession().StorageManager.setProvider(iSP);
		
		_logger.debug("Rest session " + this.uuid + " reset.");

		this.cachedTableRows.clear();
		this.cachedTableRowsDate.clear();
	}

	/**
	 * Accepts a request in one of two ways. If it has a Session-Key-MD5 header, the header must
	 * equal the MD5 of "<id>_session_key_<objectUUID>". Without the header, the HTTP session must
	 * hold an attribute named by this session id. A null request, a mismatch, any exception, or
	 * neither condition being met all end in the same generic exception.
	 */
	public void validateSomething(HttpServletRequest request) throws Exception {
		if (request != null) {
			try {
				MessageDigest m = MessageDigest.getInstance("MD5");
				String value = request.getHeader("Session-Key-MD5");
				if (value != null) {
					// The hashed text joins two values set in the constructor, uuid and
					// objectUUID; a later setId or setObjectUUID changes the expected header
					// value.
					String mashed = this.getId() + "_session_key_" + this.getObjectUUID();

					m.reset();
					m.update(mashed.getBytes());
					byte[] digest = m.digest();
					BigInteger bigInt = new BigInteger(1,digest);

					// BigInteger.toString(16) drops leading zeros, so a digest whose first byte is
					// 0x0A yields 31 hex characters, not 32; the header must match that form,
					// compared ignoring case.
					String hashText = bigInt.toString(16);
					// The current session is set before the comparison, so it is also set when the
					// digest does not match.
					Util.setCurrentSession(this.remoteSession);

					if (hashText.equalsIgnoreCase(value)) {
						return;
					}
					else {
						throw new Exception("Digest Calculation Failure.");
					}
				}
				// getSession() creates an HTTP session if the request has none; a new session has
				// no attribute for this id, so the check then fails.
				HttpSession session = request.getSession();
				RemoteSession rs = (RemoteSession) session.getAttribute(this.getId());
				if (rs != null) {
					return;
				}
			} catch (Exception e) {
				throw new Exception("Entanglement field has collapsed.");
			}
		}
		throw new Exception("Entanglement field has collapsed.");
	}
	
	
	/**
	 * getSession(true) creates a new HTTP session when none exists, and its id differs from the
	 * stored one, so a request without the original session is rejected.
	 */
	public void validateHttpSession(HttpServletRequest request) throws Exception{
		if(false == this.getHttpSessionId().equals(request.getSession(true).getId())){
			throw new Exception("Invalid HTTP session.");
		}
	}

	/**
	 * The finally block closes the RemoteSession even if cleanup throws; closeWorkspaceResources
	 * catches its own exceptions, so close continues past cleanup failures.
	 */
	public void close(HttpServletRequest request) {
		try
		{
			closeWorkspaceResources();
		}
		finally
		{
			this.remoteSession.close();
		}
	}

	/**
	 * A missing file is not an error; a file that exists but cannot be deleted, or a null from
	 * findFile, ends in a warning log entry and nothing more.
	 */
	protected void deleteSubmissionFile(Submission submission, String suffix) {
		java.io.File file = null;
		try {
			file = submission.findFile(suffix);
			_logger.debug(String.format("Removing file from mid-tier temp directory [%s]", file.getAbsolutePath()));
			// exists() is checked first so that delete() is attempted only for files present in
			// the mid-tier temp directory.
			if (file.exists() && file.delete() == false) {
				throw new Exception ("Remove failed for " + file.getAbsolutePath());
			}
		} catch (Exception e) {
			_logger.warn("Unable to cleanup submission resources.", e);
		}
	}

	/**
	 * Cleans up in three independent stages, each with its own try: submissions, the local temp
	 * directory, and the workspace close. A failure in one stage does not skip the later ones.
	 * Inside the first stage, a failing image cleanup is caught per submission, but a failure in
	 * getSubmissions or clearSubmission ends the loop for the remaining submissions.
	 */
	private void closeWorkspaceResources() {
		// Clear all submissions
		try {
			// Submissions are fetched by this session's id, so only this session's submissions are
			// cleared.
			Vector<Submission> submissions = SessionManager.getSessionManager().getSubmissions(this.getId());
			for (int i = 0; i < submissions.size(); i++) {
				Submission s = submissions.get(i);
				// The workspace is detached from the submission before SessionManager clears it.
				// After that, the local files with the suffixes log, sas, html, start_html, pdf,
				// rtf and dat are removed.
				s.injectActiveWorkspace(null); // Release the workspace; then clear the submission
				SessionManager.getSessionManager().clearSubmission(s.getId());

				// Cleanup possible lingering files in the mid-tier workspace
				this.deleteSubmissionFile(s, "log");
				this.deleteSubmissionFile(s, "sas");
				this.deleteSubmissionFile(s, "html");
				this.deleteSubmissionFile(s, "start_html");
				this.deleteSubmissionFile(s, "pdf");
				this.deleteSubmissionFile(s, "rtf");
				this.deleteSubmissionFile(s, "dat");
				
				// Remove the submission's images on the workspace server
				try
				{
					_logger.debug("Removing images on the workspace server.");
					// connect() is called once per submission inside the loop, and each call
					// replaces the workspace field with the wrapper SessionManager returns.
					IWorkspace ws = this.connect();
					IFileService fs = ws.FileService();
					StringSeqHolder holder2 = new StringSeqHolder(); // FileNames
					StringHolder    holder1 = new StringHolder();  // Path name
					StringSeqHolder holder3 = new StringSeqHolder(); // Tag1
					TypeCategorySeqHolder holder4 = new TypeCategorySeqHolder(); // TypeCategory
					LongSeqHolder  holder5 = new LongSeqHolder();   // FileSize
					DateTimeSeqHolder holder6 = new DateTimeSeqHolder();// ModifiedTime
					StringSeqHolder holder7 = new StringSeqHolder(); // NewFileNames

					// ListFiles takes an options array and output holders for path, names, tags,
					// types, sizes, dates and new names; only the names holder is read afterwards.
					boolean[] dummy = new boolean[0];

					String submitImagesDirectory = SASUtils.generateSubmitImagesPath(this, s.getId());
					if (SASUtils.fileExists(fs, submitImagesDirectory))
					{
						fs.ListFiles(submitImagesDirectory, ListFilesMode.ListFilesModePath, dummy, holder1, holder2, holder3, holder4, holder5, holder6, holder7);
						// Only the entries listed directly under the images folder are deleted;
						// the folder itself is deleted after them.
						for (int j = 0; j < holder2.value.length; j++)
						{
							String dfile = submitImagesDirectory + "/" + holder2.value[j];
							_logger.debug("Removing file " + dfile + " on the workspace server.");
							fs.DeleteFile(dfile);
						}
						_logger.debug("Removing folder " + submitImagesDirectory + " on the workspace server.");
						fs.DeleteFile(submitImagesDirectory);
					}
				}
				catch (Exception e)
				{
					_logger.warn("Unable to clean up files. ", e);
				}
			}
		} catch (Exception e) {
			_logger.error("Error cleaning up files.", e);
		}

		// Deletes the whole temp tree recursively; if sessionTempPath was never set, the File
		// constructor throws, and that is logged here.
		try {
			FileUtil.deleteRecursive(new java.io.File(this.sessionTempPath));
		}
		catch(Exception ex){
			_logger.error("Unable to cleanup session temp directory", ex);
		}
		// Runs last, after the local files and remote images are gone, and closes the workspace
		// keyed by serverName and uuid.
		try {
			SessionManager.getSessionManager().closeWorkSpace(this.serverName, this.uuid);
		} catch (Exception e) {
			_logger.error("Error closing workspace.", e);
		}
	}

	/**
	 * Lists the images root on the workspace server and treats each entry name as a submission id.
	 * Every entry that SessionManager cannot resolve is removed with cleanupImageDirectory.
	 * Listing errors are logged and leave the names holder empty, so nothing is removed; any other
	 * failure is logged and rethrown.
	 */
	public void cleanupPastSessions() throws Exception{
		try {

			_logger.debug("Cleaning up images on the workspace server.");
			// Uses connectProxy because the 1.4 file service needed for DoesFileExist comes from
			// the wrapper, not from IWorkspace.
			IOMWorkspace wsProxy = this.connectProxy();
			IFileService_1_4 fs = wsProxy.getIFileService();
			StringSeqHolder holder2 = new StringSeqHolder(); // FileNames
			StringHolder    holder1 = new StringHolder();  // Path name
			StringSeqHolder holder3 = new StringSeqHolder(); // Tag1
			TypeCategorySeqHolder holder4 = new TypeCategorySeqHolder(); // TypeCategory
			LongSeqHolder  holder5 = new LongSeqHolder();   // FileSize
			DateTimeSeqHolder holder6 = new DateTimeSeqHolder();// ModifiedTime
			StringSeqHolder holder7 = new StringSeqHolder(); // NewFileNames

			boolean[] dummy = new boolean[0];

			// The path comes from SASUtils.generateImagesPath for this session.
			String imagesRootDirectory = SASUtils.generateImagesPath(this);
			
			try {
				if (fs.DoesFileExist(imagesRootDirectory))
				{
					fs.ListFiles(imagesRootDirectory, ListFilesMode.ListFilesModePath, dummy, holder1, holder2, holder3, holder4, holder5, holder6, holder7);
				}
			} catch (GenericError ge) {
				_logger.error("Error cleaning up past sessions.", ge);
			} catch (Exception ex) {
				_logger.error("Error cleaning up past sessions.", ex);
			}

			// CORBA holders start with a null value, so this is null when the root is missing or
			// ListFiles threw, and the loop is skipped.
			if (holder2.value != null)
			{
				for (int j = 0; j < holder2.value.length; j++)
				{
					Calendar local = Calendar.getInstance();
					DateConverter.corbaToJava(holder6.value[j], local);
					String uuid = holder2.value[j];

					// getSubmission throwing is the signal that the directory has no known
					// submission; a directory that resolves is kept.
					try {
						// Image directories that belong to no known submission are removed
						SessionManager.getSessionManager().getSubmission(uuid);
					} catch (Exception se) {
						// Directories are removed one level deep by cleanupImageDirectory, which
						// deletes their direct entries and then the directory.
						String dir = imagesRootDirectory + "/" + holder2.value[j];
						cleanupImageDirectory(fs, dir);
					}
				}
			}
		} catch (Exception e) {
			_logger.error("Error cleaning up past sessions.", e);
			throw e;
		}
	}

	/**
	 * Deletes each entry listed directly in dir and then dir itself. Each delete failure is logged
	 * as a warning and the loop continues; a listing failure is logged and nothing is deleted.
	 */
	public void cleanupImageDirectory(IFileService fs, String dir) {
		try {
			StringSeqHolder holder2 = new StringSeqHolder(); // FileNames
			StringHolder    holder1 = new StringHolder();  // Path name
			StringSeqHolder holder3 = new StringSeqHolder(); // Tag1
			TypeCategorySeqHolder holder4 = new TypeCategorySeqHolder(); // TypeCategory
			LongSeqHolder  holder5 = new LongSeqHolder();   // FileSize
			DateTimeSeqHolder holder6 = new DateTimeSeqHolder();// ModifiedTime
			StringSeqHolder holder7 = new StringSeqHolder(); // NewFileNames

			boolean[] dummy = new boolean[0];

			fs.ListFiles(dir, ListFilesMode.ListFilesModePath, dummy, holder1, holder2, holder3, holder4, holder5, holder6, holder7);

			// ListFiles fills holder2, so its value is non-null here; an exception from ListFiles
			// skips straight to the outer catch.
			for (int j = 0; j < holder2.value.length; j++)
			{
				String file = dir + "/" + holder2.value[j];
				_logger.debug("NOTE: Image " + file + " needs to be deleted.");

				try {
					fs.DeleteFile(file);
				} catch (Exception d1) {
					_logger.warn("Unable to delete file.", d1);
				}
			}
			// Attempted even when some file deletes failed; the debug note that follows is logged
			// whatever the outcome.
			try {
				fs.DeleteFile(dir);
			} catch (Exception d2) {
				_logger.warn("Unable to delete file.", d2);
			}
			_logger.debug("NOTE: Image directory " + dir + " needs to be deleted.");

		} catch (Exception e) {
			_logger.warn("Unable to cleanup image directory.", e);
		}
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public Timestamp getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Timestamp creationTime) {
		this.creationTime = creationTime;
	}

	public Timestamp getLastAccessedTime() {
		return lastAccessedTime;
	}

	/**
	 * Refreshes the last-accessed time to now.
	 */
	public void tickle() {
		lastAccessedTime = new Timestamp(System.currentTimeMillis());
	}

	public void setLastAccessedTime(Timestamp lastAccessedTime) {
		this.lastAccessedTime = lastAccessedTime;
	}

	public Timestamp getLastPingTime() {
		return lastPingTime;
	}

	public void updateLastPingTime() {
		lastPingTime = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Serialized as the Timestamp's string form, not as a number.
	 */
	public String getDate() {
		return date.toString();
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * The uuid is the key for SessionManager workspace calls, the temp directory name and the
	 * session key digest.
	 */
	public String getId() {
		return this.uuid;
	}

	/**
	 * Changing the id after construction does not move the temp directory, which keeps the old
	 * uuid as its name.
	 */
	public void setId(String id) {
		this.uuid = id;
	}

	public SetInit getSetInit() {
		return _setInit;
	}

	public void setSetInit(SetInit value) {
		_setInit = value;
	}

	public Vector<Link> getLinks() {
		return links;
	}

	public void setLinks(Vector<Link> links) {
		this.links = links;
	}

	/**
	 * Throws a NullPointerException until connect, connectProxy or setWorkspace has assigned the
	 * wrapper.
	 */
	@JsonIgnore
	public IWorkspace getWorkspace() {
		return this.workspace.getIWorkspace();
	}

	public void setWorkspace(IOMWorkspace workspace) {
		this.workspace = workspace;
	}

	public String getSasVersionLong() {
		return sasVersionLong;
	}

	public void setSasVersionLong(String sasVersionLong) {
		this.sasVersionLong = sasVersionLong;
	}

	public double getSasVersion() {
		return sasVersion;
	}

	public void setSasVersion(double sasVersion) {
		this.sasVersion = sasVersion;
	}

	public String getSasHost() {
		return sasHost;
	}

	public void setSasHost(String sasHost) {
		this.sasHost = sasHost;
	}

	/**
	 * Returns "." when no non-pooled workspace exists yet for serverName or the lookup throws.
	 */
	public String getUserDirectory()
	{
		String userDirectory = ".";
		try {
			Server server = this.remoteSession.DirectoryService.getServer(serverName);
			IOMWorkspace wsWrapper = server.getExistingNonPooledWithoutCreating();
			if (null != wsWrapper) {
				userDirectory = wsWrapper.getUserDirectory();
			}
		} catch (Exception ex) {
			_logger.error("Unable to get file IO workspace.", ex);
		}
		return userDirectory;
	}

	/**
	 * Builds <parent>/<name> from the existing workspace; without one it falls back to
	 * "./.sasstudio". setPreferences and loadFtpShortcuts both append "/preferences" to this path.
	 */
	public String getStudioDataDirectory()
	{
		String dataDirectory = "./.sasstudio";
		try {
			Server server = this.remoteSession.DirectoryService.getServer(serverName);
			IOMWorkspace wsWrapper = server.getExistingNonPooledWithoutCreating();
			if (null != wsWrapper) {
				dataDirectory = wsWrapper.getStudioDataParentDirectory() + "/" + wsWrapper.getStudioDataName();
			}
		} catch (Exception ex) {
			_logger.error("Unable to get file IO workspace.", ex);
		}
		return dataDirectory;
	}

	public String getLastSubmissionID()
	{

		return this.lastSubmissionID;
	}

	public void setLastSubmissionID(String lastSubmissionID){
		this.lastSubmissionID = lastSubmissionID;
	}

	public Link getPaasLink(String aRel)
	{
		return paasLinksMap.get(aRel);
	}

	/**
	 * Must be set before the connect, reset, kill, submission and executeSASCode calls, because
	 * each passes serverName to SessionManager.
	 */
	public void setServerName(String name)
	{
		this.serverName = name;
	}
	
	public String getServerName() {
		return this.serverName;
	}
	
	public EnvSettings getEnvSetting()
	{
		return this.envSettings;
	}

	/**
	 * Set once by setClosed or killClose and not cleared anywhere in this class.
	 */
	private boolean closed = false;
	public boolean closed() {
		return closed;
	}

	public void setClosed() {
		this.closed = true;
	}

    /**
     * Marks the session closed before killing the current workspace, so the flag is set even if
     * kill throws; with no connected workspace, only the flag changes.
     */
    public void killClose() throws Exception {
           setClosed();
           if (null != this.workspace) {
                   this.workspace.kill();
           }
    }

	/**
	 * Opens the data set to build a Table, applies the cached row count, then asks the SQL engine
	 * for member type and, for views, a row count. Optionally, it collects extended attributes.
	 * The password argument is not passed to OpenDataSet here. getViewColumnCount must be
	 * non-null, because it is unboxed in the view check.
	 */
	public Table getTableMetadata(String libname, String tableName, IWorkspace workspace, SecureString password, String returnLocalized, String returnExtendedAttributes, Boolean getViewColumnCount, boolean isHadoop, boolean isDBMS, String engine) throws Exception {
		Table tableMetadata = null;
		int flags = 0x05; // Open for input data
		StringHolder dataSetLabelHolder = new StringHolder();
		StringHolder dataSetTypeHolder = new StringHolder();
		DateTimeHolder dateCreatedHolder = new DateTimeHolder();
		DateTimeHolder dateModifiedHolder = new DateTimeHolder();
		IntHolder recordLengthHolder = new IntHolder();
		StringHolder compressionRoutineHolder = new StringHolder();
		IntHolder bookmarkLengthHolder = new IntHolder();
		IntHolder logRecordCountHolder = new IntHolder();
		IntHolder phyRecordCountHolder = new IntHolder();
		IntHolder attributesHolder = new IntHolder();

		// UseLibref and OpenDataSet run before the try block, so an exception while opening the
		// data set leaves nothing to close.
		ILibref libref = workspace.DataService().UseLibref(libname);
		String notused[] = new String[0];
		IDataSet dataSet = libref.OpenDataSet(flags, tableName, "",
							notused, dataSetLabelHolder, dataSetTypeHolder,
							dateCreatedHolder, dateModifiedHolder,
							recordLengthHolder, compressionRoutineHolder,
							bookmarkLengthHolder, logRecordCountHolder,
							phyRecordCountHolder, attributesHolder);
		MVAConnection connection = null;
		try {
		// The Table constructor receives the logical record count holder filled by OpenDataSet.
		tableMetadata = new Table(dataSet, isHadoop, logRecordCountHolder);
		tableMetadata.setLibrary(libname);
		tableMetadata.setIsHadoop(isHadoop);
		tableMetadata.setIsDBMS(isDBMS);
		tableMetadata.setEngine(engine);
		
		// if the number of rows is -1, then check the current cache
		if (this.allowCachedTableRows) {
			// The row count is narrowed to int here, and -1 marks a count the data set did not
			// report.
			Integer rows = new Integer((int)tableMetadata.getNumRows());
			String key = libname + "." + tableName;
	    	IntHolder cachedRows = this.cachedTableRows.get(key);
	    	DateTimeHolder cachedDate = this.cachedTableRowsDate.get(key);
	
	    	// Is there a cached date for this table?
	    	if (cachedDate != null) {
	    		// If we have a cached date and it matches new one then keep the cached value
	    		if (cachedDate.value == dateCreatedHolder.value) {
	    			
	    		} else {
	    			// Otherwise, remove both the cached value and date
	    			this.cachedTableRows.remove(key);
	    			this.cachedTableRowsDate.remove(key);
	    			cachedRows = null;
	    		}
	    	}
	    	
			// The cached count is used only when the data set reports -1; for example, -1 with a
			// cached 500 gives 500. A cache entry dropped by a changed creation date is not used.
			if (rows.intValue() == -1) {
				if (cachedRows != null) {
					tableMetadata.setNumRows(cachedRows.value);
				}
			}
		}

		// use the sas sql engine to get more detail on the object being inspected.
		Properties jdbcProps = new Properties();
		// One SQL connection over the workspace's data service serves the member-type query, the
		// view count and the extended attributes.
		connection = new MVAConnection(workspace.DataService(), jdbcProps);
		Statement st;
		ResultSet rs;
		String tname = tableMetadata.getName();
		String type = "";
		String typemem = "";
		String sql;

		// Both names are checked before they are concatenated into the SQL text below.
		SASUtils.validMemberName(tname);
		SASUtils.validateSASName(libname);

		// The libname is uppercased, but memname uses the name from the Table as returned, so the
		// match depends on that casing.
		sql = "select memtype, typemem from sashelp.vtable where libname='" + libname.toUpperCase() +
				"' and memname='" + tname + "'";

		try {
			st = connection.createStatement();
			rs = st.executeQuery(sql);

			// If several rows match, the last one wins; a query failure leaves type and typemem as
			// "".
			while(rs.next()) {
				type = rs.getString(1).trim();
				typemem = rs.getString(2).trim();
			}

			rs.close();
			st.close();
		} catch(Exception e) {
			_logger.debug("Error retrieving table metadata.", e);
		}

		tableMetadata.setType(type);
		tableMetadata.setDataType(typemem);
	
		// if the table happens to be a VIEW then set the row count
		if((type.equals("VIEW")) && (getViewColumnCount) && (!isHadoop)) {
			// The 'name'n literal lets member names outside normal SAS naming be counted; getInt
			// is widened into a long.
			sql = "select count(*) from " + libname.toUpperCase() + ".'" + tname + "'n";
			long rowCount = 0;

			try {
				st = connection.createStatement();
				rs = st.executeQuery(sql);

				while(rs.next()) {
					rowCount = rs.getInt(1);
				}

				rs.close();
				st.close();
			} catch(Exception e) {
				_logger.debug("Error retrieving table metadata.", e);
			}
			tableMetadata.setNumRows(rowCount);
		}

		// Closed here and set to null so that the outer finally does not close it a second time.
		dataSet.Close();
		dataSet = null;

		// Runs unless the flag is null or exactly "false"; any other text, such as "FALSE", turns
		// the extended attributes on.
		if((null != returnExtendedAttributes) && (!returnExtendedAttributes.equals("false"))) {
			// Created scroll-insensitive and updatable, the form the log message below names as
			// needed for annotations.
			Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

			// Table names containing a slash need the quoted name literal form

			if (tname.indexOf("/") > -1)
			{
				// For example, "a/b" becomes "'a/b'n"; names without a slash go into the query
				// unquoted.
				tname = "'" + tname + "'n";
			}

			libname=libname.toUpperCase();
			String query = "select * from " + libname + "." + tname;

			query = query + ";";
			ResultSet result = statement.executeQuery(query);
			
			ArrayList<String> extendedTableAttr = new ArrayList<String>();
			ArrayList<String> extendedColumnAttr = new ArrayList<String>();
			
			try {
				// Annotations are read only through the SAS-specific result set type; otherwise
				// the Table is marked "NotSupported" and both attribute lists stay empty.
				if(result.isWrapperFor(MVAAnnotatedResultSet.class)) {
					tableMetadata.setExtendedAttrInfo("Supported");
					MVAAnnotatedResultSet attrs = result.unwrap(MVAAnnotatedResultSet.class);
					if(attrs.hasResultSetAnnotations())
					{
						Map<String, Object> allExtendedAttributesMap = attrs.getResultSetAnnotations();
						String dataType = "num";
						for(Map.Entry<String, Object> entry : allExtendedAttributesMap.entrySet())
						{
							// An annotation type code of 12 is recorded as "char" and anything
							// else as "num"; a key "Owner" with value "x" and code 12 becomes
							// "Owner~x~char".
							if (attrs.getResultSetAnnotationType(entry.getKey()) == 12) {dataType = "char";} else {dataType = "num";}
							extendedTableAttr.add(entry.getKey() + "~" + entry.getValue().toString() + "~" + dataType);
						}
					}

					// Column indexes run from 1 to the column count, as in JDBC.
					ResultSetMetaData rsmd = result.getMetaData();
					int numberOfColumns = rsmd.getColumnCount();
					String dataType = "num";
					for(int col = 1;col<=numberOfColumns;col++)
					{
						if(attrs.hasColumnAnnotations(col))
						{
							Map<String, Object> allColumnsExtendedAttributesMap = attrs.getColumnAnnotations(col);
							for(Map.Entry<String, Object> entry : allColumnsExtendedAttributesMap.entrySet())
							{
								String colName = rsmd.getColumnName(col);
								if (attrs.getColumnAnnotationType(col, entry.getKey()) == 12) {dataType = "char";} else {dataType = "num";}
								// A column name that contains "~" switches the separator to "!",
								// so that each entry still splits into four fields: column "a~b",
								// key "k", value 1, type num gives "a~b!k!1!num".
								if(colName.contains("~")){extendedColumnAttr.add(rsmd.getColumnName(col) + "!" + entry.getKey() + "!" + entry.getValue().toString() + "!" + dataType);}
								else{extendedColumnAttr.add(rsmd.getColumnName(col) + "~" + entry.getKey() + "~" + entry.getValue().toString() + "~" + dataType);}
							}
						}
					}
					if(null != attrs) {
						attrs.close();
					}
				} else {
					tableMetadata.setExtendedAttrInfo("NotSupported");
					_logger.info("ResultSet annotations are not supported. Use an updatable ResultSet with a SAS 9.4+ workspace server.");
				}
			} catch(Exception e) {
				_logger.error("Unable to retrieve metadata.", e);
			} finally {
				// Closes the result set, statement and connection even when annotation reading
				// fails; the outer finally then calls close on the connection again.
				result.close();
				statement.close();
				connection.close();
			}
			tableMetadata.setExtendedTableAttr(extendedTableAttr);
			tableMetadata.setExtendedColumnAttr(extendedColumnAttr);
		}
		} finally {
			// Reached with a non-null data set only when an exception skipped the close at the end
			// of the main path.
			if (dataSet != null) {
				dataSet.Close();
			}
			if (connection != null) {
				connection.close();
			}
		}

		return tableMetadata;
	}

	/**
	 * Returns the logical row count, -1 when counting is disabled or opening or counting fails. A
	 * cache hit returns without opening the data set and without checking the creation date. A
	 * successful count is cached when caching is allowed. The password must not be null.
	 */
	public int getTableRows(String libname, String tableName, IWorkspace workspace, String password) throws Exception {
		if (!this.allowGetRecordCount) {
			return -1;
		}

		String key = libname + "." + tableName;

		if (this.allowCachedTableRows) {
	    	IntHolder cachedRows = this.cachedTableRows.get(key);
	
	    	if (cachedRows != null) {
	    		return cachedRows.value;
	    	}
		}

		int flags = 0x05; // Open for input data
		StringHolder dataSetLabelHolder = new StringHolder();
		StringHolder dataSetTypeHolder = new StringHolder();
		DateTimeHolder dateCreatedHolder = new DateTimeHolder();
		DateTimeHolder dateModifiedHolder = new DateTimeHolder();
		IntHolder recordLengthHolder = new IntHolder();
		StringHolder compressionRoutineHolder = new StringHolder();
		IntHolder bookmarkLengthHolder = new IntHolder();
		IntHolder logRecordCountHolder = new IntHolder();
		IntHolder phyRecordCountHolder = new IntHolder();
		IntHolder attributesHolder = new IntHolder();

		ILibref libref = workspace.DataService().UseLibref(libname);

		String notused[] = new String[0];

		// A non-empty password is sent as the three-element array {password, "", ""}; an empty one
		// as an empty array.
		if (!password.equals("")) {
			notused = new String[3];
			notused[0] = password;
			notused[1] = "";
			notused[2] = "";
		} else {
			notused = new String[0];
		}

		IDataSet dataSet = null;

		try {
			dataSet = libref.OpenDataSet(flags, tableName, "",
			notused, dataSetLabelHolder, dataSetTypeHolder,
			dateCreatedHolder, dateModifiedHolder,
			recordLengthHolder, compressionRoutineHolder,
			bookmarkLengthHolder, logRecordCountHolder,
			phyRecordCountHolder, attributesHolder);

			// Refills the logical and physical count holders with the data set's current counts
			// after the open.
			dataSet.GetRecordCounts(logRecordCountHolder,phyRecordCountHolder);
		} catch (Exception e) {
			// Returns from inside the try; the finally still closes the data set if it was opened.
			return -1;
		} finally {
			if (dataSet != null) {
				dataSet.Close();
			}
		}
		
		// Add the row counts to the cache if caching is not disabled	
		if (this.allowCachedTableRows) {
			// The holder objects themselves are stored, so a later getTableMetadata compares
			// against this same date holder.
			this.cachedTableRows.put(key, logRecordCountHolder);
			this.cachedTableRowsDate.put(key, dateCreatedHolder);
		}
		return logRecordCountHolder.value;
	}

	/**
	 * Method for saving preference values.
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @throws Exception
	 */
	public void setPreferences (String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Writes the request body to <studio data dir>/preferences/<key> on the workspace server.
		// A null key or one that fails isWithinFolder is rejected. Every failure, including those,
		// is reported as status 404 with the encoded exception in the "Exception" header; success
		// sets no status here.
		try {
			String key = nativeRequest.getParameter("key");
			if (key == null) {
				throw new Exception("Preference key is null.");
			}
			// Rejects keys with a ".." segment, so "a/../b" fails while "a/b" passes.
			if (!isWithinFolder(key)) {
				throw new Exception("Invalid preference key.");
			}
			
			String path = this.getStudioDataDirectory() + "/" + "preferences" + "/" + key;
			
			// The map lock covers only finding or creating the per-key lock, so writes to
			// different keys can run in parallel. Writes to the same key wait on one object;
			// entries are added for each new key and never removed.
			Object lock;
			synchronized (this.fileLockHash) {
				lock = this.fileLockHash.get(key);
				if (lock == null) {
					lock = new Object();
					this.fileLockHash.put(key, lock);
				}
			}
			synchronized(lock) {
				IFileService fileService = this.connect().FileService();
				String payload = FileUtilities.getStreamString(nativeRequest.getInputStream(), "UTF-8");
				// The body is read as UTF-8 text and encoded back to UTF-8 bytes before it is
				// streamed to the server.
				final InputStream contents = new ByteArrayInputStream(payload.getBytes("UTF-8"));   
	
				StringHolder assName = new StringHolder();
				IFileref fileref = fileService.AssignFileref("", "DISK", path, "", assName);
				
				fileService.UseFileref(fileref.FilerefName());
				IBinaryStream fileStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
				
				byte[] b = new byte[1024];
				// A 2500-byte payload is written as chunks of 1024, 1024 and 452 bytes; copyOf
				// trims each chunk to the count read, so stale bytes from the buffer are not
				// written.
				int bcount = contents.read(b);
            	while (bcount != -1) {
            		byte[] wb = Arrays.copyOf(b, bcount);
            		fileStream.Write(wb);
            		bcount = contents.read(b);
                }
				fileStream.Close();
				contents.close();
				
				fileService.DeassignFileref(fileref.FilerefName());
			}
		} catch (Exception e) {
				// The exception is encoded by SASUtils before it goes into the header.
				response.setHeader("Exception", SASUtils.encodeException(e));
		    response.setStatus(404);
		}
	}
	
	/**
	 * Kills all pooled workspaces for serverName and uuid; a failure is logged, not thrown.
	 */
	public void kill() throws Exception {
		try {
			SessionManager.getSessionManager().killAllPooledWorkspaces(this.serverName, this.uuid);
		} catch (Exception e) {
			_logger.error("Unable to close pooled workspaces.", e);
		}
	}
	
	/**
	 * Null-safe, case-insensitive comparison; a null flag is never equal.
	 */
	private boolean isEqual(String flag, String type) {
		return (flag != null && flag.equalsIgnoreCase(type));
	}

	/**
	 * Splits on both "/" and "\" and rejects any segment that, after trimming, is two or more dots
	 * only: "..", " .. " and "..." fail, while "." and "a..b" pass.
	 */
	private static boolean isWithinFolder(String name) {
		for (String part : name.split("[/\\\\]")) {
			if (part.trim().matches("\\.{2,}")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Rebuilds both shortcut lists from a preference file on the workspace server. A missing or
	 * unreadable file returns empty lists with the loaded flag false. A malformed file returns
	 * null. The loaded flag becomes true only after every entry parses. The returned map holds the
	 * new list objects under "ftpRefs" and "ftpRefsPrefs".
	 */
	public Hashtable<String, Object> loadFtpShortcuts(String browseRemoteDirectoriesTree) throws Exception {
		synchronized(ftpLock) {
			
			this.setFtpShortcutsLoaded(false);
			// The flag value "FTP" in any case selects the accounts-to-browse file; anything else,
			// including null, selects the shortcuts file.
			String shortcutListFile = (this.isEqual(browseRemoteDirectoriesTree, "FTP")) ? "SWE.ftpAccountsToBrowse.key" : "SWE.ftpShortcuts.key";
			
			// New lists are created rather than cleared, so lists returned by an earlier call are
			// not changed by this reload.
			ftpShortcuts = new ArrayList<FTPReference>();
			ftpShortcutsPrefs = new ArrayList<String>();
			
			String path = this.getStudioDataDirectory() + "/" + "preferences" + "/" + shortcutListFile;
			
			IFileService fileService = this.connect().FileService();
			StringHolder assName = new StringHolder();
			IBinaryStream sasStream = null;
			OctetSeqHolder data = null;
			IFileref fileref = null;
			ByteArrayOutputStream bInput = new ByteArrayOutputStream();
			try
			{	
				// Read failures are swallowed by the empty catch; sasStream then stays null, and
				// the parse step below is skipped.
				fileref = fileService.AssignFileref("", "DISK", path, "", assName);
				fileService.UseFileref(fileref.FilerefName());
				sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				
				if (sasStream != null) {

					data = new OctetSeqHolder();
					sasStream.Read(4096, data);
		            
					while (null != data.value && 0 != data.value.length)
	                {
	                        bInput.write(data.value, 0, data.value.length);
	                        sasStream.Read(4096, data);
	                }
				}
			} catch (Exception e) {
				
			} finally {
				if (sasStream != null) {
					sasStream.Close();
				}
				if (null != fileref) {
					fileService.DeassignFileref(fileref.FilerefName());
				}
			}
			// Parsing depends on the stream having opened, not on bytes having been read; an empty
			// file reaches readValue and fails, which returns null.
			if (sasStream != null) {
				String originalString = bInput.toString();
				try {
					Object rawObjects = null;

					ObjectMapper mapper = new ObjectMapper();
					// The file is expected to hold a JSON array; each element's toString() is one
					// shortcut record.
					rawObjects = mapper.readValue(originalString.getBytes("UTF-8"), List.class);

					List l = (List) rawObjects;
					for (int i = 0; i < l.size(); i++) {
						String connectionString = l.get(i).toString();
						
						if(connectionString != null && connectionString.length() != 0) {
							// Records are "~ps~"-separated: field 0 name, 1 type, 2 host:port, 3
							// path, 4 user, 6 URL-encoded key; field 5 is skipped. For example,
							// "r~ps~FTP~ps~h:21~ps~/d~ps~u~ps~x~ps~k%20y" gives the key "k y". A
							// record with fewer than seven fields throws, and the method returns
							// null.
							String ftpRefName = connectionString.split("~ps~")[0];
							String ftpRefType = connectionString.split("~ps~")[1];
							String ftpServerURL = connectionString.split("~ps~")[2];
							String ftpServerPath = connectionString.split("~ps~")[3];
							String ftpUserName = connectionString.split("~ps~")[4];
							String ftpDecodedKey = null;
							
							try {
								// An UnsupportedEncodingException is rethrown and then caught by
								// the outer catch, which returns null.
								ftpDecodedKey = URLDecoder.decode(connectionString.split("~ps~")[6], "UTF-8");
							}catch(UnsupportedEncodingException e) {
								//Cannot decode the key
								throw new Exception(e.getCause());
							}
							
							FTPReference ref = new FTPReference(ftpRefName, ftpRefType, ftpServerURL, ftpServerPath, ftpUserName,"",ftpDecodedKey);
							
							ftpShortcuts.add(ref);
							ftpShortcutsPrefs.add(connectionString);
						}
					}
					// Set only after every record has been added; a failure part way leaves the
					// flag false, although earlier records remain in the new lists.
					this.setFtpShortcutsLoaded(true);
				} catch (Exception e) {
					return null;
				}
			}
			Hashtable<String, Object> ret = new Hashtable<String, Object>();	
			ret.put("ftpRefs", ftpShortcuts);
			ret.put("ftpRefsPrefs", ftpShortcutsPrefs);
			return ret;
		}
	}
	
	/**
	 * Lists an FTP folder by generating SAS code that reads the FILENAME LIST output into a data
	 * set and prints it, then parses the listing lines. It runs on the workspace of the session
	 * found by the uuid argument. Connection errors and the child list are stored on the given
	 * object, which is also returned.
	 */
	public FTPReference loadFtpRefContent(String uuid, FTPReference ftpRefObj) throws Exception {
		synchronized(ftpLock) {
			String ftpRefType = ftpRefObj.getFtpRefType();
			String ftpServerURL = ftpRefObj.getFtpHostName(); // ftpServerURL = ftpServerHost:ftpServerPort
			
			// getServerHostParts is called twice on "host:port": element 0 is the host and element
			// 1 the port.
			String ftpServerHost = (String) FTPReferenceService.getServerHostParts(ftpServerURL).get(0);
			String ftpServerPort = (String) FTPReferenceService.getServerHostParts(ftpServerURL).get(1);
			String ftpFilePath = ftpRefObj.getFtpRefPath();
			String ftpUserName = ftpRefObj.getFtpUserName();
			String ftpEncodedKey = ftpRefObj.getFtpUserKey();
	
			// A fixed fileref name, cleared inside the same program, so every listing reuses it.
			String sasFileref = "_FTPREF_";                 
			String sasCode = "ODS LISTING;\n";
			sasCode += "FILENAME " + sasFileref + " FTP '' LIST ";
	
			// No PASS option is given for LIST
	
			sasCode += " HOST = '" + ftpServerHost + "' PORT = " + ftpServerPort + " CD = '" + ftpFilePath.replaceAll("'", "''") + "'";
			sasCode += ";\n";
	
			// Now using the filename, get the pertinent parts
			sasCode += "DATA temp;\n";
			sasCode += "INFILE " + sasFileref + " DLM = '|';\n";
			sasCode += "LENGTH file_info $256;\n";
			sasCode += "INPUT file_info;\n";
			sasCode += "PUT _INFILE_;\n";
			sasCode += "RUN;\n";
	
			// Clear the ref
			sasCode += "FILENAME " + sasFileref + " CLEAR;\n"; 
	           
			// Print the resulting list to the listing so that we can get it and parse it
			sasCode += "PROC PRINT DATA=temp NOOBS;\n";
			sasCode += "RUN;\n";
	   
			// The code runs on the workspace of the session found by uuid, which may be a
			// different RestSession from this one.
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			IWorkspace ws = session.connect();
			ArrayList<String> listMessages = new ArrayList<String>();
			ArrayList<String> logLines = new ArrayList<String>();
			// listMessages receives only the non-blank normal listing lines, the printed rows the
			// parsers below read.
			ArrayList<String> errors = executeSASCode(sasCode, uuid, ws, listMessages, logLines);
			ftpRefObj.setConnectionErrors(errors);	
			ftpRefObj.setFTPRefChildren(null);
			
			ArrayList<FTPReference> childRefObjects = new ArrayList<FTPReference>();
			
			// Any error leaves the children as an empty list; an empty listing does the same.
			if (errors.size() == 0) {
				if (listMessages.size() > 0) {
					// The format is chosen from the first listing line alone by checking whether
					// certain column words are present.
					String line1 = listMessages.get(0).toUpperCase();
					if (line1.toUpperCase().indexOf("VOLUME") > -1 &&  line1.indexOf("UNIT") > -1 && line1.indexOf("REFERRED") > -1 && line1.indexOf("EXT") > -1
							&&  line1.indexOf("USED") > -1  && line1.indexOf("RECFM") > -1 && line1.indexOf("LRECL") > -1 && line1.indexOf("BLKSZ") > -1
							&&  line1.indexOf("DSORG") > -1 && line1.indexOf("DSNAME") > -1 )
					{
						// Thrown inside the lock, so the object keeps the null children set above
						// and the caller receives the exception.
						throw new Exception("z/OS file FTP connections are not supported yet.");
					} else if (line1.toUpperCase().indexOf("NAME") > -1 &&  line1.indexOf("VV.MM") > -1 && line1.indexOf("CREATED") > -1 && line1.indexOf("CHANGED") > -1
							&&  line1.indexOf("SIZE") > -1  && line1.indexOf("INIT") > -1 && line1.indexOf("MOD") > -1 && line1.indexOf("ID") > -1 )
					{
						// The PDS member layout marks the parent as a partitioned data set before
						// its members are built.
						ftpRefObj.setDsorg("PO");
						childRefObjects = getMVSPdsMemberChildRefObjects(listMessages, ftpFilePath, ftpRefType, ftpServerHost, ftpServerPort, ftpUserName, "", ftpEncodedKey);
					} else {						
						// Every other listing is parsed as Unix-style "ls -l" output.
						childRefObjects = getChildRefObjects(listMessages, ftpFilePath, ftpRefType, ftpServerHost, ftpServerPort, ftpUserName, "", ftpEncodedKey);
					} 
				}
			}
			ftpRefObj.setFTPRefChildren(childRefObjects);
		}
		return ftpRefObj;
	}
	
	/**
	 * Turns each Unix-style listing line into a child reference. A line is skipped when it is
	 * blank, has fewer than nine fields, or has a mode string that is not a file or directory. A
	 * size that is not numeric throws NumberFormatException out of this method.
	 */
	private ArrayList<FTPReference> getChildRefObjects(ArrayList<String> listMessages, String ftpFilePath, String ftpRefType, String ftpServerHost, String ftpServerPort,
			String ftpUserName, String ftpEncodedPassword, String ftpEncodedKey) {
		ArrayList<FTPReference> childRefObjects = new ArrayList<FTPReference>();
		
		for (int i = 0; i < listMessages.size(); i++) {
			String fileInfo = listMessages.get(i).trim();

			// Skip blank lines
			if (StringUtils.isEmpty(fileInfo))
				continue;

			// Splitting on runs of whitespace collapses multiple spaces in file names, so "a  b"
			// is rebuilt as "a b".
			String[] fileInfoParts = fileInfo.split("\\s+");

			// At least 9 components (mode, ownership, size, timestamp, and file name)
			if (fileInfoParts.length < 9)
				continue;

			// Verify mode string (must be 10 characters, start with - or d, follow with
			// rwx flags)
			String fileAttrs = fileInfoParts[0].trim();

			// "-rw-r--r--" and "drwxr-xr-x" pass; links such as "lrwxrwxrwx" and 11-character
			// modes with a trailing "+" or "@" are skipped.
			if (fileAttrs.length() != 10)
				continue;

			String fileAttrPattern = "^[-d]([-r][-w][-x]){3}$";
			if (!fileAttrs.matches(fileAttrPattern))
				continue;

			// Extract file name, including spaces
			String fileName = fileInfoParts[8];
			// For "drwxr-xr-x 2 u g 4096 Jan 5 10:30 my dir", field 8 is "my" and the loop below
			// appends "dir".
			if (StringUtils.isEmpty(fileName))
				continue;

			// Fields from index 9 onward belong to a file name with spaces.
			for (int j = 9; j < fileInfoParts.length; j++) {
				fileName += " " + fileInfoParts[j];
			}

			String childServerPath = ftpFilePath;
			if (!childServerPath.endsWith("/"))
				childServerPath += "/";
			childServerPath += fileName;

			// Only the leading "d" marks a directory.
			boolean isDirectory = fileAttrs.startsWith("d");

			// Parse modified date, month is 0-based
			long fileModMillis = 0;
			String originalModifiedDateString = null;
			// On any parse failure the time stays 0, and the raw "month day time-or-year" text is
			// kept for display instead.
			try {
				String fileModMonthStr = fileInfoParts[5];
				RestSession session = SessionManager.getSessionManager().getSession(uuid);
				Calendar fileModCal = Calendar.getInstance();
				Date fileModDate = new SimpleDateFormat("MMM", session.lookupLocale()).parse(fileModMonthStr);
				fileModCal.setTime(fileModDate);
				int fileModMonth = fileModCal.get(Calendar.MONTH);
				int fileModDay = Integer.parseInt(fileInfoParts[6]);
				String fileInfoTime = fileInfoParts[7];
				int fileModYear = 0;
				int fileModHour = 0;
				int fileModMinute = 0;

				Calendar currentCal = Calendar.getInstance();
				Date currentDate = new Date();
				currentCal.setTime(currentDate);

				// A time such as "10:30" means the year was left out: the current year is used,
				// unless the listed month comes after the current month. In March, "Dec 5 10:30"
				// gives month 11 greater than 2, so the previous year is used.
				if (fileInfoTime.contains(":")) {
					fileModHour = Integer.parseInt(fileInfoTime.split(":")[0]);
					fileModMinute = Integer.parseInt(fileInfoTime.split(":")[1]);

					// File is modified in current year unless that month comes after the current month

					int currentMonth = currentCal.get(Calendar.MONTH);

					boolean modifiedLastYear = false;
					// Both months are 0-based Calendar.MONTH values, so they compare directly.
					if (fileModMonth > currentMonth)
						modifiedLastYear = true;

					int currentYear = currentCal.get(Calendar.YEAR);
					fileModYear = (modifiedLastYear ? (currentYear - 1) : currentYear);
				} else {
					// Third date field is a 4 digit year
					fileModYear = Integer.parseInt(fileInfoTime);
				}
				// GregorianCalendar takes the 0-based month as is and uses the default time zone;
				// listings with a year field get hour and minute 0.
				GregorianCalendar fileModGC = new GregorianCalendar(fileModYear, fileModMonth, fileModDay, fileModHour, fileModMinute);

				fileModMillis = fileModGC.getTimeInMillis();						
			}
			catch (Exception e) {
				// Fields 5 to 7 always exist here, because lines with fewer than nine fields were
				// skipped.
				originalModifiedDateString = fileInfoParts[5] + " " + fileInfoParts[6] + " " + fileInfoParts[7];
			}

			// Parse file size
			long fileSize = 0;
			// A size such as "4096" becomes 4096; a field that is not numeric is not caught here.
			String fileSizeStr = fileInfoParts[4];
			if (!fileSizeStr.isEmpty())
				fileSize = Long.parseLong(fileSizeStr);

			FTPReference childRefObj = new FTPReference(
					fileName, ftpRefType, ftpServerHost + ":" + ftpServerPort, childServerPath,
					ftpUserName, ftpEncodedPassword, ftpEncodedKey,
					isDirectory, fileModMillis, originalModifiedDateString, fileSize);

			childRefObjects.add(childRefObj);
		}
		
		return childRefObjects;
	}
	
	
	 
	
	private ArrayList<FTPReference> getMVSChildRefObjects(ArrayList<String> listMessages, String ftpFilePath, String ftpRefType, String ftpServerHost, String ftpServerPort,
			String ftpUserName, String ftpEncodedPassword, String ftpEncodedKey) {
		ArrayList<FTPReference> childRefObjects = new ArrayList<FTPReference>();

		// Starting from 1; header line contains column names
		for (int i = 1; i < listMessages.size(); i++) {			
			String line = listMessages.get(i);
			String[] parts = line.split(" +");
	
			String volume = "";
			String unit = "";
			String referred = "";
			String ext = "";
			String used = "";
			String recfm = "";
			String lrecl = "";
			String blksize = "";
			String dsorg = "";
			String dsname = "";
	
			volume = parts[1];
			if (parts.length == 11)
			{
				unit = parts[2];
				referred = parts[3];
				ext = parts[4];
				used = parts[5];
				recfm = parts[6];
				lrecl = parts[7];
				blksize = parts[8];
				dsorg = parts[9];
				dsname = parts[10];
			} else {
				dsname = parts[2];
			}
			
			String childServerPath = ftpFilePath;
			
			if (!childServerPath.endsWith("/")){
				childServerPath += "/";
			}
			childServerPath += dsname;
			
			FTPReference childRefObj = new FTPReference(
					dsname, ftpRefType, ftpServerHost + ":" + ftpServerPort, childServerPath,
					ftpUserName, ftpEncodedPassword, ftpEncodedKey,
					volume, referred, ext, used, recfm, blksize, dsorg);
			
			childRefObjects.add(childRefObj);
		}
		return childRefObjects;
	}

	/**
	 * Builds one member reference per listing line after the header; members have no size, date or
	 * directory flag.
	 */
	private ArrayList<FTPReference> getMVSPdsMemberChildRefObjects(ArrayList<String> listMessages, String ftpFilePath, String ftpRefType, String ftpServerHost, String ftpServerPort,
			String ftpUserName, String ftpEncodedPassword, String ftpEncodedKey) {
		ArrayList<FTPReference> childRefObjects = new ArrayList<FTPReference>();

		// Starting from 1; header line contains column names
		for (int i = 1; i < listMessages.size(); i++) {
			String line = listMessages.get(i);
			// Splitting on spaces leaves an empty first element when a line starts with a space,
			// so " MEMB1 01.00 ..." gives parts[1] = "MEMB1"; a line without a leading space
			// yields its second column instead.
			String[] parts = line.split(" +");
			
			String dsname = parts[1];
			
			// For the data set "USER.LIB", member MEMB1 gets the path "USER.LIB(MEMB1)".
			String childServerPath = ftpFilePath + "(" + dsname + ")";
			
			FTPReference childRefObj = new FTPReference(
					dsname, ftpRefType, ftpServerHost + ":" + ftpServerPort, childServerPath,
					ftpUserName, ftpEncodedPassword, ftpEncodedKey, false, 0L, "", 0L);
			
			childRefObjects.add(childRefObj);
		}
		return childRefObjects;
	}

	
	/**
	 * Runs one SAS program on ws under execLock and returns the error log lines; an empty list
	 * means no error lines and no cancellation. All log lines go to logLines when it is non-null.
	 * Non-blank normal listing lines go to listMessages, which must be non-null.
	 */
	public ArrayList<String> executeSASCode(String sasCode, String uuid, IWorkspace ws, ArrayList<String> listMessages, ArrayList<String> logLines) throws Exception {	
		
		synchronized(execLock) {
			// The wrapper comes from this session's serverName with the given uuid; it is attached
			// to the submission so that a cancel request on it can be seen in the finally block.
			IOMWorkspace iomWS = SessionManager.getSessionManager().getWorkspaceWrapper(this.serverName, uuid);
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			// The submission is created locally, and its id is recorded as this session's last
			// submission before anything runs.
			Submission submission = new Submission(null, uuid, sasCode, "");
			submission.setStatus(SubmissionStatus.QUEUED);
			this.setLastSubmissionID(submission.getId());
			ArrayList<String> errorMessages = new ArrayList<String>();
			
			try {
				submission.injectActiveWorkspace(iomWS);
				ILanguageService langService = ws.LanguageService();
				
				try {
					// Turn off log auto flushing when log streaming is on
					if (session.getSasSysStreamingLog().equalsIgnoreCase("true"))
						SASStudioServerUtils.SetServerOption(ws, "IOMLOGAUTOFLUSH", "NOIOMLOGAUTOFLUSH");
				} catch (Exception se) {
					_logger.debug(se);
				}

				// Earlier pending log and listing output is flushed and discarded, and log line
				// numbering restarts, so the lines collected below come from this program only.
				langService.FlushLog(32767);
				langService.ResetLogLineNumbers();
				langService.FlushList(32767);
	
				submission.setStatus(SubmissionStatus.RUNNING);
				// The code is wrapped by SASUtils for this submission before Submit.
				langService.Submit(SASUtils.wrapSASCode(submission, sasCode));
	
				// fetch the log
				CarriageControlSeqHolder m_logCCHolder = new CarriageControlSeqHolder();
				LineTypeSeqHolder m_logTypeHolder = new LineTypeSeqHolder();
				StringSeqHolder m_logLinesHolder = new StringSeqHolder();
				// The log is drained in batches until a call returns no line types; loglines is
				// indexed in step with the line types.
				langService.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
				
				LineType[] loglinetypes = m_logTypeHolder.value;
				String[] loglines = m_logLinesHolder.value;
				while (loglinetypes != null && loglinetypes.length > 0) {
					for (int i = 0; i < loglinetypes.length; i++) {
						if (logLines != null) {
							logLines.add(loglines[i]);
						}
						if (loglinetypes[i].value() == 6) { // error line
							errorMessages.add(loglines[i]);
						}
					}
					langService.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
					loglinetypes = m_logTypeHolder.value;
					loglines = m_logLinesHolder.value;
				}
	
				// fetch the list
				CarriageControlSeqHolder m_listCCHolder = new CarriageControlSeqHolder();
				LineTypeSeqHolder m_listTypeHolder = new LineTypeSeqHolder();
				StringSeqHolder m_listLinesHolder = new StringSeqHolder();
				// The listing is drained the same way, after the log is empty.
				langService.FlushListLines(32767, m_listCCHolder, m_listTypeHolder, m_listLinesHolder);
	
				LineType[] listlinetypes = m_listTypeHolder.value;
				String[] listlines = m_listLinesHolder.value;
				while (listlinetypes != null && listlinetypes.length > 0) {
					for (int i = 0; i < listlinetypes.length; i++) {
						if (listlinetypes[i].value() == 0) { // normal line
							// Blank normal lines are dropped, so parsers of listMessages see only
							// rows with text.
							if(StringUtils.isNotBlank(listlines[i])) {
								listMessages.add(listlines[i]);							
							}
						}
					}
					langService.FlushListLines(32767, m_listCCHolder, m_listTypeHolder, m_listLinesHolder);
					listlinetypes = m_listTypeHolder.value;
					listlines = m_listLinesHolder.value;
				}
			} finally {
				// A cancel request is reset, marks the submission cancelled, adds
				// "CANCELLED_BY_USER" so that callers see a non-empty error list, and runs the
				// cleanup code on the wrapper.
				if(submission.findActiveWorkspace().getCancelRequested()) {
					submission.findActiveWorkspace().setCancelRequested(false);
					submission.setStatus(SubmissionStatus.CANCELLED);
					errorMessages.add("CANCELLED_BY_USER");
					iomWS.submitCancelCleanupCode(session);
				}
				// Detached in the finally block, so the submission does not keep the workspace
				// after this call ends normally or with an exception.
				submission.injectActiveWorkspace(null); // Release the workspace;
			}
			
			return errorMessages; 
		}
	}
	
	/**
	 * Returns a two-element array: [0] the opened IBinaryStream and [1] the IFileref it came from.
	 * The caller is responsible for closing the stream and releasing the reference.
	 */
	public Object[] getFtpFileStreamAndRef(String filePath, StreamOpenMode streamOpenMode) throws Exception {
		synchronized(ftpFileLock) {
			Object[] res = new Object[2];
			IBinaryStream fileStream = null;
			IFileref fileRef = null;
			// The reference is created by FTPReferenceService for this session's uuid and the
			// given path.
			fileRef = FTPReferenceService.createCorbaFileReference(this.uuid, filePath);
			int N = 10;
			int i = 0;
			// Retries immediately with no pause and discards each failure; success on the third
			// attempt breaks with i = 2.
			for (i=0; i<N; i++) { // Try to open the stream up to N times
				try {
					fileStream = fileRef.OpenBinaryStream(streamOpenMode);
					break;
				} catch (Exception e) {
					
				}
			}
			// i reaches 10 only when all ten attempts failed, because a break leaves it below N.
			if (i == N) 
				throw new Exception("Cannot open FTP stream");
			res[0] = fileStream;
			res[1] = fileRef;
			return res;
		}
	}
	
	/**
	 * Deletes one FTP file or directory by generating SAS code. A FILENAME with RCMD sends the
	 * delete command, and a second FILENAME pointing at the target checks with FEXIST whether it
	 * still exists. The run's error lines are stored on the parsed reference, which is returned.
	 */
	public FTPReference deleteFtpFile(String completePath, boolean isDirectory) throws Exception {
		synchronized(ftpFileLock) {
			ResourceBundle bundle = NLSUtils.getResourceBundle(null, lookupLocale());
			// The parsed map supplies host, port, user, password, folder, file name and the
			// reference object used in the code below.
			HashMap parsed = FTPReferenceService.parseFtpRefStr(this.uuid, completePath);
			String ftpFileName = (String) parsed.get("ftpFileName");
			
			// Validate user input so that we are not prone to command injections
			// Disallowed characters: {, }, [, ], comma, semicolon, colon, ", ', \, /, +, <, >, ?, @, #, $, %, *, ^, &, (, ), =, !, | 
			if (ftpFileName.matches(".*(\\{|\\}|\\[|\\]|\\,|\\;|\\:|\"|'|\\\\|\\/|\\+|\\<|\\>|\\?|\\@|\\#|\\$|\\%|\\*|\\^|\\&|\\(|\\)|\\=|\\!|\\|).*") == true) {
				throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));
			}
			
			// Directories get RMD, files get DELE.
			String deleteCommand = (isDirectory == true) ? "RMD " : "DELE ";
			
			// Attempt to delete the file
			String sasCode = "FILENAME _FTPREF_ FTP ''";
			sasCode += " HOST='" + parsed.get("ftpServerHost") + "'" + " PORT=" + parsed.get("ftpServerPort");
			sasCode += " USER='" + parsed.get("ftpUserName") + "'" + " PASS=" + "'" +  parsed.get("ftpEncodedPassword") + "'";
			// Single quotes in the folder and name are doubled for the SAS literal, so a folder
			// /a'b becomes /a''b inside RCMD.
			sasCode += " RCMD='" + deleteCommand + ((String) parsed.get("ftpFileFolder")).replaceAll("'", "''") + "/" + ((String) parsed.get("ftpFileName")).replaceAll("'", "''") + "'";
			sasCode += ";\n";
			
			// Error checking
			sasCode += "DATA _NULL_;\n";
			// A DATA step that only evaluates FILEREF on the fileref that carried the delete
			// command.
			sasCode += "IF FILEREF('_FTPREF_');\n";
			sasCode += "RUN;\n";
	        	     
			// Reassigns the same fileref to the target file inside its folder, so that FEXIST
			// below tests whether it is still present.
			sasCode += "FILENAME _FTPREF_ FTP '" + ((String) parsed.get("ftpFileName")).replaceAll("'", "''") + "'";
			sasCode += " HOST='" + parsed.get("ftpServerHost") + "'" + " PORT=" + parsed.get("ftpServerPort");
			sasCode += " USER='" + parsed.get("ftpUserName") + "'" + " PASS=" + "'" +  parsed.get("ftpEncodedPassword") + "'";
			sasCode += " CD='" + ((String) parsed.get("ftpFileFolder")).replaceAll("'", "''") + "';";

			// Error checking - report an error if the file still exists
			sasCode += "DATA _NULL_;\n";
			sasCode += "RC=FEXIST('_FTPREF_');\n";
			sasCode += "IF (RC=1) THEN PUT 'ERROR: Delete operation failed.';\n";
			sasCode += "RUN;\n";
	        	     
			// Clear the ref
			sasCode += "FILENAME _FTPREF_ CLEAR;\n";
	    
			// connect() replaces the workspace field before the program runs.
			IWorkspace ws = this.connect();
			ArrayList<String> listMessages = new ArrayList<String>();
			// Called while ftpFileLock is held, and executeSASCode then takes execLock inside it;
			// log lines are not collected, only the error list.
			ArrayList<String> errors = executeSASCode(sasCode, this.uuid, ws, listMessages, null);
			
			((FTPReference) parsed.get("ftpRefObj")).setConnectionErrors(errors);
			return (FTPReference) parsed.get("ftpRefObj");
		}
	}
	
	public ArrayList<FTPReference> getFtpShortcuts() {
		return ftpShortcuts;
	}
	
	public void setFtpShortcuts(ArrayList<FTPReference> shortcuts) {
		ftpShortcuts = shortcuts;
	}
	
	public boolean getFtpShortcutsLoaded() {
		return this.ftpShortcutsLoaded;
	}
	
	public void setFtpShortcutsLoaded(boolean loaded) {
		this.ftpShortcutsLoaded = loaded;
	}
	
	/**
	 * The name must be the exact "libname.tableName" key, with the same case used when the entry
	 * was cached.
	 */
	public void removeCachedTableRows(String name) {
		this.cachedTableRows.remove(name);
		this.cachedTableRowsDate.remove(name);
	}
	
	/**
	 * Removes every cached entry whose text before the first dot equals libname; the case must
	 * match, so "WORK" clears "WORK.CLASS" but "work" does not.
	 */
	public void removeCachedTableRowsForLib(String libname) {
		Enumeration<String> keys = this.cachedTableRows.keys();
		
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			
			// Every key put in this class contains a dot, so idx is not -1 for keys added here.
			int idx = key.indexOf('.');
			String keyLibname = key.substring(0, idx);
			
			// Removing entries from a ConcurrentHashMap while enumerating its keys does not throw.
			if (keyLibname.equals(libname)) {
				this.cachedTableRows.remove(key);
				this.cachedTableRowsDate.remove(key);
			}
		}
	}

	public void setSasHostForJavascript(String sasHostForJavascript) {
		this.sasHostForJavascript = sasHostForJavascript;
	}

	public String getSasHostForJavascript() {
		return sasHostForJavascript;
	}

	public String getClientMode() {
		return clientMode;
	}

	/**
	 * "iomlight" in any case is stored as "basic"; other values are stored unchanged, and null
	 * throws a NullPointerException.
	 */
	public void setClientMode(String clientMode) {
		if(clientMode.equalsIgnoreCase("iomlight")){
			clientMode = "basic";
		}
		this.clientMode = clientMode;
	}
	
}
