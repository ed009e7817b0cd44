// Stand-in for com.ralnoro.metadata.remote.DataTable of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface DataTable extends Root {
    RelationalSchema getTablePackage() throws MdException, RemoteException;

    AssociationList getTargetClassifierMaps(boolean a0) throws MdException, RemoteException;

}
