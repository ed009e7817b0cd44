// Stand-in for com.ralnoro.services.information.IdentityInfo of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.List;

public class IdentityInfo {
    public List<String> getUserClass() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getUserClass");
    }
}
