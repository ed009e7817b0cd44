package com.ralnoro.ep.sascoder.directory;

import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.utilities.pool.Pool;
import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

import java.util.HashMap;
import java.util.Map;

import javax.naming.AuthenticationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains the definition of a server.
 * 
 * This class is also used for the creation and pooling of the workspaces
 * for that server.
 * 
 */
public class Server 
{
	
	private Logger _logger = LogManager.getLogger(this.getClass());

	/**
	 * The server name
	 */
    @Remoting(Remoting.Level.TRANSFER)
	public String Name;
	
	/**
	 * The host name
	 */
    @Remoting(Remoting.Level.TRANSFER)
	public String Hostname;
	
	/**
	 * The port
	 */
    public String Port;
	
	/**
	 * The logical server
	 */
    public String LogicalName;
	
	/**
	 * The name of the authentication domain
	 */
    public String AuthDomain;
	
	/**
	 * True if this server entry should not use the metadata credentials, but local credentials 
	 */
    public boolean IsLocal;
	
	/**
	 * The relative root to use when doing filesystem navigation
	 */
    public String FileNavigationRoot = ".";
    
    /** 
     * Any extended attributes that the front end might use to execute the user's request.  For most requests, this map will be empty. 
     */
    public Map<String, String> extendedAttributes = new HashMap<String, String>();

	private String m_User;
	private SecureString m_Password;
	private String m_AutoexecPath;
	private IWorkspaceFactory m_Factory;
	private Pool m_WSPool;
	private RemoteSession m_RemoteSession;
	
	/**
	 * Creates a new instance of the server class
	 * 
	 * @param name
	 * @param hostname
	 * @param port
	 * @param logical
	 * @param authdomain
	 * @param factory
	 * @param fileNavigationRoot
	 */
	public Server(String name, String hostname, String port, String logical, String authdomain, IWorkspaceFactory factory, String fileNavigationRoot) throws Exception
	{
		this.Name = name;
		this.Hostname = hostname;
		this.Port = port;
		this.LogicalName = logical;
		this.AuthDomain = authdomain;
		this.m_Factory = factory;
		this.m_WSPool = new Pool(this);
		this.FileNavigationRoot = fileNavigationRoot;
		this.m_RemoteSession = Util.getCurrentSession();
	}

	/**
	 * Creates a new instance of the server class
	 * 
	 * @param hostname
	 * @param port
	 * @param user
	 * @param password
	 * @param factory
	 * @throws Exception 
	 */
	public Server(String hostname, String port, String user, SecureString password, IWorkspaceFactory factory) throws Exception
	{
		this.Name = hostname;
		this.Hostname = hostname;
		this.Port = port;
		this.IsLocal = true;
		this.m_User = user;
		this.m_Password = password; 
		this.m_Factory = factory;
		this.m_WSPool = new Pool(this);
		this.m_RemoteSession = Util.getCurrentSession();
	}
	
	/**
	 * Returns a tested non-pooled workspace.
	 * @param userName
	 * @param password
	 * @return A workspace, if one is available
	 * @throws Exception
	 */
	public ISASWorkspace getTestedNonPooled(String userName, SecureString password) throws Exception 
	{
		// The workspace is tested before it is handed out; if the test fails it is removed and one
		// replacement is fetched, and that replacement is returned without being tested again.
		IOMWorkspace ws = (IOMWorkspace) this.m_WSPool.getNonPooled(userName, password);
		if (false == ws.test())
		{
			removeWorkspace(ws);
			ws = (IOMWorkspace) this.m_WSPool.getNonPooled(userName, password);
		}
		return ws;
	}
	
	/**
	 * Returns a workspace of the given priority, if one is available
	 * 
	 * @param priority
	 * @return A workspace, if one is available
	 * @throws AuthenticationException
	 * @throws Exception
	 */
	public ISASWorkspace getWorkspace(IPoolable.Priority priority) throws javax.naming.AuthenticationException, Exception 
	{
		return this.getWorkspace(priority, false);
	}
	
	/**
	 * Returns a workspace of the given priority, if one is available.
	 * If test is specified, this worksapce will be tested.
	 * @param priority
	 * @param test
	 * @return 
	 * @throws AuthenticationException
	 * @throws Exception
	 */
	public ISASWorkspace getWorkspace(IPoolable.Priority priority, boolean test) throws javax.naming.AuthenticationException, Exception 
	{
		IOMWorkspace ws = (IOMWorkspace) this.m_WSPool.getPoolable(priority);
		// A null result from the pool is passed through untested, so callers must handle a null
		// workspace.
		if (test && null != ws && false == ws.test())
		{
			removeWorkspace(ws);
			// Only one retry is made, and the second workspace is returned untested.
			ws = (IOMWorkspace) this.m_WSPool.getPoolable(priority);
		}
		return ws;
	}

	/**
	 * Creates a new workspace of the given priority
	 * @param priority
	 * @return A new workspace
	 * @throws Exception
	 */
	public ISASWorkspace newWorkspace(IPoolable.Priority priority) throws Exception
	{
		return this.newWorkspace(priority, null, null);
	}

	/**
	 * Creates a new workspace of the given priority with the given userid and password
	 * @param priority
	 * @param userid
	 * @param password
	 * @return A new workspace
	 * @throws Exception
	 */
	public ISASWorkspace newWorkspace(IPoolable.Priority priority, String userid, SecureString password) throws Exception
	{
		if (_logger.isInfoEnabled())
		{
			_logger.info(String.format("workspace (+):\tServer [%s] Hostname [%s] Port [%s] Priority [%s]", this.Name, this.Hostname, this.Port, priority));
		}
		ISASWorkspace ws;
		// A user stored by the local-credentials constructor takes priority over the userid and
		// password passed in, which are then ignored.
		if(!StringUtil.isNullOrEmpty(this.m_User))
		{
			ws = this.m_Factory.create(this.Hostname, this.Port, this.m_User, this.m_Password, priority);
		}
		else
		{
			ws = this.m_Factory.create(this.Name, this.LogicalName, this.Hostname, this.Port, this.AuthDomain, userid, password, priority);
		}
		
		// The autoexec path is captured from the first workspace created, and getAutoexecPath
		// depends on this having happened.
		if(StringUtil.isNullOrEmpty(this.m_AutoexecPath))
		{
			this.m_AutoexecPath = ws.getAutoexecPath();
		}
		
		//Store information from connection for use later
		if(this.Port.equalsIgnoreCase("-1"))
		{
			this.Port = ws.getPort();
		}

		return ws;
	}

	/**
	 * Cleanup (i.e. do we think it is reusablle) this workspace and place back in pool if possible
	 * @param workspace
	 * @throws Exception
	 */
	public void cleanupWorkspace(ISASWorkspace workspace) throws Exception
	{
		this.m_WSPool.cleanupPoolable((IPoolable)workspace);
	}
	
	/**
	 * Remove this workspace from the pool
	 * @param workspace
	 * @throws Exception
	 */
	public void removeWorkspace(ISASWorkspace workspace) throws Exception 
	{
		this.m_WSPool.removePoolable((IPoolable)workspace);
	}
	
	/**
	 * Returns the workspace to the pool.
	 * 
	 * @param workspace
	 * @throws Exception
	 */
	public void returnWorkspace(ISASWorkspace workspace) throws Exception
	{
		this.m_WSPool.returnPoolable((IPoolable)workspace);
		
		// The execution service is told a workspace came back only when this server was created
		// inside a remote session.
		if(null != m_RemoteSession)
		{
			m_RemoteSession.executionService.workspaceReturned();
		}
		else
		{
			_logger.error("Remote session is not setup for server.");
		}
	}
	
	/**
	 * Gets the factory for creating workspaces
	 * 
	 * @return the factory
	 */
	public IWorkspaceFactory getFactory()
	{
		return this.m_Factory;
	}

	/**
	 * Close the workspace pool
	 */
	public void close()
	{
		try
		{
			// WEBWORK is cleared through an existing non-pooled workspace before the pool closes,
			// because after close that workspace is no longer reachable.
			deleteWebWork();
			this.m_WSPool.close();
			// A fresh pool replaces the closed one so the server can hand out workspaces again
			// after close; this does not happen if close throws.
			this.m_WSPool = new Pool(this);
		}
		catch(Exception e)
		{
			_logger.debug("Unable to close workspace server pool.", e);
		}
	}

	/**
	 * Kill the workspace pool
	 */
	public void kill()
	{
		try
		{
			this.m_WSPool.kill();
			// The pool is replaced after kill for the same reason as in close.
			this.m_WSPool = new Pool(this);
		}
		catch(Exception e)
		{
			_logger.debug("Unable to kill workspace server pool.", e);
		}
	}
	
	/**
	 * Gets the autoexec path for the server
	 * 
	 * @return the autoexec path
	 * @throws Exception
	 */
	public String getAutoexecPath() throws Exception
	{
		// This throws until newWorkspace has run at least once and found a non-empty path.
		if(StringUtil.isNullOrEmpty(this.m_AutoexecPath))
		{
			throw new java.lang.Exception("A workspace connection must be made before this can be called.");
		}
		return this.m_AutoexecPath;
	}
	
	/**
	 * Uses only an already existing non-pooled workspace, never creates one, and logs a warning
	 * instead of throwing on failure.
	 */
	public void deleteWebWork() 
	{
		try
		{
			ISASWorkspace primaryWorkspace = (ISASWorkspace) this.m_WSPool.getExistingNonPooledWithoutCreating();
			
			if(null != primaryWorkspace)
			{
				primaryWorkspace.deleteWebWork();
			}
		}
		catch(Exception ex)
		{
			_logger.warn("Unable to delete WEBWORK");
		}
	}
	
	public IOMWorkspace getExistingNonPooledWithoutCreating() 
	{
		return (IOMWorkspace) this.m_WSPool.getExistingNonPooledWithoutCreating();
	}
}
