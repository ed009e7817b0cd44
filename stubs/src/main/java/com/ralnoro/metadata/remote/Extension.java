// Stand-in for com.ralnoro.metadata.remote.Extension of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Extension extends Root {
    String getValue() throws MdException, RemoteException;

    void setExtensionType(String a0) throws MdException, RemoteException;

    void setValue(String a0) throws MdException, RemoteException;

    Object getOwningObject() throws MdException, RemoteException;
}
