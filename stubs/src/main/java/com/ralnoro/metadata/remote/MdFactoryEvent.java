// Stand-in for com.ralnoro.metadata.remote.MdFactoryEvent of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Map;

public class MdFactoryEvent {
    public MdFactoryEvent(MdFactory a0, Map a1) {
    }

    public Map getObjectMap() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectMap");
    }

    public String[] getObjectIDs() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getObjectIDs");
    }
}
