// Stand-in for com.ralnoro.metadata.remote.Identity of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Identity extends Root {
}
