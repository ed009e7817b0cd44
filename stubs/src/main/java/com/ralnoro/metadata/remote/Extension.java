// Stand-in for com.ralnoro.metadata.remote.Extension of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Extension {
    public int getValue() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getValue");
    }

    public void setExtensionType(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setExtensionType");
    }

    public void setValue(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setValue");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public Object getOwningObject() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getOwningObject");
    }
}
