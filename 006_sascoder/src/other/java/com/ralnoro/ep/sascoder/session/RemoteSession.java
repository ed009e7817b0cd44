/*
 * Represents one client session bound to an HTTP session. The constructor builds its per-session
 * services, stores itself as an HTTP session attribute under the REST session id, and registers
 * itself in a static table under a generated "RS" id. Its services can be looked up through a
 * per-session cache keyed by class name. close removes the session from the table and closes its
 * directory and storage services; the static shutdown stops executors shared by all sessions.
 */
package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.execution.ExecutionService;
import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.task.TaskService;
import com.ralnoro.ep.sascoder.utilities.SimpleThreadFactory;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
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

public class RemoteSession
{
	public String Userid;
	public String SessionID;
	public String JSessionID;
	public String UUID;
	public String RootURL;
	public Locale Locale;
	
	public StorageManager StorageManager;
	public MessageService MessageService;
	public DirectoryService DirectoryService;
	public ExecutionService ExecutionService;
	public TaskService TaskService;

	private ConcurrentHashMap<String, Object> m_Cache = new ConcurrentHashMap<String, Object>();
	/**
	 * Incremented before use, so the first id issued is "RS2101".
	 */
	private static AtomicInteger s_NextSessionID = new AtomicInteger(2100);
	private static ConcurrentHashMap<String, RemoteSession> s_Sessions = new ConcurrentHashMap<String, RemoteSession>();
	private static ExecutorService s_ThreadPool = Executors.newCachedThreadPool(new SimpleThreadFactory("RemoteSession"));
	private static final Logger _logger = Logger.getLogger(RemoteSession.class);
	private static final String c_SessionPrefix = "RS";
	private RestSession m_RestSession;

	public RemoteSession(HttpServletRequest request, IDirectoryProvider iDP, RestSession restSession) throws Exception
	{
		m_RestSession = restSession;
		this.Locale = iDP.getLocale();
		this.UUID = restSession.getId();
		
		// The attribute key is the REST session id, the value that RemoteSessionInterceptor
		// expects in the RemoteSession-Id request header.
		request.getSession().setAttribute(restSession.getId(), this);
		// The session is bound as current only while the services below are built, and is cleared
		// again at the end of the constructor.
		Util.setCurrentSession(this);
		
		ServletContext sc = request.getSession().getServletContext();
		File servletTemp = (File)sc.getAttribute("javax.servlet.context.tempdir");
		String servletTempPath = servletTemp.getPath();
		
		ApplicationContext ctxt = SessionController.getApplicationContext();
		EnvSettings es = (EnvSettings)ctxt.getBean("envSettings");
		
		// The configured temp root is used only when it is set and exists on disk; otherwise the
		// container's temp directory is used.
		String tempFileRoot = (StringUtil.isNullOrEmpty(es.getTempFileRoot()) || !(new File(es.getTempFileRoot()).exists())) ? servletTempPath : es.getTempFileRoot();
		
		this.MessageService = new MessageService();
		this.DirectoryService = new DirectoryService(iDP, this);
		this.ExecutionService = new ExecutionService(MessageService);
		this.TaskService = new TaskService();

		this.StorageManager = new StorageManager(tempFileRoot);
		
		addCachedObject(RemoteSession.class.getName(), this);
		addCachedObject(StorageManager.class.getName(), StorageManager);
		addCachedObject(DirectoryService.class.getName(), DirectoryService);
		addCachedObject(TaskService.class.getName(), TaskService);

		String requestURL = request.getRequestURL().toString().replace("\\","/");
		RootURL = requestURL.substring(0,requestURL.lastIndexOf('/'));

		JSessionID = request.getSession().getId();
		SessionID = String.format("%s%s",c_SessionPrefix, s_NextSessionID.incrementAndGet());
		// Must come after DirectoryService is created, since the user id is read from it.
		Userid = DirectoryService.getUserid();

		s_Sessions.put(SessionID, this);
		
		if (_logger.isInfoEnabled())
		{
			String s = MessageFormat.format("session (+):\tUserid [{0}] RemoteSession [{1}] JSESSIONID [{2}] UUID [{3}]]",
					Userid,
					SessionID,
					JSessionID,
					restSession.getId());

			_logger.info(s);
		}
		
		Util.clearCurrentSession();
	}


	public boolean close()
	{
		try
		{
			if (_logger.isInfoEnabled())
			{
				String s = MessageFormat.format("session (-):\tUserid [{0}] RemoteSession [{1}] JSESSIONID [{2}] UUID [{3}]",
						Userid,
						SessionID,
						JSessionID,
						UUID);
				
				_logger.info(s);
			}
			
			// Removal from the table happens first. Exceptions from the closes are logged and the
			// method still returns true; a failure in DirectoryService.close skips the storage
			// close.
			s_Sessions.remove(SessionID);
			DirectoryService.close();
			this.StorageManager.close();
		}
		catch (Exception ex)
		{
			_logger.error("Exception during close:  ", ex);
		}
		
		return true;
	}

	public Object getCachedObject(String key) {
		return m_Cache.get(key);
	}

	public void addCachedObject(String key, Object value) {
		m_Cache.put(key, value);
	}
	
	public void removeCachedObject(String key) {
		m_Cache.remove(key);
	}
	
	public RestSession getRestSession() {
		return m_RestSession;
	}
	
	public static void shutdown()
	{
		// shutdownNow interrupts running tasks and returns without waiting for them to finish.
		s_ThreadPool.shutdownNow();
		// fully qualified because the instance field of the same name hides the type here
		com.ralnoro.ep.sascoder.execution.ExecutionService.shutdown();
	}
}
