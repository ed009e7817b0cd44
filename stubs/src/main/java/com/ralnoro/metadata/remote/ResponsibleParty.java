// Stand-in for com.ralnoro.metadata.remote.ResponsibleParty of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class ResponsibleParty {
    public String getRole() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getRole");
    }

    public AssociationList getPersons() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPersons");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }
}
