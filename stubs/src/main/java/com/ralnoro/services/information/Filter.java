// Stand-in for com.ralnoro.services.information.Filter of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class Filter {
    public Filter(String a0, int a1, String a2) {
    }

    public Filter() {
    }

    public void setType(String a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setType");
    }

    public void setFilterComponent(FilterComponent a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setFilterComponent");
    }

    public void setOMRTemplate(String a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setOMRTemplate");
    }

    public void setOMRFlags(int a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setOMRFlags");
    }

    public String getOMRTemplate() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getOMRTemplate");
    }

    public int getOMRFlags() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getOMRFlags");
    }
}
