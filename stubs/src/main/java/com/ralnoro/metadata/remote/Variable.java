// Stand-in for com.ralnoro.metadata.remote.Variable of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Variable extends Root {
    java.util.List getAssociatedObjects() throws MdException, RemoteException;

    void setMarker(String a0) throws MdException, RemoteException;

    void setValueType(String a0) throws MdException, RemoteException;

    java.util.List getOwningTransformations() throws MdException, RemoteException;

    Root getAssociatedObject() throws MdException, RemoteException;

    String getValueType() throws MdException, RemoteException;

    Object getMarker() throws MdException, RemoteException;
}
