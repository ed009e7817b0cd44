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

/**
 * <p>Provides server directory information for Workspace Single and all Workspace IOM
 * instances. In each mode, a single server is available for use.</p>
 */
public class SingleDirectoryProvider extends ProviderBase
{
    private String m_Mode;

    public SingleDirectoryProvider(String hostname, String port, String userid, SecureString password, Locale locale, String mode)
    {
        m_Hostname = hostname;
        m_Port     = port;
        m_Userid   = userid;
        m_Password = password;
        m_Locale   = locale;
        m_Mode     = mode;
    }

    /**
     * Return the hostname as the <code>defaultServer</code>.
     * 
     * @return String A <code>String</code> object that has the hostname of a remote session.
     */
    @Override
    public String getDefaultServerName()
    {
        // The hostname stands in for the name because the single server has no separate name here.
        return m_Hostname;
    }

    @Override
    public void setDefaultServerName(String serverName)
    {
        // Does nothing
    }

    /**
     * Local session has no need to authenticate with Metadata
     */
    @Override
    public void connect() throws Exception
    {
    	// No connection with metadata required
    }

    /**
     * Close all servers
     */
    @Override
    public void close()
    {
        if (m_Servers != null)
        {
            for (Server server: m_Servers)
            {
                server.close();
            }
        }
    }

    /**
     * Return a list of one server.
     * 
     * @throws Exception
     */
    @Override
    public List<Server> getServers() throws Exception
    {
        if (m_Servers == null)
        {
            // The list will never change, so just do this once
            m_Servers = new ArrayList<Server>();

            // Use a local workspace in single mode, otherwise an IOM workspace
            IWorkspaceFactory factory = (m_Mode.equalsIgnoreCase("single")) ? new LocalWorkspaceFactory(this, getRemoteSession()) :
                                                                              new IOMWorkspaceFactory(this, getRemoteSession());

            // The list always holds exactly this one server once built.
            Server server = new Server(m_Hostname, m_Port, m_Userid, m_Password, factory);
            m_Servers.add(server);
        }

        return m_Servers;
    }

    /**
     * OMR is not used, this method should never be called.
     */
    @Override
    public List<Login> getLogins(String authDomain) throws Exception
    {
        // Callers must not ask for logins in these modes, since no metadata is available to supply
        // them.
        throw new NotImplementedException();
    }

    /**
     * Just return an empty string, no OMR in use.
     */
    @Override
    public String getFoundationID()
    {
        return "";
    }

    @Override
    public List<String> getActions()
    {
        return null;
    }

    /**
     * All metadata actions are allowed for this mode of operation.
     */
    @Override
    public boolean isActionAllowed(String action)
    {
        return true;
    }

    @Override
    public UserContextInterface getUserContext()
    {
        return null;
    }

    @Override
    public String getMode()
    {
        // Returned in lower case so callers can compare directly. A null mode throws here.
        return m_Mode.toLowerCase();
    }

    private static final Logger s_Logger = Logger.getLogger(WIPDirectoryProvider.class.getName());
}
