// Stand-in for com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;
import java.rmi.RemoteException;
import java.util.List;

public interface PlatformConnectionFactoryInterface {
    List getDomains() throws ServiceException, RemoteException;

    ConnectionInterface getConnection(UserContextInterface a0) throws ServiceException, RemoteException;
}
