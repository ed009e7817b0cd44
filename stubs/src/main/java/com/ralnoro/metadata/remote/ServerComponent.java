// Stand-in for com.ralnoro.metadata.remote.ServerComponent of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ServerComponent extends SoftwareComponent {

    Object getProductName() throws MdException, RemoteException;

    String getClassIdentifier() throws MdException, RemoteException;

}
