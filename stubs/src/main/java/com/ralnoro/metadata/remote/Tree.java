// Stand-in for com.ralnoro.metadata.remote.Tree of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Tree extends Root {

    Object getPublicType() throws MdException, RemoteException;

    void setTreeType(String a0) throws MdException, RemoteException;

    void setPublicType(String a0) throws MdException, RemoteException;

    Object getSoftwareComponents() throws MdException, RemoteException;

}
