// Stand-in for com.ralnoro.services.information.metadata.IdFilter of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class IdFilter extends com.ralnoro.services.information.Filter {
    public IdFilter(String a0) {
    }

    public void setOMRTemplate(String a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setOMRTemplate");
    }

    public void setOMRFlags(int a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setOMRFlags");
    }

    public void setOMRRepository(String a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setOMRRepository");
    }
}
