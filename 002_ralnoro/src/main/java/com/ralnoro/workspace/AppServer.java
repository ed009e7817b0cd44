package com.ralnoro.workspace;

import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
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

    /** Status of the last submit (0, or a WsAppServerCodeException type) and its message. */
    protected int m_iStatus;
    /**
     * This starts empty, so getStatusMsg gives "" before any submit. A failure without a message
     * sets it to null.
     */
    protected String m_sStatusMsg = "";

    /** Log and listing lines handed out by the server at the end of the last submit. */
    protected StringSeqHolder m_hldrLogLines = new StringSeqHolder(new String[0]);
    protected CarriageControlSeqHolder m_hldrLogCC = new CarriageControlSeqHolder();
    protected LineTypeSeqHolder m_hldrLogType = new LineTypeSeqHolder();
    protected StringSeqHolder m_hldrListLines = new StringSeqHolder(new String[0]);
    protected CarriageControlSeqHolder m_hldrListCC = new CarriageControlSeqHolder();
    protected LineTypeSeqHolder m_hldrListType = new LineTypeSeqHolder();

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
        // The current server is disposed so that the next use opens one for the new context.
        termAppServer();
        m_sServerId = sServerId;
    }

    /**
     * The WsAppServer for the server context; thrown AppServerException when there is no ID or no
     * such server.
     */
    protected WsAppServer getServer()
    {
        // The server is created once and reused by every later call until termAppServer or
        // setServerId clears it.
        if (m_server == null)
        {
            if (m_sServerId == null || m_sServerId.length() == 0)
                throw new AppServerException(bundle.getString("AppServer.NoServer.txt"));
            m_server = WsAppServer.createAppServer(m_sServerId);
            // A null result means no server exists for the ID. It is reported with the ID in the
            // message.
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

    public IWorkspace makeConnection()
    {
        try
        {
            // The connection is opened before the workspace is asked for. Both calls go to the
            // same cached server.
            getServer().open();
            return getServer().getWorkspace();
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
            // A second SQL connection is opened only when none is open, so repeated calls keep one
            // connection.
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

    /**
     * Submits the code and then takes the log and listing lines it made from the server; a step
     * error, cancel or abort is kept as the status and thrown as AppServerCodeErrorException, any
     * other failure is kept as an abort and thrown as AppServerException.
     */
    public void submitSrc(String sCode)
    {
        // The status is reset first, so a submit that succeeds leaves 0 and an empty message.
        resetStatus();
        try
        {
            getServer().submitSASCode(sCode);
        }
        catch (WsAppServerCodeException e)
        {
            m_iStatus = e.getType();
            m_sStatusMsg = e.getMessage();
            throw new AppServerCodeErrorException(e.getMessage());
        }
        catch (Exception e)
        {
            // the code did not run at all, which counts as an aborted submission
            m_iStatus = WsAppServerCodeException.SUBMISSION_ABORTED;
            m_sStatusMsg = e.getMessage();
            throw new AppServerException(e.getMessage());
        }
        finally
        {
            // This runs on success and failure alike, so the lines of a failed submit are still
            // fetched. When the server is not open, the holders keep the lines of the earlier
            // submit. An exception thrown here replaces the one being thrown.
            if (isOpen())
            {
                ILanguageService svcLanguage = m_server.getWorkspace().LanguageService();
                // Integer.MAX_VALUE asks for every pending line in one call.
                svcLanguage.FlushLogLines(Integer.MAX_VALUE, m_hldrLogCC, m_hldrLogType, m_hldrLogLines);
                svcLanguage.FlushListLines(Integer.MAX_VALUE, m_hldrListCC, m_hldrListType, m_hldrListLines);
            }
        }
    }

    /** The submit runs to its end in submitSrc, so this returns the status it left. */
    public int waitForCompletion()
    {
        // Nothing is awaited here.
        return m_iStatus;
    }

    public int getStatus()
    {
        return m_iStatus;
    }

    public String getStatusMsg()
    {
        return m_sStatusMsg;
    }

    public void resetStatus()
    {
        m_iStatus = 0;
        m_sStatusMsg = "";
    }

    /** The log of the last submit. */
    public StringBuffer getLog()
    {
        StringBuffer sbLog = new StringBuffer();
        // Each line is followed by a line feed, including the last.
        for (int i = 0; i < m_hldrLogLines.value.length; i++)
            sbLog.append(m_hldrLogLines.value[i]).append("\n");
        return sbLog;
    }

    public StringSeqHolder getLogLinesHolder()
    {
        return m_hldrLogLines;
    }

    public CarriageControlSeqHolder getLogCCHolder()
    {
        return m_hldrLogCC;
    }

    public LineTypeSeqHolder getLogTypeHolder()
    {
        return m_hldrLogType;
    }

    public StringSeqHolder getListLinesHolder()
    {
        return m_hldrListLines;
    }

    public CarriageControlSeqHolder getListCCHolder()
    {
        return m_hldrListCC;
    }

    public LineTypeSeqHolder getListTypeHolder()
    {
        return m_hldrListType;
    }

    public void assignLibref(SASLibrary iLib)
    {
        try
        {
            // Any failure, including a missing server from getServer, is rethrown as
            // AppServerException with only the message. The cause is not kept.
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

    /** Closes the server's connections; the server is kept for the next use. */
    public void dropConnection()
    {
        // m_server is kept, so the next getServer reuses this server instead of creating one.
        if (m_server != null)
            m_server.close();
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
