package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SecureString;

import java.util.List;
import java.util.Locale;

/// <summary>Abstract class for directory providers</summary>
public  abstract class ProviderBase implements IDirectoryProvider
{
    /// <summary>User's hostname to authenticate</summary>
    protected String m_Hostname;
    /// <summary>Port to authenticate against</summary>
    protected String m_Port;
    /// <summary>User's userid to authenticate</summary>
    protected String m_Userid;
    /// <summary>User's password to authenticate</summary>
    protected SecureString m_Password;
    /// <summary>way user's name should be displayed</summary>
    protected String m_UserName;
    /// <summary>Default server for this user</summary>
    protected String m_DefaultServer;
    /// <summary>User's locale information</summary>
    protected Locale m_Locale;
    /// <summary>List of servers</summary>
    protected List<Server> m_Servers;
    
    /**
     * Set through setRemoteSession, not the constructors. It stays null until that is called.
     */
    private RemoteSession _remoteSession;
    
	@Override
	public Locale getLocale() {
		return m_Locale;
	}
	@Override
	public String getUserid() {
		return m_Userid;
	}
	@Override
	public SecureString getPassword() {
		return m_Password;
	}
	@Override
	public String getUserName() {
		return m_UserName;
	}
	@Override
	public void setRemoteSession(RemoteSession remoteSession) {
		_remoteSession = remoteSession;
	}
	@Override
	public RemoteSession getRemoteSession() {
		return _remoteSession;
	}
}
