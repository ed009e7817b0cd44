package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.services.user.UserContextInterface;

import java.util.Locale;

/**
 * A source of the user's identity, servers and logins; connect must be called before
 * metadata-backed members are used.
 */
public interface IDirectoryProvider
	{
	public void connect()
	throws Exception;

	public void close();

	public Locale getLocale();

	public String getUserid();
	public String getPassword();
	public String getUserName();

	public String getDefaultServerName()
		throws Exception;

	public void setDefaultServerName(String serverName) throws Exception;

	public java.util.List<Server> getServers()
	throws Exception;

	/**
	 * Given an authentication domain, return all logins for the current user
	 * 
	 * @param authDomain name of the authentication domain
	 * @return List&lt;Login&gt; Collection of logins 
	 */
	abstract public java.util.List<Login> getLogins(String authDomain)
	throws Exception;

	abstract public String getFoundationID();

	abstract public java.util.List<String> getActions ();
	abstract public boolean isActionAllowed (String action);

	abstract public UserContextInterface getUserContext();
	}
