/*
 * Directory provider with exactly one server built from the constructor arguments and no metadata
 * lookup, so connect and setDefaultServerName do nothing. The mode picks a local or an IOM
 * workspace factory. The default server name is the hostname, which matches the server's Name.
 */
package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.LocalWorkspaceFactory;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

public class SingleDirectoryProvider implements IDirectoryProvider
	{
	public SingleDirectoryProvider (String hostname, String port, String userid, String password, Locale locale, String mode)
	throws Exception
		{
		// Set up the server list for logins on this machine
		m_Hostname = hostname;
		m_Userid = userid;
		m_Password = password;
		m_Locale = locale;

		Server s;
		// Single, compared case-insensitively, selects the local factory; any other mode selects
		// the IOM factory.
		if (mode.equalsIgnoreCase("single"))
			s = new Server(hostname, port, userid, password, new LocalWorkspaceFactory(this));
		else
			s = new Server(hostname, port, userid, password, new IOMWorkspaceFactory(this));

		// Works because the field initializer has already created the list before the constructor
		// body runs.
		m_Servers.add(s);
		}

	public void connect()
	throws Exception
		{
		// intentionally left blank
		}

	public void close()
		{
		for (Server s : m_Servers)
			s.close();
		}

	/**
	 * The server was created with the hostname as its Name, so this name finds it by name lookup.
	 */
	public String getDefaultServerName()
		{
		return m_Hostname;
		}

	public void setDefaultServerName (String serverName)
		{
		// intentionally left blank
		}

	public String getUserid()
		{
		return m_Userid;
		}

	public String getPassword()
		{
		return m_Password;
		}

	/**
	 * With no directory identity, the user id doubles as the display name.
	 */
	public String getUserName()
		{
		return m_Userid;
		}

	public java.util.List<Server> getServers()
	throws Exception
		{
		return m_Servers;
		}

	public java.util.List<Login> getLogins(String authDomain)
	throws Exception
		{
		// Logins are not supported by this provider; callers get an exception.
		throw new NotImplementedException();
		}

	public Locale getLocale()
		{
		return m_Locale;
		}

	public String getFoundationID()
		{
		// Returns an empty string rather than null.
		return "";
		}

	public java.util.List<String> getActions()
		{
		return null;
		}

	public boolean isActionAllowed(String action)
		{
		return true;
		}

	@Override
	public UserContextInterface getUserContext()
		{
		return null;
		}

	/** 
	 * Private member variables
	 */
	private ArrayList<Server> m_Servers = new ArrayList<Server>();
	private String m_Hostname;
	private String m_Userid;
	private String m_Password;
	private Locale m_Locale;

	private static final Logger s_Logger = Logger.getLogger(WIPDirectoryProvider.class.getName());
	}
