// Stand-in for com.ralnoro.metadata.remote.ResponsibleParty of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ResponsibleParty extends Root {
    String getRole() throws MdException, RemoteException;

    AssociationList getPersons() throws MdException, RemoteException;

}
