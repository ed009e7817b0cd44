// Stand-in for com.ralnoro.metadata.remote.ClassifierMap of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class ClassifierMap {
    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }

    public void setTransformRole(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setTransformRole");
    }

    public Object getTransformationTargets() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTransformationTargets");
    }

    public String getTransformRole() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTransformRole");
    }

    public AssociationList getTransformationSources() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTransformationSources");
    }

    public AssociationList getSourceTransformations() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSourceTransformations");
    }

    public Text getSourceCode() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSourceCode");
    }

    public void setSourceCode(Text a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setSourceCode");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public AssociationList getPropertySets() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPropertySets");
    }

    public AssociationList getClassifierSources() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getClassifierSources");
    }
}
