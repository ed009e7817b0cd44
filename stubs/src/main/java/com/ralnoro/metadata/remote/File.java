// Stand-in for com.ralnoro.metadata.remote.File of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface File extends Root {
    List getSourceTransformations() throws MdException, RemoteException;

    void setFileName(String a0) throws MdException, RemoteException;

    void setTextRole(String a0) throws MdException, RemoteException;

    void setTextType(String a0) throws MdException, RemoteException;

    void setFileExtension(String a0) throws MdException, RemoteException;

    AssociationList getDeployedComponents() throws MdException, RemoteException;

    Object getTextRole() throws MdException, RemoteException;

    String getFileName() throws MdException, RemoteException;

    void setAssociatedExternalTable(ExternalTable a0) throws MdException, RemoteException;

    AssociationList getFileRefs() throws MdException, RemoteException;

    void setFileRefs(AssociationList a0) throws MdException, RemoteException;

    CMetadata getAssociatedTransformation() throws MdException, RemoteException;
}
