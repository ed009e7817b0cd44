// Stand-in for com.ralnoro.metadata.remote.File of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public class File {
    public List getSourceTransformations() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSourceTransformations");
    }

    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }

    public void setFileName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setFileName");
    }

    public void setTextRole(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setTextRole");
    }

    public void setTextType(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setTextType");
    }

    public void setFileExtension(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setFileExtension");
    }

    public AssociationList getDeployedComponents() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDeployedComponents");
    }

    public Object getTextRole() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getTextRole");
    }

    public String getFileName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFileName");
    }

    public void setAssociatedExternalTable(ExternalTable a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setAssociatedExternalTable");
    }

    public AssociationList getFileRefs() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getFileRefs");
    }

    public void setFileRefs(AssociationList a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setFileRefs");
    }

    public AssociationList getPropertySets() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPropertySets");
    }

    public CMetadata getAssociatedTransformation() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getAssociatedTransformation");
    }
}
