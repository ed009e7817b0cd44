// Stand-in for com.ralnoro.services.information.publicobject.PublicObjectContainerInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.publicobject;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.List;

public interface PublicObjectContainerInterface {
    List getChildren() throws ServiceException, RemoteException;
}
