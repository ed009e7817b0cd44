// Stand-in for com.ralnoro.metadata.remote.Index of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Index extends Root {

    PhysicalTable getOwningPhysicalTable() throws MdException, RemoteException;

}
