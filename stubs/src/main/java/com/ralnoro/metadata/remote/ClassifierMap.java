// Stand-in for com.ralnoro.metadata.remote.ClassifierMap of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ClassifierMap extends AbstractTransformation {

    void setTransformRole(String a0) throws MdException, RemoteException;

    AssociationList getTransformationTargets() throws MdException, RemoteException;

    String getTransformRole() throws MdException, RemoteException;

    AssociationList getTransformationSources() throws MdException, RemoteException;

    AssociationList getSourceTransformations() throws MdException, RemoteException;

    Text getSourceCode() throws MdException, RemoteException;

    void setSourceCode(Text a0) throws MdException, RemoteException;

    AssociationList getClassifierSources() throws MdException, RemoteException;

    AssociationList getSteps(boolean a0) throws MdException, RemoteException;
}
