// Stand-in for com.ralnoro.services.user.SimpleUserIdentity of the maker's library, with only the members this project calls.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class SimpleUserIdentity {
    public boolean isPrimary() throws RemoteException {
        throw new UnsupportedOperationException("isPrimary");
    }

    public Object getPrincipal() throws RemoteException {
        throw new UnsupportedOperationException("getPrincipal");
    }
}
