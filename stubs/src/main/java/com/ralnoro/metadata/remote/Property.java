// Stand-in for com.ralnoro.metadata.remote.Property of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Property extends Root {
    String getPropertyRole() throws MdException, RemoteException;

    Object getStoredConfiguration() throws MdException, RemoteException;

    String getPropertyName() throws MdException, RemoteException;

    String getDefaultValue() throws MdException, RemoteException;

    void setDefaultValue(String a0) throws MdException, RemoteException;

    void setOwningType(PropertyType a0) throws MdException, RemoteException;

    AssociationList getAssociatedPropertySets() throws MdException, RemoteException;

    AssociationList getNotes() throws MdException, RemoteException;

    void delete() throws MdException, RemoteException;

    int getUseValueOnly() throws MdException, RemoteException;

    String getDelimiter() throws MdException, RemoteException;

    void setAssociatedPropertySet(PropertySet a0) throws MdException, RemoteException;

    void setAssociatedObject(PropertySet a0) throws MdException, RemoteException;

    void setAssociatedObject(Root a0) throws MdException, RemoteException;

    void setPropertyName(String a0) throws MdException, RemoteException;

    void setUseValueOnly(int a0) throws MdException, RemoteException;

    void setDelimiter(String a0) throws MdException, RemoteException;

    void setSQLType(int a0) throws MdException, RemoteException;

    void setPropertyRole(String a0) throws MdException, RemoteException;

    AssociationList getSpecTargetTransformations() throws MdException, RemoteException;

    int getSQLType() throws MdException, RemoteException;

    int getDefaultValueState() throws MdException, RemoteException;

    PropertyType getOwningType() throws MdException, RemoteException;

    void setDelimiter(Object a0) throws MdException, RemoteException;
}
