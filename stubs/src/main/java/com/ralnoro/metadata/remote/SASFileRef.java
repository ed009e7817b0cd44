// Stand-in for com.ralnoro.metadata.remote.SASFileRef of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SASFileRef extends Root {
    AssociationList getDeployedComponents() throws MdException, RemoteException;

    void setFileref(String a0) throws MdException, RemoteException;

    String getFileref() throws MdException, RemoteException;

    String getAccessMethod() throws MdException, RemoteException;

}
