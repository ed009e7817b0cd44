package com.ralnoro.ep.sascoder.directory;

import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.utilities.Delegate;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.utilities.pool.Pool;
import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

import javax.naming.AuthenticationException;

/** Server class
 * 
 *	Wraps an application server node for the user.
 * Use Server.getWorkspace() to establish a workspace session
 */
public class Server
	{
	public Server (String name, String hostname, String port, String logicalName, String authDomain, IWorkspaceFactory factory)
	throws Exception
		{
		// SAS Application Server described by metadata
		Name = name;
		Hostname = hostname;
		Port = port;
		LogicalName = logicalName;
		AuthDomain = authDomain;

		m_Factory = factory;

		// set up our workspace pool
		m_WSPool = new Pool(new Delegate(this, "newWorkspace"));
		}

	public Server (String hostname, String port, String user, String password, IWorkspaceFactory factory)
		throws Exception
		{
		// Local server with explicit credentials
		Name = hostname;
		Hostname = hostname;
		Port = port;
		// Only this constructor sets IsLocal; LogicalName and AuthDomain stay null for local
		// servers.
		IsLocal = true;

		m_User = user;
		m_Password = password;

		m_Factory = factory;

		// set up our workspace pool
		m_WSPool = new Pool(new Delegate(this, "newWorkspace"));
		}
	/**
	 * Creates a new workspace that is not taken from the pool
	 */
	public ISASWorkspace getWorkspace()
	throws AuthenticationException, Exception
		{
		// This bypasses the pool; the caller owns the workspace and should not return it with
		// returnWorkspace.
		return newWorkspace (IPoolable.Priority.NonPooled);
		}

	public ISASWorkspace getWorkspace(IPoolable.Priority priority)
	throws AuthenticationException, Exception
		{
		// get a poolable from the pool
		return (ISASWorkspace)m_WSPool.getPoolable(priority);
		}

	public ISASWorkspace newWorkspace (IPoolable.Priority priority)
	throws Exception
		{
		System.out.println(String.format("workspace (+):\tServer [%s] Hostname [%s] Port [%s] Priority [%s]", Name, Hostname, Port, priority));

		ISASWorkspace ws = null;

		// A stored user means explicit credentials; otherwise the factory resolves credentials
		// from the metadata names and auth domain.
		if (!StringUtil.isNullOrEmpty(m_User)) 
			ws = m_Factory.create(Hostname, Port, m_User, m_Password);
		else
			ws = m_Factory.create(Name, LogicalName, Hostname, Port, AuthDomain);

		ws.setPriority(priority);

		// Obtain autoexec path for framework
		if (StringUtil.isNullOrEmpty(m_AutoexecPath))
			m_AutoexecPath = ws.getAutoexecPath();

		// A port of "-1" means the port is unknown until connecting; it is replaced by the port
		// the workspace reports. A null Port throws here.
		if (Port.equalsIgnoreCase("-1"))
			Port = ws.getPort();
		return ws;
		}

	/**
	 * Returns a workspace session to the pool
	 */
	public void returnWorkspace(ISASWorkspace workspace)
		throws Exception
		{
		m_WSPool.returnPoolable(workspace);
		}

	public IWorkspaceFactory getFactory()
		{
		return m_Factory;
		}

	public void close()
		{
		m_WSPool.close();
		}

	public String getAutoexecPath()
	throws Exception
		{
		// The path is set only as a side effect of newWorkspace, so at least one workspace must
		// have been created first.
		if (StringUtil.isNullOrEmpty(m_AutoexecPath))
			throw new Exception ("A workspace connection must be made before this can be called.");

		return m_AutoexecPath;
		}

	@Remoting(Remoting.Level.TRANSFER)
	public String Name;

	@Remoting(Remoting.Level.TRANSFER)
	public String Hostname;

	public String Port;

	public String LogicalName;
	public String AuthDomain;

	public boolean IsLocal;

	private String m_User;
	private String m_Password;

	// autoexec path
	private String m_AutoexecPath;

	// server factory
	private IWorkspaceFactory m_Factory;

	// ISASWorkspace pool for this server
	private Pool m_WSPool;
	}
