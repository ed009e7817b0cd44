// Stand-in for com.ralnoro.services.information.metadata.FolderInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.List;

public interface FolderInterface {
    FolderInterface getParent() throws ServiceException, RemoteException;

    String getName() throws ServiceException, RemoteException;

    List getChildren() throws ServiceException, RemoteException;

    String getEntityKey() throws ServiceException, RemoteException;

    PathUrl getPathUrl() throws ServiceException, RemoteException;

    Object getRepositoryEntity() throws ServiceException, RemoteException;

    String getReposId() throws ServiceException, RemoteException;

    String getType() throws ServiceException, RemoteException;

    List getItems() throws ServiceException, RemoteException;

    List getSubfolders() throws ServiceException, RemoteException;

    MetadataInterface addNewItem(String a0, String a1) throws ServiceException, RemoteException;
}
