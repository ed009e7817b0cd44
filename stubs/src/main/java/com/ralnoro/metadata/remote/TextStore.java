// Stand-in for com.ralnoro.metadata.remote.TextStore of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class TextStore {
    public String getStoredText() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getStoredText");
    }

    public void setStoredText(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setStoredText");
    }

    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }
}
