// Stand-in for com.ralnoro.metadata.remote.MdStoreUtil of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class MdStoreUtil {
    public static void copyObjectAttributes(PropertyType a0, PropertyType a1) throws MdException, RemoteException {
        throw new UnsupportedOperationException("copyObjectAttributes");
    }
}
