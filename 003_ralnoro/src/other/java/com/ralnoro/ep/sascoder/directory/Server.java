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

import org.apache.log4j.Logger;

/**
 * Holds connection settings for one workspace server and owns its workspace pool. A Server is
 * built either from metadata (IOM constructor) or as a single local host (local constructor). In
 * the local case m_User is set, and newWorkspace then uses the user/password factory overload.
 */
public class Server {
	
	private Logger _logger = Logger.getLogger(this.getClass());
	
	// Data members
	/// <summary>Name of the server.</summary>
	@Remoting(Remoting.Level.TRANSFER)
	public String Name;
	/// <summary>Hostname of the server.</summary>
	@Remoting(Remoting.Level.TRANSFER)
	public String Hostname;
	/// <summary>Port of the server.</summary>
	public String Port;
	/// <summary>Logical name of the server.</summary>
	public String LogicalName;
	/// <summary>Authentication domain for the server.</summary>
	public String AuthDomain;
	/// <summary>Flag indicating if the connection should operate local</summary>
	public boolean IsLocal;
	/// <summary>Defines the root directory navigation will start from when navigating the server</summary>
	public String FileNavigationRoot = ".";
	/// <summary>Defines attributes that can be inserted into the server tag when navigating the server</summary>
	public Map<String, String> extendedAttributes = new HashMap<String, String>();
	// Private data members
	/// <summary>userid of the server</summary>
	private String m_User;
	/// <summary>password for the server</summary>
	private SecureString m_Password;
	/// <summary>Path for the autoexec.sas file for this server</summary>
	private String m_AutoexecPath;
	/// <summary>Factory class for creating workspaces</summary>
	private IWorkspaceFactory m_Factory;
	/// <summary>Pool of workspaces for this server.</summary>
	private Pool m_WSPool;
	/// <summary>Session notified when a workspace is returned to the pool.</summary>
	private RemoteSession m_RemoteSession;

	/// <summary>
	/// Constructor for IOM connections to a pre-configured workspace server.
	/// </summary>
	/// <param name="name">Name for this server.</param>
	/// <param name="hostname">Hostname for this server.</param>
	/// <param name="port">Port for this server.</param>
	/// <param name="logicalname">Logical name for this server.</param>
	/// <param name="authdomain">Authentication Domain for this server.</param>
	/// <param name="factory">Desired factory for this server.</param>
	public Server(String name, String hostname, String port, String logicalname, String authdomain, 
		IWorkspaceFactory factory, String fileNavigationRoot) throws Exception {
		// Leaves m_User null, so newWorkspace always uses the metadata-driven factory overload
		// with the caller's credentials. IsLocal stays false.
		this.Name = name;
		this.Hostname = hostname;
		this.Port = port;
		this.LogicalName = logicalname;
		this.AuthDomain = authdomain;
		this.m_Factory = factory;
		// The pool receives this server, so the pool must be created after the fields it may read
		// are assigned.
		this.m_WSPool = new Pool(this);
		this.FileNavigationRoot = fileNavigationRoot;
		// Captures the session active at construction time. returnWorkspace notifies this session,
		// not the one current at return time.
		this.m_RemoteSession = Util.getCurrentSession();
	}

	/// <summary>
	/// Constructor for connections to a single local workspace.
	/// </summary>
	/// <param name="hostname">Hostname for this server.</param>
	/// <param name="port">Port for this server.</param>
	/// <param name="user">User for this server.  If null, setup auto-userid auth.</param>
	/// <param name="password">Password for this user.</param>
	/// <param name="factory">Desired factory for this server.</param>
	public Server(String hostname, String port, String user, SecureString password, IWorkspaceFactory factory) throws Exception {
		// Name doubles as the hostname, so lookups by server name match the host string.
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

	/// <summary>
	/// Retrieves a test-passed non-pooled workspace, or, if that workspace
	/// failed the test, removes it and retrieves a new one.
	/// 
	/// NOTE: This is ONLY useful for IOM connections with the underlying pool
	///       extension for that type.
	/// </summary>
	public ISASWorkspace getTestedNonPooled(String userName, SecureString password) throws Exception {
		// A stale non-pooled workspace is replaced once. If the second one also fails its test, it
		// is returned untested.
		IOMWorkspace ws = (IOMWorkspace) this.m_WSPool.getNonPooled(userName, password);

		// The failed workspace is removed from the pool first, so the next getNonPooled call
		// creates a fresh one instead of handing back the same one.
		if (false == ws.test()) {
			this.removeWorkspace(ws);
			ws = (IOMWorkspace) this.m_WSPool.getNonPooled(userName, password);
		}

		return ws;
	}

	/// <summary>
	/// Returns a workspace from the pool or create a new one if necessary.
	/// </summary>
	/// <param name="priority">Priority level of this request.</param>
	/// <returns>IOM workspace connection.</returns>
	public ISASWorkspace getWorkspace(IPoolable.Priority priority) throws AuthenticationException, Exception {
		return this.getWorkspace(priority, false);
	}

	/// <summary>
	/// Returns a workspace from the pool or create a new one if necessary. This
	/// version tests a normal pooled workspace to make sure it is still usable.
	/// It cannot test a pooled/non-used or non-pooled workspace (as returned from
	/// getTestedNonPooled()) as the test will fail if a job is already running.
	/// </summary>
	/// <param name="priority">Priority level of this request.</param>
	/// <param name="test">Flag to test workspace.</param>
	/// <returns>IOM workspace connection.</returns>
	public ISASWorkspace getWorkspace(IPoolable.Priority priority, boolean test) throws AuthenticationException, Exception {
		// ws may be null. Testing is skipped then, and null is returned to the caller.
		IOMWorkspace ws = (IOMWorkspace) this.m_WSPool.getPoolable(priority);

		if (test && (null != ws)) {
			// Only one retry is made. The replacement workspace is not tested again.
			if (!ws.test()) {
				removeWorkspace(ws);
				ws = (IOMWorkspace) this.m_WSPool.getPoolable(priority);
			}
		}

		return ws;
	}

	/// <summary>
	/// Unpooled workspace factory for this server.
	/// </summary>
	/// <param name="priority">Priority level of this request.</param>
	/// <returns>New IOM worrkspace connection.</returns>
	public ISASWorkspace newWorkspace(IPoolable.Priority priority) throws Exception {
		return newWorkspace(priority, null, null);
	}

	/// <summary>
	/// Unpooled workspace factory for this. This version is for supporting
	/// impersonation for a hardcoded user/password combination.
	/// </summary>
	/// <param name="priority">Priority level of this request.</param>
	/// <param name="userName">Username</param>
	/// <param name="password">Password</param>
	/// <returns>New IOM workspace connection.</returns>
	public ISASWorkspace newWorkspace(IPoolable.Priority priority, String userName, SecureString password) throws Exception {
		// Let everyone know we are creating a new one.
		if (this._logger.isInfoEnabled())
			this._logger.info(String.format( "workspace (+):\tServer [%s] Hostname [%s] Port [%s] Priority [%s]", this.Name, this.Hostname, this.Port, priority));
		// A non-empty m_User means this is the local/single-server path, and the stored
		// credentials win over userName/password. Otherwise the per-call credentials go to the
		// metadata overload.
		ISASWorkspace ws;
		if (!StringUtil.isNullOrEmpty(this.m_User))
			ws = this.m_Factory.create(this.Hostname, this.Port, this.m_User, this.m_Password, priority);
		else
			ws = this.m_Factory.create(this.Name, this.LogicalName, this.Hostname, this.Port, this.AuthDomain, userName, password, priority);
		// Set first time only
		if (StringUtil.isNullOrEmpty(this.m_AutoexecPath))
			this.m_AutoexecPath = ws.getAutoexecPath();
		// Get port for autoconnect
		if (this.Port.equalsIgnoreCase("-1"))
			this.Port = ws.getPort();
		// Return the connection
		return ws;
	}

	/// <summary>
	/// Call back for workspace factory to notify pool of cleanup.
	/// </summary>
	/// <param name="workspace">Workspace to cleanup.</param>
	public void cleanupWorkspace(ISASWorkspace workspace) throws Exception {
		IPoolable poolable = workspace;
		this.m_WSPool.cleanupPoolable(poolable);
	}

	/// <summary>
	/// Callback for workspace factory to notify pool of cancelling.
	/// </summary>
	/// <param name="workspace">Workspace to remove.</param>
	public void removeWorkspace(ISASWorkspace workspace) throws Exception {
		IPoolable poolable = workspace;
		this.m_WSPool.removePoolable(poolable);
	}

	/// <summary>
	/// Return a workspace to pool.
	/// </summary>
	public void returnWorkspace(ISASWorkspace workspace) throws Exception {
		IPoolable poolable = workspace;
		this.m_WSPool.returnPoolable(poolable);
		// A missing session is only logged. The workspace has already been returned to the pool at
		// this point.
		if (null != this.m_RemoteSession)
			this.m_RemoteSession.ExecutionService_2.workspaceReturned();
		else
			_logger.error("Remote session is not setup for server.");
	}

	/// <summary>
	/// Gets the workspace factory.
	/// </summary>
	public IWorkspaceFactory getFactory() {
		return this.m_Factory;
	}

	/// <summary>
	/// Flush all connections in pool.
	/// </summary>
	public void close() {
		// WEBWORK is deleted before the pool closes, because deleteWebWork needs an existing
		// non-pooled workspace from the pool.
		try {
			// Remove WEBWORK/work directory
			this.deleteWebWork();
			this.m_WSPool.close();
			// A fresh pool replaces the closed one, so the Server stays usable after close(). If
			// close throws, the old pool is kept.
			this.m_WSPool = new Pool(this);
		} catch (Exception ex) {
			this._logger.debug("Unable to close workspace server pool.", ex);
		}
	}

	/// <summary>
	/// Kill all connections in pool.
	/// </summary>
	public void kill() {
		try {
			// The pool is replaced after kill, like in close(), but no WEBWORK cleanup is done.
			m_WSPool.kill();
			m_WSPool = new Pool(this);
		} catch (Exception ex) {
			_logger.debug("Unable to kill workspace server pool.", ex);
		}
	}

	/// <summary>
	/// Property get for the autoexec path for this server.
	/// </summary>
	/// <returns>The autoexec path for this server.</returns>
	public String getAutoexecPath() throws Exception {
		// m_AutoexecPath is only filled in by newWorkspace, so this throws until at least one
		// workspace has been created.
		if (StringUtil.isNullOrEmpty(this.m_AutoexecPath))
			throw new Exception("A workspace connection must be made before this can be called.");
		return this.m_AutoexecPath;
	}

	/// <summary>
	/// Deletes the WEBWORK/work directory for this server.
	/// </summary>
	public void deleteWebWork() {
		try {
			// This never creates a workspace. If none exists, nothing is deleted. Failures are
			// logged as a warning without the exception.
			ISASWorkspace primaryWorkspace = (ISASWorkspace) this.m_WSPool.getExistingNonPooledWithoutCreating();
			if (null != primaryWorkspace)
				primaryWorkspace.deleteWebWork();
		} catch (Exception ex) {
			this._logger.warn("Unable to delete WEBWORK");
		}
	}

	/// <summary>
	/// Gets (but does NOT create) an existing non-pooled workspace connection if one exists.
	/// </summary>
	/// <returns>Non-pooled workspace connection</returns>
	public IOMWorkspace getExistingNonPooledWithoutCreating() {
		return (IOMWorkspace) this.m_WSPool.getExistingNonPooledWithoutCreating();
	}
}
