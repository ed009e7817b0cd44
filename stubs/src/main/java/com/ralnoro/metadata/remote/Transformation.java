// Stand-in for com.ralnoro.metadata.remote.Transformation of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Collection;

public interface Transformation extends AbstractTransformation {
    void setTransformRole(String a0) throws MdException, RemoteException;

    AssociationList getSourceSpecifications() throws MdException, RemoteException;

}
