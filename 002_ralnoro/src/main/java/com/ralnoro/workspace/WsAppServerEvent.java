/*
 * Event object whose source is a WsAppServer, carrying an event id such as LOG or SUBMIT_COMPLETE,
 * a LogListHolder and an optional extra object, for delivery to
 * WsAppServerEventListener.eventHappened.
 */
package com.ralnoro.workspace;

import com.ralnoro.editor.LogListHolder;

import java.util.EventObject;

public class WsAppServerEvent extends EventObject
{

    public static final int LOG             = 1;

    public static final int OUTPUT          = 2;

    public static final int BLOCK_STARTED   = 3;

    public static final int BLOCK_ENDED     = 4;

    public static final int SUBMIT_COMPLETE = 5;

	private static final long serialVersionUID = 1L;

    protected LogListHolder m_hldrList;

    protected int m_iEventId;

    protected WsAppServer m_oWsAppServer;

    private Object m_additionalInfo;

    /**
     * The three-argument form passes null as additional info, so getAdditionalInfo returns null
     * for such events.
     */
    public WsAppServerEvent( WsAppServer oAppServer, int iEventId, LogListHolder hldrList ) {
        this( oAppServer, iEventId, hldrList, null );
    }

    public WsAppServerEvent( WsAppServer oAppServer, int iEventId, LogListHolder hldrList, Object additionalInfo ) {
        // EventObject rejects a null source with IllegalArgumentException, so oAppServer must be
        // non-null.
        super( oAppServer );

        m_oWsAppServer = oAppServer;
        m_hldrList = hldrList;
        m_iEventId = iEventId;

        m_additionalInfo = additionalInfo;
    }

    public LogListHolder getListText()
    {
        return m_hldrList;
    }

    public int getEventId()
    {
        return m_iEventId;
    }

    public WsAppServer getWsAppServer()
    {
        return m_oWsAppServer;
    }

    public Object getAdditionalInfo()
    {
        return m_additionalInfo;
    }
}
