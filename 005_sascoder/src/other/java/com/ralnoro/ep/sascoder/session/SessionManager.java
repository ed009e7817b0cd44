/*
 * Keeps process-wide registries in static concurrent maps: REST sessions by id, workspace
 * connections by "serverName:uuid", submissions by id and template managers by uuid. The first
 * getSessionManager call creates the shared instance and starts a SessionReaper thread, which
 * later reads the session map and closes idle sessions through closeSession. getWorkSpace hands
 * back a cached workspace if it still answers a probe; otherwise it acquires a new one through the
 * RemoteSession bound to the current thread and caches it. Spring beans are fetched from
 * SessionController's application context when the field is not injected.
 */
package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.persistence.storage.TemplateManager;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IWorkspace;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class SessionManager {

	@Autowired
	private SasWorkspaceService sasWorkspaceService;

	Logger logger = Logger.getLogger(getClass());
	/**
	 * Shared instance handed out by getSessionManager; it is built with new, so the autowired
	 * field starts empty and is filled by the lazy lookups below.
	 */
	private static SessionManager sessionManager;
	/**
	 * Static, so every SessionManager object and the reaper thread see the same session registry.
	 */
	private static ConcurrentHashMap<String, RestSession> rest_sessions = new ConcurrentHashMap<String, RestSession>();

	/**
	 * Keys are built as "serverName:uuid" by every workspace method here, so all of them must keep
	 * that format to hit the same entry.
	 */
	private static ConcurrentHashMap<String, IWorkspace> m_workspaces = new ConcurrentHashMap<String, IWorkspace>();
	private static ConcurrentHashMap<String, Submission> m_submissions = new ConcurrentHashMap<String, Submission>();
	private static ConcurrentHashMap<String, TemplateManager> m_templates = new ConcurrentHashMap<String, TemplateManager>();

	private String contextPath;

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	/**
	 * Synchronized so two threads racing on the first call cannot create two instances or start
	 * two reaper threads.
	 */
	public synchronized static SessionManager getSessionManager()
	{
		if ( sessionManager == null )
		{
			sessionManager = new SessionManager();
			SessionReaper reaper = new SessionReaper();
			reaper.start();
		}
		return sessionManager;
	}
	public TemplateManager getTemplates (String uuid) throws Exception
	{
		if ( m_templates == null ) 
			throw new Exception ("Templates not found.");
		if ( !m_templates.containsKey(uuid))
		{
			// putIfAbsent keeps the first manager stored when threads race, and the get below
			// returns that stored one to every caller.
			TemplateManager manager = m_templates.putIfAbsent(uuid, new TemplateManager());
		}
		
		
		TemplateManager manager =  m_templates.get(uuid);
		
		return manager;
	}
	
	public void clearTemplates (String uuid)
	{
		m_templates.remove(uuid);
	}
	
	
	/**
	 * Throws for an unknown id, and calls tickle on the session before returning it;
	 * getStealthSession does the same lookup without the tickle.
	 */
	public RestSession getSession(String uuid) throws Exception
	{
		RestSession session = rest_sessions.get(uuid);
		if ( session == null ) throw new Exception ("Invalid session."); 
		session.tickle();
		return session;
	}
	public RestSession getStealthSession(String uuid) throws Exception
	{
	RestSession session = rest_sessions.get(uuid);
	if ( session == null ) throw new Exception ("Invalid session."); 
	return session;
	}
	
	public void setSession (RestSession session) throws Exception
	{
		rest_sessions.put(session.getId(), session);
	}
	/**
	 * Registers the session under an arbitrary key, which need not match session.getId();
	 * closeSession removes only the key it is given.
	 */
	public void setSession (RestSession session, String key ) throws Exception
	{
		rest_sessions.put(key, session);
	}
		
	/**
	 * getSession throws for an unknown id, so nothing is closed then; the session is closed before
	 * it leaves the map, and the reaper passes a null request.
	 */
	public void closeSession (String uuid, HttpServletRequest nativeRequest) throws Exception
	{
		RestSession session = getSession (uuid);
		session.close(nativeRequest);
		rest_sessions.remove(uuid);
		logger.debug("Closing session " + uuid + " for " + session.getOwner());
	
	}
	
	/**
	 * Returns the live shared map, not a copy, so callers iterate and change the same registry the
	 * reaper uses.
	 */
	public ConcurrentHashMap<String, RestSession> getSessions () throws Exception
	{
		return rest_sessions;
	}
	
	
	
	
	public Submission getSubmission (String uuid) throws Exception
	{
		Submission submission = m_submissions.get(uuid);
		if ( submission == null) throw new Exception ("Submission not found.");
		return submission;
	}
	public void clearSubmission (String uuid)
	{
		m_submissions.remove(uuid);
	}
	/**
	 * Scans every stored submission and keeps those whose session id equals uuid ignoring case;
	 * the result is empty, not null, when nothing matches.
	 */
	public Vector <Submission> getSubmissions ( String uuid ) throws Exception
	{
		Vector <Submission> submissions = new Vector<Submission>();
		Set<Map.Entry<String, Submission>> set = m_submissions.entrySet();
		Iterator<Map.Entry<String, Submission>> iterator = set.iterator();
		while ( iterator.hasNext())
		{
			Map.Entry<String, Submission> entry = (Map.Entry<String, Submission>) iterator.next();
			Submission submission = entry.getValue();
			RestSession session = submission.findStealthSession();
			if ( session.getId().equalsIgnoreCase(uuid))
				submissions.add(submission);
		}
		if ( submissions.size() == 0 ) {
		}	
		return submissions;
	}
	
	/**
	 * Looks the bean up once when injection did not fill the field, then reuses it.
	 */
	public String getSasMode ( ) {
		if (sasWorkspaceService == null){
			ApplicationContext ctxt = SessionController.getApplicationContext();
			sasWorkspaceService = (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");
		}
		return sasWorkspaceService.getSasMode();
	}

	public EnvSettings getEnvSettings () {
		ApplicationContext ctxt = SessionController.getApplicationContext();
		EnvSettings envSettings = (EnvSettings)ctxt.getBean("envSettings");
		return envSettings;
	}

	
	/**
	 * Drops the cached connection without closing it and returns it to the caller; closeWorkSpace
	 * removes and closes it instead.
	 */
	public IWorkspace removeWorkSpace ( String serverName, String uuid ) throws Exception
	{
		IWorkspace ws = (IWorkspace) m_workspaces.remove((String) String.format("%s:%s", serverName, uuid ));
		return ws;
	}
	
	public IWorkspace getWorkSpace ( String serverName, String uuid ) throws Exception
	{
		if (StringUtil.isNullOrEmpty(serverName)) throw new IllegalArgumentException("serverName cannot be null");
		if (StringUtil.isNullOrEmpty(uuid)) throw new IllegalArgumentException("uuid cannot be null");
		String key = String.format("%s:%s", serverName, uuid);

		IWorkspace ws = m_workspaces.get(key);
		if ( ws != null ) {
			try {
				// Used as a liveness probe: any exception means the cached connection is dead and
				// is evicted before a fresh one is acquired.
				ws.UniqueIdentifier();
				logger.debug("Returning a cached workspace server connection for server:id  " + key);
		        return ws;
			}catch (Exception esa){
				logger.debug("Cached workspace server connection failed test for server:id " + key);
				m_workspaces.remove(key); // workspace has died; a new one is acquired below

			}
		}

		
		logger.debug("Acquiring a workspace server connection for session " + uuid);

		// Depends on a RemoteSession bound to the calling thread, so this method fails on threads
		// without one.
		RemoteSession rs = (RemoteSession) Util.getCurrentSession();
		if ( rs == null ) throw new Exception ("The RemoteSession does not exist in the current thread context");
		DirectoryService ds = rs.DirectoryService;
		Server server = ds.getServer(serverName);
		if ( server == null ) throw new Exception ( String.format("Server not found [%s]", serverName));
		IOMWorkspace wsWrapper = (IOMWorkspace) server.getWorkspace();
		ws = wsWrapper.getIWorkspace();
		// Cached before the time zone step, so a failure there still leaves the new connection
		// cached and returned.
		m_workspaces.put((String) key, ws );

		// Every failure in this block, including an unknown session id from getSession, is printed
		// and ignored.
		try{

			//
			// Put setting the time zone in the try, so exceptions are ignored.
			//
			RestSession session = getSession(uuid);

			// Numeric compare: a session reporting 9.3 skips the time zone option, 9.4 or higher
			// sets it.
			if ( session.getSasVersion() >= 9.4 ) 
			{
				if (!StringUtil.isNullOrEmpty(session.getTimeZone()))
				{
					// Single quotes in the zone are doubled to stay inside the literal, e.g.
					// America/New_York becomes options timezone='America/New_York'; and the log is
					// then flushed.
					ws.LanguageService().Submit(("options timezone='" + session.getTimeZone().replace("'", "''") + "';\n"));
					ws.LanguageService().FlushLog(32767);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		return ws;	
	}

	public void closeWorkSpace ( String serverName, String uuid ) throws Exception
	{
		IWorkspace ws = m_workspaces.remove((String) String.format("%s:%s",serverName, uuid ));
		if (ws != null)
			ws.Close();

	}
	
	
	public void setSubmission ( String uuid, Submission submission ) {
		m_submissions.put((String) uuid, submission);
	}
	
	/**
	 * Counts distinct client hosts by using each as a Hashtable key: three sessions from two hosts
	 * give 2. Hashtable rejects a null key, so a session without a host makes the catch return 0.
	 */
	public synchronized long getUniqueIPAddresses() {
	        long count = 0;
	        try{
	                Hashtable ht = new Hashtable();
	                ConcurrentHashMap<String,RestSession> sessions = getSessionManager().getSessions();
	                Set <Map.Entry<String, RestSession>> set = sessions.entrySet();
	                Iterator<Map.Entry<String, RestSession>> iterator = set.iterator();
	                while ( iterator.hasNext()){
	                        Map.Entry<String, RestSession> entry = (Map.Entry<String, RestSession>) iterator.next();
	                        RestSession session = entry.getValue();
	                        ht.put(session.getClientHost(), session);
	                }
	                count = ht.size();
	                ht.clear();
	                return count;
	        }catch (Exception e){
	                return 0;
	        }
	}
	
	/**
	 * The key uses only serverName and uuid; user plays no part in it.
	 */
	public void discardWorkSpace (String serverName, String user, String uuid) throws Exception
	{
		
		m_workspaces.remove(serverName + ":" + uuid);
	}

	public SasWorkspaceService getSasWorkspaceService() 
	{
		if ( sasWorkspaceService == null ) {
			ApplicationContext ctxt = SessionController.getApplicationContext();
			sasWorkspaceService = (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");
		}
		return sasWorkspaceService;
	}
	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) 
	{
		this.sasWorkspaceService = sasWorkspaceService;
	}
	
}
