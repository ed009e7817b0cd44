// Stand-in for com.ralnoro.services.connection.HostPortPair of the maker's library, with only the members this project calls.
package com.ralnoro.services.connection;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class HostPortPair {
    public HostPortPair(Object a0, Object a1) {
    }

    public String getHost() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getHost");
    }

    public int getPort() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getPort");
    }
}
