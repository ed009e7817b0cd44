// Stand-in for com.ralnoro.metadata.remote.Login of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Login extends Root {
    String getUserID() throws MdException, RemoteException;

    String getPassword() throws MdException, RemoteException;
}
