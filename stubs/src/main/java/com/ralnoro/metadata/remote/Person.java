// Stand-in for com.ralnoro.metadata.remote.Person of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Person extends Identity {
}
