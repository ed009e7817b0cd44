package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.services.user.UserContextInterface;

import java.util.List;
import java.util.Locale;

/**
 * Source of user identity, servers and logins for a session. Implementations differ in which
 * members are backed; some return null or throw.
 */
public interface IDirectoryProvider
{
    // Methods
    /// <summary>Connects to the directory provider</summary>
    public void connect() throws Exception;

    /// <summary>Shuts down the provider</summary>
    public void close();

    /**
     * The session set here is passed to the workspace factories that getServers creates, so it
     * should be set before getServers is first called.
     */
    public void setRemoteSession(RemoteSession remoteSession);
    public RemoteSession getRemoteSession();

    // Properties
    /// <summary>Locale of the user</summary>
    public Locale getLocale();
    /// <summary>Userid of the user</summary>
    public String getUserid();
    /// <summary>Password of the user</summary>
    public SecureString getPassword();
    /// <summary>Display name of the user</summary>
    public String getUserName();
    /// <summary>Default server for the user</summary>
    public String getDefaultServerName() throws Exception;
    /**
     * Implementations may persist the value or ignore it.
     */
    public void setDefaultServerName(String serverName) throws Exception;
    /// <summary>Servers available to the user</summary>
    public List<Server> getServers() throws Exception;
    /// <summary>Logins available to the user</summary>
    /// <param name="authDomain">Authentication domain these logins apply to.</param>
    public List<Login> getLogins(String authDomain) throws Exception;
    /// <summary>Actions available for the authentication domain</summary>
    public List<String> getActions();
    /// <summary>Security check if an action is allowed</summary>
    /// <param name="action">Action to test</param>
    public boolean isActionAllowed(String action);
    /// <summary>Returns the Foundation repository ID</summary>
    public String getFoundationID();
    /// <summary>UserContextInterface needed for IOM impersonation.</summary>
    public UserContextInterface getUserContext();
	/// <summary>Returns provider mode name</summary>
    public String getMode();

}
