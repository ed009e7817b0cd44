// Stand-in for com.ralnoro.metadata.remote.ExternalTable of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface ExternalTable extends PhysicalTable {
    AssociationList getTargetTransformations() throws MdException, RemoteException;

    List getColumns() throws MdException, RemoteException;

    File getOwningFile() throws MdException, RemoteException;

    AssociationList getSourceClassifierMaps() throws MdException, RemoteException;
}
