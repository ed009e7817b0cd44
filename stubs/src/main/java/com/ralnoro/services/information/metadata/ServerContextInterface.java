// Stand-in for com.ralnoro.services.information.metadata.ServerContextInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.List;

public interface ServerContextInterface {
    List getServers() throws ServiceException, RemoteException;

    String getIdentifier() throws ServiceException, RemoteException;

    ServerContext getRepositoryEntity() throws RemoteException;

    String getName() throws RemoteException;
}
