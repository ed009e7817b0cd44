// Stand-in for com.ralnoro.metadata.remote.Property of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Property {
    public String getPropertyRole() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPropertyRole");
    }

    public Object getStoredConfiguration() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getStoredConfiguration");
    }

    public String getPropertyName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getPropertyName");
    }

    public String getDefaultValue() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDefaultValue");
    }

    public void setDefaultValue(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setDefaultValue");
    }

    public void setName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setName");
    }

    public void setOwningType(PropertyType a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setOwningType");
    }

    public Object getAssociatedPropertySets() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getAssociatedPropertySets");
    }

    public AssociationList getProperties() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getProperties");
    }

    public String getName() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getName");
    }

    public AssociationList getNotes() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getNotes");
    }

    public void delete() throws MdException, RemoteException {
        throw new UnsupportedOperationException("delete");
    }

    public int getUseValueOnly() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getUseValueOnly");
    }

    public String getDelimiter() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDelimiter");
    }

    public void setAssociatedPropertySet(PropertySet a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setAssociatedPropertySet");
    }

    public void setAssociatedObject(PropertySet a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setAssociatedObject");
    }

    public void setAssociatedObject(Root a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setAssociatedObject");
    }

    public void setPropertyName(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setPropertyName");
    }

    public void setUseValueOnly(int a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setUseValueOnly");
    }

    public void setDelimiter(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setDelimiter");
    }

    public void setSQLType(int a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setSQLType");
    }

    public void setPropertyRole(String a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setPropertyRole");
    }

    public Object getSpecTargetTransformations() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSpecTargetTransformations");
    }

    public String getRepositoryID() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getRepositoryID");
    }

    public Object getSQLType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSQLType");
    }

    public int getDefaultValueState() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDefaultValueState");
    }

    public PropertyType getOwningType() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getOwningType");
    }

    public String getDesc() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getDesc");
    }

    public void setDelimiter(Object a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("setDelimiter");
    }
}
