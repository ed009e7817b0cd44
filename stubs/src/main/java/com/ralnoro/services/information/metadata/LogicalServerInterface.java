// Stand-in for com.ralnoro.services.information.metadata.LogicalServerInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.List;

public interface LogicalServerInterface {
    Object getClassIdentifier() throws ServiceException, RemoteException;

    List getServers() throws ServiceException, RemoteException;

    String getIdentifier() throws ServiceException, RemoteException;
}
