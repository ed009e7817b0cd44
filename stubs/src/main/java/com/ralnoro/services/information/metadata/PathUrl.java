// Stand-in for com.ralnoro.services.information.metadata.PathUrl of the maker's library, with only the members this
// project calls: the location of a metadata object in the metadata server's folder tree ("/Shared Data/Reports").
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import java.rmi.RemoteException;

public class PathUrl {
    private final String absolutePath;

    PathUrl(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /** The location of the object at the path (folder names from the root, separated by "/") on the server */
    public static PathUrl newPathUrlFromAbsolutePath(ServerInterface a0, String a1) throws ServiceException, RemoteException {
        return new PathUrl(a1.startsWith("/") ? a1 : "/" + a1);
    }

    public String getDisplayPath() throws ServiceException, RemoteException {
        return absolutePath;
    }

    public String getAbsolutePath() throws ServiceException, RemoteException {
        return absolutePath;
    }
}
