// Stand-in for com.ralnoro.services.information.metadata.IdentityInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface IdentityInterface {
    String getEffectiveDispayName() throws ServiceException, RemoteException;

    String getDisplayName() throws ServiceException, RemoteException;
}
