// Stand-in for com.ralnoro.metadata.remote.LogicalServer of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface LogicalServer extends ServerComponent {
    AssociationList getUsedByComponents() throws MdException, RemoteException;

    AssociationList getUsingComponents() throws MdException, RemoteException;
}
