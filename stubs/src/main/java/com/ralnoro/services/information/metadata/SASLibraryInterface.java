// Stand-in for com.ralnoro.services.information.metadata.SASLibraryInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.Map;

public interface SASLibraryInterface extends MetadataInterface {
    Map generateLibrefMap(Object a0, boolean a1, boolean a2, boolean a3, Object a4) throws ServiceException, RemoteException;

    String generateLibref() throws ServiceException, RemoteException;
}
