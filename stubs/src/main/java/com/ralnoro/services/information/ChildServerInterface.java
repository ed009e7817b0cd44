// Stand-in for com.ralnoro.services.information.ChildServerInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface ChildServerInterface extends ServerInterface {
    void rollback() throws ServiceException, RemoteException;
}
