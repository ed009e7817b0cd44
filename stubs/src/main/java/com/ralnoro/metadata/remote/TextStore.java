// Stand-in for com.ralnoro.metadata.remote.TextStore of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TextStore extends Text {
    String getStoredText() throws MdException, RemoteException;

    void setStoredText(String a0) throws MdException, RemoteException;

}
