// Stand-in for com.ralnoro.services.information.OMIServer of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.HostPortSet;
import java.rmi.RemoteException;

public interface OMIServer extends MetadataServerInterface {
    String getHost() throws ServiceException, RemoteException;

    int getPort() throws ServiceException, RemoteException;

    Object reconnect() throws ServiceException, RemoteException;

    MdFactory getMdFactory() throws RemoteException;

    int getServerVersion() throws ServiceException, RemoteException;

    String getInternalDomain() throws ServiceException, RemoteException;

    IdentityInfo getIdentityInfo() throws ServiceException, RemoteException;

    Object getFoundationRepository() throws ServiceException, RemoteException;

    boolean isAuthorized(String a0, String a1, String a2) throws ServiceException, RemoteException;

    HostPortSet getClusterConnections() throws ServiceException, RemoteException;
}
