// Stand-in for com.ralnoro.metadata.remote.MdOMRConnection of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.IServer;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.logging.Level;

public class MdOMRConnection {
    public IOMI getCMRHandle() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getCMRHandle");
    }

    public IServer MakeIServerConnection(IOMI a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("MakeIServerConnection");
    }

    public int getPlatformVersion() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPlatformVersion");
    }

    public void closeIServerConnection(IServer a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("closeIServerConnection");
    }

    public void closeOMRConnection() throws MdException, RemoteException {
        throw new UnsupportedOperationException("closeOMRConnection");
    }

    public void setCMRHandle(Object a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setCMRHandle");
    }

    public void setCMRHandle(IOMI a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setCMRHandle");
    }

    public Map<String, String> getCredentialMap() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getCredentialMap");
    }

    public Object setMessageLevel(Level a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setMessageLevel");
    }

    public ISecurity MakeISecurityConnection(Object a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("MakeISecurityConnection");
    }
}
