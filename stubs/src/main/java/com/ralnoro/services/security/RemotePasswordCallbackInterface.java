// Stand-in for com.ralnoro.services.security.RemotePasswordCallbackInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.security;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface RemotePasswordCallbackInterface {
    String getPrompt() throws RemoteException;

    void setPassword(char[] a0) throws RemoteException;
}
