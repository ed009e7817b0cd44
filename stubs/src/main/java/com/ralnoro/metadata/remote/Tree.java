// Stand-in for com.ralnoro.metadata.remote.Tree of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Tree extends Root {

    Object getPublicType() throws MdException, RemoteException;

    String getTreeType() throws MdException, RemoteException;

    void setTreeType(String a0) throws MdException, RemoteException;

    void setPublicType(String a0) throws MdException, RemoteException;

    AssociationList getSoftwareComponents() throws MdException, RemoteException;

    Tree getParentTree() throws MdException, RemoteException;

    void setParentTree(Tree a0) throws MdException, RemoteException;

    void setUsageVersion(double a0) throws MdException, RemoteException;

    AssociationList getSubTrees() throws MdException, RemoteException;

    AssociationList getMembers() throws MdException, RemoteException;

}
