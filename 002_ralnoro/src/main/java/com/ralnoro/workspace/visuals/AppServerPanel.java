package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.WsAppServer;
import java.rmi.RemoteException;

/**
 * Server selection panel for an AppServer: the server chosen in the panel becomes the AppServer's
 * server when the data is saved.
 */
public class AppServerPanel extends WsAppServerPanel
{
    /** Name of the property that changes when the default server is chosen in the panel. */
    public static final String DefaultServerId = WsAppServer.DEFAULT_SERVER_FQID_KEY;

    protected AppServer m_appServer;

    public AppServerPanel(AppServer appServer, boolean bShowTestButton)
    {
        this(appServer, bShowTestButton, false);
    }

    public AppServerPanel(AppServer appServer, boolean bShowTestButton, boolean bUpdateDefault)
    {
        super(null, bShowTestButton);
        m_appServer = appServer;
        setUpdateDefault(bUpdateDefault);
        // With no server ID, the panel keeps its own initial selection.
        if (appServer.getServerId() != null)
            setSelectedServerFQID(appServer.getServerId());
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        // The superclass stores its data before the selected server is copied.
        super.moveDataToStore();
        String sFQID = getSelectedServerFQID();
        // No selection leaves the AppServer's current server ID in place rather than clearing it.
        if (sFQID != null)
            m_appServer.setServerId(sFQID);
    }
}
