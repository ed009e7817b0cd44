// Stand-in for com.ralnoro.metadata.remote.Job of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Job {
    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }
}
