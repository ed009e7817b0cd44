// Stand-in for com.ralnoro.metadata.remote.PropertyType of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class PropertyType {
    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }

    public void setSQLType(int a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setSQLType");
    }

    public Object getStoredConfiguration() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getStoredConfiguration");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }
}
