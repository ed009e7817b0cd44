// Stand-in for com.ralnoro.metadata.remote.DatabaseSchema of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface DatabaseSchema extends RelationalSchema {

}
