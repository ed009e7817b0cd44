// Stand-in for com.ralnoro.metadata.remote.Variable of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Variable {
    public Object getAssociatedObjects() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getAssociatedObjects");
    }

    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }

    public void setMarker(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setMarker");
    }

    public void setValueType(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setValueType");
    }

    public Object getOwningTransformations() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getOwningTransformations");
    }

    public Root getAssociatedObject() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getAssociatedObject");
    }

    public String getValueType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getValueType");
    }

    public Object getMarker() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getMarker");
    }
}
