// Stand-in for com.ralnoro.metadata.remote.CMetadata of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Map;

public interface CMetadata {
    String getCMetadataType() throws MdException, RemoteException;

    boolean isCheckedOut() throws MdException, RemoteException;

    boolean isLocked() throws MdException, RemoteException;

    void updateMetadataAll() throws MdException, RemoteException;

    MdObjectStore getObjectStore() throws MdException, RemoteException;

    String getFQID() throws MdException, RemoteException;

    String getName() throws MdException, RemoteException;

    boolean isNewObject() throws MdException, RemoteException;

    String getId() throws MdException, RemoteException;

    void setName(String a0) throws MdException, RemoteException;

    String getRepositoryID() throws MdException, RemoteException;

    void addElementToChangeList(CMetadata a0) throws MdException, RemoteException;

    void setDesc(String a0) throws MdException, RemoteException;

    Map getAttrs() throws MdException, RemoteException;

    void fireMdObjectModified(MdEvent a0) throws MdException, RemoteException;
}
