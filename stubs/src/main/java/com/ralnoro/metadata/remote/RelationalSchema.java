// Stand-in for com.ralnoro.metadata.remote.RelationalSchema of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface RelationalSchema extends DeployedDataPackage {
    AssociationList getUsedByPackages() throws MdException, RemoteException;

}
