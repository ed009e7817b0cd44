// Stand-in for com.ralnoro.metadata.remote.DeployedComponent of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface DeployedComponent extends Root {
    AssociationList getSourceConnections() throws MdException, RemoteException;

}
