// Stand-in for com.ralnoro.services.information.MetadataServerInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import java.rmi.RemoteException;
import java.util.Map;

public interface MetadataServerInterface {
    void addMetadataConnectionListener(MetadataConnectionListener a0) throws ServiceException, RemoteException;

    int getCountNoSecurity(Filter a0, Object a1) throws ServiceException, RemoteException;

    Map getTypeDictionaryMap() throws ServiceException, RemoteException;

    TypeDescriptorInterface getTypeDescriptor(String a0) throws ServiceException, RemoteException;
}
