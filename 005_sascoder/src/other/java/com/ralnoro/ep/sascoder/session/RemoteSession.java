/*
 * Holds the state of one client session. The constructor registers the object in the HTTP session
 * under the given uuid and builds the storage, project, directory, execution and task services
 * around a single MessageService. It caches each service by class name, assigns a SessionID and
 * enters the session in a static table. close undoes that registration and closes the services,
 * while system messages fan out on a shared thread pool to every other session in the table.
 */
package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.execution.ExecutionService;
import com.ralnoro.ep.sascoder.persistence.ProjectManager;
import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.task.TaskService;
import com.ralnoro.ep.sascoder.utilities.SimpleThreadFactory;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.rmp.Message;
import com.ralnoro.ep.sascoder.utilities.rmp.MessageType;
import com.ralnoro.ep.sascoder.web.SessionController;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * This class represents a remote session
 */
public class RemoteSession {

	// ******************************
	// ************ Types ***********
	// ******************************

	/**
	 * This is the Callback used to propagate system events to other sessions.
	 */
	class SystemMessageCallback implements Runnable {
		Message m_Msg;

		public SystemMessageCallback(Message msg) {
			m_Msg = msg;
		}

		@Override
		public void run() {
			// Walks the static session table when the task runs and skips the enclosing session,
			// whose SessionID identifies the sender.
			for (RemoteSession rs : s_Sessions.values()) {
				// Ignore source session.
				if (rs.SessionID != SessionID) {
					rs.MessageService.send(m_Msg);
				}
			}
		}

	}

	// ******************************
	// *********** Methods **********
	// ******************************

	public RemoteSession(HttpServletRequest request, IDirectoryProvider iDP, Locale locale, String uuid)
			throws Exception {
		this.Locale = locale;
		this.UUID = uuid;

		// The HTTP session gets its reference, keyed by uuid, before any service is built.
		request.getSession().setAttribute(uuid, this);
		// Marks this object as the current session while the services below are constructed; it is
		// cleared at the end of the constructor.
		Util.setCurrentSession(this);

		ServletContext sc = request.getSession().getServletContext();
		File servletTemp = (File) sc.getAttribute("javax.servlet.context.tempdir");
		String servletTempPath = servletTemp.getPath();

		ApplicationContext ctxt = SessionController.getApplicationContext();
		EnvSettings es = (EnvSettings) ctxt.getBean("envSettings");

		// A configured temp root is used only if it is non-empty and names an existing path.
		// Otherwise the container's temp directory is used; for example, a configured path that
		// does not exist falls back to servletTempPath.
		String tempFileRoot = StringUtil.isNullOrEmpty(es.getTempFileRoot()) ? servletTempPath : es.getTempFileRoot();

		tempFileRoot = new File(tempFileRoot).exists() ? tempFileRoot : servletTempPath;

		// This one MessageService is also passed to ExecutionService and TaskService, so their
		// messages share its single send queue and client channel.
		this.MessageService = new MessageService(this, null);
		this.DirectoryService = new DirectoryService(iDP, this);
		this.executionService = new ExecutionService(MessageService);
		this.TaskService = new TaskService(MessageService);
		this.StorageManager = new StorageManager(tempFileRoot);
		this.ProjectManager = new ProjectManager(null, StorageManager);

		// Add our own reference to the cache for consistency.
		this.addCachedObject(this.getClass().getName(), this);

		// Add services to cache to support event serialization/deserialization
		// requests.
		this.addCachedObject(StorageManager.getClass().getName(), StorageManager);
		// Keys are runtime class names. MessageService.processCall splits a returned message's
		// Sender at ':' and looks up the object under the first part to deliver the reply.
		this.addCachedObject(ProjectManager.getClass().getName(), ProjectManager);
		this.addCachedObject(DirectoryService.getClass().getName(), DirectoryService);
		this.addCachedObject(executionService.getClass().getName(), executionService);
		this.addCachedObject(TaskService.getClass().getName(), TaskService);

		// Store RSRoot
		String requestURL = request.getRequestURL().toString().replace("\\", "/");
		// Keeps the request URL up to its last '/' after turning backslashes into slashes; for a
		// URL ending in /app/rs/Login, the root ends in /app/rs.
		this.RootURL = requestURL.substring(0, requestURL.lastIndexOf('/'));

		// Store JSESSIONID
		this.JSessionID = request.getSession().getId();

		// Generate SessionID
		this.SessionID = String.format("%s%s", c_SessionPrefix, s_NextSessionID.incrementAndGet());

		// Store User ID.
		this.Userid = DirectoryService.getUserid();

		// Store in s_Sessions
		s_Sessions.put(this.SessionID, this);

		// Log the new session.
		String s = MessageFormat.format(
				"session (+):\tUserid [{0}] RemoteSession [{1}] JSESSIONID [{2}] UUID [{3}]]",
				Userid, SessionID, JSessionID, uuid);
		_logger.debug(s);
		System.out.println(s);

		Util.clearCurrentSession();
	}

	/**
	 * This is invoked to indicate the associated session is being closed
	 * 
	 * @return always <b>true</b>
	 */
	public boolean close() {
		// All four service closes share one try block, so an exception from one is logged and the
		// ones after it are not called; the method still returns true.
		try {
			// Log the closing session.
			String s = MessageFormat.format(
					"session (-):\tUserid [{0}] RemoteSession [{1}] JSESSIONID [{2}] UUID [{3}]",
					Userid, SessionID, JSessionID, UUID);
			_logger.debug(s);
			System.out.println(s);

			// Remove from Session Table.
			s_Sessions.remove(this.SessionID);

			this.DirectoryService.close();
			this.ProjectManager.close();
			this.MessageService.close();
			this.StorageManager.close();

		} catch (Exception ex) {
			_logger.error("Exception during close:  ", ex);
		}
		return true;
	}

	public Object getCachedObject(String key) {
		return (m_Cache.get(key));
	}

	public void addCachedObject(String key, Object value) {
		m_Cache.put(key, value);
	}

	public void removeCachedObject(String key) {
		m_Cache.remove(key);
	}

	// Communication

	public void sendSessionMessage(String msg, String reason) {
		MessageService.send(new Message(MessageType.Session, "SESSION", msg, reason));
	}

	private void sendSystemMessage(String msg, String reason) {

		Message message = new Message(MessageType.System, "SYSTEM", msg, reason);
		// The broadcast runs on the shared pool, so the caller does not wait while every other
		// session queues or sends the message.
		s_ThreadPool.execute(new SystemMessageCallback(message));
	}

	// Stops the shared thread pool and the ExecutionService
	public static void shutdown() {
		// Stops the static pool used for system broadcasts, interrupting running broadcasts, then
		// calls ExecutionService's static shutdown; this affects all sessions.
		s_ThreadPool.shutdownNow();
		ExecutionService.shutdown();
	}

	// ******************************
	// *********** Members **********
	// ******************************

	public String Userid;
	public String SessionID;
	public String JSessionID;
	public String UUID;
	public String RootURL;
	public Locale Locale;

	public StorageManager StorageManager;
	public ProjectManager ProjectManager;
	public MessageService MessageService;
	public DirectoryService DirectoryService;
	public ExecutionService executionService;
	public TaskService TaskService;

	private ConcurrentHashMap<String, Object> m_Cache = new ConcurrentHashMap<String, Object>();
	/**
	 * Incremented before use, so the first session gets number 2101 and, with the prefix, the
	 * SessionID RS2101.
	 */
	private static AtomicInteger s_NextSessionID = new AtomicInteger(2100);
	/**
	 * Every constructed session is entered here by SessionID and removed in close.
	 */
	private static ConcurrentHashMap<String, RemoteSession> s_Sessions = new ConcurrentHashMap<String, RemoteSession>();
	private static ExecutorService s_ThreadPool = Executors.newCachedThreadPool(new SimpleThreadFactory("RemoteSession"));

	// ******************************
	// ********** Constants *********
	// ******************************

	private final static Logger _logger = Logger.getLogger(RemoteSession.class.getName());
	private static final String c_SessionPrefix = "RS";

}
