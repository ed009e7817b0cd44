package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.BatchSession;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IWorkspace;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * This bean manages all of the session hash tables. The single instance of this
 * class is used to retrieve a session.
 * 
 */
public class SessionManager {

	@Autowired
	private SasWorkspaceService sasWorkspaceService;

	/**
	 * Logger
	 */
	Logger logger = Logger.getLogger(getClass());

	/**
	 * Created lazily by getSessionManager(), which also starts the reaper thread, so only one
	 * reaper runs per class loader.
	 */
	private static SessionManager sessionManager;

	// session id to RestSession
	private static ConcurrentHashMap<String, RestSession> rest_sessions = new ConcurrentHashMap<String, RestSession>();
	
	// Tracks the RestSession objects that should be closed when we get a session invalidated callback from the container
	private static ConcurrentHashMap<String, CopyOnWriteArrayList<RestSession>> _httpSessionToRestSessions = new ConcurrentHashMap<String, CopyOnWriteArrayList<RestSession>>();

	// submission id to Submission
	private static ConcurrentHashMap<String, Submission> m_submissions = new ConcurrentHashMap<String, Submission>();

	// batch session id to Batch Session
	private static ConcurrentHashMap<String, BatchSession> m_batch_sessions = new ConcurrentHashMap<String, BatchSession>();

	private String contextPath;

	public String getContextPath() {
		return contextPath;
	}

	public String buildPathFromContext(String relativePath) {
		File file = new File(contextPath, relativePath);
		return file.getAbsolutePath();
	}

	public String getTempSessionRootPath() {
		File tempSessionPath = new File(System.getProperty("java.io.tmpdir"),
				"SASStudioSessions");
		return tempSessionPath.getAbsolutePath();
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	/**
	 * This method returns the single instance of this class
	 * 
	 * @return
	 */
	public synchronized static SessionManager getSessionManager() {
		// The whole method is synchronized on the class, so concurrent first callers cannot create
		// two instances or start two reapers.
		if (sessionManager == null) {
			//Init the session manager
			sessionManager = new SessionManager();
			//Create a session reaper thread
			SessionReaper reaper = new SessionReaper();
			// The reaper calls getSessionManager() itself. It does not deadlock here because it
			// first waits two minutes, and by then this call has returned.
			reaper.start();
			// The directory of temp files from past runs is deleted before it is created again, so
			// files left by an earlier run never survive a restart.
			cleanupTempFilesFromPastSession(sessionManager);
			FileUtil.createDirectoryWithRetry(new File(sessionManager
					.getTempSessionRootPath()));
		}
		return sessionManager;
	}

	private static void cleanupTempFilesFromPastSession(
			SessionManager sessionManager) {
		File tempPath = new File(sessionManager.getTempSessionRootPath());
		if (tempPath.exists()) {

			sessionManager.logger
					.debug("Cleaning up temporary files from past sessions.");
			try {
				boolean success = FileUtil.deleteRecursive(tempPath);
				if (success)
					sessionManager.logger
							.debug("Successfully cleaned up temporary files from past sessions.");
				else
					sessionManager.logger
							.error("UnSuccessfully cleaned up temporary files from past sessions.");
			} catch (Exception ex) {
				sessionManager.logger
						.error("Exception occurred cleaning up temporary files from past sessions.",
								ex);
			}
		} else {
			sessionManager.logger
					.debug("Cleaning up temporary files from past sessions not needed because directory doesn't exist.");
		}
	}

	/**
	 * Return the session given the session id.
	 * 
	 */
	public RestSession getSession(String uuid) throws Exception {

		// A null uuid makes ConcurrentHashMap.get throw NullPointerException rather than the
		// localized invalid-session exception.
		RestSession session = rest_sessions.get(uuid); // Get the request
														// session

		Locale locale = (session != null) ? session.lookupLocale() : Locale.getDefault();
		// The message is looked up before the null check so it can use the session's locale. When
		// there is no session, the JVM default locale is used.
		String InvalidSession = NLSUtils.getResourceBundle(null, locale)
				.getString("InvalidSession.txt");

		if (session == null) {
			// Invalid session.
			throw new Exception(InvalidSession);
		}
		// Touching the access time here keeps the session alive against the reaper, which counts
		// inactivity from the later of last access and last ping.
		session.tickle(); // Touch the last access time
		return session;
	}

	/**
	 * Return the session count for this user
	 * 
	 */
	public int getSessionCountByUser(String userid) throws Exception {
		int count = 0;
		ConcurrentHashMap<String, RestSession> sessions = SessionManager
				.getSessionManager().getSessions();
		Set set = sessions.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			RestSession session = (RestSession) entry.getValue();
			long lastPing = session.getLastPingTime().getTime();
			long currentTime = System.currentTimeMillis();
			// Sessions with a null owner would throw here, so callers rely on every stored session
			// having an owner.
			if (session.getOwner().equalsIgnoreCase(userid)) {
				long diffTime = currentTime - lastPing;
				// A session counts as live only if it pinged within the last 30 seconds. Math.abs
				// also accepts a ping time up to 30 s in the future, which can happen when clocks
				// differ.
				if (Math.abs(diffTime) <= 30000) {
					// within 30 seconds
					count++; // this session is still alive
				}
			}
		}
		return count;
	}

	/**
	 * Return the session, without tickling last access time.
	 * 
	 */
	public RestSession getStealthSession(String uuid) throws Exception {

		// Same lookup as getSession but without tickle(), so polling through here does not delay
		// reaping.
		RestSession session = rest_sessions.get(uuid); // Get the request
														// session

		Locale locale = (session != null) ? session.lookupLocale() : Locale.getDefault();
		String InvalidSession = NLSUtils.getResourceBundle(null, locale)
				.getString("InvalidSession.txt");

		if (session == null) {
			throw new Exception(InvalidSession);
		}
		return session;
	}

	/**
	 * Put the session into the hashtable.
	 * 
	 */
	public void setSession(RestSession restSession) throws Exception {
		rest_sessions.put(restSession.getId(), restSession);

		// Only sessions tied to an HTTP session are tracked for the container's invalidation
		// callback.
		if (false == StringUtil.isNullOrEmpty(restSession.getHttpSessionId()))
		{
			// Make sure we track this restSession so that we can clean it up when the container
			// tells us the session has timed out.

			// Create the list we into which we'll add the RestSession if there isn't a list
			// for this session yet.
			CopyOnWriteArrayList<RestSession> newListToUseIfOneDoesntExist = new CopyOnWriteArrayList<RestSession>();

			// If we don't already have a list for this http session, put in the one we just created. Either way
			// we'll get back the list for the http session id.
			CopyOnWriteArrayList<RestSession> restSessionList = _httpSessionToRestSessions.putIfAbsent(restSession.getHttpSessionId(), newListToUseIfOneDoesntExist);

			// putIfAbsent returns the originally stored object, if one was found, or null if it stored the new
			// collection. If the call results in null, keep using the list we just created.
			if (null == restSessionList)
				restSessionList = newListToUseIfOneDoesntExist;

			// CopyOnWriteArrayList lets cleanupRestSessionsForHttpSession iterate while
			// closeSession removes entries from the same list, without a
			// ConcurrentModificationException.
			restSessionList.add(restSession);
		}
	}

	private void removeSession(RestSession restSession)
	{
		rest_sessions.remove(restSession.getId());

		// This test uses isNullOrBlank while setSession uses isNullOrEmpty. An id made only of
		// whitespace is therefore added to a tracking list but never removed from it here.
		if (false == StringUtil.isNullOrBlank(restSession.getHttpSessionId()))
		{
			// We're tracking RestSession objects by HttpSessionId
			// so we clean up the tracking of them in our session manager.

			CopyOnWriteArrayList<RestSession> restSessionList = _httpSessionToRestSessions.get(restSession.getHttpSessionId());
			if (null != restSessionList)
			{
				// Remove this restSession from the list
				restSessionList.remove(restSession);

				// The list is removed only after it becomes empty. A setSession running at the
				// same moment can add to a list that is then dropped from the map.
				if (restSessionList.isEmpty())
				{
					// If that list is now empty, we no longer need it.
					_httpSessionToRestSessions.remove(restSession.getHttpSessionId());
				}
			}
		}
	}

	/**
	 * Close a session.
	 * 
	 */
	public void closeSession(String uuid, HttpServletRequest nativeRequest) throws Exception {
		// This throws if the uuid is unknown, so closing a session twice fails on the second call.
		RestSession session = getSession(uuid);
		try {
			logger.debug("Closing session " + uuid + " for "
					+ session.getOwner());
			// Get the message service.
			MessageService messageService = session.getRemoteSession().MessageService;
			// Close the session.
			session.close(nativeRequest);
			// We no longer need this session.
			removeSession(session);

			// The message service is fetched before close(), then cleaned up after removal, so it
			// is still reachable once the session is gone.
			messageService.cleanupForEndSession();

			logger.debug("Session " + uuid + " closed successfully.");

		} catch (Exception ex) {
			logger.error("Error closing session.", ex);
			// The exception is rethrown after logging, so callers such as the reaper see the
			// failure.
			throw ex;
		}
	}

	/**
	 * Returns the live shared map, not a copy, so callers' changes affect every user.
	 */
	public ConcurrentHashMap<String, RestSession> getSessions() throws Exception {
		return rest_sessions;
	}

	/**
	 * Return the submission given the submission id.
	 * 
	 * @throws Exception
	 *             if submission not found
	 */
	public Submission getSubmission(String uuid) throws Exception {
		Submission submission = m_submissions.get(uuid);
		if (submission == null) {
			throw new Exception("Submission not found.");
		}
		return submission;
	}
	
	public void clearSubmission(String uuid) {
		m_submissions.remove(uuid);
	}

	/**
	 * For a given session id, return a list of submissions associated with the
	 * session. Returns an empty vector if none are found.
	 * 
	 */
	public Vector<Submission> getSubmissions(String uuid) throws Exception {
		Vector<Submission> submissions = new Vector<Submission>();
		Set<java.util.Map.Entry<String, Submission>> set = m_submissions
				.entrySet();
		Iterator<java.util.Map.Entry<String, Submission>> iterator = set
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Submission> entry = iterator.next();
			Submission submission = entry.getValue();
			RestSession session = submission.findStealthSession();
			// findStealthSession is used so that scanning submissions does not refresh each
			// session's access time.
			if (session.getId().equalsIgnoreCase(uuid)) {
				// Found a submission for this session.
				submissions.add(submission);
			}
		}
		if (submissions.size() == 0) {
			// Nothing found, it won't be an error, just return the empty vector
		}
		return submissions;
	}

	/**
	 * Get SAS mode from spring beans.
	 * 
	 */
	public String getSasMode() {
		// Falls back to a bean lookup when autowiring did not populate this instance, which
		// happens because getSessionManager() builds it with new.
		if (sasWorkspaceService == null) {
			ApplicationContext ctxt = SessionController.getApplicationContext();
			sasWorkspaceService = (SasWorkspaceService) ctxt
					.getBean("sasWorkspaceService");
		}
		return sasWorkspaceService.getSasMode();
	}

	/**
	 * Get env settings from spring beans.
	 * 
	 */
	public EnvSettings getEnvSettings() {
		ApplicationContext ctxt = SessionController.getApplicationContext();
		return (EnvSettings) ctxt.getBean("envSettings");
	}

	/**
	 * Remove workspace from a server connection pool.
	 * 
	 * @throws Exception
	 * 
	 */
	public void removeWorkspace(String serverName, String uuid,
			IOMWorkspace badWorkspace) throws Exception {
		// Get the session.
		RemoteSession remoteSession = this.getSession(uuid).getRemoteSession();
		// Get the directory service.
		DirectoryService ds = remoteSession.DirectoryService;
		// Get the server object for the server name.
		Server server = ds.getServer(serverName);
		if (server != null) {
			// Remove the bad workspace wrapper from the server.
			server.removeWorkspace(badWorkspace);
		}
	}

	/**
	 * Close server connection pool.
	 * 
	 * @throws Exception
	 * 
	 */
	public void closeAllPooledWorkspaces(String serverName, String uuid)
			throws Exception {
		// Get the session.
		RemoteSession remoteSession = this.getSession(uuid).getRemoteSession();
		// Get the directory service.
		DirectoryService ds = remoteSession.DirectoryService;
		// Get the server object for the server name.
		Server server = ds.getServer(serverName);
		// Close all workspaces in that pool.
		if (server != null) {
			server.close();
		}

	}

	/**
	 * Kill server connection pool.
	 * 
	 * @throws Exception
	 * 
	 */
	public void killAllPooledWorkspaces(String serverName, String uuid)
			throws Exception {
		// Get the session.
		RemoteSession remoteSession = this.getSession(uuid).getRemoteSession();
		// Get the directory service.
		DirectoryService ds = remoteSession.DirectoryService;
		// Get the server object for the server name.
		Server server = ds.getServer(serverName);
		// Kill all workspaces in that pool.
		if (server != null) {
			server.kill();
		}

	}

	/**
	 * Kill reserved workspaces
	 * 
	 * @param serverName
	 *            The serverName
	 * @param uuid
	 *            The rest Session Id.
	 * @throws Exception
	 */
	public void killReserved(String serverName, String uuid) throws Exception {

		// Get the Rest Session
		RestSession restSession = rest_sessions.get(uuid);

		// An unknown uuid is ignored here instead of throwing, unlike the other workspace methods.
		if (null != restSession) {
			// Get the server object for the server name.
			Server server = restSession.getRemoteSession().DirectoryService
					.getServer(serverName);

			if (null != server) {
				// get a wrapped workspace that's marked as reserved ( but cannot be
				// the one used for
				// execution
				IOMWorkspace wsWrapper = (IOMWorkspace) server
						.getWorkspace(IPoolable.Priority.ReservedNoExecution);

				// The workspace is killed before it is removed, so a reserved connection is never
				// dropped from the pool while still running.
				if (null != wsWrapper) {
					// send the kill to the workspace.
					wsWrapper.kill();

					// remove this workspace wrapper from the server.
					server.removeWorkspace(wsWrapper);
				}

			}
		}

	}

	/**
	 * Return a reserved workspace after accessing data.
	 * 
	 * @param serverName
	 * @param wsWrapper
	 * @param uuid
	 * @throws Exception
	 */
	public void submissionDisconnectReserved(String serverName,
			IOMWorkspace wsWrapper, String uuid) throws Exception {
		// Get the session.
		RemoteSession remoteSession = this.getSession(uuid).getRemoteSession();
		// Get the directory service.
		DirectoryService ds = remoteSession.DirectoryService;
		// Get the server object for the server name.
		Server server = ds.getServer(serverName);
		if (server == null) {
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class,
					this.getSession(uuid).lookupLocale(),
					"ServernotFound.fmt", serverName));
		}

		wsWrapper.getName();

		// return this reserved ws to the server.
		server.returnWorkspace(wsWrapper);

	}

	/**
	 * Get a reserved workspace.
	 */
	public IWorkspace getReservedWorkspace(String serverName, String uuid)
			throws Exception {
		// Reserved workspaces for data access use ReservedNoExecution. submissionConnectReserved
		// uses ReservedBlocking instead.
		IOMWorkspace ws = internalGetReserved(serverName, uuid,
				IPoolable.Priority.ReservedNoExecution);

		return ws.getIWorkspace();
	}
	/**
	 * Get an IOMWorkspace.
	 */
	public IOMWorkspace getWorkspaceWrapper(String serverName, String uuid)
			throws Exception {
		Locale locale = this.getSession(uuid).lookupLocale();
		String ServerNamenullMsg = NLSUtils.getResourceBundle(null, locale)
				.getString("ServerNamenullMsg.txt");

		if (StringUtil.isNullOrEmpty(serverName)) {
			throw new IllegalArgumentException(ServerNamenullMsg);
		}
		// Get the session.
		RemoteSession remoteSession = this.getSession(uuid).getRemoteSession();
		// Get the directory service.
		DirectoryService ds = remoteSession.DirectoryService;
		// Get the server object for the server name.
		Server server = ds.getServer(serverName);
		
		// The server is not null-checked here, so an unknown server name results in a
		// NullPointerException.
		return (IOMWorkspace) server
		.getWorkspace(IPoolable.Priority.NonPooled);
		
	}
	/**
	 * Reserve a workspace for use in a blocking situation.
	 */
	public IOMWorkspace submissionConnectReserved(String serverName, String uuid)
			throws Exception {
		IOMWorkspace wsWrapper = internalGetReserved(serverName, uuid,
				IPoolable.Priority.ReservedBlocking);
		return wsWrapper;
	}

	// Reserve a workspace for either execution or not execution.
	private IOMWorkspace internalGetReserved(String serverName, String uuid,
			IPoolable.Priority priority) throws Exception {
		// getSession runs before the uuid check, so a null or unknown uuid fails there first.
		Locale locale = this.getSession(uuid).lookupLocale();
		String ServerNamenullMsg = NLSUtils.getResourceBundle(null, locale)
				.getString("ServerNamenullMsg.txt");
		String UuidnullMsg = NLSUtils.getResourceBundle(null, locale)
				.getString("UuidnullMsg.txt");

		if (StringUtil.isNullOrEmpty(serverName)) {
			throw new IllegalArgumentException(ServerNamenullMsg);
		}
		if (StringUtil.isNullOrEmpty(uuid)) {
			throw new IllegalArgumentException(UuidnullMsg);
		}
		RestSession restSession = this.getSession(uuid);

		// Get the session.
		RemoteSession remoteSession = restSession.getRemoteSession();
		// Get the directory service.
		DirectoryService ds = remoteSession.DirectoryService;
		// Get the server object for the server name.
		Server server = ds.getServer(serverName);
		if (server == null) {
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class,
					this.getSession(uuid).lookupLocale(),
					"ServernotFound.fmt", serverName));
		}
		// Passes true as the second argument to getWorkspace, unlike killReserved, which uses the
		// one-argument form.
		IOMWorkspace wsWrapper = (IOMWorkspace) server.getWorkspace(priority,
				true);

		return wsWrapper;
	}

	/**
	 * Get a tested non-pooled workspace for the given credentials.
	 * 
	 * @throws Exception
	 * 
	 */
	public IOMWorkspace getWorkSpace(String serverName, String uuid,
			String userName, SecureString password) throws Exception {

		Locale locale = this.getSession(uuid).lookupLocale();

		String ServerNamenullMsg = NLSUtils.getResourceBundle(null, locale)
				.getString("ServerNamenullMsg.txt");
		String UuidnullMsg = NLSUtils.getResourceBundle(null, locale)
				.getString("UuidnullMsg.txt");

		if (StringUtil.isNullOrEmpty(serverName)) {
			throw new IllegalArgumentException(ServerNamenullMsg);
		}
		if (StringUtil.isNullOrEmpty(uuid)) {
			throw new IllegalArgumentException(UuidnullMsg);
		}
		RestSession session = this.getSession(uuid); // Get the request session
		logger.debug("Acquiring a workspace server connection for session "
				+ uuid);
		// Get the session.
		RemoteSession remoteSession = session.getRemoteSession();
		// Get the directory service.
		DirectoryService ds = remoteSession.DirectoryService;

		// Get the server object for the server name.
		Server server = ds.getServer(serverName);

		if (server == null) {
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class,
					this.getSession(uuid).lookupLocale(),
					"ServernotFound.fmt", serverName));
		}

		// Get a non-pooled workspace logged in with the credentials provided.
		IOMWorkspace ws = (IOMWorkspace) server.getTestedNonPooled(userName,
				password);

		return ws;
	}

	/**
	 * Close server connection pool.
	 * 
	 * @throws Exception
	 * 
	 */
	public void closeWorkSpace(String serverName, String uuid)
			throws Exception {
		this.closeAllPooledWorkspaces(serverName, uuid);
	}

	/**
	 * Put the submission into the hashtable.
	 * 
	 */
	public void setSubmission(String uuid, Submission submission) {
		m_submissions.put(uuid, submission);
	}



	public SasWorkspaceService getSasWorkspaceService() {
		if (sasWorkspaceService == null) {
			ApplicationContext ctxt = SessionController.getApplicationContext();
			sasWorkspaceService = (SasWorkspaceService) ctxt
					.getBean("sasWorkspaceService");
		}
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(
			SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}

	// Returns a new batch ISASWorkspace from the named server, or null if
	// the server is not found.
	public ISASWorkspace getBatchWorkspaceSession(String serverName, String uuid)
			throws Exception {
		ISASWorkspace batchWorkspace = null;

		// Get the session.
		RemoteSession remoteSession = this.getSession(uuid).getRemoteSession();
		// Get the directory service.
		DirectoryService ds = remoteSession.DirectoryService;

		// Get the server object for the server name.
		Server server = ds.getServer(serverName);

		// Returns null when the server name is not found, so callers must check the result.
		if (server != null) {
			batchWorkspace = server
					.newWorkspace(IPoolable.Priority.Batch);
		}

		return batchWorkspace;
	}

	public void killBatchWorkspaceSession(ISASWorkspace batchWorkspace) {

	}

	// Gets the list of batch sessions.
	public ConcurrentHashMap<String, BatchSession> getBatchSessions() {
		return m_batch_sessions;
	}
	
	public void removeBatchSession(String bs_id) {
		m_batch_sessions.remove(bs_id);
	}
	
	public void addBatchSession(String bs_id, BatchSession bs) {
		m_batch_sessions.put(bs_id, bs);
	}

	// Clean up the Rest Session objects associated with this http session
	public void cleanupRestSessionsForHttpSession(String httpSessionId)
	{
		if (false == StringUtil.isNullOrEmpty(httpSessionId))
		{
			CopyOnWriteArrayList<RestSession> restSessionList = _httpSessionToRestSessions.get(httpSessionId);
			if (null != restSessionList)
			{
				// Each close removes its session from this same list. The copy-on-write iterator
				// still visits every session that was present when the loop began.
				for (RestSession restSession : restSessionList) {
					try {
						closeSession(restSession.getId(), null);
					} catch (Exception ex) {
						// A failure on one session is logged and the loop moves on to the rest.
						logger.error("Unable to close rest session.", ex);
					}
				}
			}
		}
	}
}
