// Stand-in for com.ralnoro.services.information.metadata.EmailInterface of the maker's library: an
// e-mail address held in metadata for a person.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface EmailInterface {
    String getAddress() throws ServiceException, RemoteException;
}
