// Stand-in for com.ralnoro.services.user.UserServiceInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface UserServiceInterface {
    UserContextInterface newUser(String a0, String a1, String a2, Object a3, String a4) throws ServiceException, UserInitializationException, RemoteException;

    void setGroupLoginEnabled(boolean a0) throws ServiceException, RemoteException;

    Object resetInternalPassword(Object a0, String a1, String a2, String a3, String a4) throws ServiceException, RemoteException;
}
