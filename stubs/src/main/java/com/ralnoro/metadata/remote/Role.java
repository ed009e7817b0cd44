// Stand-in for com.ralnoro.metadata.remote.Role of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Role {
    public String getObjectRole() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectRole");
    }

    public void setObjectRole(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setObjectRole");
    }
}
