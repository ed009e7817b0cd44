// Stand-in for com.ralnoro.services.discovery.DiscoveryServiceInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface DiscoveryServiceInterface {
    Object findService(ServiceTemplate a0) throws ServiceNotAvailableException, RemoteException;
}
