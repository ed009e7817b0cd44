// Stand-in for com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager of the maker's library, with only the members this project calls.
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class PlatformConnectionFactoryManager {
    public static PlatformConnectionFactoryInterface getPlatformConnectionFactory(PlatformConnectionFactoryConfiguration a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getPlatformConnectionFactory");
    }
}
