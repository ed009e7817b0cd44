// Stand-in for com.ralnoro.metadata.remote.Connection of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Connection extends Root {

    AuthenticationDomain getDomain() throws MdException, RemoteException;
}
