// Stand-in for com.ralnoro.metadata.remote.MdOMRConnection of the maker's library: the
// factory's connection to the metadata server. It holds the handle it is given; with no server
// behind it, opening server interfaces fails.
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.IServer;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class MdOMRConnection {
    private IOMI m_handle;
    private Level m_messageLevel = Level.INFO;
    private final Map<String, String> m_credentials = new HashMap<String, String>();

    public IOMI getCMRHandle() throws MdException, RemoteException {
        return m_handle;
    }

    public void setCMRHandle(Object handle) throws MdException, RemoteException {
        m_handle = (IOMI) handle;
    }

    public void setCMRHandle(IOMI handle) throws MdException, RemoteException {
        m_handle = handle;
    }

    public void closeOMRConnection() throws MdException, RemoteException {
        m_handle = null;
    }

    /** Platform version of the server; 0 when none is connected. */
    public int getPlatformVersion() throws MdException, RemoteException {
        return 0;
    }

    /** Signs on to the metadata server at host:port; there is none to reach here. */
    public IOMI makeOMRConnection(String sHost, String sPort, String sUser, String sPassword) throws MdException, RemoteException {
        throw MdFactory.noServer();
    }

    public IServer MakeIServerConnection(IOMI handle) throws MdException, RemoteException {
        throw MdFactory.noServer();
    }

    public void closeIServerConnection(IServer server) throws MdException, RemoteException {
    }

    public ISecurity MakeISecurityConnection(Object handle) throws MdException, RemoteException {
        throw MdFactory.noServer();
    }

    public Map<String, String> getCredentialMap() throws MdException, RemoteException {
        return m_credentials;
    }

    /** Sets the level of the messages logged; returns the previous level. */
    public Level setMessageLevel(Level level) throws MdException, RemoteException {
        Level old = m_messageLevel;
        m_messageLevel = level;
        return old;
    }
}
