package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.webdms.service.sas.LocalSessionManager;

import javax.naming.AuthenticationException;

import org.apache.commons.lang.NotImplementedException;

/**
 * Manages creation of IOMWorkspace instances for local workspace connections.
 */
public class LocalWorkspaceFactory extends IOMWorkspaceFactory {
	/**
	 * Constructor.
	 * 
	 * @param iDS
	 *            The Directory Provider
	 * @param remoteSession
	 *            The remoteSession associated with the LocalWorkspaceFactory
	 */
	public LocalWorkspaceFactory(IDirectoryProvider iDS, RemoteSession remoteSession) {
		// Directory provider and session handling come from the base class. Only the five-argument
		// create is usable here, because the eight-argument form always throws.
		super(iDS, remoteSession);
	}

	/**
	 * Not a valid method to call
	 * 
	 * @param name
	 *            The name of the workspace
	 * @param logicalName
	 *            The title of the workspace
	 * @param hostname
	 *            The hostname
	 * @param port
	 *            The Port
	 * @param authDomain
	 *            The AuthDomain
	 * @param userName
	 *            The UserId
	 * @param password
	 *            The password
	 * @param priority
	 *            The workspace Priority
	 * @return The returned workspace
	 * @throws AuthenticationException
	 *             Unable to log on to workspace.
	 */
	@Override
	public ISASWorkspace create(String name, String logicalName, String hostname, String port, String authDomain,
			String userName, SecureString password, IPoolable.Priority priority) throws AuthenticationException,
			Exception {

		// This is not a valid call for a Local Workspace Connection - go
		// straight to not implemented
		throw new NotImplementedException("Method is not valid for local workspace connections");
	}

	/**
	 * Creates an IOM Workspace object.
	 * 
	 * For Local Workspace connections, this will first start the local server
	 * and then:
	 * 
	 * creates a bridge connection and creates a unique IOMWorkspace for the
	 * connection.
	 * 
	 * @param hostname
	 *            The IOM Server hostname to create a workspace against
	 * @param port
	 *            The IOM Port to create a workspace against (replaced by the
	 *            port of the local server)
	 * @param user
	 *            The user name to connecting to the IOM Workspace with
	 * @param password
	 *            The password to use when connecting
	 * @param priority
	 *            The workspace Priority
	 * @return The new IOM Workspace
	 * @throws AuthenticationException
	 *             Could not authenticate to the IOM With the given credentials
	 * @throws Exception
	 *             There was a problem instantiating the new IOM Workspace
	 */
	@Override
	public ISASWorkspace create(String hostname, String port, String user, SecureString password,
			IPoolable.Priority priority) throws AuthenticationException, Exception {

		// We first start up the workspace by being sure it is instantiated
		// before attempting to use it!
		LocalSessionManager localSessionManager = LocalSessionManager.getLocalSessionManager();
		// The local server is started before connecting, and the port it returns replaces the
		// caller's port argument, which is otherwise ignored. The base class then connects to that
		// port, and the workspace it builds records the local port rather than the one passed in.
		int newPort = localSessionManager.startLocalServer();

		// We can now let the base class creator create for us!
		return super.create(hostname, Integer.toString(newPort), user, password, priority);
	}
}
