// Stand-in for com.ralnoro.services.security.RemoteNameCallbackInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.security;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface RemoteNameCallbackInterface {
    String getPrompt() throws RemoteException;

    void setName(String a0) throws RemoteException;
}
