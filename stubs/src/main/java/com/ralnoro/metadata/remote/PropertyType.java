// Stand-in for com.ralnoro.metadata.remote.PropertyType of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PropertyType extends Root {

    void setSQLType(int a0) throws MdException, RemoteException;

    Object getStoredConfiguration() throws MdException, RemoteException;

}
