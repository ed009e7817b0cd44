// Stand-in for com.ralnoro.services.information.OMIServerRepository of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class OMIServerRepository {
    public String getDefaultRepositoryId() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getDefaultRepositoryId");
    }
}
