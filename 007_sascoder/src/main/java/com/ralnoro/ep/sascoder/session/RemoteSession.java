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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * This class represents or models a user session with the SAS workspace server.
 * Its purpose is two fold in that it is a container for all top level objects (i.e.: DirectoryService)
 * which manage the user session and it represents the SessionID which is communicated by the client.
 */
public class RemoteSession {

    /**
     * Public members which model the session
     */
    public String Userid;
    public String SessionID;
    public String JSessionID;
    public String UUID;
    public String RootURL;
    public Locale Locale;              // Locale of the client

    /**
     * Public members which manage the session
     */
    public StorageManager StorageManager;
    public MessageService MessageService;
    public DirectoryService DirectoryService;
    public ExecutionService executionService;
    public TaskService TaskService;

    private RestSession m_RestSession;

    /**
     * The current session is set on the thread while the services below are built, then cleared at
     * the end. If construction throws, the clear is not reached.
     */
    public RemoteSession(HttpServletRequest request, IDirectoryProvider iDP, RestSession restSession) throws Exception {
        m_RestSession = restSession;

        Locale = iDP.getLocale();

        UUID = restSession.getId();
        // Stored in the HTTP session under the REST session id.
        request.getSession().setAttribute(restSession.getId(), this);
        Util.setCurrentSession(this);

        // Determine the servlet's temp folder as the default root for temporary files.
        ServletContext sc = request.getSession().getServletContext();
        // Temp directory attribute provided by the servlet container. A null here would throw at
        // getPath.
        File servletTemp = (File) sc.getAttribute("javax.servlet.context.tempdir");
        String servletTempPath = servletTemp.getPath();
        ApplicationContext ctxt =  SessionController.getApplicationContext();
        EnvSettings es = (EnvSettings) ctxt.getBean("envSettings");

        // Use the TempFileRoot from EnvSettings when it is set and exists, otherwise the servlet temp folder.
        String tempFileRoot = (!StringUtil.isNullOrEmpty(es.getTempFileRoot()) &&
                new File(es.getTempFileRoot()).exists()) ? es.getTempFileRoot() : servletTempPath;
        MessageService = new MessageService();
        DirectoryService = new DirectoryService(iDP, this);
        executionService = new ExecutionService(MessageService);
        TaskService = new TaskService();
        StorageManager = new StorageManager(tempFileRoot);

        // Cache keys are class names, so the cache holds one object per class.
        addCachedObject(this.getClass().getName(), this);
        addCachedObject(StorageManager.getClass().getName(), StorageManager);
        addCachedObject(DirectoryService.getClass().getName(), DirectoryService);
        addCachedObject(TaskService.getClass().getName(), TaskService);

        String requestURL = request.getRequestURL().toString().replace("\\", "/");
        RootURL = requestURL.substring(0, requestURL.lastIndexOf('/')); // assumes requests are not for a file, just for a folder
        JSessionID = request.getSession().getId();
        // Ids start at "RS2101" and increase by one per session across the whole application.
        SessionID = String.format("%s%s", c_SessionPrefix, s_NextSessionID.incrementAndGet());
        Userid = DirectoryService.getUserid();

        // The session is registered only after every member has been built.
        s_Sessions.put(SessionID, this);
        Util.clearCurrentSession();
    }

    /**
     * Always returns true, and errors are only logged. The session leaves the registry first; if
     * DirectoryService.close throws, StorageManager is not closed.
     */
    public boolean close() {
        try {
            if (_logger.isInfoEnabled()) {
                String s = MessageFormat.format("session (-):\tUserid [{0}] RemoteSession [{1}] JSESSIONID [{2}] UUID [{3}]",
                        Userid,
                        SessionID,
                        JSessionID,
                        UUID);
                _logger.info(s);
            }
            s_Sessions.remove(SessionID);
            DirectoryService.close();
            StorageManager.close();
        } catch (Exception ex) {
            _logger.error("Exception during close:  ", ex);
        }
        return true;
    }

    // Objects held for this session, keyed by name
    private ConcurrentHashMap<String,Object> m_Cache = new ConcurrentHashMap<String,Object>();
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


    /**
     * Shuts down all threads from the RemoteSession static thread pool and the ExecutionService
     */
    public static void shutdown() {
        // The pool is static and shared by all sessions, so this stops it for every session.
        s_ThreadPool.shutdownNow();
        ExecutionService.shutdown();
    }


    private static AtomicInteger s_NextSessionID = new AtomicInteger(2100);
    private static ConcurrentHashMap<String, RemoteSession> s_Sessions = new ConcurrentHashMap<String, RemoteSession>();
    private static ExecutorService s_ThreadPool = Executors.newCachedThreadPool(new SimpleThreadFactory("RemoteSession"));
    private static final Logger _logger = LogManager.getLogger(RemoteSession.class);

    private static final String c_SessionPrefix = "RS";
}
