// Stand-in for com.ralnoro.services.discovery.DiscoveryService of the maker's library, with only the members this project calls.
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class DiscoveryService {
    public static DiscoveryServiceInterface defaultInstance() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("defaultInstance");
    }
}
