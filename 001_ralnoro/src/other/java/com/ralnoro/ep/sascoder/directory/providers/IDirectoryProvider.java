/*
 * Declares what a server directory source provides: a connect and close lifecycle, the caller's
 * locale and credentials, the default server and the available servers, logins for an
 * authentication domain, permitted actions, a foundation id, a mode and a remote session that
 * callers set and read.
 */
package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.services.user.UserContextInterface;

import java.util.List;
import java.util.Locale;

public interface IDirectoryProvider
{
    public void connect() throws Exception;

    public void close();

    public Locale getLocale();

    public String getUserid();

    public String getPassword();

    public String getUserName();

    public String getDefaultServerName() throws Exception;

    public void setDefaultServerName(String serverName) throws Exception;

    /**
     * Declared to throw Exception, so callers must handle a failure while the server list is
     * built.
     */
    public List<Server> getServers() throws Exception;

    public List<Login> getLogins(String authDomain) throws Exception;

    public List<String> getActions();

    public boolean isActionAllowed(String action);

    public String getFoundationID();

    public UserContextInterface getUserContext();

    public void setRemoteSession(RemoteSession remoteSession);

    public String getMode();

    public RemoteSession getRemoteSession();
}
