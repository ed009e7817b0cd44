/*
 * Adapts IOMWorkspaceFactory to a locally started SAS server. Only the host and user overload
 * works, and it connects to a server started on demand.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.webdms.service.sas.LocalSessionManager;

import javax.naming.AuthenticationException;

import org.apache.commons.lang.NotImplementedException;

public class LocalWorkspaceFactory extends IOMWorkspaceFactory {

	public LocalWorkspaceFactory(IDirectoryProvider iDS,
			RemoteSession remoteSession) {
		super(iDS, remoteSession);
	}

	@Override
	public ISASWorkspace create(String name, String logicalName,
			String hostname, String port, String authDomain, String userName,
			String password) throws AuthenticationException, Exception {
		// Authentication-domain logins are not supported for local connections, so this overload
		// always throws.
		throw new NotImplementedException("Method is not valid for local workspace connections");
	}

	@Override
	public ISASWorkspace create(String hostname, String port, String user,
			String password) throws AuthenticationException, Exception {
		
		// The port argument is ignored: each call starts a local server and connects to the port
		// it reports, passing the remaining arguments through unchanged.
		int newPort = LocalSessionManager.getLocalSessionManager().startLocalServer();

		return super.create(hostname, Integer.toString(newPort), user, password);
	}
}
