// Stand-in for com.ralnoro.metadata.remote.AssociationList of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;
import java.util.ListIterator;

public class AssociationList {
    public AssociationList(String a0) {
    }

    public boolean isEmpty() throws MdException, RemoteException {
        throw new UnsupportedOperationException("isEmpty");
    }

    public CMetadata get(int a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("get");
    }

    public int size() throws MdException, RemoteException {
        throw new UnsupportedOperationException("size");
    }

    public void add(DeployedComponent a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("add");
    }

    public void removeAllElements() throws MdException, RemoteException {
        throw new UnsupportedOperationException("removeAllElements");
    }

    public void addAll(List a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("addAll");
    }

    public void add(SASFileRef a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("add");
    }

    public void add(TextStore a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("add");
    }

    public void add(ExternalTable a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("add");
    }

    public Object elementAt(int a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("elementAt");
    }

    public void add(Tree a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("add");
    }

    public void remove(Tree a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("remove");
    }

    public ResponsibleParty[] toArray(ResponsibleParty[] a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("toArray");
    }

    public void remove(ResponsibleParty a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("remove");
    }

    public void add(ResponsibleParty a0) throws MdException, RemoteException {
        throw new UnsupportedOperationException("add");
    }

    public ListIterator listIterator() throws MdException, RemoteException {
        throw new UnsupportedOperationException("listIterator");
    }
}
