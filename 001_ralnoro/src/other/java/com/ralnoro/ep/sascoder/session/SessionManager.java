/*
 * Keeps a process-wide registry of REST sessions, submissions and batch sessions in static
 * concurrent maps, and acts on workspace connections from the servers of a session's directory
 * service. getSessionManager creates the single instance lazily, starts a reaper thread, and
 * clears and recreates a temp directory under the JVM temp path. setSession registers a session by
 * its id and also under its HTTP session id. closeSession and cleanupRestSessionsForHttpSession
 * remove it from both maps. Most workspace methods first resolve the session through getSession,
 * which refreshes its activity with tickle, then look up the named server and act on it.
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

public class SessionManager {
	
	/**
	 * May stay null when the instance is built by getSessionManager rather than by the container,
	 * so getSasMode and getSasWorkspaceService fetch it from the application context on first use.
	 */
	@Autowired
	private SasWorkspaceService sasWorkspaceService;
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Singleton instance, set only inside the synchronized getSessionManager.
	 */
	private static SessionManager sessionManager = null;
	/**
	 * Static, so every caller shares these maps no matter which instance it holds; keyed by the
	 * REST session id.
	 */
	private static ConcurrentHashMap<String, RestSession> rest_sessions = new ConcurrentHashMap<String, RestSession>();		
	/**
	 * Groups REST sessions by HTTP session id. Copy-on-write lists let
	 * cleanupRestSessionsForHttpSession iterate a snapshot while closeSession removes entries from
	 * the same list, without a concurrent-modification error.
	 */
	private static ConcurrentHashMap<String, CopyOnWriteArrayList<RestSession>> _httpSessionToRestSessions = new ConcurrentHashMap<String, CopyOnWriteArrayList<RestSession>>();
	/**
	 * Keyed by whatever uuid the caller passes to setSubmission, not necessarily a session id.
	 */
	private static ConcurrentHashMap<String, Submission> m_submissions = new ConcurrentHashMap<String, Submission>();
	private static ConcurrentHashMap<String, BatchSession> m_batch_sessions = new ConcurrentHashMap<String, BatchSession>();	
	private String contextPath;

	public String getContextPath() {
		return contextPath;
	}

	/**
	 * Recomputed on each call from the java.io.tmpdir property, as a fixed subdirectory beneath
	 * it.
	 */
	public String getTempSessionRootPath() {
		File tempSessionPath = new File(System.getProperty("java.io.tmpdir"), "SASStudioSessions");

		return tempSessionPath.getAbsolutePath();
	}
	
	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	/**
	 * Synchronized so only one instance and one reaper thread are ever created. Old temp files are
	 * deleted before the directory is recreated, so each run starts with an empty temp root.
	 */
	public static synchronized SessionManager getSessionManager() {
		if(sessionManager == null){
			
			sessionManager = new SessionManager();
			SessionReaper reaper = new SessionReaper();
			reaper.start(); //starts the Reaper thread.
			
			cleanupTempFilesFromPastSession(sessionManager);
			
			//Create the directory to hold temp files
			FileUtil.createDirectoryWithRetry(new File(sessionManager.getTempSessionRootPath()));
		}
			
		return sessionManager;
	}
	
	/**
	 * Failures and exceptions are only logged, so startup carries on even if old files remain.
	 */
	private static void cleanupTempFilesFromPastSession(SessionManager sessionManager){
		File tempPath = new File(sessionManager.getTempSessionRootPath());
		
		if(tempPath.exists()){
			sessionManager.logger.debug("Cleaning up temporary files from past sessions.");
			
			try{
				//try blast everything
				boolean success = FileUtil.deleteRecursive(tempPath);
				if(success){
					sessionManager.logger.debug("Successfully cleaned up temporary files from past sessions.");
				} else {
					sessionManager.logger.error("UnSuccessfully cleaned up temporary files from past sessions.");
				}
			} catch(Exception ex) {
				sessionManager.logger.error("Exception occurred cleaning up temporary files from past sessions.", ex);
			}
		} else {
			sessionManager.logger.debug("Cleaning up temporary files from past sessions not needed because directory doesn't exist.");
		}
	}
	
	/**
	 * The locale is resolved before the null check, so the error text uses the session's locale
	 * when one exists and the JVM default otherwise. An unknown uuid throws. A found session is
	 * tickled, marking it as active.
	 */
	public RestSession getSession(String uuid) throws Exception {
		
		RestSession session = rest_sessions.get(uuid);
		Locale locale = session != null ? session.lookupLocale() : Locale.getDefault();
		String InvalidSession = NLSUtils.getResourceBundle(null, locale).getString("InvalidSession.txt");
		if( session == null ) {
			throw new Exception(InvalidSession);
		}
		
		session.tickle();
		return session;
	}
	
	/**
	 * Counts sessions whose owner matches userid ignoring case and whose last ping is within 30000
	 * ms in either direction. For example, a ping 45 s ago gives 45000 and is skipped, while one
	 * 10 s ago is counted.
	 */
	public int getSessionCountByUser(String userid) throws Exception {
		int count = 0;
		ConcurrentHashMap<String, RestSession> sessions = getSessionManager().getSessions();
		Set set = sessions.entrySet();
		Iterator iterator = set.iterator();
		
		while(iterator.hasNext()) {
			
			Map.Entry entry = (Map.Entry)iterator.next();
			RestSession session = (RestSession)entry.getValue();
			
			long lastPing = session.getLastPingTime().getTime();
			long currentTime = System.currentTimeMillis();
			if(session.getOwner().equalsIgnoreCase(userid)) {
				long diffTime = (currentTime - lastPing);
				if(Math.abs(diffTime) > 30000) {
					// This is a stale session and should be ignored
					continue;
				}
				count += 1;
			}
		}
		
		return count;
	}
	
	/**
	 * Same lookup and error as getSession, but without tickle, so reading the session does not
	 * refresh its activity.
	 */
	public RestSession getStealthSession(String uuid) throws Exception {

	    RestSession session = rest_sessions.get(uuid);
	    Locale locale = session != null ? session.lookupLocale() : Locale.getDefault();
	    String InvalidSession = NLSUtils.getResourceBundle(null, locale).getString("InvalidSession.txt");

		if( session == null ) {
			throw new Exception(InvalidSession);
		}
		
		return session;
	}

	/**
	 * A session with the same id replaces the earlier map entry, but calling this twice for one
	 * session adds it to the HTTP-session list twice.
	 */
	public void setSession( RestSession restSession ) throws Exception {
	    rest_sessions.put( restSession.getId(), restSession );

		if( false == StringUtil.isNullOrEmpty( restSession.getHttpSessionId() ) ) {
	    	CopyOnWriteArrayList<RestSession> newListToUseIfOneDoesntExist = new CopyOnWriteArrayList<RestSession>();
			// putIfAbsent returns null when our new list was stored, or the list already there.
			// Two concurrent registrations for one HTTP session therefore share a single list.
			CopyOnWriteArrayList<RestSession> restSessionList = _httpSessionToRestSessions.putIfAbsent( restSession.getHttpSessionId(), newListToUseIfOneDoesntExist );
			if( null == restSessionList ) {
				restSessionList = newListToUseIfOneDoesntExist;
			}
			restSessionList.add( restSession );
		}
	}
	
	/**
	 * The HTTP-session entry is dropped once its list empties, so the map does not keep ended HTTP
	 * sessions.
	 */
	private void removeSession( RestSession restSession ) {
	    rest_sessions.remove( restSession.getId() );

		if( false == StringUtil.isNullOrBlank( restSession.getHttpSessionId() ) ) {
			CopyOnWriteArrayList<RestSession> restSessionList = _httpSessionToRestSessions.get( restSession.getHttpSessionId() );
			if( null != restSessionList ) {
				restSessionList.remove( restSession );
				if( restSessionList.isEmpty() ) {
					_httpSessionToRestSessions.remove( restSession.getHttpSessionId() );
				}
			}
		}
	}
	
	/**
	 * An unknown uuid throws from getSession before the try, so it is not logged here. The message
	 * service is captured before close and cleaned only after removal. If close throws, the
	 * session stays registered and the exception is rethrown after logging.
	 */
	public void closeSession(String uuid, HttpServletRequest nativeRequest) throws Exception {
 
		RestSession session = getSession(uuid);
		try{		
		    logger.debug("Closing session " + uuid + " for " + session.getOwner());

		    MessageService messageService = session.getRemoteSession().MessageService;
	        session.close(nativeRequest);
		    removeSession( session );
	        messageService.cleanupForEndSession();

		    logger.debug("Session " + uuid + " closed successfully.");
		} catch(Exception ex){
			logger.error("Error closing session.", ex);
			throw ex; //re-throw the exception
		}
	}
 
	/**
	 * Returns the live shared map, not a copy, so callers see and can make changes.
	 */
	public ConcurrentHashMap<String, RestSession> getSessions() throws Exception {
		return rest_sessions;
	}
 	
	/**
	 * Throws when no submission is stored under uuid.
	 */
	public Submission getSubmission(String uuid) throws Exception {
		
		Submission submission = (Submission)m_submissions.get(uuid);
		if (submission == null) {
			throw new Exception("Submission not found.");
		}
		return submission;
	}
		
	public void clearSubmission(String uuid) {
		m_submissions.remove(uuid);
	}
	
	/**
	 * Scans every submission and keeps those whose stealth session id equals uuid, ignoring case.
	 * The result is an empty vector when none match.
	 */
	public Vector<Submission> getSubmissions(String uuid) throws Exception {
		
		Vector<Submission> submissions = new Vector<Submission>();
		
		Set<Map.Entry<String,Submission>> set = m_submissions.entrySet();
		Iterator<Map.Entry<String,Submission>> iterator = set.iterator();
		while(iterator.hasNext()) {
			Map.Entry<String,Submission> entry = iterator.next();
			Submission submission = (Submission) entry.getValue();
			RestSession session = submission.findStealthSession();
			if(session.getId().equalsIgnoreCase(uuid)) {
				submissions.add(submission);
			}

		}

		if(submissions.size() == 0) {
				
		}
		
		return submissions;
	}
	
	/**
	 * Resolves the service lazily, in the same way as getSasWorkspaceService.
	 */
	public String getSasMode() {
        if (sasWorkspaceService == null) {
          ApplicationContext ctxt = SessionController.getApplicationContext();
          sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
    	}
		return sasWorkspaceService.getSasMode();
	}

	/**
	 * Looks the bean up from the application context on every call; it is not cached.
	 */
	public EnvSettings getEnvSettings(){
		ApplicationContext ctxt = SessionController.getApplicationContext();
		return (EnvSettings) ctxt.getBean("envSettings");
	}
	
	/**
	 * Does nothing when the session has no server of that name.
	 */
	public void removeWorkspace(String serverName, String uuid, IOMWorkspace badWorkspace) throws Exception {
		
		RemoteSession remoteSession = getSession(uuid).getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		
		if (server != null) {
			server.removeWorkspace(badWorkspace);
		} 
		
	}
	
	/**
	 * Closes the server's whole pool, not one workspace; a missing server is ignored.
	 */
	public void closeAllPooledWorkspaces(String serverName, String uuid) throws Exception {
		
		RemoteSession remoteSession = getSession(uuid).getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Same lookup as closeAllPooledWorkspaces, but calls kill on the server instead of close.
	 */
	public void killAllPooledWorkspaces(String serverName, String uuid) throws Exception {
		
		RemoteSession remoteSession = getSession(uuid).getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		if (server != null) {
			server.kill();
		}
	}

	/**
	 * Unlike the other workspace methods, reads the map directly, so an unknown uuid is ignored
	 * silently and the session is not tickled. The reserved workspace is killed first, then
	 * removed from the server.
	 */
	public void killReserved(String serverName, String uuid)throws Exception {

		RestSession restSession = (RestSession)rest_sessions.get(uuid);
		if(null != restSession) {
			Server server = restSession.getRemoteSession().DirectoryService.getServer(serverName);
			if(null != server) {
				IOMWorkspace wsWrapper = (IOMWorkspace)server.getWorkspace(IPoolable.Priority.ReservedNoExecution);
				if(null != wsWrapper) {
					wsWrapper.kill();
					server.removeWorkspace(wsWrapper);
				}
			}
		}
	}

	/**
	 * Returns a workspace obtained from submissionConnectReserved to its server. A missing server
	 * throws a localized error.
	 */
	public void submissionDisconnectReserved(String serverName, IOMWorkspace wsWrapper, String uuid) throws Exception{
		
		RemoteSession remoteSession = getSession(uuid).getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		
		if (server == null) { 
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class, getSession(uuid).lookupLocale(), "ServernotFound.fmt", serverName));
		}

        wsWrapper.getName();
        server.returnWorkspace(wsWrapper);
	}
	
	/**
	 * Uses ReservedNoExecution priority and returns the underlying interface rather than the
	 * wrapper.
	 */
	public IWorkspace getReservedWorkspace(String serverName, String uuid) throws Exception {
		IOMWorkspace ws = internalGetReserved(serverName, uuid, IPoolable.Priority.ReservedNoExecution);
		return ws.getIWorkspace();
	}

	/**
	 * Gets a non-pooled workspace wrapper from the named server.
	 */
	public IOMWorkspace getWorkspaceWrapper(String serverName, String uuid) throws Exception {

		// Rejects a null or empty server name with a localized message.
		Locale locale = getSession(uuid).lookupLocale();
	    String ServerNamenullMsg = NLSUtils.getResourceBundle(null, locale).getString("ServerNamenullMsg.txt");
		if (StringUtil.isNullOrEmpty(serverName) ) {
			throw new IllegalArgumentException(ServerNamenullMsg);
		}
		
		RemoteSession remoteSession = getSession(uuid).getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		Server server = ds.getServer(serverName);
		
		// NonPooled priority asks the server for a workspace outside its pool.
		return (IOMWorkspace)server.getWorkspace(IPoolable.Priority.NonPooled);
	}

	/**
	 * Gets a reserved workspace from the named server's pool. The caller is
	 * responsible for handing it back, e.g. via submissionDisconnectReserved.
	 */
	public IOMWorkspace submissionConnectReserved(String serverName, String uuid) throws Exception { 
		
		// ReservedBlocking priority; the caller must return the workspace through
		// submissionDisconnectReserved.
		IOMWorkspace wsWrapper  = internalGetReserved(serverName, uuid, IPoolable.Priority.ReservedBlocking);	
		return wsWrapper;
	}

	
	/**
	 * Shared by both reserved getters, which differ only in the priority passed. Each getSession
	 * call here tickles the session again.
	 */
	private IOMWorkspace internalGetReserved(String serverName, String uuid, IPoolable.Priority priority) throws Exception {

		Locale locale = getSession(uuid).lookupLocale();
		String ServerNamenullMsg = NLSUtils.getResourceBundle(null, locale).getString("ServerNamenullMsg.txt");
		String UuidnullMsg = NLSUtils.getResourceBundle(null, locale).getString("UuidnullMsg.txt");
		if (StringUtil.isNullOrEmpty(serverName) ) {
			throw new IllegalArgumentException(ServerNamenullMsg);
		}
		if (StringUtil.isNullOrEmpty(uuid) ) {
			throw new IllegalArgumentException(UuidnullMsg);
		}
		
		RestSession restSession = getSession(uuid);
		RemoteSession remoteSession = restSession.getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		
		Server server = ds.getServer(serverName);
		
		if (server == null) { 
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class, getSession(uuid).lookupLocale(), "ServernotFound.fmt", serverName));
		}
	    
	    // The priority decides which kind of workspace the server hands out.
	    IOMWorkspace wsWrapper = (IOMWorkspace)server.getWorkspace(priority, true);
	    return wsWrapper;
	}
	
	/**
	 * Validates arguments and resolves the server as internalGetReserved does, then asks it for a
	 * tested non-pooled workspace using the given credentials.
	 */
	public IOMWorkspace getWorkSpace(String serverName, String uuid, String userName, String password) throws Exception {

		Locale locale = getSession(uuid).lookupLocale();
		String ServerNamenullMsg = NLSUtils.getResourceBundle(null, locale).getString("ServerNamenullMsg.txt");
		String UuidnullMsg = NLSUtils.getResourceBundle(null, locale).getString("UuidnullMsg.txt");
		if (StringUtil.isNullOrEmpty(serverName) ) {
			throw new IllegalArgumentException(ServerNamenullMsg);
		}
		if (StringUtil.isNullOrEmpty(uuid) ) {
			throw new IllegalArgumentException(UuidnullMsg);
		}
		
		RestSession session = getSession(uuid);
		
		logger.debug("Acquiring a workspace server connection for session " + uuid );
		RemoteSession remoteSession = session.getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
		
		Server server = ds.getServer(serverName);
		
		if (server == null) { 
			throw new Exception(NLSUtils.formatMessage(NLSUtils.class, getSession(uuid).lookupLocale(), "ServernotFound.fmt", serverName));
		}
		
		IOMWorkspace ws = (IOMWorkspace) server.getTestedNonPooled(userName, password);

	    return ws;
	}

	/**
	 * Delegates, so it closes every pooled workspace of the server and not just one.
	 */
	public void closeWorkSpace(String serverName, String uuid) throws Exception {
		closeAllPooledWorkspaces( serverName, uuid);
	}

	public void setSubmission(String uuid, Submission submission) {
		m_submissions.put(uuid, submission);
	}
	
	public SasWorkspaceService getSasWorkspaceService() {
		if (sasWorkspaceService == null) {
			ApplicationContext ctxt = SessionController.getApplicationContext();
			sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
		}
		return sasWorkspaceService;
	}
	
	public void setSasWorkspaceService(SasWorkspaceService ss) {
		sasWorkspaceService = ss;
	}
	
	/**
	 * Returns null when the server is not found. Otherwise a new workspace is created with Batch
	 * priority rather than taken through getWorkspace.
	 */
	public ISASWorkspace getBatchWorkspaceSession(String serverName, String uuid) throws Exception {

		ISASWorkspace batchWorkspace = null;
		
		RemoteSession remoteSession = getSession(uuid).getRemoteSession();
		DirectoryService ds = remoteSession.DirectoryService;
				
		Server server = ds.getServer(serverName);
		if(server != null) {
			batchWorkspace = (ISASWorkspace)server.newWorkspace(IPoolable.Priority.Batch);
		}
		return batchWorkspace;
	}

	public void killBatchWorkspaceSession(ISASWorkspace batchWorkspace) {
	}
	
	/**
	 * Live shared map of batch sessions keyed by the id given to addBatchSession.
	 */
	public ConcurrentHashMap<String, BatchSession> getBatchSessions() {
		return m_batch_sessions;
	}
	
	public void removeBatchSession(String bs_id) {
		m_batch_sessions.remove(bs_id);
	}
	
	public void addBatchSession(String bs_id, BatchSession bs) {
		m_batch_sessions.put(bs_id, bs);
	}
	
	/**
	 * This method will close all of the rest-sessions for the http-session id specified.
	 * @param httpSessionId - id of the http-session (servlet) that is ending.
	 */
	public void cleanupRestSessionsForHttpSession(String httpSessionId) {

		// Iterates a snapshot of the list, so removals made by closeSession do not disturb the
		// loop. A failure on one session is logged and the remaining sessions are still closed. A
		// null request is passed because no servlet request exists at this point.
		if(false == StringUtil.isNullOrEmpty(httpSessionId)) {
			
			CopyOnWriteArrayList<RestSession> restSessionList = _httpSessionToRestSessions.get(httpSessionId);
			if(null != restSessionList) {
				for(RestSession restSession : restSessionList) {

					try {
						closeSession(restSession.getId(), null);
					} catch (Exception ex) {
						logger.error("Unable to close rest session.", ex);
					}
				}
			}
		}
	}
}
