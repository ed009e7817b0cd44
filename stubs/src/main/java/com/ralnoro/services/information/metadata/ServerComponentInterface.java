// Stand-in for com.ralnoro.services.information.metadata.ServerComponentInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface ServerComponentInterface {
    Object getClassIdentifier() throws ServiceException, RemoteException;

    Object getRepositoryEntity() throws ServiceException, RemoteException;

    java.util.List<ExtensionInterface> getExtensions() throws ServiceException, RemoteException;
}
