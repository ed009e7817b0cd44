// Stand-in for com.ralnoro.services.logging.LoggingServiceInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.logging;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface LoggingServiceInterface {
    LoggerInterface getLogger(String a0) throws RemoteException;
}
