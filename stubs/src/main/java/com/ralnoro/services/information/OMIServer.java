// Stand-in for com.ralnoro.services.information.OMIServer of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.HostPortSet;
import java.rmi.RemoteException;

public class OMIServer {
    public String getHost() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getHost");
    }

    public int getPort() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getPort");
    }

    public Object reconnect() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("reconnect");
    }

    public MdFactory getMdFactory() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getMdFactory");
    }

    public int getServerVersion() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getServerVersion");
    }

    public String getInternalDomain() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getInternalDomain");
    }

    public IdentityInfo getIdentityInfo() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getIdentityInfo");
    }

    public Object getFoundationRepository() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getFoundationRepository");
    }

    public boolean isAuthorized(String a0, String a1, String a2) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("isAuthorized");
    }

    public void addMetadataConnectionListener(MetadataConnectionListener a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("addMetadataConnectionListener");
    }

    public HostPortSet getClusterConnections() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getClusterConnections");
    }
}
