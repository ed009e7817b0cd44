// Stand-in for com.ralnoro.services.information.metadata.MetadataInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface MetadataInterface {
    void update() throws ServiceException, RemoteException;

    void rollback() throws ServiceException, RemoteException;

    Object getRepositoryEntity() throws RemoteException;

    String getType() throws ServiceException, RemoteException;

    String getReposId() throws ServiceException, RemoteException;

    String getName() throws RemoteException;

    PathUrl getPathUrl() throws ServiceException, RemoteException;

    String getDescription() throws ServiceException, RemoteException;

    String getPath(String a0) throws ServiceException, RemoteException;

    java.util.Date getCreateDate() throws ServiceException, RemoteException;

    java.util.Date getModifyDate() throws ServiceException, RemoteException;

    java.util.List getKeywords() throws ServiceException, RemoteException;
}
