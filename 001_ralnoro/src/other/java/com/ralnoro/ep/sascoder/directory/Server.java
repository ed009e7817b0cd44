/*
 * Represents one workspace server and owns a pool of workspaces for it. One constructor builds a
 * directory-defined server with a logical name and auth domain. The other builds a local server
 * whose fixed user and password are then used for every workspace. Workspaces are taken from and
 * handed back to the pool. newWorkspace creates them through the factory and records the autoexec
 * path and the real port from the first one it creates. close and kill replace the pool with a new
 * one, so the same Server object can be used again.
 */
package com.ralnoro.ep.sascoder.directory;

import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.utilities.pool.Pool;
import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

import java.util.HashMap;
import java.util.Map;

import javax.naming.AuthenticationException;

import org.apache.log4j.Logger;

public class Server
{
    private Logger _logger = Logger.getLogger(getClass());
    @Remoting(Remoting.Level.TRANSFER)
    public String Name;
    @Remoting(Remoting.Level.TRANSFER)
    public String Hostname;
    public String Port;
    public String LogicalName;
    public String AuthDomain;
    public boolean IsLocal;
    /**
     * The first constructor overwrites this default even with null; the local-server constructor
     * keeps ".".
     */
    public String FileNavigationRoot = ".";

    public Map<String,String> extendedAttributes = 
    		new HashMap<String,String>();
    
    
    /**
     * Set only by the local-server constructor; when it is non-empty, newWorkspace ignores any
     * per-call credentials.
     */
    private String m_User;
    private String m_Password;
    /**
     * Filled by the first newWorkspace call; getAutoexecPath throws until then.
     */
    private String m_AutoexecPath;
    private IWorkspaceFactory m_Factory;
    private Pool m_WSPool;
    private RemoteSession m_RemoteSession;
    
    public Server(String name, String hostname, String port, String logicalName, String authDomain, IWorkspaceFactory factory, String fileNavigationRoot) throws Exception
    {
        Name = name;
        Hostname = hostname;
        Port = port;
        LogicalName = logicalName;
        AuthDomain = authDomain;
        m_Factory = factory;
        m_WSPool = new Pool(this);
        FileNavigationRoot = fileNavigationRoot;
        // The session current at construction is kept, so returnWorkspace notifies that session
        // and not whichever session is current later.
        m_RemoteSession = Util.getCurrentSession();
    }

    public Server(String hostname, String port, String user, String password, IWorkspaceFactory factory) throws Exception
    {
        Name = hostname;
        Hostname = hostname;
        Port = port;
        IsLocal = true;
        m_User = user;
        m_Password = password;
        m_Factory = factory;
        m_WSPool = new Pool(this);
        m_RemoteSession = Util.getCurrentSession();
    }
    
    /**
     * Only one retry is made: a non-pooled workspace that fails its test is removed, and the
     * replacement is returned without being tested.
     */
    public ISASWorkspace getTestedNonPooled(String userName, String password) throws Exception{
    	
    	IOMWorkspace ws = (IOMWorkspace) m_WSPool.getNonPooled(userName, password);
    	if (false == ws.test())
		{
			this.removeWorkspace(ws);
			ws = (IOMWorkspace) m_WSPool.getNonPooled(userName, password);
		}
		
		return ws;
		
    }
    
    public ISASWorkspace getWorkspace(IPoolable.Priority priority) throws AuthenticationException, Exception {
    	return this.getWorkspace(priority, false);
    }

    public ISASWorkspace getWorkspace(IPoolable.Priority priority, boolean test) throws AuthenticationException, Exception {
    	
        IOMWorkspace ws = (IOMWorkspace) m_WSPool.getPoolable(priority);
        
        
        // Testing happens only when asked for and when the pool returned a workspace. A failed one
        // is removed and a single replacement is fetched untested, so the result may still be
        // null.
        if (test && null != ws && ! ws.test())
        {
			this.removeWorkspace(ws);
			ws = (IOMWorkspace) m_WSPool.getPoolable(priority);
		}
      	
        return ws;
        
    }

    
    public ISASWorkspace newWorkspace(IPoolable.Priority priority) throws Exception
    {
        return this.newWorkspace(priority, null, null);
    }
    
    
    /**
     * Either the fixed local credentials or the directory attributes plus the caller's credentials
     * are passed to the factory. A Port of "-1" is replaced by the created workspace's port, so
     * later workspaces and log lines use the resolved value.
     */
    public ISASWorkspace newWorkspace(IPoolable.Priority priority, String userName, String password) throws Exception
    {
        if( _logger.isInfoEnabled())
        {
            _logger.info(String.format("workspace (+):\tServer [%s] Hostname [%s] Port [%s] Priority [%s]",
                this.Name, this.Hostname, this.Port, priority));
        }
        ISASWorkspace ws;
        
        if( ! StringUtil.isNullOrEmpty( m_User) ){
        	 ws = m_Factory.create(Hostname, Port, m_User, m_Password);        	
        }else{
        	 ws = m_Factory.create(Name, LogicalName, Hostname, Port, AuthDomain, userName, password);        	
        }
       
        
        ws.setPriority(priority);

        if(StringUtil.isNullOrEmpty(m_AutoexecPath))
            m_AutoexecPath = ws.getAutoexecPath();

        // Get port
        if (Port.equalsIgnoreCase("-1"))
            Port = ws.getPort();

        return ws;
    }

    public void cleanupWorkspace(ISASWorkspace workspace) throws Exception
    {
        IPoolable poolable = workspace;

        m_WSPool.cleanupPoolable(poolable);
    }
    
    public void removeWorkspace(ISASWorkspace workspace) throws Exception
    {
        IPoolable poolable = workspace;

        m_WSPool.removePoolable(poolable);
    }

    public void returnWorkspace(ISASWorkspace workspace) throws Exception
    {
        IPoolable poolable = workspace;
        m_WSPool.returnPoolable(poolable);
        
        // The pool already has the workspace back before this check, so a missing session only
        // logs an error and does not throw.
        if (null != m_RemoteSession) {
        	m_RemoteSession.ExecutionService_2.workspaceReturned();
        }else {
        	_logger.error("Remote session is not setup for server.");
        }
    }

    public IWorkspaceFactory getFactory()
    {
        return m_Factory;
    }

    /**
     * WEBWORK is deleted first because that needs the pool's existing non-pooled workspace, which
     * is gone once the pool is closed. If closing throws, the error is logged at debug level and
     * the old pool stays in place.
     */
    public void close()
    {
        try
        {
            this.deleteWebWork();
            m_WSPool.close();
            m_WSPool = new Pool(this);
        }
        catch(Exception ex)
        {
            _logger.debug("Unable to close workspace server pool.", ex);
        }
    }

    /**
     * Unlike close, WEBWORK is not deleted before the pool is killed.
     */
    public void kill()
    {
        try
        {
            m_WSPool.kill();
            m_WSPool = new Pool(this);
        }
        catch(Exception ex)
        {
            _logger.debug("Unable to kill workspace server pool.", ex);
        }
    }
    
    public String getAutoexecPath() throws Exception
    {
        if(StringUtil.isNullOrEmpty(m_AutoexecPath))
            throw new Exception("A workspace connection must be made before this can be called.");
        return m_AutoexecPath;
    }
    
    /**
     * Never creates a workspace just to clean up: with no existing non-pooled workspace it does
     * nothing, and any failure is logged as a warning without the exception.
     */
    public void deleteWebWork()
    {
        try
        {
            ISASWorkspace primaryWorkspace = (ISASWorkspace) m_WSPool.getExistingNonPooledWithoutCreating();
            if (null != primaryWorkspace)
                primaryWorkspace.deleteWebWork();
        }
        catch (Exception ex)
        {
            _logger.warn("Unable to delete WEBWORK");
        }
    }
    
    /**
     * This will return the server's non-pooled workspace if one is available, it will return null otherwise without ever creating one
     * @return the existing non-pooled workspace, or null
     */
    public IOMWorkspace getExistingNonPooledWithoutCreating()
    {
        return (IOMWorkspace)this.m_WSPool.getExistingNonPooledWithoutCreating();
    }
    
    
}
