// Stand-in for com.ralnoro.metadata.remote.SASLibrary of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface SASLibrary extends RelationalSchema {
    String getLibref() throws MdException, RemoteException;

    int getIsPreassigned() throws MdException, RemoteException;

    List getUsingPackages() throws MdException, RemoteException;

    String getEngine() throws MdException, RemoteException;

    AssociationList getDeployedComponents() throws MdException, RemoteException;

}
