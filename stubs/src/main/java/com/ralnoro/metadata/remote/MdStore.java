// Stand-in for com.ralnoro.metadata.remote.MdStore of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class MdStore {
    public void dispose() throws MdException, RemoteException {
        throw new UnsupportedOperationException("dispose");
    }
}
