// Stand-in for com.ralnoro.metadata.remote.Text of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public class Text {
    public List getDeployedComponents() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDeployedComponents");
    }

    public List getSourceTransformations() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSourceTransformations");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public String getCMetadataType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getCMetadataType");
    }
}
