/*
 * Keeps one client's session state: who owns it, client and license details, and a link to a
 * workspace server that SessionManager looks up by server name and this object's uuid. The first
 * constructor builds a PaaS session that keeps rel-keyed links and ends with an HTTP DELETE. The
 * second builds a direct session that ends by deleting submission files and server images and then
 * closing its workspace. connect() stores the workspace and the ISessionControl that kill and
 * killClose need; reset, changeWorkspace and kill reconnect and give the current RemoteSession a
 * new storage provider. Table metadata reads run on a watched QueryThread, preferences and FTP
 * shortcuts live under userDirectory/.wepreferences, and FTP listings come from submitted code
 * whose list output is parsed. Separate monitors serialize table metadata, each preference key,
 * FTP work and code execution.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.persistence.storage.IOMFilesystemProvider;
import com.ralnoro.ep.sascoder.persistence.storage.IStorageProvider;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProviderCommon;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.PaasUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.web.WorkspaceController;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IDataSet;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASEvents._ILanguageEventsImplBase;
import com.ralnoro.iom.SASIOMCommon.ISessionControl;
import com.ralnoro.iom.SASIOMCommon.ISessionControlHelper;
import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.net.util.DateConverter;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.ObjectMapper;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Mutable per-session bean: most fields are filled through setters after construction, while the
 * live server state (workspace, language service, session control, listener) changes only through
 * connect, reset, changeWorkspace, storeLanguageService and kill.
 */
public class RestSession {

	/**
	 * Field injection only takes effect when the Spring container creates the instance; otherwise
	 * getEnvSetting returns null.
	 */
	@Autowired
	private EnvSettings envSettings;

	private String baseURL = "";

	public String getBaseURL() {
		return baseURL.replaceAll("sasexec/sessions", "");
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	/**
	 * This logger is named after WorkspaceController, so messages sent through _logger go to that
	 * controller's category, while the instance field logger below uses this class.
	 */
	private static final Logger _logger = Logger.getLogger(WorkspaceController.class.getName());

	private String timeZone;

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	private String ctmHost;

	public String getCtmHost() {
		return ctmHost;
	}

	public void setCtmHost(String ctmHost) {
		this.ctmHost = ctmHost;
	}

	/**
	 * Stays 0 unless a caller records a connection error; nothing in this class sets or reads it
	 * besides the accessors.
	 */
	private int workspaceConnectionError = 0;

	public int getWorkspaceConnectionError() {
		return workspaceConnectionError;
	}

	public void setWorkspaceConnectionError(int errorCode) {
		workspaceConnectionError = errorCode;
	}

	private String workspaceConnectionErrorMessage = "";

	public String getWorkspaceConnectionErrorMessage() {
		return workspaceConnectionErrorMessage;
	}

	public void setWorkspaceConnectionErrorMessage(String message) {
		workspaceConnectionErrorMessage = message;
	}

	private String sasOS;
	private boolean m_DMSMode;

	public RestSession() {

	}

	public String getSasOS() {
		return sasOS;
	}

	public void setDMSMode(boolean value) {
		m_DMSMode = value;
	}

	public void setSasOS(String sasOS) {
		this.sasOS = sasOS;
	}

	private String sasSysUserId;

	public String getSasSysUserId() {
		return sasSysUserId;
	}

	public void setSasSysUserId(String sasSysUserId) {
		this.sasSysUserId = sasSysUserId;
	}

	Logger logger = Logger.getLogger(this.getClass());

	// meta data
	private Vector<Link> links;
	/**
	 * Filled only by the PaaS constructor, one entry per link rel, with a later link replacing an
	 * earlier one that has the same rel; direct sessions keep this empty map.
	 */
	private HashMap<String, Link> paasLinksMap = new HashMap<String, Link>();
	private String uuid;
	private String owner = "";

	/**
	 * Holds the password in encoded form; findPassword decodes it, and getPassword never exposes
	 * it.
	 */
	private String password = "";

	// cookie timout
	private Timestamp date = new Timestamp(System.currentTimeMillis());
	/**
	 * lastAccessedTime moves forward only through tickle and setLastAccessedTime; creationTime and
	 * date keep the construction instant unless their setters replace them.
	 */
	private Timestamp lastAccessedTime = new Timestamp(System.currentTimeMillis());
	private Timestamp creationTime = new Timestamp(System.currentTimeMillis());

	// client info
	private String remoteHost = "";
	private String remoteAddr = "";
	private String userAgent = "";

	/**
	 * Set only by the direct constructor or the setters; a PaaS session keeps null and -1.
	 */
	private String workSpaceServerHost = null;
	private int workSpaceServerPort = -1;

	private String sasVersionLong = "";
	private double sasVersion = 9.3;
	private String sasHost = "";
	private String clientHost = "";

	/**
	 * These license values keep their defaults until setters overwrite them; nothing in this class
	 * reads them besides their getters.
	 */
	private String siteName = "*";
	private String siteNum = "*";
	private int grace = 9999;
	private int warn = 9999;
	private long warningPeriod = System.currentTimeMillis() + 31536000000l; // now
																			// plus
																			// 1
																			// year
	private long finalExpiration = System.currentTimeMillis() + 31536000000l; // now
																				// plus
																				// 1
																				// year
	private long expiration = System.currentTimeMillis() + 31536000000l; // now
																			// plus
																			// 1
																			// year

	private ArrayList<String> workspaceServerList = new ArrayList<String>();
	/**
	 * Replaced by a fresh list on each loadFtpShortcuts call.
	 */
	private ArrayList<FTPReference> ftpShortcuts = new ArrayList<FTPReference>();;

	/**
	 * Returns the stored list itself, so callers share it; initializeServers swaps in a new list
	 * instead of changing this one.
	 */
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
	 * Starts as the JVM default locale; loadFtpRefContent uses it to parse month abbreviations in
	 * FTP listings.
	 */
	private Locale locale = Locale.getDefault();

	private String serverName;

	/**
	 * Null until a caller records a submission.
	 */
	private String lastSubmissionID = null;
	/**
	 * Set to true only by the PaaS constructor and decides which cleanup path close takes.
	 */
	private boolean isPaas = false;

	private AuthenticationProvider authProvider = null;

	/**
	 * Decodes the stored password each time it is called; this is the accessor that yields the
	 * real value, unlike getPassword.
	 */
	public String findPassword() throws Exception {
		return SasPasswordString.decode(password);
	}

	public Locale lookupLocale() {
		return this.locale;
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

	// default
	private String userDirectory = ".";

	/**
	 * Excluded from JSON along with its annotated getter; set by connect() or setWorkspace.
	 */
	@JsonIgnore
	private IWorkspace workspace;

	/**
	 * Cached language service; reset, changeWorkspace and kill clear it because it belongs to the
	 * workspace being replaced.
	 */
	private ILanguageService _langService;

	/**
	 * PaaS constructor: links start empty because buildLinks returns an empty vector, serverName
	 * stays unset, and paasLinks must be non-null because its iterator is read.
	 */
	public RestSession(String url, String uuid, List<Link> paasLinks, AuthenticationProvider authProvider, String user,
			String password) throws Exception {
		this.uuid = uuid;
		this.links = buildLinks(url, uuid);
		this.owner = user;
		this.password = password;
		this.isPaas = true;
		this.authProvider = authProvider;
		this.baseURL = url;
		// Replaces the map made by the field initializer, so only the links passed here are
		// reachable through getPaasLink.
		this.paasLinksMap = new HashMap<String, Link>();
		Iterator<Link> itr = paasLinks.iterator();
		while (itr.hasNext()) {
			Link aPaasLink = itr.next();
			this.paasLinksMap.put(aPaasLink.getRel(), aPaasLink);
		}
		// Registration happens after uuid and the other fields are assigned, so the manager
		// receives a fully set-up object.
		SessionManager.getSessionManager().setSession(this);
		logger.debug("New rest session established with a uuid of " + this.uuid);

	}

	/**
	 * Direct constructor: generates its own uuid, keeps isPaas false so close uses
	 * closeWorkspaceResources, and leaves serverName null until setServerName or changeWorkspace
	 * sets it.
	 */
	public RestSession(String url, String user, String password, String host, int port) throws Exception {

		this.uuid = GeneralUtilities.generateUuid();
		this.baseURL = url;
		this.links = new Vector<Link>();
		this.owner = user;
		this.password = password;
		this.workSpaceServerHost = host;
		this.workSpaceServerPort = port;

		SessionManager.getSessionManager().setSession(this);
		logger.debug("New rest session established with a uuid of " + this.uuid);

	}

	/**
	 * Rebuilds the server list from the names the current RemoteSession's directory service
	 * returns, in that order; throws when no RemoteSession is current, leaving the old list in
	 * place.
	 */
	public void initializeServers() throws Exception {

		ArrayList<String> workspaceServerList = new ArrayList<String>();

		RemoteSession rs = Util.getCurrentSession();
		if (rs == null) {
			throw new Exception("RemoteSession is not valid in this context");
		}

		for (Server server : rs.DirectoryService.getServers()) {
			workspaceServerList.add(server.Name);
		}

		setWorkspaceServerList(workspaceServerList);

	}

	/**
	 * Returns the workspace for the given server without storing it or updating the session
	 * control, unlike the no-argument connect().
	 */
	public IWorkspace connect(String serverName) throws Exception {
		IWorkspace workspace = SessionManager.getSessionManager().getWorkSpace(serverName, uuid);

		return workspace;

	}

	/**
	 * Stores both the workspace and its ISessionControl view; kill and killClose call through that
	 * view, so one of them called before the first connect() finds it null.
	 */
	public IWorkspace connect() throws Exception {
		this.workspace = SessionManager.getSessionManager().getWorkSpace(this.serverName, uuid);
		this.session = ISessionControlHelper.narrow(this.workspace);

		return this.workspace;

	}

	/**
	 * Both parameters are ignored; the result is always a new empty vector.
	 */
	private Vector<Link> buildLinks(String url, String uuid) {

		Vector<Link> links = new Vector<Link>();

		return links;
	}

	/**
	 * Takes the old workspace out of the manager, connects, and only then closes the old one, so
	 * the new connection exists before the old one goes away.
	 */
	public void reset() throws Exception {

		IWorkspace ws = null;
		try {
			ws = SessionManager.getSessionManager().removeWorkSpace(this.serverName, this.uuid);
		} catch (Exception e) {
			_logger.debug(e.getMessage());
		}

		// connect() uses the current serverName and uuid, which reset leaves unchanged.
		connect();

		// The cached service came from the previous workspace, so it is cleared and later callers
		// must store a new one.
		this._langService = null;

		try {
			// ws stays null when removal failed, and then nothing is closed; close errors only
			// reach the debug log.
			if (ws != null) {
				ws.Close();
			}
		} catch (Exception e) {
			_logger.debug(e.getMessage());
		}

		// Create the Storage Provider based on the workspace
		IStorageProvider iSP = new IOMFilesystemProvider(this.getWorkspace(), this.getUserDirectory());
		// Set the new provider
		Util.getCurrentSession().StorageManager.setProvider(iSP);

		logger.debug("Rest session " + this.uuid + " reset.");

	}

	/**
	 * Closing the old workspace is best effort; any failure there is logged and the switch goes
	 * on.
	 */
	public void changeWorkspace(HttpServletRequest httpRequest, String serverName) throws Exception {

		// connect workspace server
		// 1: close existing workspace and language service
		// 2: connect to the new workspace server
		try {
			IWorkspace ws = SessionManager.getSessionManager().removeWorkSpace(this.serverName, this.uuid);
			if (ws != null) {
				ws.Close();
			}
			this._langService = null;
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}

		// serverName changes before connect(), so if connect or a later setup step throws, the
		// session already names the new server.
		this.serverName = serverName;
		connect();

		// These setup calls receive this session after connect() has stored the new workspace, so
		// they act on the new server.
		AuthenticationProviderCommon.initializeWorkSpace(httpRequest, this);
		AuthenticationProviderCommon.loadSetInits(httpRequest, this);

		// Change the default workspace server in the directory service
		Util.getCurrentSession().DirectoryService.setDefaultServerName(serverName);

		// Create the Storage Provider based on the workspace
		IStorageProvider iSP = new IOMFilesystemProvider(this.getWorkspace(), this.getUserDirectory());
		// Set the new provider
		Util.getCurrentSession().StorageManager.setProvider(iSP);

		logger.debug(
				String.format("Workspace changed for session [%s] to server [%s]", this.uuid, this.serverName));

	}

	/**
	 * Passes when the id is "debug" in any letter case, or when the HTTP session holds a
	 * RemoteSession attribute named by this id; a null request, a missing attribute or an error
	 * while reading all end in the "Invalid session cookie." exception.
	 */
	public void validateCookie(HttpServletRequest request) throws Exception {

		if (getId().equalsIgnoreCase("debug")) {
			return;
		}

		// Errors while reading the attribute are logged and then fall through to the same
		// exception as a missing attribute.
		if (request != null) {

			try {
				HttpSession session = request.getSession();
				RemoteSession rs = (RemoteSession) session.getAttribute(getId());
				if (rs != null) {
					return;
				}
			} catch (Exception e) {
				logger.error("cookie could not be validated");
				e.printStackTrace();
			}
		}

		throw new Exception("Invalid session cookie.");

	}

	/**
	 * Picks the cleanup path from isPaas; neither path sets the closed flag.
	 */
	public void close(HttpServletRequest request) {
		if (this.isPaas)
			closePaasResources();
		else
			closeWorkspaceResources();
	}

	/**
	 * Deletes the local temp file that the submission maps to the suffix; a missing file is
	 * skipped, and a failed delete or any error is only logged, so cleanup of the other suffixes
	 * and submissions goes on.
	 */
	protected void deleteSubmissionFile(Submission submission, String suffix) {
		java.io.File file = null;
		try {
			file = submission.findFile(suffix);
			logger.debug(String.format("Removing file from mid-tier temp directory [%s]", file.getAbsolutePath()));
			// A file that is already gone is not an error.
			if (file.exists()) {
				if (!file.delete()) {
					throw new Exception("Remove failed for " + file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}

	}

	/**
	 * For each submission: release its language service, drop it from the manager, delete the
	 * seven local output files, then delete its image folder on the server; after that the
	 * workspace itself is closed.
	 */
	private void closeWorkspaceResources() {

		try {

			Vector<Submission> submissions = SessionManager.getSessionManager().getSubmissions(this.getId());
			for (int i = 0; i < submissions.size(); i++) {

				Submission s = submissions.get(i);

				// release the language service held by the submission
				s.injectLanguageService(null, null);

				// Submission and template entries are cleared before any file work, so they are
				// gone even if the file cleanup fails.
				SessionManager.getSessionManager().clearSubmission(s.getId());
				SessionManager.getSessionManager().clearTemplates(s.getId());

				// clean up submission files
				deleteSubmissionFile(s, "log");
				deleteSubmissionFile(s, "sas");
				deleteSubmissionFile(s, "html");
				deleteSubmissionFile(s, "start_html");
				deleteSubmissionFile(s, "pdf");
				deleteSubmissionFile(s, "rtf");
				deleteSubmissionFile(s, "dat");

				// clean up images on the workspace server
				try {

					logger.debug("Removing images on the workspace server.");

					// Reconnects for every submission through the manager; an error here only
					// skips this submission's image cleanup.
					IWorkspace ws = this.connect();
					IFileService fs = ws.FileService();
					StringSeqHolder holder2 = new StringSeqHolder();
					StringHolder holder1 = new StringHolder();
					StringSeqHolder holder3 = new StringSeqHolder();
					TypeCategorySeqHolder holder4 = new TypeCategorySeqHolder();
					LongSeqHolder holder5 = new LongSeqHolder();
					DateTimeSeqHolder holder6 = new DateTimeSeqHolder();
					StringSeqHolder holder7 = new StringSeqHolder();
					// The empty flag array is passed as is; after the call holder2 carries the
					// entry names used below.
					boolean[] dummy = new boolean[0];
					fs.ListFiles(this.getUserDirectory() + "/" + ".images" + "/" + s.getId(),
							ListFilesMode.ListFilesModePath, dummy, holder1, holder2, holder3, holder4, holder5,
							holder6, holder7);

					// With userDirectory "." and submission "abc", an entry "img1.png" becomes
					// "./.images/abc/img1.png"; all entries are deleted before the folder itself
					// is deleted.
					for (int j = 0; j < holder2.value.length; j++) {

						String dfile = this.getUserDirectory() + "/" + ".images" + "/" + s.getId() + "/"
								+ holder2.value[j];
						logger.debug("Removing file " + dfile + " on the workspace server.");
						fs.DeleteFile(dfile);

					}

					String imageFolder = this.getUserDirectory() + "/" + ".images" + "/" + s.getId();
					logger.debug("Removing folder " + imageFolder + " on the workspace server.");
					fs.DeleteFile(imageFolder);

				} catch (Exception e) {
					logger.error("Error: " + e.getMessage());
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			logger.error("Error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			// Runs in its own try, so the workspace is closed even when the submission cleanup
			// above threw.
			SessionManager.getSessionManager().closeWorkSpace(this.serverName, this.uuid);
		} catch (Exception e) {
			logger.error("Error closing workspace: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Drops each submission from the manager without deleting files, then sends an HTTP DELETE to
	 * the "self" link after authProvider decorates it.
	 */
	private void closePaasResources() {

		try {

			Vector<Submission> submissions = SessionManager.getSessionManager().getSubmissions(this.getId());
			for (int i = 0; i < submissions.size(); i++) {

				Submission s = submissions.get(i);

				SessionManager.getSessionManager().clearSubmission(s.getId());

			}

			// A session with no "self" link fails here with a NullPointerException, which the
			// catch below logs as a failed close.
			String paasSessionUrl = getPaasLink("self").getHref();
			String decoratedPaasSessionUrl = authProvider.decorateUrl(paasSessionUrl);
			ResponseEntity<String> responseEntity = PaasUtilities.callWebService(decoratedPaasSessionUrl,
					HttpMethod.DELETE, null, null);
			// Only status 200 counts as closed; any other status, including other 2xx codes, is
			// logged as an error.
			if (HttpStatus.OK == responseEntity.getStatusCode()) {
				logger.info("PaaS SAS Session closed. Session ID-" + this.uuid);
			} else {
				logger.error("PaaS SAS Session could not be closed. Session ID-" + this.uuid);
			}

		} catch (Exception e) {
			logger.error("PaaS SAS Session could not be closed. Session ID-" + this.uuid);
			logger.error("Error: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Treats each entry under userDirectory/.images as a submission id and removes the directories
	 * whose id the manager no longer knows; errors from connect or the directory service are
	 * logged and rethrown.
	 */
	public void cleanupPastSessions() throws Exception {

		try {

			logger.debug("Cleaning up images on the workspace server.");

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

			try {

				// A failed listing is only logged, and the null check below then skips the loop.
				fs.ListFiles(this.getUserDirectory() + "/" + ".images", ListFilesMode.ListFilesModePath, dummy, holder1,
						holder2, holder3, holder4, holder5, holder6, holder7);

			} catch (GenericError ge) {

				_logger.error(ge.getMessage());
				int useThisForBreakpoint = 1;

			} catch (Exception ex) {

				_logger.error(ex.getMessage());
				int useThisForBreakpoint = 2;
			}

			// holder2.value stays null when ListFiles threw, so the loop runs only after a listing
			// succeeded.
			if ((holder2.value != null)) {
				for (int j = 0; j < holder2.value.length; j++) {
					Calendar local = Calendar.getInstance();

					DateConverter.corbaToJava(holder6.value[j], local);

					// This local uuid shadows the session's own uuid field for the rest of the
					// loop body.
					String uuid = holder2.value[j];

					// the return value is ignored; a missing submission throws
					// and its image directory is removed.
					try {
						SessionManager.getSessionManager().getSubmission(uuid);
					} catch (Exception se) {

						String dir = this.getUserDirectory() + "/" + ".images" + "/" + holder2.value[j];
						cleanupImageDirectory(fs, dir);

					}

				}
			}

		} catch (Exception e) {
			_logger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Lists dir, deletes each entry on its own, so one failed delete does not stop the rest, then
	 * deletes dir itself; a failed listing skips all deletes and only prints the stack trace.
	 */
	public void cleanupImageDirectory(IFileService fs, String dir) {

		try {

			StringSeqHolder holder2 = new StringSeqHolder();
			StringHolder holder1 = new StringHolder();
			StringSeqHolder holder3 = new StringSeqHolder();
			TypeCategorySeqHolder holder4 = new TypeCategorySeqHolder();
			LongSeqHolder holder5 = new LongSeqHolder();
			DateTimeSeqHolder holder6 = new DateTimeSeqHolder();
			StringSeqHolder holder7 = new StringSeqHolder();
			boolean[] dummy = new boolean[0];
			fs.ListFiles(dir, ListFilesMode.ListFilesModePath, dummy, holder1, holder2, holder3, holder4, holder5,
					holder6, holder7);

			// Entries are deleted one by one before the directory, for example
			// "./.images/abc/a.png" before "./.images/abc".
			for (int j = 0; j < holder2.value.length; j++) {

				String file = dir + "/" + holder2.value[j];

				logger.debug("NOTE: Image " + file + " needs to be deleted.");
				try {
					fs.DeleteFile(file);
				} catch (Exception d1) {
					d1.printStackTrace();
				}
			}

			try {
				// The debug note below is written after the delete attempt, whether or not it
				// succeeded.
				fs.DeleteFile(dir);
			} catch (Exception d2) {
				d2.printStackTrace();
			}
			logger.debug("NOTE: Image directory " + dir + " needs to be deleted.");

		} catch (Exception e) {
			e.printStackTrace();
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
	 * Records the current time as the last access; creationTime is untouched.
	 */
	public void tickle() {
		this.lastAccessedTime = new Timestamp(System.currentTimeMillis());
	}

	public void setLastAccessedTime(Timestamp lastAccessedTime) {
		this.lastAccessedTime = lastAccessedTime;
	}

	/**
	 * Returns the Timestamp's JDBC escape text, yyyy-mm-dd hh:mm:ss.fffffffff, not the object.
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
	 * The id is the uuid: this class uses it as the key for submissions, workspace lookups and the
	 * HTTP session attribute checked in validateCookie.
	 */
	public String getId() {
		return uuid;
	}

	/**
	 * Changing the id changes every key listed above for later calls, but not any registration
	 * already made with the old value.
	 */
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
		return workspace;
	}

	public void setWorkspace(IWorkspace workspace) {
		this.workspace = workspace;
	}

	public String getWorkSpaceServerHost() {
		return workSpaceServerHost;
	}

	public void setWorkSpaceServerHost(String workSpaceServerHost) {
		this.workSpaceServerHost = workSpaceServerHost;
	}

	public int getWorkSpaceServerPort() {
		return workSpaceServerPort;
	}

	public void setWorkSpaceServerPort(int workSpaceServerPort) {
		this.workSpaceServerPort = workSpaceServerPort;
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
	 * Defaults to ".", so derived paths are relative, such as "./.wepreferences/theme" or
	 * "./.images/abc".
	 */
	public String getUserDirectory() {
		return userDirectory;
	}

	public void setUserDirectory(String userDirectory) {
		this.userDirectory = userDirectory;
	}

	public String getLastSubmissionID() {
		return this.lastSubmissionID;
	}

	public void setLastSubmissionID(String lastSubmissionID) {
		this.lastSubmissionID = lastSubmissionID;
	}

	/**
	 * Returns null for an unknown rel, and always for direct sessions, whose map stays empty.
	 */
	public Link getPaasLink(String aRel) {
		return this.paasLinksMap.get(aRel);
	}

	public void setServerName(String name) {
		this.serverName = name;
	}

	public String getServerName() {
		return this.serverName;
	}

	/**
	 * Replaces only the service and keeps any stored listener; the two-argument form replaces
	 * both.
	 */
	public void storeLanguageService(ILanguageService service) {
		this._langService = service;
	}

	public ILanguageService findLanguageService() {
		return this._langService;
	}

	public EnvSettings getEnvSetting() {
		return envSettings;
	}

	private _ILanguageEventsImplBase listener = null;

	/**
	 * kill calls this with two nulls to drop both references.
	 */
	public void storeLanguageService(ILanguageService service, _ILanguageEventsImplBase listener) {

		this._langService = service;
		this.listener = listener;

	}

	public _ILanguageEventsImplBase findListener() {

		return listener;

	}

	/**
	 * Returns a fixed mask, so getter-based serialization never emits the stored password; use
	 * findPassword for the real value.
	 */
	public String getPassword(){

		return "********";

	}

	private String mode = "";

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	// Keep track of whether or not this session is closed.

	private boolean closed = false;

	/**
	 * Becomes true only through setClosed, which killClose calls; close() leaves it false.
	 */
	public boolean closed() {
		return closed;
	}

	public void setClosed() {
		closed = true;
	}

	/**
	 * The flag is set before Kill, so it stays true even if Kill throws; session must already be
	 * set by connect().
	 */
	public void killClose() throws Exception {

		setClosed();
		session.Kill(1);

	}

	// allow table metadata queries to do their work in a separate thread

	// Synchronization Objects

	private Object tableMetadataLock = new Object();
	/**
	 * These two fields are read outside the lock, only to decide whether to log a wait message,
	 * and are written by the thread holding tableMetadataLock.
	 */
	boolean tableMetadataLocked = false;
	String tableLocked = "";

	/**
	 * Runs one metadata query at a time for this session: a QueryThread receives this session and
	 * the arguments, and the caller waits in 2-second joins, comparing the thread's phase before
	 * and after each join to see whether it is still making progress.
	 */
	public Table getTableMetadata(String libname, String tableName, IWorkspace workspace, String password,
			String returnLocalized, String returnExtendedAttributes) throws Exception {

		long stime = System.currentTimeMillis();

		boolean showWaitTime = false;

		// Checked before taking the lock, only so a waiting caller can log which table holds it
		// and, later, how long it waited.
		if (tableMetadataLocked) {

			String msg = "lock (+): Table metadata lock for " + libname.trim().toUpperCase() + "."
					+ tableName.trim().toUpperCase() + " [ waiting on " + tableLocked + " ].";

			_logger.info(msg);
			System.out.println(msg);

			showWaitTime = true;

		}

		// Callers queue on this monitor, so a second table request waits until the first one
		// returns or throws.
		synchronized (tableMetadataLock) {

			if (showWaitTime) {

				long etime = System.currentTimeMillis();

				String msg = "lock (-): Total table metadata wait time was " + (etime - stime) + " ms.";

				_logger.info(msg);
				System.out.println(msg);

			}

			// Records the table holding the lock so later waiters can name it in their message.
			tableLocked = libname.trim().toUpperCase() + "." + tableName.trim().toUpperCase();
			tableMetadataLocked = true;
			QueryThread qt = new QueryThread(this, libname, tableName, workspace, password, returnLocalized,
					returnExtendedAttributes);
			qt.start();

			int pre_phase = 0;
			int post_phase = 0;
			int phase_match_count = 0;

			// Trace: phases 3 then 3 (count 1), 3 then 5, 5 then 5 (count 2); the next pass
			// interrupts the thread and throws. The count never resets, so any two stalled
			// 2-second waits end the query, even if they are not back to back.
			while (true) {

				// Clearing the flag before throwing lets the next caller skip the wait message,
				// and leaving the synchronized block releases the lock.
				if (phase_match_count == 2) {

					tableMetadataLocked = false;
					qt.interrupt();

					throw new Exception("Unknown error occurred. You may need to reset your session.");

				}

				pre_phase = qt.getPhase();

				// A thread that finishes during this join is caught by the isAlive check before
				// its phase is compared.
				qt.join(2000);

				if (!qt.isAlive()) {

					tableMetadataLocked = false;

					if (qt.getException() != null) {
						throw qt.getException();
					} else {
						return qt.getTable();
					}

				}

				post_phase = qt.getPhase();

				if (pre_phase == post_phase) {
					phase_match_count++;
				}

			}

		}

	}

	/**
	 * Each incrementPhase call marks a step boundary, so the watchdog in getTableMetadata sees
	 * progress between the remote calls; a long single call shows no phase change.
	 */
	public Table getTableMetadataImmediate(QueryThread qt, String libname, String tableName, IWorkspace workspace,
			String password, String returnLocalized, String returnExtendedAttributes) throws Exception {

		Table tableMetadata = null;

		// Get dataset metadata
		int flags = 0x05;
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

		String oldOptionValue = "";

		// Save VALIDVARNAME option, and set it to ANY. This is required for
		// spaces in column names
		qt.incrementPhase();
		oldOptionValue = SASStudioServerUtils.GetServerOption(workspace, "VALIDVARNAME");
		SASStudioServerUtils.SetServerOption(workspace, "VALIDVARNAME", "ANY");

		// Get dataset metadata
		qt.incrementPhase();
		ILibref libref = workspace.DataService().UseLibref(libname);
		qt.incrementPhase();
		// An empty password sends no passwords; any other value fills the first of three slots and
		// leaves the other two empty. password must not be null, because equals is called on it.
		String[] passwords = new String[0];
		if (!password.equals("")) {
			passwords = new String[3];
			passwords[0] = password;
			passwords[1] = "";
			passwords[2] = "";
		}
		qt.incrementPhase();
		IDataSet dataSet = libref.OpenDataSet(flags, tableName, "", passwords, dataSetLabelHolder,
				dataSetTypeHolder, dateCreatedHolder, dateModifiedHolder, recordLengthHolder,
				compressionRoutineHolder, bookmarkLengthHolder, logRecordCountHolder,
				phyRecordCountHolder, attributesHolder);
		qt.incrementPhase();
		// Restore VALIDVARNAME option
		SASStudioServerUtils.SetServerOption(workspace, "VALIDVARNAME", oldOptionValue);

		// Store DataSet into Table object

		tableMetadata = new Table(dataSet);

		// The library is stored as passed, without the upper-casing used in the queries.
		tableMetadata.setLibrary(libname);

		// Get TYPE of table (TABLE or VIEW)

		Properties jdbcProps = new Properties();

		qt.incrementPhase();
		workspace.LanguageService().Reset();
		MVAConnection connection = new MVAConnection(workspace.DataService(), jdbcProps);
		// Names are upper-cased and single quotes doubled to fit the literals: library "work" and
		// table "o'neil" give libname='WORK' and memname='O''NEIL'.
		String sql = "select memtype from sashelp.vtable where libname='" + libname.toUpperCase().replace("'", "''")
				+ "' and memname='" + tableName.toUpperCase().replace("'", "''") + "'";

		String type = "";
		qt.incrementPhase();
		try {
			Statement st = connection.createStatement();
			ResultSet rs = st.executeQuery(sql);

			// If several rows come back the last one wins; no rows or a failed query leave type as
			// "".
			while (rs.next()) {
				qt.incrementPhase();
				type = rs.getString(1).trim();
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			_logger.debug(e.getMessage());
		}

		tableMetadata.setType(type);

		// Get ROW COUNT if the type is VIEW
		if (type.equals("VIEW")) {

			// Only an exact "VIEW" after trimming gets a row count; for any other type numRows
			// stays as the Table constructor left it.
			qt.incrementPhase();

			sql = "select count(*) from " + libname.toUpperCase() + "." + tableName.toUpperCase();

			long rowCount = 0;
			try {
				Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery(sql);

				qt.incrementPhase();

				while (rs.next()) {
					qt.incrementPhase();
					// The count is read as an int and widened to long; a failed query leaves 0.
					rowCount = rs.getInt(1);
				}
				rs.close();
				st.close();
			} catch (Exception e) {
				_logger.debug(e.getMessage());
			}

			tableMetadata.setNumRows(rowCount);
		}

		// The data set is closed after the type and count queries, which use the separate
		// connection.
		dataSet.Close();

		qt.incrementPhase();

		// Extended attributes are read unless the flag is null or exactly "false"; "FALSE" or "no"
		// still reads them.
		if (null != returnExtendedAttributes && !returnExtendedAttributes.equals("false")) {

			// Get table-level extended attributes
			sql = "select xattr,xvalue,xtype from sashelp.vxattr where libname='"
					+ libname.toUpperCase().replace("'", "''") + "' and memname='"
					+ tableName.toUpperCase().replace("'", "''") + "' and name=''";

			// Table-level rows are the ones with an empty name, joined as "xattr~xvalue~xtype".
			ArrayList<String> extendedTableAttr = new ArrayList<String>();
			try {
				Statement st = connection.createStatement();
				qt.incrementPhase();
				ResultSet rs = st.executeQuery(sql);
				qt.incrementPhase();
				while (rs.next()) {

					qt.incrementPhase();

					// Each value is trimmed before joining, so trailing padding does not reach the
					// stored string.
					extendedTableAttr.add(rs.getString("xattr").trim() + "~" + rs.getString("xvalue").trim() + "~"
							+ rs.getString("xtype").trim());
				}
				rs.close();
				st.close();
			} catch (Exception e) {
				_logger.debug(e.getMessage());
			}

			// Get column-level extended attributes
			sql = "select name,xattr,xvalue,xtype from sashelp.vxattr where libname='"
					+ libname.toUpperCase().replace("'", "''") + "' and memname='"
					+ tableName.toUpperCase().replace("'", "''") + "' and name<>''";

			// Column-level rows have a non-empty name and are joined as "name~xattr~xvalue~xtype",
			// for example "Age~Unit~years~C".
			ArrayList<String> extendedColumnAttr = new ArrayList<String>();
			try {
				Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery(sql);
				qt.incrementPhase();
				while (rs.next()) {

					qt.incrementPhase();

					extendedColumnAttr.add(rs.getString("name").trim() + "~" + rs.getString("xattr").trim() + "~"
							+ rs.getString("xvalue").trim() + "~" + rs.getString("xtype").trim());
				}
				rs.close();
				st.close();
			} catch (Exception e) {
				_logger.debug(e.getMessage());
			} finally {
				// The connection is closed here on the attribute path and in the else branch on
				// the other path.
				connection.close();
			}

			tableMetadata.setExtendedTableAttr(extendedTableAttr);
			tableMetadata.setExtendedColumnAttr(extendedColumnAttr);

		} else {
			connection.close();
		}

		return tableMetadata;

	}

	/**
	 * One lock object per preference key, shared by all setPreferences calls on this session;
	 * entries are never removed.
	 */
	private HashMap<String, Object> fileLockHash = new HashMap<String, Object>();

	/**
	 * Writes the request body to userDirectory/.wepreferences/<key> on the server; for key "theme"
	 * that is "./.wepreferences/theme". Any failure, including a missing key, becomes an
	 * "Exception" header with status 404; on success the response is left untouched.
	 */
	public void setPreferences(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		try {
			String key = nativeRequest.getParameter("key");
			if (key == null) {
				throw new Exception("Preference key is null.");
			}

			String path = this.getUserDirectory() + "/.wepreferences/" + key;

			Object lock;
			// Lookup and insert share one lock on the map, so two first requests for the same key
			// get the same lock object.
			synchronized (fileLockHash) {
				lock = fileLockHash.get(key);
				if (lock == null) {
					lock = new Object();
					fileLockHash.put(key, lock);
				}
			}

			// Writes to the same key run one at a time, while different keys can proceed in
			// parallel.
			synchronized (lock) {

				IFileService fileService = this.connect().FileService();

				// The whole body is read as UTF-8 text and turned back into UTF-8 bytes before the
				// write.
				String payload = FileUtilities.getStreamString(nativeRequest.getInputStream(), "UTF-8");
				InputStream contents = new ByteArrayInputStream(payload.getBytes("UTF-8"));

				StringHolder assName = new StringHolder();

				// The name passed is empty; the assigned name is read back from FilerefName() for
				// UseFileref and DeassignFileref.
				IFileref fileref = fileService.AssignFileref("", "DISK", path, "", assName);
				fileService.UseFileref(fileref.FilerefName());

				// Open a stream to write to the fileref
				IBinaryStream fileStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);

				// Copies in chunks of up to 1024 bytes; read returns -1 at the end of the payload.
				byte[] b = new byte[1024];
				for (int bcount = contents.read(b); bcount != -1; bcount = contents.read(b)) {

					// copyOf trims each chunk to the bytes actually read: a 2500-byte body is
					// written as 1024, 1024 and 452 bytes.
					byte[] wb = Arrays.copyOf(b, bcount);
					fileStream.Write(wb);

				}

				fileStream.Close();
				contents.close();
				// The fileref is deassigned only after the stream and the local input are closed.
				fileService.DeassignFileref(fileref.FilerefName());

			}

		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

	}

	/**
	 * Set by connect() and null before it; kill and killClose depend on it.
	 */
	private ISessionControl session = null;

	/**
	 * Kills the server session, drops the language service and listener, then discards the
	 * workspace entry, reconnects and installs a new storage provider on the current
	 * RemoteSession.
	 */
	public void kill() throws Exception {

		// If Kill throws, nothing below runs and the exception goes to the caller; failures after
		// this point are only logged.
		session.Kill(1);
		storeLanguageService(null, null);

		try {
			RemoteSession rs = Util.getCurrentSession();
			// The owner is passed along with server name and uuid; connect() then stores the new
			// workspace and session control itself.
			SessionManager.getSessionManager().discardWorkSpace(this.serverName, this.owner, this.uuid);
			workspace = connect();

			// Create the Storage Provider based on the workspace
			IStorageProvider iSP = new IOMFilesystemProvider(this.workspace, this.getUserDirectory());
			// Set the new provider
			rs.StorageManager.setProvider(iSP);
			if (this.listener != null) {
				_langService = null;
				synchronized (listener) {
					listener.notifyAll();
				}
				listener = null;
			}

		} catch (Exception e) {
			logger.error("Error discarding workspace: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Serializes shortcut loading and FTP listing on this session.
	 */
	private Object ftpLock = new Object();
	
	/**
	 * Reads the shortcut file from .wepreferences and parses it as a JSON array of
	 * "~ps~"-separated strings. A missing file leaves the buffer empty and the parse fails, so the
	 * method returns null rather than an empty list.
	 */
	public ArrayList<FTPReference> loadFtpShortcuts() throws Exception {

		synchronized (this.ftpLock) {

			String shortcutListFile = "SWE.ftpShortcuts.key";
			// The field is reset before reading, so getFtpShortcuts shows only what this call
			// added, even when it ends in null.
			this.ftpShortcuts = new ArrayList<FTPReference>();

			String path = this.getUserDirectory() + "/.wepreferences/" + shortcutListFile;
			IFileService fileService = this.connect().FileService();
			StringHolder assName = new StringHolder();
			IBinaryStream sasStream = null;
			OctetSeqHolder data = null;
			IFileref fileref = null;

			// Collects the file's bytes across the 4096-byte reads; the loop stops at a null or
			// empty chunk.
			ByteArrayOutputStream bInput = new ByteArrayOutputStream();

			try {
				// assign the fileref and get the stream to read it
				fileref = fileService.AssignFileref("", "DISK", path, "", assName);
				fileService.UseFileref(fileref.FilerefName());
				sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				// Creating an OctetSeqHolder object since its needed
				data = new OctetSeqHolder();
				// This will populated the holder with bytes from the stream
				sasStream.Read(4096, data);
				// keep reading while its not the end of file/stream
				while (data.value != null && data.value.length != 0) {
					bInput.write(data.value, 0, data.value.length);
					sasStream.Read(4096, data);
				}

			} catch (Exception e) {
				// either the file or the library doesn't exist
			} finally {
				if (sasStream != null) {
					sasStream.Close();
				}

				if (fileref != null) {
					fileService.DeassignFileref(fileref.FilerefName());
				}
			}

			// The collected bytes become the text that the JSON parser reads below.
			String originalString = bInput.toString();

			try {

				Object rawObjects = null;
				ObjectMapper mapper = new ObjectMapper();
				// The top level must be a JSON array; each element is turned into a string with
				// toString.
				rawObjects = mapper.readValue(originalString.getBytes("UTF-8"), List.class);
				List l = (List) rawObjects;

				for (int i = 0; i < l.size(); i++) {

					String connectionString = l.get(i).toString();

					// Empty strings are skipped; every other entry must have at least seven "~ps~"
					// fields.
					if (connectionString != null && connectionString.length() != 0) {

						// "Docs~ps~FTP~ps~host:21~ps~/pub~ps~user~ps~p%40ss~ps~k" gives name Docs,
						// type FTP, URL host:21, path /pub, user user, password "p@ss" and key
						// "k".
						String ftpRefName = connectionString.split("~ps~")[0];
						String ftpRefType = connectionString.split("~ps~")[1];
						String ftpServerURL = connectionString.split("~ps~")[2];
						String ftpServerPath = connectionString.split("~ps~")[3];
						String ftpUserName = connectionString.split("~ps~")[4];
						String ftpDecodedPassword = null;
						String ftpDecodedKey = null;
						try {
							// Only the password and key are URL-decoded, so "%40" becomes "@" and
							// "+" becomes a space in those two fields.
							ftpDecodedPassword = URLDecoder.decode(connectionString.split("~ps~")[5], "UTF-8");
							ftpDecodedKey = URLDecoder.decode(connectionString.split("~ps~")[6], "UTF-8");
						} catch (UnsupportedEncodingException e) {
							throw new Exception(e.getCause());
						}

						FTPReference ref = new FTPReference(ftpRefName, ftpRefType, ftpServerURL, ftpServerPath,
								ftpUserName, ftpDecodedPassword, ftpDecodedKey);
						ftpShortcuts.add(ref);

					}
				}

			} catch (Exception se) {
				// Any failure, such as an entry with fewer than seven fields, returns null, while
				// the field keeps the entries added before it.
				return null;
			}

			return this.ftpShortcuts;

		}

	}

	/**
	 * Lists the FTP path of ftpRefObj by submitting generated code, records the error log lines on
	 * it, and, when there are none, attaches one child reference per parsed listing line.
	 */
	public FTPReference loadFtpRefContent(String uuid, FTPReference ftpRefObj) throws Exception {

		synchronized (this.ftpLock) {

			String ftpRefType = ftpRefObj.getFtpRefType();
			String ftpServerURL = ftpRefObj.getFtpHostName();
			// The URL is split into host and port, for example "h:21" into "h" and "21"; the port
			// goes unquoted into the generated code.
			String ftpServerHost = (String) FTPReferenceService.getServerHostParts(ftpServerURL).get(0);
			String ftpServerPort = (String) FTPReferenceService.getServerHostParts(ftpServerURL).get(1);
			String ftpFilePath = ftpRefObj.getFtpRefPath();
			String ftpUserName = ftpRefObj.getFtpUserName();

			String ftpEncodedPassword = ftpRefObj.getFtpUserPassword();
			String ftpEncodedKey = ftpRefObj.getFtpUserKey();
			String ftpDecodedKey = ftpEncodedKey;
			try {
				ftpDecodedKey = SasPasswordString.decode(ftpEncodedKey);
			} catch (SasPasswordEncodingException se) {
				throw new Exception(se.getMessage());
			}

			// The generated code assigns and later clears this fixed fileref name each time it
			// runs.
			String sasFileref = "_FTPREF_";

			String sasCode = "ODS LISTING;\n";

			// User "u", host "h", port "21" and path "/a'b" give: FILENAME _FTPREF_ FTP '' LIST
			// USER = 'u' PASS = '<password>' HOST = 'h' PORT = 21 CD = '/a''b'; only the path has
			// its quotes doubled.
			sasCode += "FILENAME " + sasFileref + " FTP '' LIST ";
			sasCode += "USER = '" + ftpUserName + "' PASS = '" + ftpEncodedPassword + "'";
			sasCode += " HOST = '" + ftpServerHost + "' PORT = " + ftpServerPort + " CD = '"
					+ ftpFilePath.replaceAll("'", "''") + "'";
			sasCode += ";\n";

			sasCode += "DATA temp;\n";
			sasCode += "INFILE " + sasFileref + " DLM = '|';\n";
			sasCode += "LENGTH file_info $256;\n";
			sasCode += "INPUT file_info;\n";
			sasCode += "PUT _INFILE_;\n";
			sasCode += "RUN;\n";
			sasCode += "FILENAME " + sasFileref + " CLEAR;\n";
			// The printed table fills the list lines that executeSASCode collects into
			// listMessages; the PUT writes each raw line to the log, where only error lines are
			// kept.
			sasCode += "PROC PRINT DATA=temp NOOBS;\n";
			sasCode += "RUN;\n";

			ArrayList<String> listMessages = new ArrayList<String>();

			ArrayList<String> errors = executeSASCode(sasCode, uuid, listMessages);

			ftpRefObj.setConnectionErrors(errors);

			// Children are cleared first, so a run with errors leaves them null, while a clean run
			// always sets a list, which may be empty.
			ftpRefObj.setFTPRefChildren(null);

			// This condition is met only if no errors were return during the
			// SAS code executing the ls FTP command
			if (errors.size() == 0) {

				ArrayList<FTPReference> childRefObjects = new ArrayList<FTPReference>();

				for (int i = 0; i < listMessages.size(); i++) {
					String fileInfo = listMessages.get(i).trim();

					if (!StringUtils.isEmpty(fileInfo)) {

						// Example: "drwxr-xr-x 2 user group 4096 Mar 5 12:30 My Docs" splits into
						// permissions at 0, size at 4, month, day and time at 5 to 7, and name
						// tokens from 8 on.
						String[] fileInfoParts = fileInfo.split("\\s+");

						// There is a least 9 elements, otherwise do not include
						// this as a child node
						if (fileInfoParts.length >= 9) {

							// In most cases, the file attributes are the first
							// element. However file names with spaces might
							// cause this element to actually be on another
							// line. Check to see if it matches the expected
							// format of 10 characters and matches a pattern
							// of either d or - and then 3 sets of three rw
							// parts
							// Sample: drw-r--r-- or -rw-rw-r--
							String fileAttrs = fileInfoParts[0].trim();

							// A first token that is not a ten-character permission string, such as
							// d or - followed by three rwx groups, drops the line.
							if (fileAttrs.length() == 10) {

								String fileAttrPattern = "^[-d]([-r][-w][-x]){3}$";
								if (fileAttrs.matches(fileAttrPattern)) {

									// The remaining items on this line are all
									// part of the file name
									String fileName = fileInfoParts[8];
									// Name tokens are rejoined with single spaces, so "My   Docs"
									// becomes "My Docs"; with path "/pub" the child path is
									// "/pub/My Docs".
									if (!StringUtils.isEmpty(fileName)) {
										for (int j = 9; j < fileInfoParts.length; j++) {
											fileName += " " + fileInfoParts[j];
										}

										// Build the child server path
										String childServerPath = ftpFilePath;
										// A slash is added only when the parent path lacks one, so
										// "/pub" and "/pub/" both give "/pub/My Docs".
										if (!childServerPath.endsWith("/")) {
											childServerPath += "/";
										}
										childServerPath += fileName;

										boolean isDirectory = fileAttrs.startsWith("d");

										long fileModMillis = 0;
										String originalModifiedDateString = null;
										try {

											// Modified date parts are at
											// indexes 5 to 7: month, day and
											// either year or hh24:mm
											String fileModMonthStr = fileInfoParts[5];

											// The locale comes from the session registered under
											// uuid; with an English locale "Mar" parses to
											// Calendar.MONTH 2.
											RestSession session = SessionManager.getSessionManager().getSession(uuid);
											Calendar fileModCal = Calendar.getInstance();
											Date fileModDate = new SimpleDateFormat("MMM", session.lookupLocale())
													.parse(fileModMonthStr);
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

											// This element contains a : then
											// its a time, otherwise year
											if (fileInfoTime.contains(":")) {
												// With a time token the year is inferred: "Nov 3
												// 10:15" seen while the current month is March has
												// month 10 greater than 2, so the previous year is
												// used; a token without a colon is parsed as the
												// year, and hour and minute stay 0.
												fileModHour = Integer.parseInt(fileInfoTime.split(":")[0]);
												fileModMinute = Integer.parseInt(fileInfoTime.split(":")[1]);

												// set the file modified year to
												// be the current if the
												// file modified month is the
												// same month or earlier
												// then the current month
												// otherwise set it to the
												// prior year
												int currentMonth = currentCal.get(Calendar.MONTH);
												boolean modifiedLastYear = false;
												if (fileModMonth > currentMonth) {
													modifiedLastYear = true;
												}

												int currentYear = currentCal.get(Calendar.YEAR);
												// Equal or earlier months get the current year,
												// based on the local clock and default time zone.
												fileModYear = modifiedLastYear ? currentYear - 1 : currentYear;
											} else {
												fileModYear = Integer.parseInt(fileInfoTime);
											}

											// Create an object that builds the
											// date value from the gathered
											// information
											GregorianCalendar fileModGC = new GregorianCalendar(fileModYear,
													fileModMonth, fileModDay, fileModHour, fileModMinute);
											// Get the corresponding
											// milliseconds
											fileModMillis = fileModGC.getTimeInMillis();

										} catch (Exception ex) {
											// Record the original date string
											// as a backup
											originalModifiedDateString = fileInfoParts[5] + " " + fileInfoParts[6]
													+ " " + fileInfoParts[7];
										}

										// File size will be at index 4
										long fileSize = 0;
										// A parse failure above leaves the time at 0 and keeps
										// tokens 5 to 7 as text instead; a non-numeric size here
										// makes parseLong throw, which nothing in this loop
										// catches, ending the whole call.
										String fileSizeStr = fileInfoParts[4];
										if (!fileSizeStr.isEmpty()) {
											fileSize = Long.parseLong(fileSizeStr);
										}

										// Create a child object and add it to
										// the array list
										FTPReference childRefObj = new FTPReference(fileName, ftpRefType,
												ftpServerHost + ":" + ftpServerPort, childServerPath, ftpUserName,
												ftpEncodedPassword, ftpEncodedKey, isDirectory, fileModMillis,
												originalModifiedDateString, fileSize);
										// Each child repeats the parent's type, user, encoded
										// password and key, with host and port joined again as
										// "host:port".
										childRefObjects.add(childRefObj);
									}
								}
							}
						}
					}
				}

				// Add aggregated list of child objects to the parent node
				ftpRefObj.setFTPRefChildren(childRefObjects);
			} // end of check to see if there are errors from the ls command

		}

		return ftpRefObj;
	}

	/**
	 * Serializes executeSASCode on this object, although the work runs on the session found by
	 * uuid.
	 */
	private Object execLock = new Object();

	/**
	 * Submits code on the session registered under uuid and drains its log and list output; it
	 * returns the error log lines and appends normal, non-blank list lines to listMessages without
	 * clearing it first.
	 */
	public ArrayList<String> executeSASCode(String sasCode, String uuid, ArrayList<String> listMessages)
			throws Exception {

		synchronized (this.execLock) {

			// The submission is built only so SASUtils.compileSASCode can turn the raw code into
			// what is submitted.
			Submission submission = new Submission(null, uuid, sasCode, "");
			IWorkspace ws = SessionManager.getSessionManager().getSession(uuid).connect();
			ILanguageService langService = ws.LanguageService();
			SessionManager.getSessionManager().getSession(uuid).storeLanguageService(langService);
			// Pending log and list output is flushed and log numbering reset before Submit, so the
			// lines drained afterwards come from this run.
			langService.FlushLog(32767);
			langService.ResetLogLineNumbers();
			langService.FlushList(32767);
			// The language service was stored on the target session just above, so that session
			// now holds the one used here.
			langService.Submit(SASUtils.compileSASCode(submission, sasCode, uuid));

			// Process the log lines to get errors
			CarriageControlSeqHolder m_logCCHolder = new CarriageControlSeqHolder();
			LineTypeSeqHolder m_logTypeHolder = new LineTypeSeqHolder();
			StringSeqHolder m_logLinesHolder = new StringSeqHolder();
			langService.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
			LineType[] loglinetypes = m_logTypeHolder.value;
			String[] loglines = m_logLinesHolder.value;

			ArrayList<String> errorMessages = new ArrayList<String>();
			int i;
			// Batches are drained until one comes back null or empty; each line's type and text
			// share an index across the two arrays.
			while ((loglinetypes != null) && (loglinetypes.length > 0)) {
				for (i = 0; i < loglinetypes.length; i++) {
					// line type 6 marks an error line
					if (loglinetypes[i].value() == 6) {
						errorMessages.add(loglines[i]);
					}
				}

				// The same holders are refilled on each call, so the loop reads only the latest
				// batch.
				langService.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
				loglinetypes = m_logTypeHolder.value;
				loglines = m_logLinesHolder.value;
			}

			// Process the list lines to store them for further processing. In
			// most cases, each list line is a separate file.
			CarriageControlSeqHolder m_listCCHolder = new CarriageControlSeqHolder();
			LineTypeSeqHolder m_listTypeHolder = new LineTypeSeqHolder();
			StringSeqHolder m_listLinesHolder = new StringSeqHolder();
			langService.FlushListLines(32767, m_listCCHolder, m_listTypeHolder,
					m_listLinesHolder);
			LineType[] listlinetypes = m_listTypeHolder.value;
			String[] listlines = m_listLinesHolder.value;

			// The list output is drained the same way as the log, until a batch comes back null or
			// empty.
			while ((listlinetypes != null) && (listlinetypes.length > 0)) {
				for (i = 0; i < listlinetypes.length; i++) {
					// line type 0 marks a normal line
					if (listlinetypes[i].value() == 0
							&& StringUtils.isNotBlank(listlines[i])) {
						listMessages.add(listlines[i]);
					}
				}

				langService.FlushListLines(32767, m_listCCHolder, m_listTypeHolder,
						m_listLinesHolder);
				listlinetypes = m_listTypeHolder.value;
				listlines = m_listLinesHolder.value;
			}

			// An empty list means the log contained no error-type lines.
			return errorMessages;

		}

	}

	/**
	 * Returns the list built by the last loadFtpShortcuts call, which may be partly filled if that
	 * call returned null.
	 */
	public ArrayList<FTPReference> getFtpShortcuts() {
		return this.ftpShortcuts;
	}

	public void setFtpShortcuts(ArrayList<FTPReference> shortcuts) {
		this.ftpShortcuts = shortcuts;
	}

}
