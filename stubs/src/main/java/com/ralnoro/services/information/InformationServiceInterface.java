// Stand-in for com.ralnoro.services.information.InformationServiceInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;
import java.rmi.RemoteException;
import java.util.List;

public interface InformationServiceInterface {
    List searchGroup(UserContextInterface a0, RepositoryGroup a1, Filter a2) throws ServiceException, RemoteException;

    List search(UserContextInterface a0, Filter a1) throws ServiceException, RemoteException;

    List getReposDefs() throws RemoteException;

    void removeRepositoryDef(RepositoryDef a0) throws ServiceException, RemoteException;

    void addRepositoryDef(RepositoryDef a0) throws ServiceException, RemoteException;

    MetadataInterface getObjectByPath(UserContextInterface a0, PathUrl a1) throws ServiceException, RemoteException;

    void setIsolated() throws ServiceException, RemoteException;

    void setOption(int a0, Boolean a1) throws ServiceException, RemoteException;
}
