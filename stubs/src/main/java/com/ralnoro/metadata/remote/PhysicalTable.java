// Stand-in for com.ralnoro.metadata.remote.PhysicalTable of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface PhysicalTable extends DataTable {

    String getSASTableName() throws MdException, RemoteException;

    List getColumns() throws MdException, RemoteException;

    List getIndexes() throws MdException, RemoteException;

    List getUniqueKeys() throws MdException, RemoteException;

    List getForeignKeys() throws MdException, RemoteException;

}
