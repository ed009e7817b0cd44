// Stand-in for com.ralnoro.services.session.SessionContextInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.user.UserContextInterface;
import java.rmi.RemoteException;

public interface SessionContextInterface {
    void destroy() throws LockingException, RemoteException;

    void setAttribute(String a0, String a1) throws ServiceException, RemoteException;

    UserContextInterface getUserContext() throws ServiceException, RemoteException;

    Object lock(String a0) throws ServiceException, RemoteException;

    void unlock(Object a0) throws LockingException, RemoteException;

    LoggerInterface getLogger() throws ServiceException, RemoteException;
}
