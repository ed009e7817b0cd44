// Stand-in for com.ralnoro.metadata.remote.Login of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Login {
    public Object getUserID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getUserID");
    }

    public String getPassword() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPassword");
    }
}
