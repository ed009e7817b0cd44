// Stand-in for com.ralnoro.services.information.metadata.ApplicationInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface ApplicationInterface {
    FolderInterface getParent() throws ServiceException, RemoteException;

    String getSoftwareVersion() throws ServiceException, RemoteException;

    String getName() throws ServiceException, RemoteException;
}
