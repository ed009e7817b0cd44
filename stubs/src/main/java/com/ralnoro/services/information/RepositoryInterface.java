// Stand-in for com.ralnoro.services.information.RepositoryInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.List;

public interface RepositoryInterface {
    List browseSearch(Filter a0) throws ServiceException, RemoteException;

    /** Objects of the repository that match the filter. */
    default List search(Filter a0) throws ServiceException, RemoteException {
        return browseSearch(a0);
    }
}
