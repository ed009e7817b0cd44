// Stand-in for com.ralnoro.services.user.UserInitializationException of the maker's library, with only the members this project calls.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class UserInitializationException extends Exception {
    public UserContextInterface getUser() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getUser");
    }

    public Exception[] getExceptions() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getExceptions");
    }
}
