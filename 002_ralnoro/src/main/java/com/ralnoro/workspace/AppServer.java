package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;

/**
 * The older handle to an application server, named by the ID of its server context. It does its
 * work through a WsAppServer, opened on first use; its failures surface as AppServerException.
 */
public class AppServer
{
    private static WAdminResource bundle = WAdminResource.getBundle(AppServer.class);

    /** Object store the server context was read from (may be null). */
    protected Object m_store;

    /** Server context ID (or FQID). */
    protected String m_sServerId;

    /** The server doing the work; null until first used. */
    protected WsAppServer m_server;

    public AppServer()
    {
    }

    public AppServer(String sServerId)
    {
        m_sServerId = sServerId;
    }

    public AppServer(Object store)
    {
        m_store = store;
    }

    public AppServer(Object store, String sServerId)
    {
        m_store = store;
        m_sServerId = sServerId;
    }

    public String getServerId()
    {
        return m_sServerId;
    }

    public void setServerId(String sServerId)
    {
        termAppServer();
        m_sServerId = sServerId;
    }

    /**
     * The WsAppServer for the server context; thrown AppServerException when there is no ID or no
     * such server.
     */
    protected WsAppServer getServer()
    {
        if (m_server == null)
        {
            if (m_sServerId == null || m_sServerId.length() == 0)
                throw new AppServerException(bundle.getString("AppServer.NoServer.txt"));
            m_server = WsAppServer.createAppServer(m_sServerId);
            if (m_server == null)
                throw new AppServerException(bundle.formatString("AppServer.InvalidServer.fmt.txt", m_sServerId));
        }
        return m_server;
    }

    /** Opens and closes a connection to the server. */
    public void testConnection()
    {
        try
        {
            getServer().test();
        }
        catch (WsAppServerFailException e)
        {
            throw new AppServerException(e.getMessage());
        }
    }

    public ServerContext getServerContext()
    {
        return getServer().getServerContext();
    }

    public void makeConnection()
    {
        try
        {
            getServer().open();
        }
        catch (WsAppServerFailException e)
        {
            throw new AppServerException(e.getMessage());
        }
    }

    public void makeSQLConnection()
    {
        try
        {
            if (!getServer().isSQLConnectionOpen())
                getServer().openSQLConnection();
        }
        catch (WsAppServerFailException e)
        {
            throw new AppServerException(e.getMessage());
        }
    }

    public boolean isOpen()
    {
        return m_server != null && m_server.isOpen();
    }

    public void submitSrc(String sCode)
    {
        try
        {
            getServer().submitSASCode(sCode);
        }
        catch (Exception e)
        {
            throw new AppServerException(e.getMessage());
        }
    }

    /** The whole log of the session so far. */
    public StringBuffer getLog()
    {
        try
        {
            return getServer().getLogBuffer();
        }
        catch (WsAppServerFailException e)
        {
            throw new AppServerException(e.getMessage());
        }
    }

    public void assignLibref(SASLibrary iLib)
    {
        try
        {
            getServer().assignLibref(iLib);
        }
        catch (Exception e)
        {
            throw new AppServerException(e.getMessage());
        }
    }

    public boolean isLibrefAssigned(SASLibrary iLib)
    {
        try
        {
            return getServer().isLibrefAssigned(iLib.getLibref());
        }
        catch (Exception e)
        {
            throw new AppServerException(e.getMessage());
        }
    }

    /** Closes the server's connections and forgets it. */
    public void termAppServer()
    {
        if (m_server != null)
        {
            m_server.dispose();
            m_server = null;
        }
    }
}
