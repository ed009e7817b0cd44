/*
 * Holds one user's SAS coding session state and runs its operations against a SAS workspace
 * server. Each constructor registers the instance with SessionManager. Workspace access then goes
 * through SessionManager, keyed by serverName and the session uuid, and connect or connectProxy
 * keep the resulting IOMWorkspace for getWorkspace. Table metadata and row counts are read through
 * the workspace data service, and row counts are cached per LIB.TABLE key until reset,
 * changeWorkspace or an explicit removal. FTP shortcuts, listings and deletes are done by
 * generating SAS FILENAME FTP code and running it through executeSASCode, which serializes runs on
 * execLock and separates log error lines from listing output.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.persistence.storage.IOMFilesystemProvider;
import com.ralnoro.ep.sascoder.persistence.storage.IStorageProvider;
import com.ralnoro.ep.sascoder.persistence.storage.TemplateManager;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProviderCommon;
import com.ralnoro.ep.sascoder.service.studioappdata.StudioAppDataProvider;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.JspUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.web.WorkspaceController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IDataSet;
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
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import org.codehaus.jackson.map.ObjectMapper;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Represents user session context
 */
public class RestSession {
	
	@Autowired
	private EnvSettings					envSettings;
	/**
	 * Stored as given; getBaseURL strips the sasexec/sessions segment when the value is read back.
	 */
	private String								baseURL = "";
	private String								version = "3.71";
	private String								javaVersion;
	private String								javaHome;
	private String								javaVendor;
	private String								jarVersion;
	private String								clientMode = "basic";
	private String								sasSysStreamingLog = "";

  /**
   * Set in the servlet constructor to a second generated UUID, separate from the session id held
   * in uuid.
   */
  private String objectUUID;

	private String osName;
	private String osVersion;
	
	@JsonIgnore
	private String httpSessionId;

	/**
	 * Absolute path of the per-session directory created by initializeSessionTempDirectory and
	 * deleted recursively by closeWorkspaceResources.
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
		
		return this.httpSessionId;
		
	}
	
	@JsonIgnore
	public String getSessionTempPath() {
		return sessionTempPath;
	}
	
	/**
	 * FTP filerefs found in the autoexec or added by callers; guarded by ftpShortcutListLock, and
	 * duplicates are allowed.
	 */
	private ArrayList<FileReferenceObject> ftpFileRefs = new ArrayList<FileReferenceObject>();
  /**
   * Maps a preference key to the lock object that serializes writes of that preference file in
   * setPreferences; entries are only ever added.
   */
  private HashMap<String, Object> fileLockHash = new HashMap<String,Object>();
  /**
   * execLock serializes executeSASCode, ftpLock guards shortcut loading and folder listing, and
   * ftpFileLock guards FTP stream opening and deletion.
   */
  private Object execLock = new Object();
  private Object ftpLock = new Object();
  private Object ftpShortcutListLock = new Object();
  private Object ftpFileLock = new Object();
  
  /**
   * This class only hands the object out through findSubmissionLock; callers decide what it
   * guards.
   */
  private Object submissionLock = new Object();
  
  /**
   * running and queued count only this session's own work; getTotalRunningCount and
   * getTotalQueuedCount add the execution service's counts to them.
   */
  private boolean running = false;
  private int queued = 0;
  private Object queueLock = new Object();
  
  /**
   * Row-count cache keyed by "LIB.TABLE". cachedTableRowsDate holds the creation date read at
   * caching time, so getTableMetadata can drop an entry once the table's creation date changes.
   */
  private ConcurrentHashMap<String, IntHolder> cachedTableRows = new ConcurrentHashMap<String,IntHolder>();
  private ConcurrentHashMap<String, DateTimeHolder> cachedTableRowsDate = new ConcurrentHashMap<String,DateTimeHolder>();
  /**
   * Both flags start true. Only the servlet constructor turns them off, and only when the
   * sasWorkspaceService setting is exactly "false".
   */
  private boolean allowCachedTableRows = true;
  private boolean allowGetRecordCount = true;
  
  /**
   * Built during field initialization, so TemplateManager receives this before any constructor
   * body has run.
   */
  @JsonIgnore
  private TemplateManager templateManager = new TemplateManager(this);
  
  @JsonIgnore
  private RemoteSession remoteSession;
  
  @JsonIgnore
  public TemplateManager getTemplateManager() {
  	
  	return templateManager;
  	
  }
  
	@JsonIgnore
  public RemoteSession getRemoteSession() {
  	
  	return remoteSession;
  	
  }
  
  // The "studioAppDataProvider" bean that stores this session's studio app data.
  public StudioAppDataProvider getStudioAppDataService() {
  	return JspUtilities.safeGetBean("studioAppDataProvider", StudioAppDataProvider.class);
  }

  public void setRemoteSession(RemoteSession newRemoteSession) {
  	
  	remoteSession = newRemoteSession;
  	
  }
  
  public String getWebwork() {
	
		// Stays empty when the server has no existing non-pooled workspace or the lookup throws;
		// the error is logged, not rethrown.
		String webwork = "";
  	
  	try {
  		
  		Server server = remoteSession.DirectoryService.getServer(this.serverName);
  	  final IOMWorkspace wsWrapper = server.getExistingNonPooledWithoutCreating();
  	  if(null != wsWrapper) {
  	  	webwork = wsWrapper.getWebWorkPath();
  	  }
  		
  	} catch(Exception ex){
  		
  		_logger.error("Unable to get file IO workspace.", ex);
  		
  	}

		return webwork;
	
	}
  
  public int getQueued() {
		
		return queued;
	
	}

	public void setQueued(int queued) {
	
		this.queued = queued;
	
	}

	public void incrementQueued() {
		
  	// Both incrementQueued and decrementQueued take queueLock, so concurrent increments and
  	// decrements do not overwrite each other.
  	synchronized (this.queueLock) {
  	
  		this.queued = this.queued + 1;
  		
  	}
		
	}
	
	public void decrementQueued() {
		
  	synchronized (this.queueLock) {
  	
  		this.queued = this.queued - 1;
  		
  	}
		
	}
  
	public boolean isRunning() {
		
		return running;
	
	}

	public void setRunning(boolean running) {
	
		this.running = running;
	
	}
	
	public int getTotalQueuedCount() {
		
		// Needs a RemoteSession to have been set. The result is this session's queued counter plus
		// the execution service's queue length.
		return this.getQueued() + this.getRemoteSession().executionService.getQueuedCount();
		
	}
	
	public int getTotalRunningCount() {
		
		int running = 0;
		
		// The local flag adds at most one, e.g. running true with 2 running in the execution
		// service gives 3.
		if(this.isRunning()) {
			
			running++;
			
		}
		
		running += this.getRemoteSession().executionService.getRunningCount();
		
		return running;
		
	}
	
	public Object findSubmissionLock() {
		
		return submissionLock;
		
	}
	
	public void addFtpFileRef(FileReferenceObject ref) {
  	
  	synchronized(ftpShortcutListLock) {
  		
  		ftpFileRefs.add(ref);
  		
  	}
  	
  }
  
  public void deleteFtpFileRef(String refName) {
  	
  	
  	synchronized(ftpShortcutListLock) {
  		
  		// Only the first name that matches case-insensitively is removed; later duplicates stay in
  		// the list.
  		int idx = -1;
  		for(int i=0;i<ftpFileRefs.size();i++) {
  			
  			if(ftpFileRefs.get(i).getName().equalsIgnoreCase(refName)) {
  				
  				idx = i;
  				break;
  				
  			}
  			
  		}
  		
  		if(idx != -1) {
  			
  			ftpFileRefs.remove(idx);
  			
  		}
  		
  	}
  	
  }
  
  public ArrayList<FileReferenceObject> getFtpFileRefs() {
  	
  	// The lock is held only while the reference is fetched; callers get the live list and iterate
  	// it without the lock.
  	synchronized(ftpShortcutListLock) {
  		
  		return ftpFileRefs;	
  		
  	}
  	
  }
  
  public void initFtpFilerefsFromAutoexec(IOMWorkspace wsWrapper) throws IOException {
  	
  	// Reads the autoexec file through a temporary fileref in 4096-byte chunks, then scans the text
  	// for FTP FILENAME statements.
  	IWorkspace ws = null;
		IFileref autoExecRef = null;
		IBinaryStream autoExecStream = null;
		ByteArrayOutputStream bInput = null;
  	String autoExecString=null;
    try {
      
    	String autoExecPath = wsWrapper.getAutoexecPath();
    	ws = wsWrapper.getIWorkspace();
    	
      StringHolder aName = new StringHolder();

      autoExecRef = ws.FileService().AssignFileref("", "DISK", autoExecPath, "", aName); 
      autoExecStream = autoExecRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
      bInput = new ByteArrayOutputStream();
      OctetSeqHolder data = new OctetSeqHolder();
      autoExecStream.Read(4096, data);
      // A null or empty chunk ends the read loop.
      while(data.value!=null && data.value.length!= 0) {
        bInput.write(data.value, 0, data.value.length);
        autoExecStream.Read(4096, data);
      }
      // Bytes are decoded with the platform default charset.
      autoExecString = bInput.toString();
    } catch (Exception e) {
    	_logger.debug("Error initializaing FTP filerefs.", e);
    } finally {
    	
    	try {
    		
    		if(autoExecStream!=null) {
    			autoExecStream.Close();	
    		}
    		
    		if (bInput != null) {
    			bInput.close();
    		}
    		
    		// ws is set before the fileref is assigned, so it is non-null whenever autoExecRef is.
    		if (autoExecRef != null) {
    			ws.FileService().DeassignFileref(autoExecRef.FilerefName());  
    		}
    		
    	} catch(Exception e) {
    		
    		_logger.error("Error closing files for FTP fileref initialization.", e);
    		
    	}
    	
    	
    }
    
  	// Matches upper-case FILENAME statements with a fileref of a letter or underscore plus up to
  	// seven word characters, then FTP, up to the last semicolon on the same line, since . does not
  	// cross line breaks.
  	Pattern p = Pattern.compile("FILENAME [a-zA-Z_][a-zA-Z0-9_]{0,7} FTP .*;");
  
  	if(autoExecString!=null) {
  		
			Matcher m = p.matcher(autoExecString);
		  while(m.find()) {
				String fileNameStat = autoExecString.substring(m.start(), m.end());
		    // A malformed statement throws IOException here and ends the scan; refs found earlier
		    // stay in the list.
		    FileReferenceObject fileRefObj = initFtpFilerefFromFilename(fileNameStat);
		    addFtpFileRef(fileRefObj);
		  }  		
  	
  	}
  
  }
  
  public FileReferenceObject initFtpFilerefFromFilename(String fileNameStat) throws IOException {
		// A token is a run of characters other than whitespace and quotes, or a whole single- or
		// double-quoted string, so 'my file.txt' counts as one token.
		Pattern p = Pattern.compile("[^\\s\"']+|\"[^\"]*\"|'[^']*'");
		Matcher m = p.matcher(fileNameStat);
		String fileRefName = null;
		String ftpFileName = null;	
		String ftpServerHost = null;
		String ftpServerPort = null;
		String ftpFileFolder = null;
		// g is the 1-based index of the current token: token 2 is the fileref, 4 the remote file
		// name, 13 the host, 16 the port and 19 the folder. Tokens at other positions are skipped.
		int g=1;
		g=1;
		while(m.find()) {
			if(g==2) {
				fileRefName = m.group();
			} else if(g==4) {
				// Quotes are stripped from the file name, host and folder, but not from the
				// fileref or the port.
				ftpFileName = m.group().replaceAll("'", "").replaceAll("\"", "");
			} else if(g==13) {
				ftpServerHost = m.group().replaceAll("'", "").replaceAll("\"", "");
			} else if(g==16) {
				ftpServerPort = m.group();
			} else if(g==19) {
				ftpFileFolder = m.group().replaceAll("'", "").replaceAll("\"", "");
			}
			g++;
		}
		
		// All five tokens must be present, so a statement with fewer than 19 tokens is rejected
		// with IOException.
		if(fileRefName != null && ftpFileName != null && ftpServerHost != null && ftpServerPort != null && ftpFileFolder != null) {
		  String ftpRefUrl = "ftp://" + ftpServerHost + ":" + ftpServerPort + "/";
		  if(ftpFileFolder.length() > 0) {
		    ftpRefUrl += ftpFileFolder + "/";
		  }
		  ftpRefUrl += ftpFileName;
		  return new FileReferenceObject(fileRefName, ftpRefUrl, "FTP", "", fileNameStat);
		} else {
		  throw new IOException("Invalid FILENAME command: " + fileNameStat);
		}
	}

	public String getBaseURL() {
		
		// Removes every occurrence of sasexec/sessions, e.g. a base ending in
		// /app/sasexec/sessions is returned ending in /app/.
		return baseURL.replaceAll("sasexec/sessions","");
		
	}

	public void setBaseURL(String baseURL) {
	
		this.baseURL = baseURL;
	
	}
	
	/**
	 * Logs under WorkspaceController's class name; the instance field logger further down logs
	 * under this class's name.
	 */
	private static final Logger _logger = Logger.getLogger(WorkspaceController.class.getName());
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
	private String sasSysUserId;
	private String sasSysUserName;
	@JsonIgnore
	private String sasSysCasInit;
	// SYSJOBID of the session's workspace server process
	@JsonIgnore
	private String sasSysJobId;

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

	@JsonIgnore
	public String getSasSysJobId() {
		return sasSysJobId;
	}

	public void setSasSysJobId(String sasSysJobId) {
		this.sasSysJobId = sasSysJobId;
	}


	Logger logger = Logger.getLogger(this.getClass());
	
	/** the url links contained by this session resource */
	private Vector<Link> links;
	
	/** paas links, key is rel, obj is Link */
	private HashMap<String, Link> paasLinksMap = new HashMap<String, Link>();

	/** universally unique identifier for this session */
	private String uuid;
	
	/** who is making the request */
	private String owner = "";

	/** password of requestor */
	private SecureString password;

	/** time this session was created */
	private Timestamp date = new Timestamp(System.currentTimeMillis());

	/** last time the session was accessed */
	private Timestamp lastAccessedTime = new Timestamp(System.currentTimeMillis());
	
	/**last time /ping was called*/
	private Timestamp lastPingTime = new Timestamp(System.currentTimeMillis());

	private Timestamp creationTime = new Timestamp(System.currentTimeMillis());
	
	/** session's remoteHost */
	private String remoteHost = "";

	/** session's remoteAddr */
	private String remoteAddr = "";

	/** session's userAgent */
	private String userAgent = "";
	
	/** SAS build */
	private String sasVersionLong = "";
	
	/** SAS version */
	private double sasVersion = 9.41;	

	private String sasHost = "";
	
	private String sasHostForJavascript;
	
	/** WS Client Host */
	private String clientHost = "";
	
	/**
	 * Defaults kept until set: site name and number "*", grace and warn 9999.
	 */
	private String siteName = "*";
	private String siteNum = "*";
	private int grace = 9999;
	private int warn = 9999;
	/**
	 * Each deadline defaults to 31536000000 ms, which is 365 days, after the instance is created.
	 */
	private long warningPeriod = System.currentTimeMillis()+31536000000l;
	private long finalExpiration = System.currentTimeMillis()+31536000000l;
	private long expiration = System.currentTimeMillis()+31536000000l;
	
	/** names of the available workspace servers */
	private ArrayList<String> workspaceServerList = new ArrayList<String>();
	
	/** ftp shortcuts list */
	private ArrayList<FTPReference> ftpShortcuts = new ArrayList<FTPReference>();
	/**
	 * Holds the raw ~ps~-joined strings in the same order as ftpShortcuts. ftpShortcutsLoaded
	 * becomes true only after loadFtpShortcuts parses the whole file without error.
	 */
	private ArrayList<String> ftpShortcutsPrefs = new ArrayList<String>();
	private boolean ftpShortcutsLoaded = false;
	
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
   * Starts as the JVM default locale; deleteFtpFile uses lookupLocale to choose its resource
   * bundle.
   */
  private Locale locale =  Locale.getDefault();
  private String lastSubmissionID = null;
  
  /**
   * Set by connect, connectProxy or setWorkspace. getWorkspace dereferences it, so one of those
   * must run first.
   */
  @JsonIgnore
	private IOMWorkspace workspace;

  public String findPassword() throws Exception {
  	
  	// The unsealed text is passed through SasPasswordString.decode before it is returned.
  	return SasPasswordString.decode(password.unsealAsString());
  	
  }
  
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
	 * A session of the Cloud environment: its id and links (by relation) come from the Cloud
	 * session service.
	 */
	public RestSession(String url, String uuid, List<Link> paasLinks,
			com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider authProvider, String user, String password)
			throws Exception {
		// The uuid is supplied by the caller rather than generated, and the plain password is
		// sealed into a SecureString at once.
		this.uuid = uuid;
		this.baseURL = url;
		this.links = new Vector<Link>();
		this.owner = user;
		this.password = SecureString.createFromString(password);
		// Links are keyed by rel; a later link with the same rel replaces an earlier one.
		for (Link aPaasLink : paasLinks) {
			this.paasLinksMap.put(aPaasLink.getRel(), aPaasLink);
		}
		// Registration comes after every field here is assigned.
		SessionManager.getSessionManager().setSession(this);
		logger.debug("New rest session established with a uuid of " + uuid);
	}

	public RestSession(String url, String httpSessionId, String user, SecureString password) throws Exception {
		
		// Generates a new session id; httpSessionId is stored next to it unchanged.
		uuid = GeneralUtilities.generateUuid();
		baseURL = url;
		this.httpSessionId = httpSessionId;

		// link collection
		links = new Vector<Link>();

		// stuff passed in
		this.owner = user;
		this.password = password;

		// Environment probing is best effort: any exception is logged at debug level, and fields
		// already assigned keep their values.
		try {
			
      this.objectUUID = GeneralUtilities.generateUuid();
      
      this.javaVersion = System.getProperty("java.version");
      this.javaHome = System.getProperty("java.home");
      this.osName = System.getProperty("os.name");
      this.osVersion = System.getProperty("os.version");
      this.javaVendor = System.getProperty("java.vendor");
      
			//Get package JAR file version.
      this.jarVersion = Package.getPackage("com.ralnoro.ep.sascoder.webdms.service.sas").getImplementationVersion();
      // getImplementationVersion returns null when the package has no implementation version in
      // its manifest, and a fixed label is used then.
      if(null == this.jarVersion) {
      	this.jarVersion = "Playpen_Build";
      }
			
		} catch(Exception e){
			
			_logger.debug("Unable to initialize java properties", e);
			
		}

		// register the session with the session manager
		SessionManager.getSessionManager().setSession(this);
		
		// The session is registered before this point, so if reading settings or creating the temp
		// directory throws, SessionManager already holds it.
		SasWorkspaceService sasWorkspaceService = JspUtilities.safeGetBean("sasWorkspaceService", SasWorkspaceService.class);
    String cacheTableRows = sasWorkspaceService.getCacheTableRows();
    // Only the exact lowercase string "false" disables the cache; any other value leaves it on.
    if (cacheTableRows.equals("false")) {
      allowCachedTableRows = false;
    }
    String engines = sasWorkspaceService.getNativeEngines();
    // A static call, so the native engines list is set on Libref at class level rather than per
    // session.
    Libref.setNativeEngines(engines);
    String getRecordCnt = sasWorkspaceService.getAllowGetRecordCount();
    if (getRecordCnt.equals("false")) {
      allowGetRecordCount = false;
    }

    // Runs after uuid is assigned, because the directory is named by getId().
    initializeSessionTempDirectory();
  	
    logger.debug("New rest session established with a uuid of " + uuid);
    
	}
	
	private void initializeSessionTempDirectory() throws Exception {
		// Creates a directory named by the session id under the manager's temp root, e.g. root
		// /tmp/s and id abc give /tmp/s/abc; failure aborts construction.
		java.io.File tempDir = new java.io.File(SessionManager.getSessionManager().getTempSessionRootPath());
		java.io.File sessionTempDir = new java.io.File(tempDir,this.getId());
		
		boolean success = FileUtil.createDirectoryWithRetry(sessionTempDir);
		if(!success) {
			throw new Exception("Unable to create session temp directory.");
		}
		this.sessionTempPath = sessionTempDir.getAbsolutePath();

	}

	public void initializeServers() throws Exception {
		
		// Builds a fresh list and swaps it in, so earlier server names are replaced rather than
		// merged.
		ArrayList<String> workspaceServerList = new ArrayList<String>();
		
		RemoteSession rs = this.getRemoteSession();
		
		for (Server server : rs.DirectoryService.getServers())
		{
			
			workspaceServerList.add(server.Name);
			
		}

		this.setWorkspaceServerList(workspaceServerList);		
		
	}
	
	public IWorkspace connectReservedEx() throws Exception {
		
		
		// Uses the serverName field; the overload below uses its argument, which shadows the
		// field.
		return SessionManager.getSessionManager().getReservedWorkspace(serverName,uuid);
		
	}
	
	public IWorkspace connectReservedEx(String serverName) throws Exception {
		
		return SessionManager.getSessionManager().getReservedWorkspace(serverName,uuid);
		
	}
	
	public IOMWorkspace submissionConnectReserved() throws Exception {
		
		return SessionManager.getSessionManager().submissionConnectReserved(serverName,uuid);
		
	}
	
	public void submissionDisconnectReserved(IOMWorkspace wsWrapper) throws Exception {
		
		SessionManager.getSessionManager().submissionDisconnectReserved(serverName,wsWrapper,uuid);
		
	}
	
	public IWorkspace connect() throws Exception {
		
		return connect(null,null);
		
	}
	
	public IWorkspace connect(String userName, SecureString password) throws Exception {
		// The no-argument form passes null credentials. The IOMWorkspace is kept in workspace so
		// getWorkspace and killClose can reach it.
		workspace = SessionManager.getSessionManager().getWorkSpace(this.serverName, this.uuid, userName, password);
		return workspace.getIWorkspace();
	}
	
	public IOMWorkspace connectProxy() throws Exception{
		
		return connectProxy(null,null);
		
	}
	
	public IOMWorkspace connectProxy(String userName, SecureString password) throws Exception {
		
		// Same lookup as connect with credentials, but it returns the wrapper instead of the raw
		// IWorkspace.
		workspace = SessionManager.getSessionManager().getWorkSpace(this.serverName, this.uuid, userName, password);
		return workspace;
		
	}
	
	public void reset() throws Exception {
		
    try {
      // A failure to close pooled workspaces is logged and ignored, so the reconnect below still
      // runs.
      SessionManager.getSessionManager().closeAllPooledWorkspaces(serverName, this.uuid);
    } catch (Exception e) {
    	_logger.debug("Unable to close workspaces", e);
    }


		
		
		// Reconnects with null credentials, then installs a storage provider built from the new
		// workspace and its user and studio directories.
		this.connect();
		
		
		IStorageProvider iSP = new IOMFilesystemProvider(this.getWorkspace(), this.getUserDirectory(), this.getStudioDataDirectory());
		Util.getCurrentSession().StorageManager.setProvider(iSP);		
		
		this.logger.debug("Rest session " + this.uuid + " reset.");
		// The row-count caches are emptied, so later getTableRows calls ask the server again.
		this.cachedTableRows.clear();
		this.cachedTableRowsDate.clear();
		
	}	
	
	public void changeWorkspace(HttpServletRequest httpRequest,String serverName, String userName, SecureString password) throws Exception {
		
	    try {
	      // Closes the pooled workspaces of the current server before serverName changes.
	      SessionManager.getSessionManager().closeAllPooledWorkspaces(this.serverName, this.uuid);
	    } catch (Exception e) {
	    	_logger.debug("Unable to close pooled workspaces.", e);
	    }	    
		
	    // The old name is kept so a failed switch can restore it.
	    String originalServer = this.serverName;
	    
			this.cachedTableRows.clear();
			this.cachedTableRowsDate.clear();

			try {

		    // serverName must change before connect, because connect looks the workspace up by
		    // this field.
		    this.serverName = serverName;

		    this.connect(userName, password);
		    
		    
			// Workspace initialization and set-init loading run on the new workspace before the
			// default server name and storage provider are switched to it.
			AuthenticationProviderCommon.initializeWorkSpace(httpRequest, this);
			AuthenticationProviderCommon.loadSetInits(httpRequest,this);
			
			Util.getCurrentSession().DirectoryService.setDefaultServerName(serverName);
			IStorageProvider iSP = new IOMFilesystemProvider(this.getWorkspace(), this.getUserDirectory(), this.getStudioDataDirectory());
			Util.getCurrentSession().StorageManager.setProvider(iSP);					
			
		} catch (Exception ex) {
			
			// Recovery restores the old server, reconnects through reset and reserves a workspace,
			// then rethrows the original error. An exception raised during recovery replaces the
			// original one.
			this.serverName = originalServer;
			this.reset();
			this.connectReservedEx();
			throw ex;
			
		}
		
		logger.debug(String.format("Workspace changed for session [%s] to server [%s]",this.uuid,serverName));
		
	}
	
	public void close(HttpServletRequest request) {
		

		try {
			// closeWorkspaceResources catches its own errors, and the finally still closes the
			// RemoteSession if anything escapes.
			this.closeWorkspaceResources();
		} finally {
		
			this.remoteSession.close();
		
		}
		
	}
	
	protected void deleteSubmissionFile(Submission submission, String suffix) {
		
		java.io.File file = null;
		try {
			// Asks the submission for its file with the given suffix; a file that does not exist
			// is skipped.
			file = submission.findFile("." + suffix);
			
			logger.debug(String.format("Removing file from mid-tier temp directory [%s]",file.getAbsolutePath()));
			
			if(file.exists()) {
				
				if(!file.delete()) {
					
					// Thrown only to reach the shared catch, which logs a warning, so deletion
					// failures never reach the caller.
					throw new Exception("Remove failed for " + file.getAbsolutePath());
					
				}
				
			}
		} catch (Exception e) {
			
			_logger.warn("Unable to cleanup submission resources.", e);
			
		}
		
		
		
	}	
	
	private void closeWorkspaceResources() {
	
		try {
			
			// Clean up files for the session.
			Vector<Submission> submissions = SessionManager.getSessionManager().getSubmissions(this.getId());
			for(int i=0;i<submissions.size();i++) {
				Submission s = submissions.get(i);
				
				// Detaches the active workspace before the submission is cleared from the manager.
				s.injectActiveWorkspace(null);
				
				// Remove the submission from the submissions list.
				SessionManager.getSessionManager().clearSubmission(s.getId());
				
				// Remove the files for the submission.
				this.deleteSubmissionFile(s, "log");
				this.deleteSubmissionFile(s, "sas");
				this.deleteSubmissionFile(s, "html");
				this.deleteSubmissionFile(s, "start_html");
				this.deleteSubmissionFile(s, "pdf");
				this.deleteSubmissionFile(s, "rtf");
				this.deleteSubmissionFile(s, "dat");	
		    
				try {
				logger.debug("Removing images on the workspace server.");	
			    // connect is called once per submission to get the server's file service.
			    IWorkspace ws = this.connect();
			    IFileService fs = ws.FileService();
			    
			    StringSeqHolder holder2 = new StringSeqHolder();
			    StringHolder holder1 = new StringHolder();
			    StringSeqHolder holder3 = new StringSeqHolder();
			    TypeCategorySeqHolder holder4 = new TypeCategorySeqHolder();
			    LongSeqHolder holder5 = new LongSeqHolder();
			    DateTimeSeqHolder holder6 = new DateTimeSeqHolder();
			    StringSeqHolder holder7 = new StringSeqHolder();
		
			    boolean[] dummy = new boolean[0];
	
			    // Each submission's images live in their own server directory. When that directory
			    // exists, its files are deleted one by one and then the directory itself.
			    String submitImagesDirectory = SASUtils.generateSubmitImagesPath(this, s.getId());
			    
			    if(SASUtils.fileExists(fs, submitImagesDirectory)) {
				    
				    fs.ListFiles(submitImagesDirectory,
				      ListFilesMode.ListFilesModePath,
				      dummy,
				      holder1,
				      holder2,
				      holder3,
				      holder4,
				      holder5,
				      holder6,
				      holder7);
				    
				    // holder2 receives the entry names from ListFiles, and each name is joined to
				    // the directory with a slash.
				    for(int j=0;j<holder2.value.length;j++) {
				    	
				      String dfile = submitImagesDirectory + "/" + holder2.value[j];
				      logger.debug("Removing file " + dfile + " on the workspace server.");
				      fs.DeleteFile(dfile);
				      
				    }
				    
				    logger.debug("Removing folder " + submitImagesDirectory + " on the workspace server.");
				    fs.DeleteFile(submitImagesDirectory);
				    
			    }
				} catch(Exception e) {
					
					_logger.warn("Unable to clean up files.",e);
					
				}
			}
		} catch(Exception e) {
			
			_logger.error("Error cleaning up files.",e);
			
		}

		try {
			
			// Removes the whole per-session temp tree on the mid tier.
			FileUtil.deleteRecursive(new java.io.File(this.sessionTempPath));
			
		} catch(Exception ex) {
			
			_logger.error("Unable to cleanup session temp directory", ex);
			
		}

		try {
			
			// The workspace is closed last, after the server-side image cleanup that needs it.
			SessionManager.getSessionManager().closeWorkSpace(this.serverName, this.uuid);
			
		} catch(Exception e) {
			
      _logger.error("Error closing workspace.",e);
		}

		return;
	}
	  
  public void cleanupPastSessions() throws Exception {

	  try {

	    logger.debug("Cleaning up images on the workspace server.");
	    // connectProxy replaces the stored workspace with the one the manager returns for this
	    // session.
	    IOMWorkspace wsProxy = this.connectProxy();
	    IFileService_1_4 fs = wsProxy.getIFileService();
	    
	    StringSeqHolder holder2 = new StringSeqHolder();
	    StringHolder holder1 = new StringHolder();
	    StringSeqHolder holder3 = new StringSeqHolder();
	    TypeCategorySeqHolder holder4 = new TypeCategorySeqHolder();
	    LongSeqHolder holder5 = new LongSeqHolder();
	    DateTimeSeqHolder holder6 = new DateTimeSeqHolder();
	    StringSeqHolder holder7 = new StringSeqHolder();
	    boolean[] dummy = new boolean[0];
  
	    // Lists the images root; each entry name is treated as a submission id.
	    String imagesRootDirectory = SASUtils.generateImagesPath(this);
	    try {
		    // If the root does not exist or listing fails, holder2.value stays null and nothing is
		    // removed.
		    if(fs.DoesFileExist(imagesRootDirectory)) {
			    fs.ListFiles(imagesRootDirectory,
			                 ListFilesMode.ListFilesModePath,
			                 dummy,
			                 holder1,
			                 holder2,
			                 holder3,
			                 holder4,
			                 holder5,
			                 holder6,
			                 holder7);
		    }
	    }
	    catch (GenericError e) {
	    	_logger.error("Error cleaning up past sessions.", e);
	    	int useThisForBreakpoint=1;
	    }
	    catch (Exception e) {
	    	_logger.error("Error cleaning up past sessions.", e);
	    	int useThisForBreakpoint=2;
	    }
	    if (holder2.value!=null) {
		    for(int j=0;j<holder2.value.length;j++) {
		    	
			    Calendar local = Calendar.getInstance();
			    DateConverter.corbaToJava(holder6.value[j], local);

			    String uuid = holder2.value[j];
			    
			    try {
				    
				    // If getSubmission throws for this name, that directory is removed; if it
				    // returns, the directory is kept.
				    SessionManager.getSessionManager().getSubmission(uuid);
		    	
				} catch(Exception se) {
					String dir = imagesRootDirectory + "/" + holder2.value[j];
					this.cleanupImageDirectory(fs, dir);
					
				}
		    	
		    }    	   	
	    }
		} catch(Exception e) {
			
			_logger.error("Error cleaning up past sessions.", e);
			
			// Errors outside the listing step are logged and rethrown to the caller.
			throw e;
			
		}
    
  }  
	
	public void cleanupImageDirectory(IFileService_1_4 fs, String dir) {
		
		try {
	    StringSeqHolder holder2 = new StringSeqHolder();
	    StringHolder holder1 = new StringHolder();
	    StringSeqHolder holder3 = new StringSeqHolder();
	    TypeCategorySeqHolder holder4 = new TypeCategorySeqHolder();
	    LongSeqHolder holder5 = new LongSeqHolder();
	    DateTimeSeqHolder holder6 = new DateTimeSeqHolder();
	    StringSeqHolder holder7 = new StringSeqHolder();
			
	    boolean[] dummy = new boolean[0];
			
			// Only direct entries are deleted with DeleteFile. A failed delete is logged and the
			// loop continues, and the directory itself is deleted afterwards.
			if(fs.DoesFileExist(dir)) {
			
		    fs.ListFiles(dir,
		                 ListFilesMode.ListFilesModePath,
		                 dummy,
		                 holder1,
		                 holder2,
		                 holder3,
		                 holder4,
		                 holder5,
		                 holder6,
		                 holder7);
				
		    for(int j=0;j<holder2.value.length;j++) {
		    	
		    	String file = dir + "/" + holder2.value[j];
		    	logger.debug("NOTE: Image " + file + " needs to be deleted.");
					try {
			    	fs.DeleteFile(file);		    		
					}catch (Exception d1) {
						logger.warn("Unable to delete file.",d1);
					}
		    	
		    }
		   
				try {
		    	fs.DeleteFile(dir);
				} catch (Exception d2){
					logger.warn("Unable to delete directory.",d2);
			    logger.debug("NOTE: Image directory " + dir + " needs to be deleted.");
				}
		    
			}
		}catch(Exception e) {
			
			_logger.warn("Unable to cleanup image directory.",e);
			
		}
	}

	
	/** get the userAgent */
	public String getUserAgent() {
	
		return userAgent;
	
	}

	/** set userAgent */
	public void setUserAgent(String userAgent) {
	
		this.userAgent = userAgent;
	
	}

	/** get the remoteHost */
	public String getRemoteHost() {
	
		return remoteHost;
	
	}

	/** set the remoteHost */
	public void setRemoteHost(String remoteHost) {
	
		this.remoteHost = remoteHost;
	
	}

	/** get the remoteAddr */
	public String getRemoteAddr() {
	
		return remoteAddr;
	
	}

	/** set the remoteAddr */
	public void setRemoteAddr(String remoteAddr) {
	
		this.remoteAddr = remoteAddr;
	
	}
	
	/** get the creationTime */
	public Timestamp getCreationTime() {
		return creationTime;
	}
	
	/** set the creationTime */
	public void setCreationTime(Timestamp creationTime) {
		this.creationTime = creationTime;
	}	

	/** get the lastAccessedTime */
	public Timestamp getLastAccessedTime() {
	
		return lastAccessedTime;
	
	}
	
	/** tickle the session */
	public void tickle() {
		
		// Updates only lastAccessedTime; lastPingTime moves separately through updateLastPingTime.
		this.lastAccessedTime = new Timestamp(System.currentTimeMillis());
		
	}
	
	/** set the lastAccessedTime */
	public void setLastAccessedTime(Timestamp lastAccessedTime) {
	
		this.lastAccessedTime = lastAccessedTime;
	
	}
		
	/** gets the timestamp of the last ping to this session */
	public Timestamp getLastPingTime() {
		return lastPingTime;
	}

	/** updates the last ping time to the current time */
	public void updateLastPingTime() {
		this.lastPingTime = new Timestamp(System.currentTimeMillis());
	}

	/** return the date */
	public String getDate() {
	
		// Returned as Timestamp.toString text in the form yyyy-mm-dd hh:mm:ss.fffffffff.
		return this.date.toString();
	
	}

	/** set the date */
	public void setDate(Timestamp date) {
	
		this.date = date;
	
	}

	/** return the owner */
	public String getOwner() {
	
		return owner;
	
	}

	/** set the owner */
	public void setOwner(String owner) {
	
		this.owner = owner;
	
	}

	/** return the uuid */
	public String getId() {
	
		return uuid;
	
	}

	/** set the uuid */
	public void setId(String id) {
	
		this.uuid = id;
	
	}

	public Vector<Link> getLinks() {
	
		return links;
	
	}

	public void setLinks(Vector<Link> links) {
	
		this.links = links;
	
	}

	@JsonIgnore
	public IWorkspace getWorkspace() {
	
		// Throws NullPointerException until connect, connectProxy or setWorkspace has stored a
		// workspace.
		return workspace.getIWorkspace();
	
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

	public void setSasHost(String host) {
	
		this.sasHost = host;
	
	}
  
  public String getUserDirectory() {
  	
    // Defaults to ~, or to . when sasHost contains WIN or DNT. An existing non-pooled workspace on
    // serverName overrides either default with its own user directory.
    String userDirectory = "~";
    
    if(sasHost.indexOf("WIN")!=-1 || sasHost.indexOf("DNT")!=-1) {
      
    	userDirectory = ".";
      
    }
    
    try {
    	
      Server server = remoteSession.DirectoryService.getServer(this.serverName);
      final IOMWorkspace wsWrapper = server.getExistingNonPooledWithoutCreating();
      if(null != wsWrapper) {
      	userDirectory = wsWrapper.getUserDirectory();
      }
      
    } catch(Exception ex){
    	
    	_logger.error("Unable to get file IO workspace.", ex);
    	
    }
    
    return userDirectory;
    
  }	
  
  public String getStudioDataDirectory() {
  	
  	// ./.sasstudio is used when there is no non-pooled workspace; otherwise the parent directory
  	// and data name are joined with a slash.
  	String dataDirectory = "./.sasstudio";
    
    try {
    	
      Server server = remoteSession.DirectoryService.getServer(this.serverName);
      final IOMWorkspace wsWrapper = server.getExistingNonPooledWithoutCreating();
      if(null != wsWrapper) {
      	dataDirectory = wsWrapper.getStudioDataParentDirectory() + "/" + wsWrapper.getStudioDataName();
      }
      
    } catch(Exception ex){
    	
    	_logger.error("Unable to get file IO workspace.", ex);
    	
    }
    
    return dataDirectory;
    
  }  
  
	public String getLastSubmissionID() {
	
		return lastSubmissionID;
	
	}
	
	public void setLastSubmissionID(String lastSubmissionID) {
	
		this.lastSubmissionID = lastSubmissionID;
	
	}
	
	public Link getPaasLink(String aRel) {
		
		// Returns null for any rel not supplied to the Cloud constructor.
		return this.paasLinksMap.get(aRel);
		
	}

	/**
	 * Throws unless the request's HTTP session holds this session's RemoteSession; a session whose
	 * id is debug is let through.
	 */
	public void validateCookie(HttpServletRequest request) throws Exception {

		if (getId().equalsIgnoreCase("debug")) {
			return;
		}

		// getSession() creates an HTTP session if none exists, so a new session has no such
		// attribute. An exception while reading the attribute is logged and ends in the same
		// rejection.
		try {
			if (request.getSession().getAttribute(getId()) instanceof RemoteSession) {
				return;
			}
		} catch (Exception e) {
			logger.error("cookie could not be validated", e);
		}

		throw new Exception("Invalid session cookie.");
	}
	
	private String serverName;
	
	public void setServerName(String name) {
	
		this.serverName = name;
	
	}
	
	public String getServerName() {
		
		return serverName;
		
	}
	
	public EnvSettings getEnvSetting() {
		return envSettings;
	}
	
	private boolean closed=false;
	private String sasSysHostName;

	public boolean closed() {
		
		return closed;
		
	}
	
	public void setClosed() {
		
		this.closed = true;
		
	}
	
	public void killClose() throws Exception {
		
		// The closed flag is set before the kill, so closed() reports true even if kill throws.
		this.setClosed();
		
		if(null != workspace) {
			workspace.kill();
		}
		
	}
  
  public Table getTableMetadata(String libname, String tableName, IWorkspace workspace, SecureString password, String returnLocalized, String returnExtendedAttributes, Boolean getViewColumnCount, boolean isHadoop, boolean isDBMS, String engine) throws Exception {
	  	  	
  	Table tableMetadata = null;

  	// The holders are OpenDataSet's out-parameters; logRecordCountHolder is handed to the Table
  	// constructor.
  	int flags = 5;
    StringHolder dataSetLabelHolder = new StringHolder();
    StringHolder dataSetTypeHolder = new StringHolder();
    DateTimeHolder dateCreatedHolder = new DateTimeHolder();
    DateTimeHolder dateModifiedHolder = new DateTimeHolder();
    org.omg.CORBA.IntHolder recordLengthHolder = new org.omg.CORBA.IntHolder();
    StringHolder compressionRoutineHolder = new StringHolder();
    org.omg.CORBA.IntHolder bookmarkLengthHolder = new org.omg.CORBA.IntHolder();
    org.omg.CORBA.IntHolder logRecordCountHolder = new org.omg.CORBA.IntHolder();
    org.omg.CORBA.IntHolder phyRecordCountHolder = new org.omg.CORBA.IntHolder();
    org.omg.CORBA.IntHolder attributesHolder = new org.omg.CORBA.IntHolder();
  	ILibref libref = workspace.DataService().UseLibref(libname);
    
    
    
    // With a password, a three-element array carries it in the first slot and empty strings in the
    // other two; without one, an empty array is sent.
    String[] passwords = new String[0];
    
    if(password != null) {
      passwords = new String[3];
      passwords[0] = (password.unsealAsString());
      passwords[1] = "";
      passwords[2] = "";
    }
    
    IDataSet dataSet = libref.OpenDataSet(flags,
    										tableName,
    										"",
    										passwords,
    										dataSetLabelHolder,
    										dataSetTypeHolder,
    										dateCreatedHolder,
    										dateModifiedHolder,
    										recordLengthHolder,
    										compressionRoutineHolder,
    										bookmarkLengthHolder,
    										logRecordCountHolder,
    										phyRecordCountHolder,
    										attributesHolder);
    

    MVAConnection connection = null;
    try {
    tableMetadata = new Table(dataSet,isHadoop, logRecordCountHolder);
    tableMetadata.setLibrary(libname);
    
    tableMetadata.setIsHadoop(isHadoop);
    tableMetadata.setIsDBMS(isDBMS);
    tableMetadata.setEngine(engine);
    // The cache can only supply a count here: when the open reports -1 rows and a cached count
    // exists for LIB.TABLE, the cached value is used.
    if(this.allowCachedTableRows) {
    	
      Integer rows = new Integer( (int) tableMetadata.getNumRows());
      
      String key = libname + "." + tableName;
      
      IntHolder cachedRows = cachedTableRows.get(key);
      
      
      DateTimeHolder cachedDate = cachedTableRowsDate.get(key);
      // A cached entry whose stored creation date differs from the one just read is dropped, so a
      // recreated table does not show the old count.
      if(null != cachedDate && cachedDate.value != dateCreatedHolder.value) {
      	cachedTableRows.remove(key);
      	cachedTableRowsDate.remove(key);
      	cachedRows = null;
      }
      
      if(rows.intValue() == -1 && cachedRows!=null) {
      	tableMetadata.setNumRows( (long) cachedRows.value);
      }      
    }
    
    

    Properties jdbcProps = new Properties();
    connection = new MVAConnection(workspace.DataService(), jdbcProps);
    // Wrapped as a SAS name literal, e.g. my table becomes 'my table'n, before the member and
    // library names are validated.
    String tblName = "'" + tableMetadata.getName() + "'n";
    //Validate the Sas full table name
    boolean isExtend=false;
	SASUtils.validMemberName(tblName,isExtend,this);
	
	SASUtils.validateSASName(libname,this);
	//Get Type of SAS dataset. TABLE or VIEW
	String sql = "select memtype, typemem from sashelp.vtable where libname='" + libname.toUpperCase() + "' and memname=" + tblName;
	String type = "";
	String typemem = "";
	try {

		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery(sql);
		while (rs.next()) 
		{
			type = rs.getString(1).trim();
			typemem = rs.getString(2).trim();
		}
		rs.close();
		st.close();
	} catch (Exception e) {
		_logger.error("Unable to data set type.", e);
	}

	tableMetadata.setType(type);
	tableMetadata.setDataType(typemem);

	// For views, when requested and not Hadoop, a count(*) query replaces the row count; if that
	// query fails the count is set to 0.
	if(type.equals("VIEW") && getViewColumnCount && !isHadoop){
		sql = "select count(*) from " + libname.toUpperCase() + ".\'" + tableMetadata.getName() + "\'n";
		long rowCount = 0;
		try {
			Statement st = connection.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) 
			{
				rowCount = rs.getInt(1);  
			}
			rs.close();
			st.close();
		}catch(Exception e) {
			_logger.debug("Error retrieving table metadata.", e);
		}
		tableMetadata.setNumRows(rowCount);

	}

	// Closed and nulled here so the outer finally does not close it a second time.
	dataSet.Close();
	dataSet = null;
	
	if(!isDBMS) {
	    // Extended attributes are read only for non-DBMS tables, and only when the flag is
	    // non-null and not exactly "false".
	    if(null != returnExtendedAttributes && !returnExtendedAttributes.equals("false") ) {
			Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		    String tname = tableMetadata.getName();
		    // Names containing a slash are quoted as name literals; other names are used as they
		    // are.
		    if(tname.indexOf("/") > -1){
		        tname = "'" + tname + "'n";
		    }	
		    String query = "select * from " + libname.toUpperCase() + "." + tname;
		    if(null != password && password.length() > 0){
			    query += " (pw= " + password.unsealAsString() + ")";
		    }
		    query += ";";
		    ResultSet result = statement.executeQuery(query);
		    ArrayList<String> extendedTableAttr = new ArrayList<String>();
		    ArrayList<String> extendedColumnAttr = new ArrayList<String>();
		    try {
			    if (result.isWrapperFor(MVAAnnotatedResultSet.class)) {
			    	tableMetadata.setExtendedAttrInfo("Supported");
			        // Get extended attributes for the table or view
			        MVAAnnotatedResultSet attrs = result.unwrap(MVAAnnotatedResultSet.class);
			        if(attrs.hasResultSetAnnotations()) {
			        	// Get a map of key value pairs for the table or view
			            Map<String, Object> allExtendedAttributesMap = attrs.getResultSetAnnotations();
			            String dataType = "num";
			    		for (Map.Entry<String, Object> entry : allExtendedAttributesMap.entrySet()) {
				    		if(attrs.getResultSetAnnotationType(entry.getKey()) == java.sql.Types.VARCHAR){
				    			dataType = "char";
				    		}else{
				    			dataType = "num";
				    		}
			    			// Each table attribute becomes key~value~type, where type is char for
			    			// VARCHAR annotations and num otherwise.
			    			extendedTableAttr.add(entry.getKey() + "~" + entry.getValue().toString() + "~" + dataType);
			    		}	            	
			        }
			        // Get extended attributes for the columns of the table or view
			        ResultSetMetaData rsmd = result.getMetaData();
			    	int numberOfColumns = rsmd.getColumnCount();
			    	String dataType = "num";
			        for(int col = 1; col <= numberOfColumns; col++) {
			        	if(attrs.hasColumnAnnotations(col)) {
			        		// Get a map of key value pairs for each column of the table or view
			        		Map<String, Object> allColumnsExtendedAttributesMap = attrs.getColumnAnnotations(col);
			        		for (Map.Entry<String, Object> entry : allColumnsExtendedAttributesMap.entrySet()) {
			        			String colName = rsmd.getColumnName(col);
			        			if(attrs.getColumnAnnotationType(col, entry.getKey()) == java.sql.Types.VARCHAR){
			        				dataType = "char";
			        			}else{
			        				dataType = "num";
			        			}
			        			// Column attributes use the form name~key~value~type. If the
			        			// column name itself contains ~, the separator becomes !, e.g.
			        			// column A~B gives A~B!key!value!char.
			        			if( colName.contains("~") ){
			        				extendedColumnAttr.add(rsmd.getColumnName(col)+ "!" + entry.getKey() + "!" + entry.getValue().toString() + "!" + dataType);
			        			}else{
			        				extendedColumnAttr.add(rsmd.getColumnName(col)+ "~" + entry.getKey() + "~" + entry.getValue().toString() + "~" + dataType);		        				
			        			}
			        		}
			        	}	
			        }
			        if(null != attrs){
			        	attrs.close();
			        }
			    } else {
			    	tableMetadata.setExtendedAttrInfo("NotSupported");
			        _logger.info("ResultSet annotations are not supported. Use an updatable ResultSet with a SAS 9.4+ workspace server.\n");
			    }
			} catch(Exception e) {
				_logger.error("Unable to get extended attributes.", e);
			} finally {
				result.close();
				statement.close();
				connection.close();
			}
		    
		    tableMetadata.setExtendedTableAttr(extendedTableAttr);
		    tableMetadata.setExtendedColumnAttr(extendedColumnAttr);	
		}
	}
    } finally {
    	if (dataSet != null) {
    		dataSet.Close();
    	}
    	if (connection != null) {
    		connection.close();
    	}
    }
	
    
    return tableMetadata;
    
  }
  
  public int getTableRows(String libname, String tableName, IWorkspace workspace, SecureString password) throws Exception {
  	// Returns -1 when counting is disabled, and returns a cached value without contacting the
  	// server when caching is on and an entry exists.
  	if(!allowGetRecordCount) {
  		
  		return -1;
  		
  	} 
  	
  	String key = libname + "." + tableName;
  	
  	if(this.allowCachedTableRows) {
  		
  		IntHolder cachedRows = this.cachedTableRows.get(key);
  		if(null != cachedRows) {
  			return cachedRows.value;
  		}
  		
  	}
  	
  	int flags = 5;
    StringHolder dataSetLabelHolder = new StringHolder();
    StringHolder dataSetTypeHolder = new StringHolder();
    DateTimeHolder dateCreatedHolder = new DateTimeHolder();
    DateTimeHolder dateModifiedHolder = new DateTimeHolder();
    org.omg.CORBA.IntHolder recordLengthHolder = new org.omg.CORBA.IntHolder();
    StringHolder compressionRoutineHolder = new StringHolder();
    org.omg.CORBA.IntHolder bookmarkLengthHolder = new org.omg.CORBA.IntHolder();
    org.omg.CORBA.IntHolder logRecordCountHolder = new org.omg.CORBA.IntHolder();
    org.omg.CORBA.IntHolder phyRecordCountHolder = new org.omg.CORBA.IntHolder();
    org.omg.CORBA.IntHolder attributesHolder = new org.omg.CORBA.IntHolder();
  	ILibref libref = workspace.DataService().UseLibref(libname);
    String[] passwords = new String[0];
    if(password != null) {
      passwords = new String[3];
      passwords[0] = (password.unsealAsString());
      passwords[1] = "";
      passwords[2] = "";
    }
    
    IDataSet dataSet = null;
    try { 
	    dataSet = libref.OpenDataSet(flags,
																			    										tableName,
																			    										"",
																			    										passwords,
																			    										dataSetLabelHolder,
																			    										dataSetTypeHolder,
																			    										dateCreatedHolder,
																			    										dateModifiedHolder,
																			    										recordLengthHolder,
																			    										compressionRoutineHolder,
																			    										bookmarkLengthHolder,
																			    										logRecordCountHolder,
																			    										phyRecordCountHolder,
																			    										attributesHolder);
	    
	    // Refreshes the count holders after the open; logRecordCountHolder supplies the result.
	    // Any failure in the open or the count returns -1.
	    dataSet.GetRecordCounts(logRecordCountHolder,phyRecordCountHolder);
    } catch(Exception e) {
    	
    	return -1;
    	
    } finally {
    	
    	if(null != dataSet) {
  	    dataSet.Close();	
    	}
    	
    }
    
    if(this.allowCachedTableRows) {
    	
    	// The holder objects themselves are cached, together with the creation date that
    	// getTableMetadata compares against.
    	cachedTableRows.put(key,logRecordCountHolder);
    	cachedTableRowsDate.put(key,dateCreatedHolder);
    	
    }
    
    return logRecordCountHolder.value;
    
  }
	
	@SuppressWarnings("resource")
  public void setPreferences(String uuid,HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
    
  	try {
    	
    	String key = nativeRequest.getParameter("key");
    	if(null == key) {
    		throw new Exception("Preference key is null.");
    	}
    	// Keys with a .. path segment are refused so the write stays under the preferences
    	// directory. Every failure becomes a 404 with the exception encoded in an Exception
    	// header.
    	if(hasParentSegment(key)) {
    		throw new Exception("Invalid preference key.");
    	}
    	
	    String path = getStudioDataDirectory() + "/preferences/" + key;

	    // One lock object per key, created while holding fileLockHash, so writes to the same
	    // preference run one at a time while different keys proceed in parallel.
	    Object lock;
	    synchronized (fileLockHash) {
	      lock = fileLockHash.get(key);
	      if(null == lock) {
	        lock = new Object();
	        fileLockHash.put(key, lock);
	      }
	    }
	    
	    synchronized (lock) {
		  	IFileService fileService = this.connect().FileService();
      
		    // The request body is read in full as UTF-8 and encoded back to UTF-8 bytes for
		    // writing.
		    String payload = FileUtilities.getStreamString(nativeRequest.getInputStream(), "UTF-8");
		    
		    InputStream contents = new ByteArrayInputStream(payload.getBytes("UTF-8"));
		    
		    StringHolder assName = new StringHolder();
		    
		    IFileref fileref = fileService.AssignFileref("", "DISK", path, "", assName);
		    
		    fileService.UseFileref(fileref.FilerefName());
		
		    IBinaryStream fileStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
		    
		    // Copied in chunks of up to 1024 bytes, and copyOf trims the last partial chunk; e.g.
		    // a 2500-byte payload is written as 1024, 1024 and 452 bytes.
		    byte[] b = new byte[1024];
		    
		    int bcount = contents.read(b);
		    while(bcount != -1) {
		      byte[] wb = Arrays.copyOf(b, bcount);
		      fileStream.Write(wb);
		      bcount = contents.read(b);
		    }
		    
		    fileStream.Close();
		    contents.close();
		    fileService.DeassignFileref(fileref.FilerefName());
	    }
	    
  	} catch (Exception e) {
  		response.setHeader("Exception",  SASUtils.encodeException(e));
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
  	}

    
    return;
  }	
  
  private static boolean hasParentSegment(String name) {
  	// Splits on slash or backslash and compares trimmed segments, so a/../b is caught but a..b is
  	// not.
  	for (String part : name.split("[/\\\\]")) {
  		if (part.trim().equals("..")) {
  			return true;
  		}
  	}
  	return false;
  }
  
  public void kill() throws Exception {
  	
  	try {
  		
  		// Failures are logged and swallowed, so callers see no exception from this call.
  		SessionManager.getSessionManager().killAllPooledWorkspaces(this.serverName, this.uuid);
  		
  	} catch(Exception e){
  		
  		_logger.error("Unable to close pooled workspaces.",e);
  		
  	}
  	
  }
  
  private boolean isEqual(String flag, String type) {
  	// A null flag never matches.
  	if (flag != null && flag.equalsIgnoreCase(type)) {
  	  return true;	
  	}
  	return false;
  }
  
  public Hashtable<String,Object> loadFtpShortcuts(String browseRemoteDirectoriesTree) throws Exception {
  	synchronized(ftpLock) {
  		setFtpShortcutsLoaded(false);
	  	// FTP, in any case, selects the accounts-to-browse file; any other value, null included,
	  	// selects the shortcuts file.
	  	String shortcutListFile = (isEqual(browseRemoteDirectoriesTree,"FTP"))?"SWE.ftpAccountsToBrowse.key":"SWE.ftpShortcuts.key";
	  	// Both lists are replaced before reading, so a failed load leaves them empty rather than
	  	// holding old entries.
	  	this.ftpShortcuts = new ArrayList<FTPReference>();
	  	this.ftpShortcutsPrefs = new ArrayList<String>();
	  	
	    String path = this.getStudioDataDirectory() + "/preferences/" + shortcutListFile;
	
	  	IFileService fileService = this.connect().FileService();
			
		  StringHolder assName = new StringHolder();
			
		  IBinaryStream sasStream = null;
		  OctetSeqHolder data = null;
		  IFileref fileref = null;
			ByteArrayOutputStream bInput = new ByteArrayOutputStream();
		  // Read errors are swallowed. A null sasStream afterwards means the file could not be
		  // opened, and the empty lists are returned with the loaded flag still false.
		  try {
		    fileref = fileService.AssignFileref("", "DISK", path, "", assName);
			  fileService.UseFileref(fileref.FilerefName());
			  sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
			  if(sasStream!=null) {
			    data = new OctetSeqHolder();
				  sasStream.Read(4096, data);
				  while(data.value!=null && data.value.length!=0) {
			      bInput.write(data.value, 0, data.value.length);
			      sasStream.Read(4096, data);
				  }
		    }
		  } catch (Exception e) {
		  } finally {
			  if(sasStream!=null) {
		      sasStream.Close();
		    }
		    if(fileref!=null) {
		      fileService.DeassignFileref(fileref.FilerefName());	
		    }
		  }
			  
		  if(sasStream!=null) {
	      /* Parse File */
	      String originalString = bInput.toString();
		    
		 // Do the parsing
				try{
                   Object rawObjects = null;
                   ObjectMapper mapper = new ObjectMapper();
                   // The file holds a JSON array whose entries each carry seven fields joined by
                   // ~ps~: name, type, server URL, path, user, URL-encoded password and
                   // URL-encoded key.
                   rawObjects = mapper.readValue(originalString.getBytes("UTF-8"), List.class);
						
                   List l = (List)rawObjects;
						
                   for(int i=0; i < l.size(); i++) {
        			  String connectionString = l.get(i).toString();
        			  
        			  if(null != connectionString && connectionString.length() != 0){
        				  	
                         String ftpRefName = connectionString.split("~ps~")[0];
                         String ftpRefType = connectionString.split("~ps~")[1];
                         String ftpServerURL = connectionString.split("~ps~")[2];
                         String ftpServerPath = connectionString.split("~ps~")[3];
                         String ftpUserName = connectionString.split("~ps~")[4];
						
                         String ftpDecodedPassword = null;
                         String ftpDecodedKey = null;
                         
                         try{
                        	 ftpDecodedPassword = URLDecoder.decode(connectionString.split("~ps~")[5], "UTF-8");
                        	 ftpDecodedKey = URLDecoder.decode(connectionString.split("~ps~")[6], "UTF-8");
                         } catch (UnsupportedEncodingException e) {
                        	 throw new Exception(e.getCause());
                         }

                         FTPReference ref = new FTPReference(ftpRefName, ftpRefType, ftpServerURL, ftpServerPath, ftpUserName, ftpDecodedPassword, ftpDecodedKey);
                         this.ftpShortcuts.add(ref);
                         this.ftpShortcutsPrefs.add(connectionString);
        			
        				
        			}
					
				}
				
				this.setFtpShortcutsLoaded(true);
		           
				}catch(Exception e2){
							// Any parse failure, including an entry with fewer than seven fields,
							// returns null and leaves the loaded flag false; entries parsed before
							// it remain in the lists.
							return null;		
				}    
		    
	    }
		  
		  // The returned table holds the same list objects as the session fields, not copies.
		  Hashtable<String,Object> ret = new Hashtable<String,Object>();
		  ret.put("ftpRefs", this.ftpShortcuts);
		  ret.put("ftpRefsPrefs", this.ftpShortcutsPrefs);
		  return ret;
  	}
  }
  
  
  public FTPReference loadFtpRefContent(String uuid, FTPReference ftpRefObj) throws Exception {
  	synchronized(ftpLock) {
  		String ftpRefType = ftpRefObj.getFtpRefType();
  		String ftpServerURL = ftpRefObj.getFtpHostName();
  		// Host and port are items 0 and 1 of the split that FTPReferenceService makes of the
  		// stored host string.
  		String ftpServerHost = FTPReferenceService.getServerHostParts(ftpServerURL).get(0);
  	  String ftpServerPort = FTPReferenceService.getServerHostParts(ftpServerURL).get(1);
  		String ftpFilePath = ftpRefObj.getFtpRefPath();
  		String ftpUserName = ftpRefObj.getFtpUserName();
  		String ftpEncodedPassword = ftpRefObj.getFtpUserPassword();
  		String ftpEncodedKey = ftpRefObj.getFtpUserKey();
  		
  		String ftpDecodedKey = ftpEncodedKey;
  		try{
  			// A key that fails SasPasswordString decoding aborts the call with that exception's
  			// message.
  			ftpDecodedKey = SasPasswordString.decode(ftpEncodedKey);
  		}catch(SasPasswordEncodingException e){
  			throw new Exception(e.getMessage());
  		}
  		
  		String sasFileref = "_FTPREF_";
  		// The generated code lists the remote folder into a data set and prints it, so the listing
  		// comes back as list output. Single quotes in the path are doubled, e.g. it's becomes
  		// it''s.
  		String sasCode = "ODS LISTING;\n";
  		sasCode += "FILENAME " + sasFileref + " FTP '' LIST ";
  		sasCode += "USER = '" + ftpUserName + "' PASS = '" + ftpEncodedPassword + "'";
  		sasCode += " HOST = '" + ftpServerHost + "' PORT = " + ftpServerPort + " CD = '" + ftpFilePath.replaceAll("'", "''") + "'";
  		sasCode += ";\n";
  		sasCode += "DATA temp;\n";
  		sasCode += "INFILE " + sasFileref + " DLM = '|';\n";
  		sasCode += "LENGTH file_info $256;\n";
  		sasCode += "INPUT file_info;\n";
  		sasCode += "PUT _INFILE_;\n";
  		sasCode += "RUN;\n";
  		sasCode += "FILENAME " + sasFileref + " CLEAR;\n";
  		sasCode += "PROC PRINT DATA=temp NOOBS;\n";
  		sasCode += "RUN;\n";
  		
  		RestSession session = SessionManager.getSessionManager().getSession(uuid); 
  		IWorkspace ws = session.connect();
  		ArrayList<String> listMessages = new ArrayList<String>();
  		ArrayList<String> logLines = new ArrayList<String>();
  		// Runs on the workspace of the session looked up by uuid; the returned errors are the
  		// error lines from the log.
  		ArrayList<String> errors = executeSASCode(sasCode, uuid, ws, listMessages, logLines);
  		ftpRefObj.setConnectionErrors(errors);
  		// Children are cleared first, so if the data set listing branch throws below they are left
  		// null.
  		ftpRefObj.setFTPRefChildren(null);
  		ArrayList<FTPReference> childRefObjects = new ArrayList<FTPReference>();
  		if(errors.size() == 0 && listMessages.size() > 0){
  			// The first list line is the header that picks the parser: data set listing columns
  			// throw, PDS member columns use the member parser, and anything else is read as a
  			// UNIX-style listing.
  			String line1 = listMessages.get(0).toUpperCase();
  			if(		line1.toUpperCase().indexOf("VOLUME") > -1		&&
  					line1.indexOf("UNIT") > -1						&&
  					line1.indexOf("REFERRED") > -1					&&
  					line1.indexOf("EXT") > -1						&&
  					line1.indexOf("USED") > -1						&&
  					line1.indexOf("RECFM") > -1						&&
  					line1.indexOf("LRECL") > -1						&&
  					line1.indexOf("BLKSZ") > -1						&&
  					line1.indexOf("DSORG") > -1						&&
  					line1.indexOf("DSNAME") > -1							){
  				// MVS data set listing
  				throw new Exception("z/OS file FTP connections are not supported yet.");
  			}else if(			line1.toUpperCase().indexOf("NAME") > -1	&&
  					line1.indexOf("VV.MM") > -1							&&
  					line1.indexOf("CREATED") > -1						&&
  					line1.indexOf("CHANGED") > -1						&&
  					line1.indexOf("SIZE") > -1							&&
  					line1.indexOf("INIT") > -1							&&
  					line1.indexOf("MOD") > -1							&&
  					line1.indexOf("ID") > -1								){
  				// MVS PDS member listing
  				ftpRefObj.setDsorg("PO");
  	  			childRefObjects = getMVSPdsMemberChildRefObjects(listMessages, ftpFilePath, ftpRefType, ftpServerHost, ftpServerPort, ftpUserName, ftpEncodedPassword, ftpEncodedKey);
  			}else{
  				// UNIX or Windows
  				childRefObjects = getChildRefObjects(listMessages, ftpFilePath, ftpRefType, ftpServerHost, ftpServerPort, ftpUserName, ftpEncodedPassword, ftpEncodedKey);  				
  			}
  			
  		}
  		ftpRefObj.setFTPRefChildren(childRefObjects);
  	}
  	return ftpRefObj;
  }
  
  private ArrayList<FTPReference> getChildRefObjects(ArrayList<String> listMessages, String ftpFilePath, String ftpRefType, String ftpServerHost, String ftpServerPort, String ftpUserName, String ftpEncodedPassword, String ftpEncodedKey){
	  	ArrayList<FTPReference> childRefObjects = new ArrayList<FTPReference>(); 
		for(int i=0; i < listMessages.size(); i++) {
			
			String fileInfo = listMessages.get(i).trim();
				
			if (StringUtils.isEmpty(fileInfo)) continue;
			
			// A line needs at least nine whitespace-separated fields and a ten-character
			// permission field such as drwxr-xr-x; other lines, such as a total line, are skipped.
			String[] fileInfoParts = fileInfo.split("\\s+");
 			
			if(fileInfoParts.length < 9) continue;
			 	 
			String fileAttrs = fileInfoParts[0].trim();
			
			if(fileAttrs.length() != 10) continue;
			
			// e.g. -rwx 
			String fileAttrPattern = "^[-d]([-r][-w][-x]){3}$";
					
			if(!fileAttrs.matches(fileAttrPattern)) continue;
			
			
			// The name is field 8 plus every later field joined by single spaces, e.g. fields my
			// and file.txt give my file.txt, so runs of spaces inside a name collapse to one.
			String fileName = fileInfoParts[8];
			
			if(StringUtils.isEmpty(fileName)) continue;
			
			for(int j=9; j < fileInfoParts.length; j++) {
				  fileName += " " + fileInfoParts[j];
			}
			
			// The child path is the parent path plus one slash before the name, e.g. /data and
			// a.csv give /data/a.csv.
			String childServerPath = ftpFilePath;
			
			if(!childServerPath.endsWith("/")) {
  				childServerPath += "/";
	  		}
	  		childServerPath += fileName;
	  		
			// A leading d marks a directory.
			boolean isDirectory = fileAttrs.startsWith("d");
			long fileModMillis=0;
			String originalModifiedDateString= null;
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
				
				// Fields 5 to 7 are month, day and either time or year. An HH:MM time means the
				// listing omits the year, so the current year is used unless the month is later
				// than the current month, e.g. a November entry seen in March gets the previous
				// year.
				if(fileInfoTime.contains(":")) {
					fileModHour = Integer.parseInt(fileInfoTime.split(":")[0]);
					fileModMinute = Integer.parseInt(fileInfoTime.split(":")[1]);
	  				
					int currentMonth = currentCal.get(Calendar.MONTH);
				    boolean modifiedLastYear = false;
				    
				    if(fileModMonth > currentMonth) {
					    
				    	modifiedLastYear = true;
						
	  			    }
				    
				    int currentYear = currentCal.get(Calendar.YEAR);
				    
					fileModYear = (modifiedLastYear) ? currentYear -1 : currentYear;
					
				} else {	  				
					// Otherwise field 7 is the year and the time stays 00:00.
					fileModYear = Integer.parseInt(fileInfoTime);
				}
				
				GregorianCalendar fileModGC = new GregorianCalendar(fileModYear, fileModMonth, fileModDay, fileModHour, fileModMinute);
				fileModMillis = fileModGC.getTimeInMillis();
				
			} catch (Exception e) {
				// If any part fails to parse, the modification time stays 0 and the raw month, day
				// and time-or-year text is kept instead.
				originalModifiedDateString = fileInfoParts[5] + " " + fileInfoParts[6] + " " + fileInfoParts[7];
			}
			
			long fileSize = 0;
			// Field 4 is taken as the size.
			String fileSizeStr = fileInfoParts[4];
			
			if(!fileSizeStr.isEmpty()) {
				fileSize =  Long.parseLong(fileSizeStr);
			}
			
			FTPReference childRefObj = new FTPReference(fileName, ftpRefType, ftpServerHost + ":" + ftpServerPort, childServerPath, ftpUserName, ftpEncodedPassword, ftpEncodedKey, isDirectory, fileModMillis, originalModifiedDateString, fileSize);  				
			childRefObjects.add(childRefObj);
		}
		return childRefObjects;
	  }
  
  private ArrayList<FTPReference> getMVSChildRefObjects(ArrayList<String> listMessages, String ftpFilePath, String ftpRefType, String ftpServerHost, String ftpServerPort, String ftpUserName, String ftpEncodedPassword, String ftpEncodedKey){
	 	ArrayList<FTPReference> childRefObjects = new ArrayList<FTPReference>(); 
		for(int i=1; i < listMessages.size(); i++) {
			  
			String line = listMessages.get(i);
			
			String[] parts = line.split(" +");
			
			String volume = "";
			String unit = "";
			String referred = "";
			String ext = "";
			String used = "";
			String recfm = "";
			String lrecl = "";
			String  blksize = "";
			String  dsorg = "";
			String dsname = "";
			volume = parts[1];
			if(parts.length == 11){
				unit = parts[2];
				referred = parts[3];
				ext = parts[4];
				used = parts[5];
				recfm = parts[6];
				lrecl = parts[7];
				blksize = parts[8];
				dsorg = parts[9];
				dsname = parts[10];
			}else{
				dsname = parts[2];
			}

			String childServerPath = ftpFilePath;
  			if(!childServerPath.endsWith("/")) {
  				childServerPath += "/";
	  		}
	  		childServerPath += dsname;

			FTPReference childRefObj = new FTPReference(dsname, ftpRefType, ftpServerHost + ":" + ftpServerPort, childServerPath, ftpUserName, ftpEncodedPassword, ftpEncodedKey, volume, referred, ext, used, recfm, blksize, dsorg);  				
			childRefObjects.add(childRefObj);
		}
		return childRefObjects;
  }
  private ArrayList<FTPReference> getMVSPdsMemberChildRefObjects(ArrayList<String> listMessages, String ftpFilePath, String ftpRefType, String ftpServerHost, String ftpServerPort, String ftpUserName, String ftpEncodedPassword, String ftpEncodedKey){
		ArrayList<FTPReference> childRefObjects = new ArrayList<FTPReference>();
		// Skips the header line. The member name is the second space-separated part, and its path
		// is the data set path with the member in parentheses, e.g. USER.LIB and MEM1 give
		// USER.LIB(MEM1).
		for(int i=1; i < listMessages.size(); i++) {
			
			String line = listMessages.get(i);
			
			String[] parts = line.split(" +");
			
			String dsname = parts[1];
			String childServerPath = ftpFilePath + "(" + dsname + ")";

			FTPReference childRefObj = new FTPReference(dsname, ftpRefType, ftpServerHost + ":" + ftpServerPort, childServerPath, ftpUserName, ftpEncodedPassword, ftpEncodedKey, false, 0L, "", 0L);  				
			childRefObjects.add(childRefObj);
		}
		return childRefObjects;
	}  
  
  public ArrayList<String> executeSASCode(String sasCode, String uuid, IWorkspace ws, ArrayList<String> listMessages, ArrayList<String> logLines) throws Exception {
	  	synchronized(execLock) {
	
  	// Cancellation is tracked on the manager's wrapper for serverName, while the submit and all
  	// reads go through the ws argument.
  	IOMWorkspace iomWS = SessionManager.getSessionManager().getWorkspaceWrapper(this.serverName, uuid);
  	
  	
  	
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		Submission submission = new Submission(null,uuid,sasCode,"");
		submission.setStatus(SubmissionStatus.QUEUED);
		this.setLastSubmissionID(submission.getId());
		ArrayList<String> errorMessages = new ArrayList<String>();
		try {
	
			   submission.injectActiveWorkspace(iomWS);
	
		    ILanguageService langService = ws.LanguageService();
		    // Pending log and list output is flushed and log line numbers are reset before the
		    // submit, so the reads below see only this submission's output.
		    langService.FlushLog(32767);
				langService.ResetLogLineNumbers();
				langService.FlushList(32767);
				
				submission.setStatus(SubmissionStatus.RUNNING);
				langService.Submit(SASUtils.wrapSASCode(submission, sasCode));
		
		    CarriageControlSeqHolder m_logCCHolder = new CarriageControlSeqHolder();
		    LineTypeSeqHolder m_logTypeHolder = new LineTypeSeqHolder();
		    StringSeqHolder m_logLinesHolder = new StringSeqHolder();
		    // Log lines are pulled in batches of up to 32767 until an empty batch arrives. Every
		    // line goes to logLines when it is given, and error lines also go to the returned
		    // list.
		    langService.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
				LineType[] loglinetypes = m_logTypeHolder.value;
		    String[] loglines = m_logLinesHolder.value;
		    while(loglinetypes != null && loglinetypes.length > 0) {
		    	for(int i=0;i<loglinetypes.length;i++) {
		    		if(logLines != null) {
		    			logLines.add(loglines[i]);
		    		}
		    		// line type 6: error line
		    		if(loglinetypes[i].value() == 6) {
		    			errorMessages.add(loglines[i]);
		    		}
		    	}
		        langService.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
		        loglinetypes = m_logTypeHolder.value;
		        loglines = m_logLinesHolder.value;
		    }  	
		    
		    CarriageControlSeqHolder m_listCCHolder = new CarriageControlSeqHolder();
		    LineTypeSeqHolder m_listTypeHolder = new LineTypeSeqHolder();
		    StringSeqHolder m_listLinesHolder = new StringSeqHolder();
		    // List lines are drained the same way, keeping only non-blank lines of type 0 in
		    // listMessages.
		    langService.FlushListLines(32767, m_listCCHolder, m_listTypeHolder, m_listLinesHolder);
		    LineType[] listlinetypes = m_listTypeHolder.value;
		    String[] listlines = m_listLinesHolder.value;
		    while(listlinetypes != null && listlinetypes.length > 0) {
		    	for(int i=0;i<listlinetypes.length;i++) {
		    		// line type 0: normal output line
		    		if(listlinetypes[i].value() == 0) {
		    			if(StringUtils.isNotBlank(listlines[i])){
		    				listMessages.add(listlines[i]);
		    			}
		    		}
		    	}
			    langService.FlushListLines(32767, m_listCCHolder, m_listTypeHolder, m_listLinesHolder);
			    listlinetypes = m_listTypeHolder.value;
			    listlines = m_listLinesHolder.value;
		    }
		    
			}finally {
				
				// If a cancel was requested during the run, the flag is cleared, the submission is
				// marked cancelled, CANCELLED_BY_USER is added to the errors and cleanup code is
				// submitted.
				if(submission.findActiveWorkspace().getCancelRequested()) {
				
					submission.findActiveWorkspace().setCancelRequested(false);
					submission.setStatus(SubmissionStatus.CANCELLED);
					errorMessages.add("CANCELLED_BY_USER");
					iomWS.submitCancelCleanupCode(session);
					
				}

				// The workspace is detached whether or not the run succeeded.
				submission.injectActiveWorkspace(null);
			}

	    
	    return errorMessages;
	}
  }
  
  public Object[] getFtpFileStreamAndRef(String filePath, StreamOpenMode streamOpenMode) throws Exception {
    synchronized(ftpFileLock) {
	    Object[] res = new Object[2];
	    IBinaryStream fileStream = null;
	    IFileref fileRef = null;
	    
	    fileRef = FTPReferenceService.createCorbaFileReference(uuid, filePath);
	    // Opening is tried up to 10 times with no pause, swallowing each failure; if all ten fail,
	    // i ends at 10 and the method throws.
	    int i=0, N = 10;
	    for (i=0;i<N;i++) {
	      try {
	    	fileStream = fileRef.OpenBinaryStream(streamOpenMode);
	        break;
	      } catch (Exception e) {
	        continue;
	      }
	    }
	    if (i==N) {
	      throw new Exception("Cannot open FTP stream");	
	    }
	    // Returns the stream at index 0 and the fileref at index 1; neither is closed here.
	    res[0] = fileStream;
	    res[1] = fileRef;
	    return res;
    }
  }
  
  public FTPReference deleteFtpFile(String completePath, boolean isDirectory) throws Exception {
  	  synchronized(ftpFileLock) {
  		  ResourceBundle bundle = NLSUtils.getResourceBundle(null, this.lookupLocale());
		  HashMap parsed = FTPReferenceService.parseFtpRefStr(uuid, completePath);
		  String ftpFileName = (String) parsed.get("ftpFileName");
		  // Check for illegal characters
		  if (ftpFileName.matches(".*(\\;|\\:|\"|\\\\|\\/|\\<|\\>|\\?|\\*|\\|).*")) {
			  throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt")); 
		  }
		  
		  // RMD is sent for directories and DELE for files, as a remote command on the first
		  // FILENAME; single quotes in the folder and name are doubled.
		  String deleteCommand = (isDirectory) ? "RMD " : "DELE ";
		  String sasCode = "FILENAME _FTPREF_ FTP ''";
		  sasCode += " HOST='" + parsed.get("ftpServerHost") + "'";
		  sasCode += " PORT=" + parsed.get("ftpServerPort");
		  sasCode += " USER='" + parsed.get("ftpUserName") + "'";
		  sasCode += " PASS=" + "'"+parsed.get("ftpEncodedPassword")+"'";
		  sasCode += " RCMD='" + deleteCommand + ((String)parsed.get("ftpFileFolder")).replaceAll("'", "''") + "/" + ((String)parsed.get("ftpFileName")).replaceAll("'", "''") + "'" + ";\n";
		  sasCode += "DATA _NULL_;\n";
		  sasCode += "IF FILEREF('_FTPREF_');\n";
		  sasCode += "RUN;\n";
	  
		  // The second step points the fileref at the file in its folder and writes an ERROR line
		  // to the log if FEXIST still finds it, which executeSASCode can return as an error.
		  sasCode += "FILENAME _FTPREF_ FTP '" + ((String)parsed.get("ftpFileName")).replaceAll("'", "''") + "'";
		  sasCode += " HOST='" + parsed.get("ftpServerHost") + "'";
		  sasCode += " PORT=" + parsed.get("ftpServerPort");
		  sasCode += " USER='" + parsed.get("ftpUserName") + "'";
		  sasCode += " PASS=" + "'"+parsed.get("ftpEncodedPassword")+"'";
		  sasCode += " CD='" + ((String)parsed.get("ftpFileFolder")).replaceAll("'", "''") + "';";
		  sasCode += "DATA _NULL_;\n";
		  sasCode += "RC=FEXIST('_FTPREF_');\n";
		  sasCode += "IF (RC=1) THEN PUT 'ERROR: Delete operation failed.';\n";
		  sasCode += "RUN;\n";
	  
		  sasCode += "FILENAME _FTPREF_ CLEAR;\n";
		  
		  IWorkspace ws = this.connect();
		  ArrayList<String> listMessages = new ArrayList<String>();
		  // The errors are stored on the parsed FTPReference, which is then returned.
		  ArrayList<String> errors = executeSASCode(sasCode, uuid, ws, listMessages, null);
		  ((FTPReference) parsed.get("ftpRefObj")).setConnectionErrors(errors);
		  return (FTPReference) parsed.get("ftpRefObj");
	  }
    }

  	public ArrayList<FTPReference> getFtpShortcuts() {
  		return ftpShortcuts;
  	}

  	public void setFtpShortcuts(ArrayList<FTPReference> shortcuts) {
  		this.ftpShortcuts = shortcuts;
  	}

  	public boolean getFtpShortcutsLoaded() {
  		return ftpShortcutsLoaded;
  	}

  	public void setFtpShortcutsLoaded(boolean loaded) {
  		this.ftpShortcutsLoaded = loaded;
  	}

  	public void removeCachedTableRows(String name) {
  		this.cachedTableRows.remove(name);
  		this.cachedTableRowsDate.remove(name);
  	}
  	
  	public void removeCachedTableRowsForLib(String libname) {
  		// Keys have the form LIB.TABLE; the library part is everything before the first dot and
  		// must match exactly, case included. ConcurrentHashMap's key enumeration allows removal
  		// during iteration.
  		Enumeration<String> keys = this.cachedTableRows.keys();
  		while(keys.hasMoreElements()) {
  			String key = keys.nextElement();
  			int idx = key.indexOf('.');
  			String keyLibname = key.substring(0,idx);
  			if(keyLibname.equals(libname)) {
  				this.cachedTableRows.remove(key);
  				this.cachedTableRowsDate.remove(key);
  			}
  		}
  	}

		public String getSasSysHostName() {
			return sasSysHostName;
		}

		public void setSasSysHostName(String sasSysHostName) {
			this.sasSysHostName = sasSysHostName;
		}

		
		public void setSasHostForJavascript(String sasHostForJavascript) {
		
			this.sasHostForJavascript = sasHostForJavascript;
		
		}

		public String getSasHostForJavascript() {
		
			return sasHostForJavascript;
		
		}
		
		public String getJavaVendor() {
		
			return javaVendor;
		
		}

		public void setJavaVendor(String javaVendor) {
		
			this.javaVendor = javaVendor;
		
		}
		
		public String getClientMode() {
		
			return clientMode;
		
		}
		
		public void setClientMode(String clientMode) {
			// Any case variant of iomlight is stored as basic; other values are stored unchanged.
			if(clientMode.equalsIgnoreCase("iomlight")) {
				clientMode = "basic";
			}
		
			this.clientMode = clientMode;
		
		}
		
}
