// Stand-in for com.ralnoro.services.util.NewUserWrapper of the maker's library, with only the members this project calls.
package com.ralnoro.services.util;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import java.rmi.RemoteException;

public class NewUserWrapper {
    public static NewUserWrapper createWrapper(Object a0, String a1) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("createWrapper");
    }

    public static NewUserWrapper createWrapper(String a0, String a1, String a2, Object a3, String a4) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("createWrapper");
    }

    public UserContextInterface invoke(UserServiceInterface a0, long a1) throws ServiceException, com.ralnoro.services.user.UserInitializationException, RemoteException {
        throw new UnsupportedOperationException("invoke");
    }
}
