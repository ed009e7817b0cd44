// Stand-in for com.ralnoro.metadata.remote.TransformationStep of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TransformationStep extends AbstractTransformation {
    AssociationList getTransformations(boolean a0) throws MdException, RemoteException;
}
