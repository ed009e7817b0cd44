// Stand-in for com.ralnoro.metadata.remote.Role of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Role extends Root {
    String getObjectRole() throws MdException, RemoteException;

    void setObjectRole(String a0) throws MdException, RemoteException;
}
