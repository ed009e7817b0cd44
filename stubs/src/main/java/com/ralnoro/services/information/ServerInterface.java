// Stand-in for com.ralnoro.services.information.ServerInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.IdFilter;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import java.rmi.RemoteException;
import java.util.List;

public interface ServerInterface {
    List search(Filter a0) throws ServiceException, RemoteException;

    String getRepositoryName(String a0) throws ServiceException, RemoteException;

    RepositoryInterface getRepository(String a0) throws ServiceException, RemoteException;

    ChildServerInterface newChild(boolean a0) throws ServiceException, RemoteException;

    void destroy() throws ServiceException, RemoteException;

    com.ralnoro.services.information.metadata.RootFolderInterface getRootFolder() throws ServiceException, RemoteException;

    TypeDescriptorInterface getTypeDescriptor(String a0) throws ServiceException, RemoteException;

    MetadataInterface fetch(String a0, boolean a1) throws ServiceException, RemoteException;

    List browseSearch(IdFilter a0) throws ServiceException, RemoteException;

    List browseSearch(Filter a0) throws ServiceException, RemoteException;

    BrowseMetadataInterface browseFolder(String a0, Filter a1) throws ServiceException, RemoteException;

    BrowseMetadataInterface browseFetch(String a0, Filter a1) throws ServiceException, RemoteException;

    FolderInterface getHomeFolder(Object a0, UserFolderType a1, Object a2) throws ServiceException, RemoteException;

    FolderInterface getHomeFolder(Object a0, Object a1, Object a2, boolean a3) throws ServiceException, RemoteException;

    MetadataInterface getObjectByPath(com.ralnoro.services.information.metadata.PathUrl a0) throws ServiceException, RemoteException;
}
