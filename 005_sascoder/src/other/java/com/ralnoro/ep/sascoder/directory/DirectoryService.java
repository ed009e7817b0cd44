package com.ralnoro.ep.sascoder.directory;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.utilities.rmp.IEventCallback;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;
import com.ralnoro.services.user.UserContextInterface;

import java.util.Locale;

import org.apache.log4j.Logger;

/** 
 * DirectoryService
 * 
 * Exposes the user's directory information obtained from a directory provider
 */
public class DirectoryService extends RemoteObject
	{
	/** 
	 * Constructor for DirectoryService
	 * @param iEC event callback for the remote object
	 * @param iDP directory provider backing this service
	 */
	public DirectoryService (IEventCallback iEC, IDirectoryProvider iDP)
		{
		super(iEC);

		m_Provider = iDP;
		}

	/**
	 * All properties delegate to the provider; this class adds only remoting, the key and name
	 * lookup.
	 */
	public String getUserid()
		{
		return m_Provider.getUserid();
		}

	public String getUserName()
		{
		return m_Provider.getUserName();
		}

	public java.util.List<Server> getServers()
	throws Exception
		{
		return m_Provider.getServers();
		}

	/** 
	 * Retrieves a server object by name
	 * 
	 * @return Server the matching server, or null if none is found
	 */
	public Server getServer (String name)
		{
		try
			{
			java.util.List<Server> s = getServers();
			// A null name throws here, and that exception is caught below, so the result is null
			// rather than an error.
			for (Server x : s)
				{
				// Server names are matched without regard to case, and the first match in provider
				// order wins.
				if (x.Name.equalsIgnoreCase(name))
					return x;
				}
			}
		catch (Exception e)
			{
			// Any provider failure is logged and swallowed, so callers cannot tell an error from a
			// missing server.
			s_Logger.error(e.getMessage());
			}

		return null;
		}

	public String getDefaultServerName()
	throws Exception
		{
		return m_Provider.getDefaultServerName();
		}

	public void setDefaultServerName (String serverName)
	throws Exception
		{
		m_Provider.setDefaultServerName(serverName);
		}

	/// <summary>
	/// Retrieve the DirectoryService key, built from the class name and instance ID.
	/// </summary>
	@Override
	public String getKey()
		{
		// The instance ID is appended so that two sessions of the same class never share a key.
		return String.format("%s%s", getClass().getName(), IID); // include the Instance ID to force a unique key per sesion
		}

	/**
	 * Property: read-only key of the Foundation repository
	 */
	public String getFoundationID()
		{
		return m_Provider.getFoundationID();
		}

	public java.util.List<String> getActions ()
		{
		return m_Provider.getActions();
		}

	/**
	 * Locale of the current user
	 */
	public Locale getLocale()
		{
		return m_Provider.getLocale();
		}

	/**
	 * UserContextInterface from the directory provider
	 */
	public UserContextInterface getUserContext()
		{
		return m_Provider.getUserContext();
		}

	/**
	 * Closing the provider also closes every server pool it created.
	 */
	public void close()
		{
		m_Provider.close();
		}

	/**
	 * Private member variable storing the DirectoryProvider
	 */
	IDirectoryProvider m_Provider;

	private static final Logger s_Logger = Logger.getLogger(DirectoryService.class.getName());
	}
