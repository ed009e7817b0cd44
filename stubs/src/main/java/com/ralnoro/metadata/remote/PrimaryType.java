// Stand-in for com.ralnoro.metadata.remote.PrimaryType of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PrimaryType extends Root {
    String getPublicType() throws MdException, RemoteException;

}
