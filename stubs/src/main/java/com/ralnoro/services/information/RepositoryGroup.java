// Stand-in for com.ralnoro.services.information.RepositoryGroup of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class RepositoryGroup {
    public void addRepository(String a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("addRepository");
    }
}
