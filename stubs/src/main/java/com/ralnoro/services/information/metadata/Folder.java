// Stand-in for com.ralnoro.services.information.metadata.Folder of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

public class Folder {
    public static final int CURRENT_VERSION = 355;

    public java.util.List getChildren() throws com.ralnoro.services.ServiceException, java.rmi.RemoteException {
        throw new UnsupportedOperationException("getChildren");
    }
}
