// Stand-in for com.ralnoro.services.information.metadata.ExtensionInterface of the maker's library, with only the
// members this project calls: a name/value extension of a metadata object.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface ExtensionInterface {
    String getName() throws ServiceException, RemoteException;

    String getValue() throws ServiceException, RemoteException;
}
