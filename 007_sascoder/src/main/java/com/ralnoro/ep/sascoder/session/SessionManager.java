/*
 * Keeps process-wide registries of REST sessions, submissions and batch sessions in static
 * concurrent maps behind a lazily created singleton, and routes workspace requests through each
 * session's remote directory service. Creating the singleton also starts a SessionReaper thread,
 * deletes the temp session folder left by earlier runs and recreates it. Session lookups go
 * through internalGetSession. When a servlet request is bound to the thread, it checks that the
 * REST session's HTTP session id matches the request's before returning it. A second map groups
 * REST sessions by HTTP session id, so cleanupRestSessionsForHttpSession can close all of them
 * together.
 */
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.context.request.RequestContextHolder;

public class SessionManager {

	@Autowired
	private SasWorkspaceService sasWorkspaceService;
	/**
	 * Instance logger; the static helpers reach it through the singleton reference.
	 */
	Logger logger = LogManager.getLogger(this.getClass());

	/**
	 * Assigned once, inside the class-locked getSessionManager.
	 */
	private static SessionManager sessionManager;
	/**
	 * Keyed by RestSession id; entries are added by setSession and removed by removeSession.
	 */
	private static ConcurrentHashMap<String, RestSession> rest_sessions = new ConcurrentHashMap<String, RestSession>();
	/**
	 * Keyed by HTTP session id; each list holds the REST sessions registered under that id and is
	 * dropped once it becomes empty.
	 */
	private static ConcurrentHashMap<String, CopyOnWriteArrayList<RestSession>> _httpSessionToRestSessions = new ConcurrentHashMap<String, CopyOnWriteArrayList<RestSession>>();

	/**
	 * Keyed by whatever uuid the caller passes to setSubmission.
	 */
	private static ConcurrentHashMap<String, Submission> m_submissions = new ConcurrentHashMap<String, Submission>();
	private static ConcurrentHashMap<String, BatchSession> m_batch_sessions = new ConcurrentHashMap<String, BatchSession>();

	private String contextPath;

	public String getContextPath() {
		return contextPath;
	}
	
	/**
	 * Resolves against the context path, e.g. "/app" plus "css/a.css" gives "/app/css/a.css"; a
	 * relative result is made absolute against the working directory.
	 */
	public String buildPathFromContext(String relativePath) {
		File file = new File(contextPath, relativePath);
		return file.getAbsolutePath();
	}

	/**
	 * Only computes the path; the folder itself is created in getSessionManager.
	 */
	public String getTempSessionRootPath(){
		File tempSessionPath = new File(System.getProperty("java.io.tmpdir"), 
				"SASStudioSessions");
		return tempSessionPath.getAbsolutePath();
	}
	
	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	/**
	 * Synchronized so concurrent first callers create one instance and start one reaper.
	 */
	public static synchronized SessionManager getSessionManager() {
		if (sessionManager == null) {
			sessionManager = new SessionManager();

			// create and start the session killer thread...
			SessionReaper reaper = new SessionReaper();
			// The reaper waits two minutes before its first scan, so its own calls back into this
			// method come after initialization.
			reaper.start();

			// Clean up temporary user files from past sessions that were not cleaned up
			cleanupTempFilesFromPastSession(sessionManager);
				
			// create directory
			FileUtil.createDirectoryWithRetry(new File(sessionManager.getTempSessionRootPath()));			
		}

		return sessionManager;
	}

	/**
	 * A false result or an exception from deleteRecursive is only logged; startup continues either
	 * way.
	 */
	private static void cleanupTempFilesFromPastSession(SessionManager sessionManager) {
		File tempPath = new File(sessionManager.getTempSessionRootPath());		
		if( tempPath.exists() == true){
			sessionManager.logger.debug("Cleaning up temporary files from past sessions.");
			try{
				boolean success = FileUtil.deleteRecursive(tempPath);
				if (success){
					sessionManager.logger.debug("Successfully cleaned up temporary files from past sessions.");
				}
				else
				{
					sessionManager.logger.error("UnSuccessfully cleaned up temporary files from past sessions.");
				}
			}
			catch (Exception ex)
			{
				sessionManager.logger.error("Exception occurred cleaning up temporary files from past sessions.", ex);
			}
		}
		else{
			sessionManager.logger.debug("Cleaning up temporary files from past sessions not needed because directory doesn't exist.");
		}
	}

	//
	// Verifies that the rest session belongs to the HTTP session of the current request.
	//
	private void validateRestSessionBelongsToHttpSession(RestSession session) throws Exception
	{
		String requestHttpSessionId = null;
		try {
			// Throws IllegalStateException when no request is bound to the thread; it is rethrown
			// to the caller.
			requestHttpSessionId = RequestContextHolder.currentRequestAttributes().getSessionId();
		}
		catch (Exception ex) {
			sessionManager.logger.info("DUDE CALL GET SESSION WITH FALSE");
			// Our caller(s) need to know as well...
			throw ex;
		}
		String restSessionHttpSessionId = session.getHttpSessionId();
		if (!StringUtil.isNullOrEmpty(restSessionHttpSessionId) && 
				!StringUtil.isNullOrEmpty(restSessionHttpSessionId)) {
			// A different HTTP session is refused with AccessDeniedException("403").
			if (false == requestHttpSessionId.equals(restSessionHttpSessionId)) {
				sessionManager.logger.warn("Session id mismatch detected");
				throw new AccessDeniedException("403");
			}
		}
		else
		{
			// The rest session has no HTTP session id to compare against
			sessionManager.logger.debug("No HTTP session found for request" );
			// A session without an HTTP session id is rejected with the localized InvalidSession
			// text.
			Locale locale = session.lookupLocale();
			String InvalidSession = NLSUtils.getResourceBundle(null,locale).getString("InvalidSession.txt");
			throw new Exception(InvalidSession);				
		}
	}

	private RestSession internalGetSession(String restSessionId, Boolean tickle) throws Exception
	{		
		RestSession session;
		// An unknown id fails with a plain Exception("InvalidSession") before any ownership check.
		session = rest_sessions.get(restSessionId);
		if (session == null) {			
			throw new Exception("InvalidSession");
		}

		boolean validate = true;
		try{
			// Check if there is a current outstanding HTTP request session attachment and not just a Web Service call
			RequestContextHolder.currentRequestAttributes();
		}
		catch (IllegalStateException ex){
			// No bound request, as on the reaper thread, means there is no HTTP session to
			// compare, so the ownership check is skipped.
			validate = false;
		}

		if( validate){
			validateRestSessionBelongsToHttpSession(session);
		}		

		// Only getSession passes true; getStealthSession reads the session without tickling it.
		if (tickle) {
			// "tickle" operations mean that the user has hit a screen, either because they logged on
			// or performed an operation that translates to a user stimulus (intuitively).
			session.tickle();
		}


		return session;
	}

	public RestSession getSession(String uuid) throws Exception {
		return internalGetSession(uuid, true);
	}

	/**
	 * Counts sessions whose owner matches userid ignoring case and whose last ping is within 30
	 * seconds.
	 */
	public int getSessionCountByUser(String userid) throws Exception {
		int count = 0;
		ConcurrentHashMap<String, RestSession> sessions = SessionManager.getSessionManager().getSessions();
		Set set = sessions.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry me = (Map.Entry) iterator.next();
			RestSession session = (RestSession) me.getValue();
			long lastPing = session.getLastPingTime().getTime();
			long currentTime = System.currentTimeMillis();			

			//Check sessionid and if it is abandoned (active but no timeout). Assume 30 second ping timeout on client side.
			if (session.getOwner().equalsIgnoreCase(userid)) {
				long diffTime = currentTime - lastPing;
				// Example: a ping 45,000 ms ago exceeds 30,000 and is skipped, while one 10,000 ms
				// ago is counted; abs also bounds pings stamped in the future.
				if (Math.abs(diffTime) > (30 * 1000)) {
					//diff current time and lastPing time is greater than 30 seconds
					continue;
				}
				count++;
			}
		}
		return count;
	}

	public RestSession getStealthSession(String uuid) throws Exception {
		return internalGetSession(uuid, false);
	}

	public void setSession(RestSession restSession) throws Exception {
		// put replaces any session already stored under the same id.
		rest_sessions.put(restSession.getId(), restSession);

		// Sessions with an empty HTTP session id are kept only in rest_sessions.
		if (false == StringUtil.isNullOrEmpty(restSession.getHttpSessionId())){
			// Track HttpSessions separately so that logout functionality can clean up corresponding Rest Sessions as well
			// Get or create a list that maps to restSession's httpSessionId...
			CopyOnWriteArrayList<RestSession> newListToUseIfOneDoesntExist = new CopyOnWriteArrayList<RestSession>();
			// putIfAbsent is atomic, so threads registering under one HTTP session end up sharing
			// a single list.
			CopyOnWriteArrayList<RestSession> restSessionList = _httpSessionToRestSessions.putIfAbsent(restSession.getHttpSessionId(), newListToUseIfOneDoesntExist);
			if (null == restSessionList){
				// No list existed yet - use the one just inserted
				restSessionList = newListToUseIfOneDoesntExist;
			}
			restSessionList.add(restSession);
		}
	}

	private void removeSession(RestSession restSession) {
		rest_sessions.remove(restSession.getId());

		// Remove restSession from session association
		if (false == StringUtil.isNullOrBlank(restSession.getHttpSessionId())){
			CopyOnWriteArrayList<RestSession> restSessionList = _httpSessionToRestSessions.get(restSession.getHttpSessionId());
			if (null != restSessionList){
				restSessionList.remove(restSession);
				// Dropping empty lists keeps ended HTTP session ids out of the map.
				if (restSessionList.isEmpty()){
					// No more items - drop the mapping
					_httpSessionToRestSessions.remove(restSession.getHttpSessionId());
				}
			}
		}
	}

	public void closeSession(String uuid, HttpServletRequest nativeRequest) throws Exception {
		// Goes through getSession, so the ownership check and tickle apply before anything is
		// closed.
		RestSession session = getSession(uuid);
		try {
			logger.debug("Closing session " + uuid + " for " + session.getOwner());
			// Fetched before close and used after the session has left the registries.
			MessageService messageService = session.getRemoteSession().MessageService;
			session.close(nativeRequest);
			this.removeSession(session);
			messageService.cleanupForEndSession();
			logger.debug("Session " + uuid + " closed successfully.");
		} catch (Exception ex) {
			logger.error("Error closing session.", ex);
		    // If close throws, removeSession has not run and the session stays registered.
		    throw ex;
		}
	}

	/*
	 * Caution - returns the live copy. Don't modify entries.
	 */
	public ConcurrentHashMap<String, RestSession> getSessions() throws Exception{
		return rest_sessions;
	}
	
	/**
	 * Unlike internalGetSession, this always runs the ownership check, so without a bound request
	 * the IllegalStateException reaches the caller.
	 */
	public Submission getSubmission(String uuid) throws Exception {
		Submission submission = m_submissions.get(uuid);
		if (submission == null) {
			throw new Exception("Submission not found.");
		}

		// Verify that as well, that the current HttpSession owns its rest session owner...
		// First get restSession associated to this submission
		RestSession session = submission.findSession();
		// Check correct context
		this.validateRestSessionBelongsToHttpSession(session );
		return submission;
	}


	public void clearSubmission(String uuid) {
		m_submissions.remove(uuid);
	}

	/**
	 * Linear scan over every submission, matching the owning session id case-insensitively; an
	 * empty Vector means none matched.
	 */
	public Vector<Submission> getSubmissions(String uuid) throws Exception {		 
		Vector<Submission> submissions = new Vector<Submission>();

		Set<Map.Entry<String, Submission>> set = m_submissions.entrySet();
		Iterator<Map.Entry<String, Submission>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Submission> me = iterator.next();
			Submission submission = me.getValue();			 
			//get submission's sessionuuid
			RestSession session = submission.findStealthSession();
			if (session.getId().equalsIgnoreCase(uuid)) {
				submissions.add(submission);
			}
		}

		//Note that we do not complain if there were no submissions found
		if (submissions.size() == 0) {
		}

		return submissions;
	}


	public String getSasMode() {
		// Falls back to a lookup in the application context when nothing was injected, and caches
		// the result in the field.
		if (this.sasWorkspaceService == null) {
			ApplicationContext ctxt = SessionController.getApplicationContext();
			sasWorkspaceService = (SasWorkspaceService) ctxt
					.getBean("sasWorkspaceService");
		}

		return sasWorkspaceService.getSasMode();
	}

	public EnvSettings getEnvSettings() {
		// Looked up on every call; not cached.
		ApplicationContext ctxt = SessionController.getApplicationContext();
		return (EnvSettings) ctxt.getBean("envSettings");
	}

	public void removeWorkspace(String serverName, String uuid, IOMWorkspace badWorkspace) throws Exception {
		RemoteSession remoteSession = getSession(uuid).getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		// An unknown server name is silently ignored here and in the next two methods.
		if (server != null) {
			server.removeWorkspace(badWorkspace);
		}
	}

	public void closeAllPooledWorkspaces(String serverName, String uuid)
			throws Exception {
		RemoteSession remoteSession = getSession(uuid)
				.getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		if (server != null) {
			server.close();
		}
	}

	public void killAllPooledWorkspaces(String serverName, String uuid)
			throws Exception {
		RemoteSession remoteSession = getSession(uuid)
				.getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		if (server != null) {
			server.kill();
		}
	}

	public void killReserved(String serverName, String uuid) throws Exception {
		// Checking the raw map first makes an unknown uuid return quietly instead of throwing
		// InvalidSession.
		RestSession restSession = rest_sessions.get(uuid);
		if (null != restSession) {
			// The stealth lookup still applies the ownership check but does not tickle.
			restSession = getStealthSession(uuid);
			Server server = restSession.getRemoteSession().DirectoryService.getServer(serverName);
			if (null != server) {
				// Takes the workspace at ReservedNoExecution priority, kills it, then removes it
				// from the server's pool.
				IOMWorkspace wsWrapper = (IOMWorkspace) server.getWorkspace(IPoolable.Priority.ReservedNoExecution);
				if (null != wsWrapper) {
					// Regardless of position in pool, kill the workspace
					wsWrapper.kill();
					// Now we clean the workspace from up the pool as it doesn't exist anymore.
					server.removeWorkspace(wsWrapper);
				}
			}
		}
	}

	public void submissionDisconnectReserved(String serverName, IOMWorkspace wsWrapper, String uuid) throws Exception
	{
		RemoteSession remoteSession = getSession(uuid).getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		// Unlike removeWorkspace, an unknown server here raises the localized ServernotFound
		// error.
		if (server == null) {
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class,getSession(uuid).lookupLocale(),"ServernotFound.fmt",serverName));
		}

		wsWrapper.getName();

		server.returnWorkspace(wsWrapper);
	}


	public IWorkspace getReservedWorkspace(String serverName, String uuid) throws Exception{

		// Uses ReservedNoExecution priority, whereas submissionConnectReserved asks for
		// ReservedBlocking.
		IOMWorkspace ws = internalGetReserved(serverName, uuid, IPoolable.Priority.ReservedNoExecution);

		return ws.getIWorkspace();
	}

	public IOMWorkspace getWorkspaceWrapper(String serverName, String uuid)  throws Exception{

		// The locale lookup calls getSession first, so an invalid uuid fails before serverName is
		// checked.
		Locale locale = this.getSession(uuid).lookupLocale();
		String ServerNamenullMsg = NLSUtils.getResourceBundle(null,locale).getString("ServerNamenullMsg.txt");

		if (StringUtil.isNullOrEmpty(serverName))
			throw new IllegalArgumentException(ServerNamenullMsg);

		RemoteSession remoteSession = getSession(uuid).getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);		
		return (IOMWorkspace) server.getWorkspace(IPoolable.Priority.NonPooled);
	}

	public IOMWorkspace submissionConnectReserved(String serverName, String uuid) throws Exception
	{
		return internalGetReserved(serverName, uuid, IPoolable.Priority.ReservedBlocking);
	}

	private IOMWorkspace internalGetReserved(String serverName, String uuid, IPoolable.Priority priority) throws Exception{

		// Resolving the session first supplies the locale for the error messages below.
		RestSession restSession = getSession(uuid);
		Locale locale = restSession.lookupLocale();
		String ServerNamenullMsg = NLSUtils.getResourceBundle(null,locale).getString("ServerNamenullMsg.txt");
		String UuidnullMsg = NLSUtils.getResourceBundle(null,locale).getString("UuidnullMsg.txt");
		
		if (StringUtil.isNullOrEmpty(serverName))
			throw new IllegalArgumentException(ServerNamenullMsg);
		if (StringUtil.isNullOrEmpty(uuid))
			throw new IllegalArgumentException(UuidnullMsg);

		RemoteSession remoteSession = restSession.getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		if (server == null) {
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class,getSession(uuid).lookupLocale(),"ServernotFound.fmt",serverName));
		}
		// Can throw Exceptions - these will be caught in client code
		return (IOMWorkspace) server.getWorkspace(priority, true);
	}

	/**
	 * Validates serverName and uuid, then gets a non-pooled workspace that has been tested against
	 * the supplied credentials.
	 */
	public IOMWorkspace getWorkSpace (String serverName, String uuid, String userName, SecureString password) throws Exception{
		RestSession session = this.getSession(uuid);
		Locale locale = session.lookupLocale();
		String ServerNamenullMsg = NLSUtils.getResourceBundle(null,locale).getString("ServerNamenullMsg.txt");
		String UuidnullMsg = NLSUtils.getResourceBundle(null,locale).getString("UuidnullMsg.txt");

		if (StringUtil.isNullOrEmpty(serverName)) {
			throw new IllegalArgumentException(ServerNamenullMsg);
		}
		if (StringUtil.isNullOrEmpty(uuid)) {
			throw new IllegalArgumentException(UuidnullMsg);
		}

		logger.debug("Acquiring a workspace server connection for session " + uuid);

		RemoteSession remoteSession = session.getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		if (server == null) {
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class,getSession(uuid).lookupLocale(),"ServernotFound.fmt",serverName));
		}

		// This will do a workspace login validation for given credentials
		return (IOMWorkspace) server.getTestedNonPooled(userName, password);
	}


	/**
	 * Closes the whole server via closeAllPooledWorkspaces, not only one workspace.
	 */
	public void closeWorkSpace(String serverName, String uuid) throws Exception{
		closeAllPooledWorkspaces(serverName, uuid);
	}

	public void setSubmission(String uuid, Submission submission) {
		m_submissions.put(uuid, submission);
	}

	public SasWorkspaceService getSasWorkspaceService() {
		if (this.sasWorkspaceService == null) {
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

	public ISASWorkspace getBatchWorkspaceSession(String serverName, String uuid)
			throws Exception {

		// Stays null when the named server is not found.
		ISASWorkspace batchWorkspace = null;
		RemoteSession remoteSession = getSession(uuid)
				.getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		if (server != null) {
			batchWorkspace = server.newWorkspace(IPoolable.Priority.Batch);
		}

		return batchWorkspace;
	}

	public void killBatchWorkspaceSession(ISASWorkspace batchWorkspace) {
	}

	// Gets current map - beware multithreading
	public ConcurrentHashMap<String, BatchSession> getBatchSessions(){
		return m_batch_sessions;
	}
	
	// Prefer to use this instead
	public void removeBatchSession( String bs_id){
		m_batch_sessions.remove(bs_id);
	}
	
	public void addBatchSession( String bs_id, BatchSession bs){
		m_batch_sessions.put( bs_id, bs);
	}

	public void cleanupRestSessionsForHttpSession(String httpSessionId) {
		//We have to call closeSession on every Rest session associated to an Http session...
		if (false == StringUtil.isNullOrEmpty(httpSessionId)){
			CopyOnWriteArrayList<RestSession> restSessionList = _httpSessionToRestSessions.get(httpSessionId);
			if (null != restSessionList){
				for(RestSession restSession : restSessionList)
				{
					try {
						// A null request is passed because no servlet request is involved in this
						// cleanup.
						closeSession(restSession.getId(), null);
					}
					catch (Exception ex) {
						//Log exception, but ignore it because we can clean up later
						logger.error("Unable to close rest session.", ex);
					}
				}
			}
		}
	}
}
