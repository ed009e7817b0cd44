// Stand-in for com.ralnoro.metadata.remote.Text of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface Text extends Root {
    List getDeployedComponents() throws MdException, RemoteException;

    List getSourceTransformations() throws MdException, RemoteException;

}
