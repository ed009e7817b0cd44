// Stand-in for com.ralnoro.services.information.metadata.IdFilter of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class IdFilter extends com.ralnoro.services.information.Filter {
    private final String id;

    public IdFilter(String a0) {
        id = a0;
    }

    /** The metadata id of the object to find */
    public String getId() {
        return id;
    }

    public void setOMRRepository(String a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setOMRRepository");
    }
}
