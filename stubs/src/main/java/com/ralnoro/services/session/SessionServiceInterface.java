// Stand-in for com.ralnoro.services.session.SessionServiceInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import java.rmi.RemoteException;

public interface SessionServiceInterface {
    SessionContextInterface newSessionContext(UserContextInterface a0) throws ServiceException, RemoteException;
}
