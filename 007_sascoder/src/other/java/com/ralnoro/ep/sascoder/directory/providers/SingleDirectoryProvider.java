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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is a single host/port connection provider to a workspace.
 * 
 */
public class SingleDirectoryProvider extends ProviderBase
{
	private String m_Mode;
	/**
	 * Creates a new instance of the SingleDirectoryProvider class
	 * 
	 * @param host
	 * @param port
	 * @param userid
	 * @param password
	 * @param locale
	 * @param mode
	 */
	public SingleDirectoryProvider(String host, String port, String userid, SecureString password, Locale locale, String mode)
	{
		// The same host, port and credentials are used both as the directory and as the one server
		// it exposes.
		this.m_Hostname = host;
		this.m_Port = port;
		this.m_Userid = userid;
		this.m_Password = password;
		this.m_Locale = locale;
		this.m_Mode = mode;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#connect()
	 */
	public void connect() throws Exception
	{
		//Nothing to connect to since this is a single mode provider and the workspace will handle it
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#close()
	 */
	public void close()
	{
		if (m_Servers != null)
		{
			for (Server server : m_Servers)
			{
				server.close();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#getDefaultServerName()
	 */
	public String getDefaultServerName()
	{
		return this.m_Hostname;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#setDefaultServerName(java.lang.String)
	 */
	public void setDefaultServerName(String serverName)
	{
		//Do not do any intelligent setting of default server in this mode
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#getServers()
	 */
	public List<Server> getServers() throws Exception
	{
		if(this.m_Servers == null)
		{
			this.m_Servers = new ArrayList<Server>();
			IWorkspaceFactory factory;
			// In "single" mode, compared without regard to case, workspaces come from the local
			// factory; any other mode uses IOM. A null mode throws here.
			if(this.m_Mode.equalsIgnoreCase("single")){
				factory = new LocalWorkspaceFactory(this, this.getRemoteSession());
			}else{
				factory = new IOMWorkspaceFactory(this, this.getRemoteSession());
			}
			// This constructor marks the server local, so its own user and password are used for
			// every workspace.
			Server server = new Server(this.m_Hostname, this.m_Port, this.m_Userid, this.m_Password, factory);
			
			this.m_Servers.add(server);
		}
		return this.m_Servers;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#getLogins(java.lang.String)
	 */
	public List<Login> getLogins(String authDomain) throws Exception
	{
		//Do not allow this operation in this mode
		throw new NotImplementedException();
	}

	@Override
	public String getMode() {
		// The mode is returned in lower case, so callers can compare it exactly; a null mode
		// throws here.
		return this.m_Mode.toLowerCase();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#getFoundationID()
	 */
	public String getFoundationID()
	{
		// An empty string is returned rather than null, as this provider has no metadata
		// repository.
		return "";
	}
	
	public List<String> getActions()
	{
		return null;
	}	

	public boolean isActionAllowed(String action)
	{
		return true;
	}
	
	public UserContextInterface getUserContext()
	{
		return null;
	}
	
	private static final Logger s_Logger = LogManager.getLogger(WIPDirectoryProvider.class.getName());
}
