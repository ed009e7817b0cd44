// Stand-in for com.ralnoro.services.connection.HostPortSet of the maker's library, with only the members this project calls.
package com.ralnoro.services.connection;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.Iterator;

public class HostPortSet {
    public int size() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("size");
    }

    public String getHosts() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getHosts");
    }

    public boolean intersects(HostPortSet a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("intersects");
    }

    public Object getPorts() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getPorts");
    }

    public static HostPortSet newInstance(String a0, String a1) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("newInstance");
    }

    public Iterator iterator() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("iterator");
    }

    public Object contains(HostPortPair a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("contains");
    }
}
