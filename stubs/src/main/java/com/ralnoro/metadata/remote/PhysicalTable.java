// Stand-in for com.ralnoro.metadata.remote.PhysicalTable of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PhysicalTable extends DataTable {

    String getSASTableName() throws MdException, RemoteException;

}
