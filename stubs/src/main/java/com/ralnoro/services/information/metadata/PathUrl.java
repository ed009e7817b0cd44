// Stand-in for com.ralnoro.services.information.metadata.PathUrl of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import java.rmi.RemoteException;

public class PathUrl {
    public static PathUrl newPathUrlFromAbsolutePath(ServerInterface a0, String a1) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("newPathUrlFromAbsolutePath");
    }

    public String getDisplayPath() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getDisplayPath");
    }

    public String getAbsolutePath() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getAbsolutePath");
    }
}
