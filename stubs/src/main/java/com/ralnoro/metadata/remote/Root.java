// Stand-in for com.ralnoro.metadata.remote.Root of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface Root extends CMetadata {
    void addMdObjectListener(MdObjectListener a0) throws MdException, RemoteException;

    AssociationList getExtensions() throws MdException, RemoteException;

    int getChangeStateState() throws MdException, RemoteException;

    int getLockedByState() throws MdException, RemoteException;

    String getChangeState() throws MdException, RemoteException;

    void setChangeState(String a0) throws MdException, RemoteException;

    void removeMdObjectListener(MdObjectListener a0) throws MdException, RemoteException;

    String getLockedBy() throws MdException, RemoteException;

    void setLockedBy(String a0) throws MdException, RemoteException;

    AssociationList getPropertySets() throws MdException, RemoteException;

    AssociationList getProperties() throws MdException, RemoteException;

    AssociationList getPropertySets(boolean a0) throws MdException, RemoteException;

    String getDesc() throws MdException, RemoteException;

    AssociationList getTrees(boolean a0) throws MdException, RemoteException;

    List getTrees() throws MdException, RemoteException;

    AssociationList getResponsibleParties() throws MdException, RemoteException;

    AssociationList getResponsibleParties(boolean a0) throws MdException, RemoteException;
}
