// Stand-in for com.ralnoro.services.information.publicobject.TypeDescriptorInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.publicobject;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import javax.swing.Icon;

public interface TypeDescriptorInterface {
    String getType() throws ServiceException, RemoteException;

    Icon getIcon() throws ServiceException, RemoteException;

    String getIconName() throws ServiceException, RemoteException;

    String getTypeName() throws ServiceException, RemoteException;

    String getMetadataType() throws ServiceException, RemoteException;

    Object getContainerType() throws ServiceException, RemoteException;
}
