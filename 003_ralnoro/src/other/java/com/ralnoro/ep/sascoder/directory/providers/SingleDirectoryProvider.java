/*
 * Provides one server built from the host, port, user and password given at construction, without
 * looking anything up in a remote directory. connect does nothing, and the server list is created
 * lazily on the first getServers call and then cached. That cached list is what close shuts down.
 * The default server name is always the hostname and cannot be changed, logins are not supported,
 * and every action is allowed.
 */
package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.LocalWorkspaceFactory;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

/// <summary>Provides single desktop workspace closure</summary>
public class SingleDirectoryProvider extends ProviderBase {
	/**
	 * Mode given by the caller; getServers compares it case-insensitively with "single", and
	 * getMode lowercases it, so a null mode throws NullPointerException in both.
	 */
	private String m_Mode;

	public SingleDirectoryProvider(String hostname, String port, String userid, SecureString password, Locale locale, String mode) {
		this.m_Hostname = hostname;
		this.m_Port = port;
		this.m_Userid = userid;
		this.m_Password = password;
		this.m_Locale = locale;
		this.m_Mode = mode;
	}

	/// <see cref="IDirectoryProvider.Connect()"/>
	public void connect() throws Exception {
	}

	/// <see cref="IDirectoryProvider.Close()"/>
	public void close() {
		// Nothing to close if getServers was never called.
		if (this.m_Servers == null)
			return;
		for (Server server : this.m_Servers)
			server.close();
	}

	/// <see cref="IDirectoryProvider.DefaultServerName"/>
	public String getDefaultServerName() {
		return this.m_Hostname;
	}

	/// <see cref="IDirectoryProvider.DefaultServerName"/>
	public void setDefaultServerName(String serverName) {
		// nothing to do, singledesktop/workspace just works
	}

	/// <see cref="IDirectoryProvider.Servers"/>
	public List<Server> getServers() throws Exception {
		IWorkspaceFactory factory;
		Server server;
		if (this.m_Servers == null) {
			this.m_Servers = new ArrayList<Server>();
			// "single" in any letter case selects the local workspace factory; any other value
			// selects the IOM factory.
			if (this.m_Mode.equalsIgnoreCase("single"))
				factory = new LocalWorkspaceFactory(this, this.getRemoteSession());
			else
				factory = new IOMWorkspaceFactory(this, this.getRemoteSession());
			// The local-workspace constructor sets the server's Name to the hostname, which
			// matches what getDefaultServerName returns.
			server = new Server(this.m_Hostname, this.m_Port, this.m_Userid, this.m_Password, factory);
			this.m_Servers.add(server);
		}
		return this.m_Servers;
	}

	/// <see cref="IDirectoryProvider.GetLogins"/>
	public List<Login> getLogins(String authDomain) throws Exception {
		// Callers get an unchecked exception instead of a list.
		throw new NotImplementedException();
	}

	/// <see cref="IDirectoryProvider.GetFoundationID"/>
	public String getFoundationID() {
		return "";
	}

	/// <see cref="IDirectoryProvider.GetActions()"/>
	public List<String> getActions() {
		return null;
	}

	/// <see cref="IDirectoryProvider.getMode()"/>
	public String getMode() {
		// Lowercased so that, for example, "Single" comes back as "single".
		return m_Mode.toLowerCase();
	}
	
	/// <see cref="IDirectoryProvider.IsActionAllowed(string)"/>
	public boolean isActionAllowed(String action) {
		return true;
	}

	/// <see cref="IDirectoryProvider.UserContext"/>
	public UserContextInterface getUserContext() {
		return null;
	}

	/// <summary>Logger</summary>
	private static final Logger s_Logger = Logger.getLogger(WIPDirectoryProvider.class.getName());

}
