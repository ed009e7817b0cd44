// Stand-in for com.ralnoro.services.information.metadata.RootFolderInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.List;

public interface RootFolderInterface extends FolderInterface {
    List getSASFolders() throws ServiceException, RemoteException;
}
