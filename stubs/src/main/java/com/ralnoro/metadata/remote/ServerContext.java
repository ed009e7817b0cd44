// Stand-in for com.ralnoro.metadata.remote.ServerContext of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ServerContext extends ServerComponent {

    AssociationList getUsingComponents() throws MdException, RemoteException;
}
